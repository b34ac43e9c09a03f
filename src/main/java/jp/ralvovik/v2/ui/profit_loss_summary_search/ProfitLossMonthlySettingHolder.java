/*
 * Pairs a monthly search setting with an integer kind, and stores both unchanged after
 * construction.
 */
package jp.ralvovik.v2.ui.profit_loss_summary_search;

public final class ProfitLossMonthlySettingHolder {
    public final int kind;
    public final ProfitLossMonthlySearchSetting setting;

    public ProfitLossMonthlySettingHolder(ProfitLossMonthlySearchSetting setting, int kind) {
        this.kind = kind;
        this.setting = setting;
    }
}
