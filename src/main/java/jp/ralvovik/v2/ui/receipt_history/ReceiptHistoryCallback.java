/*
 * Dispatches three callback interfaces through one shared target, cast differently by each method.
 * accept hands a result to the layout's onSearchPosted, test passes target and argument as strings
 * to CashFlowHistoryModel.isSameId, and onEvent appends a sort option to a target list. The caller
 * must supply a target of the matching type.
 */
package jp.ralvovik.v2.ui.receipt_history;

import app.logging.TypedEventListener;
import app.logging.Filter;
import app.trading.Listener;

import java.util.List;

public final class ReceiptHistoryCallback implements TypedEventListener, Filter, Listener
{
    public final Object target;

    public ReceiptHistoryCallback(final int c, final Object target) {
        this.target = target;
    }

    @Override
    public final void accept(final Object o) {
        ReceiptHistoryListContentLayout.onSearchPosted((ReceiptHistoryListContentLayout)this.target, o);
    }

    @Override
    public final boolean test(final Object o) {
        return CashFlowHistoryModel.isSameId((String)this.target, (String)o);
    }

    @Override
    public final void onEvent(final Object o) {
        ReceiptHistoryListContentLayout.addSortOrderItem((List)this.target, (ReceiptHistoryListContentLayout.SortOrder)o);
    }
}
