/*
 * Passes the order list's condition header events to OrderListContentLayout, using its adapter,
 * list view and header directly. A reset hands the header's current condition to the adapter again
 * and reloads the list. A new sort order re-sorts the adapter in place and is also stored in the
 * header's condition. Tapping the condition opens an input screen that gets an OrderListCallback
 * of kind 2 tied to this handler.
 */
package jp.ralvovik.v2.ui.order_list;

import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.Condition;
import jp.ralvovik.ui.ConditionHeaderListener;
import jp.ralvovik.v2.ui.order_list.adapter.OrderListAdapter;

class OrderListConditionHeaderHandler implements ConditionHeaderListener {
    final OrderListContentLayout layout;

    public OrderListConditionHeaderHandler(OrderListContentLayout orderListContentLayout) {
        this.layout = orderListContentLayout;
    }

    @Override
    public void onResetCondition() {
        this.layout.mOrderListAdapter.setCondition((OrderListConditionHeaderView.ConditionForOrderList) this.layout.conditionHeader.getCondition());
        this.layout.setOrderList();
    }

    @Override
    public void onChangeOrder(ChooserOption newOrder) {
        // The chosen option's tag must be an OrderListAdapter.SortOrder, or the cast fails.
        this.layout.sortOrder = (OrderListAdapter.SortOrder) newOrder.tag;
        this.layout.mOrderListAdapter.sort(this.layout.sortOrder);
        this.layout.mOrderListAdapter.notifyDataSetChanged();
        // Jumps back to the first row, since the re-sorted rows no longer line up with the old
        // scroll position.
        this.layout.mListView.setSelection(0);
        ((OrderListConditionHeaderView.ConditionForOrderList) this.layout.conditionHeader.getCondition()).sortOrder = this.layout.sortOrder;
    }

    @Override
    public void onClickCondition() {
        OrderListConditionHeaderView.OrderListConditionInputLayout open = new OrderListConditionHeaderView.OrderListConditionInputLayout(this.layout.getMainActivity(), this.layout.conditionHeader.getCondition(), new OrderListCallback(2, this));
        open.setRootScreenId(this.layout.getScreenId());
        this.layout.openNextScreen(open, null);
    }

    /**
     * The condition must be a ConditionForOrderList, or the cast fails.
     */
    public static void applyCondition(OrderListConditionHeaderHandler listener, Condition newCondition) {
        listener.layout.conditionHeader.setCondition(newCondition);
        listener.layout.mOrderListAdapter.setCondition((OrderListConditionHeaderView.ConditionForOrderList) newCondition);
        listener.layout.setOrderList();
    }
}
