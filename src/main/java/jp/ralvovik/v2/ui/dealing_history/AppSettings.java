/*
 * Routes chooser, date and date-time callbacks to the primary or secondary handler of one
 * DealingHistoryConditionInputLayout, chosen by the integer kind fixed at construction. Each
 * callback compares kind with its own value (0 for options, 2 for dates, 3 for date-times). Every
 * other kind goes to the secondary handler, including a kind that only matches a different
 * callback.
 */
package jp.ralvovik.v2.ui.dealing_history;

import app.trading.DateTime;
import app.trading.SimpleDate;

import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ChooserSelectionListener;
import jp.ralvovik.ui.DateViewListener;
import jp.ralvovik.ui.DateTimeResultListener;

public final class AppSettings implements ChooserSelectionListener, DateViewListener, DateTimeResultListener {
    /**
     * Read by all three callbacks to pick the handler; it never changes after construction.
     */
    public final int kind;
    public final DealingHistoryConditionHeaderView.DealingHistoryConditionInputLayout layout;

    public AppSettings(DealingHistoryConditionHeaderView.DealingHistoryConditionInputLayout layout, int kind) {
        this.kind = kind;
        this.layout = layout;
    }

    @Override
    public final void onDateTimeChanged(DateTime dateTime) {
        int kind = this.kind;
        DealingHistoryConditionHeaderView.DealingHistoryConditionInputLayout layout = this.layout;
        // Example: kind 3 reaches onPrimaryDateTimeSelected, while kind 2 or 0 reaches
        // onSecondaryDateTimeSelected here.
        switch (kind) {
            case 3:
                layout.onPrimaryDateTimeSelected(dateTime);
                return;
            default:
                layout.onSecondaryDateTimeSelected(dateTime);
                return;
        }
    }

    @Override
    public final void onDateChanged(SimpleDate date) {
        int kind = this.kind;
        DealingHistoryConditionHeaderView.DealingHistoryConditionInputLayout layout = this.layout;
        // Only kind 2 counts as primary for plain dates, so a kind-3 instance sends dates to the
        // secondary handler.
        switch (kind) {
            case 2:
                layout.onPrimaryDateSelected(date);
                return;
            default:
                layout.onSecondaryDateSelected(date);
                return;
        }
    }

    @Override
    public final void onItemSelected(ChooserOption option) {
        int kind = this.kind;
        DealingHistoryConditionHeaderView.DealingHistoryConditionInputLayout layout = this.layout;
        switch (kind) {
            case 0:
                layout.onPrimaryOptionSelected(option);
                return;
            default:
                layout.onSecondaryOptionSelected(option);
                return;
        }
    }
}
