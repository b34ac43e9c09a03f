/*
 * Passes chooser picks and date-time picks to the period search setting. One class serves several
 * pickers, told apart by the kind given at construction. The kind alone decides which setting
 * method receives the choice, so each picker must be paired with the right kind.
 */
package jp.ralvovik.v2.ui.profit_loss_summary_search;

import app.trading.DateTime;

import jp.ralvovik.ui.DateTimeResultListener;

import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ChooserSelectionListener;

public final class ProfitLossPeriodSettingCallback implements ChooserSelectionListener, DateTimeResultListener {
    public final int kind;
    public final ProfitLossPeriodSearchSetting setting;

    public ProfitLossPeriodSettingCallback(ProfitLossPeriodSearchSetting setting, int kind) {
        this.kind = kind;
        this.setting = setting;
    }

    @Override
    public final void onItemSelected(ChooserOption option) {
        ProfitLossPeriodSearchSetting setting = this.setting;
        // Chooser kinds: 0 sets the period type, 4 the cash flow division, and any other kind the
        // cash flow type.
        if (kind == 0) {
            setting.applyPeriodType(option);
        } else if (kind == 4) {
            setting.applyCashFlowDivision(option);
        } else {
            setting.applyCashFlowType(option);
        }
    }

    @Override
    public final void onDateTimeChanged(DateTime dateTime) {
        ProfitLossPeriodSearchSetting setting = this.setting;
        // Kind 1 sets the start date, and every other kind, including 0 and 4, sets the end date.
        if (kind == 1) {
            setting.applyFromDatePicked(dateTime);
        } else {
            setting.applyToDatePicked(dateTime);
        }
    }
}
