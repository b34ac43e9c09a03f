/*
 * Routes a view click to one of three receipt-history handlers picked by the id fixed at
 * construction, casting the stored target to the type that handler expects.
 */
package jp.ralvovik.v2.ui.receipt_history;

import android.view.View;

public final class ReceiptHistoryClickListener implements View.OnClickListener {
    // Selects which handler the target is passed to.
    public final int id;
    public final Object target;

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        switch (this.id) {
            case 0:
                ((ReceiptHistoryListContentLayout.ReceiptHistoryPagingAdapter) this.target).onReadMoreClicked(v);
                break;
            case 1:
                ReceiptHistoryDetailContentLayout.onCancelButtonClick((ReceiptHistoryDetailContentLayout) this.target, v);
                break;
            // Any id other than 0 or 1 lands here, so the target must then be a
            // ReceiptHistoryListContentLayout or the cast fails on click.
            default:
                ReceiptHistoryListContentLayout.onRefreshClicked((ReceiptHistoryListContentLayout) this.target, v);
                break;
        }
    }

    public ReceiptHistoryClickListener(int id, Object obj) {
        this.id = id;
        this.target = obj;
    }
}
