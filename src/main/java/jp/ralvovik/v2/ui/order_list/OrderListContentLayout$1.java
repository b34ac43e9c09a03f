package jp.ralvovik.v2.ui.order_list;

import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.Condition;
import jp.ralvovik.ui.ConditionHeaderListener;
import jp.ralvovik.v2.ui.order_list.adapter.OrderListAdapter;

/**
 * Reacts to the condition header: reset, change of sort, and opening the condition editor.
 */
class OrderListContentLayout$1 implements ConditionHeaderListener {
    final /* synthetic */ OrderListContentLayout this$0;

    public OrderListContentLayout$1(OrderListContentLayout orderListContentLayout) {
        this.this$0 = orderListContentLayout;
    }

    @Override
    public void onResetCondition() {
        // Reapplies the header's current condition to the adapter and rebuilds from all orders.
        this.this$0.mOrderListAdapter.setCondition((OrderListConditionHeaderView.ConditionForOrderList) this.this$0.conditionHeader.getCondition());
        this.this$0.setOrderList();
    }

    @Override
    public void onChangeOrder(ChooserOption newOrder) {
        // tag holds the SortOrder set in addSortOrderItem. Existing rows are re-sorted without
        // refetching, and the condition records the sort so onDestroy saves it.
        this.this$0.sortOrder = (OrderListAdapter.SortOrder) newOrder.tag;
        this.this$0.mOrderListAdapter.sort(this.this$0.sortOrder);
        this.this$0.mOrderListAdapter.notifyDataSetChanged();
        this.this$0.mListView.setSelection(0);
        ((OrderListConditionHeaderView.ConditionForOrderList) this.this$0.conditionHeader.getCondition()).sortOrder = this.this$0.sortOrder;
    }

    @Override
    public void onClickCondition() {
        // The editor reports back through OrderListCallback type 2, which calls applyCondition.
        OrderListConditionHeaderView.OrderListConditionInputLayout open = new OrderListConditionHeaderView.OrderListConditionInputLayout(this.this$0.getMainActivity(), this.this$0.conditionHeader.getCondition(), new OrderListCallback(2, this));
        open.setRootScreenId(this.this$0.getScreenId());
        this.this$0.openNextScreen(open, null);
    }

    public static void applyCondition(OrderListContentLayout$1 listener, Condition newCondition) {
        listener.this$0.conditionHeader.setCondition(newCondition);
        listener.this$0.mOrderListAdapter.setCondition((OrderListConditionHeaderView.ConditionForOrderList) newCondition);
        listener.this$0.setOrderList();
    }
}
