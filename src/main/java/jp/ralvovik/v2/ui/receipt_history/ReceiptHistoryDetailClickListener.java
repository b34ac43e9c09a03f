/*
 * Sends a click, together with the receipt number bound at construction, to the detail layout's
 * back handler when the id is 0 and to its return handler for any other id.
 */
package jp.ralvovik.v2.ui.receipt_history;

import android.view.View;

public final class ReceiptHistoryDetailClickListener implements View.OnClickListener {
    // Selects which handler of the layout this listener forwards to.
    public final int id;
    public final ReceiptHistoryDetailContentLayout layout;
    public final String receiptNumber;

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        switch (this.id) {
            case 0:
                ReceiptHistoryDetailContentLayout.onBackClick(this.layout, this.receiptNumber, v);
                break;
            default:
                ReceiptHistoryDetailContentLayout.onReturnClick(this.layout, this.receiptNumber, v);
                break;
        }
    }

    /**
     * Parameters come as layout, receipt number, id; the number is stored as given and passed
     * unchanged to whichever handler runs.
     */
    public ReceiptHistoryDetailClickListener(ReceiptHistoryDetailContentLayout receiptHistoryDetailContentLayout, String str, int i) {
        this.id = i;
        this.layout = receiptHistoryDetailContentLayout;
        this.receiptNumber = str;
    }
}
