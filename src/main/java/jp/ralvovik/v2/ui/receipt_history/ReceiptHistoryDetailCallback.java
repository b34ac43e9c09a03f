package jp.ralvovik.v2.ui.receipt_history;

import app.trading.Listener;
import app.trading.Transformer;

/**
 * Binds one receipt number and layout for two callbacks. onResolve returns what
 * postRefreshRequest gives for the value. accept hands the object to postCancelResult.
 */
public final class ReceiptHistoryDetailCallback implements Transformer, Listener {
    public final ReceiptHistoryDetailContentLayout layout;
    public final String receiptNumber;

    @Override // app.trading.Transformer
    public Object onResolve(Object value) {
        return ReceiptHistoryDetailContentLayout.postRefreshRequest(value, this.receiptNumber, this.layout);
    }

    @Override // app.trading.Listener
    public void accept(Object object) {
        ReceiptHistoryDetailContentLayout.postCancelResult(object, this.receiptNumber, this.layout);
    }

    public ReceiptHistoryDetailCallback(ReceiptHistoryDetailContentLayout receiptHistoryDetailContentLayout, String str) {
        this.layout = receiptHistoryDetailContentLayout;
        this.receiptNumber = str;
    }
}
