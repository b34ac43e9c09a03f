/*
 * Adapts three picker callback interfaces to one condition input layout, so a single class serves
 * the type and division choosers, the start and end date views and the start and end time pickers.
 * Each callback reads the same id but compares it with a different value (3, 2 or 0), so an
 * instance routes correctly only through the callback its id was chosen for.
 */
package jp.ralvovik.v2.ui.receipt_history;

import app.trading.DateTime;
import app.trading.SimpleDate;

import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ChooserSelectionListener;
import jp.ralvovik.ui.DateViewListener;
import jp.ralvovik.ui.DateTimeResultListener;

public final class ReceiptHistoryConditionListener implements ChooserSelectionListener, DateViewListener, DateTimeResultListener {
    // Selects which handler of the layout this listener forwards to.
    public final int id;
    public final ReceiptHistoryConditionHeaderView.ReceiptHistoryConditionInputLayout layout;

    @Override // jp.ralvovik.ui.DateTimeResultListener
    public void onDateTimeChanged(DateTime dt) {
        switch (this.id) {
            case 3:
                this.layout.onStartTimeChanged(dt);
                break;
            // Every id except 3 is treated as the end time, including ids meant for dates or
            // choosers.
            default:
                this.layout.onEndTimeChanged(dt);
                break;
        }
    }

    @Override // jp.ralvovik.ui.DateViewListener
    public void onDateChanged(SimpleDate date) {
        switch (this.id) {
            case 2:
                this.layout.onStartDateChanged(date);
                break;
            // Every id except 2 is treated as the end date.
            default:
                this.layout.onEndDateChanged(date);
                break;
        }
    }

    @Override // jp.ralvovik.ui.ChooserSelectionListener
    public void onItemSelected(ChooserOption item) {
        switch (this.id) {
            case 0:
                this.layout.onCashFlowTypeSelected(item);
                break;
            // Every id except 0 is treated as a division selection.
            default:
                this.layout.onCashFlowDivisionSelected(item);
                break;
        }
    }

    public ReceiptHistoryConditionListener(ReceiptHistoryConditionHeaderView.ReceiptHistoryConditionInputLayout receiptHistoryConditionInputLayout, int i) {
        this.id = i;
        this.layout = receiptHistoryConditionInputLayout;
    }
}
