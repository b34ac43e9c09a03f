/*
 * Routes a click to the shared monthly search setting, with one class serving two buttons that are
 * told apart by the kind fixed at construction.
 */
package jp.ralvovik.v2.ui.profit_loss_summary_search;

import android.view.View;

public final class ProfitLossMonthlySearchClickListener implements View.OnClickListener {
    public final int kind;
    public final ProfitLossMonthlySearchSetting setting;

    public ProfitLossMonthlySearchClickListener(ProfitLossMonthlySearchSetting setting, int kind) {
        this.kind = kind;
        this.setting = setting;
    }

    @Override
    public final void onClick(View view) {
        ProfitLossMonthlySearchSetting setting = this.setting;
        // Kind 0 runs the search, and any other kind cancels.
        if (kind == 0) {
            setting.onSearchClick(view);
        } else {
            setting.onCancelClick(view);
        }
    }
}
