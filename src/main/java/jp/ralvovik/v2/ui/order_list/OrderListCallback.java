/*
 * One class adapts three callback interfaces to static helpers elsewhere in the package. The int
 * type picks which comparison test makes. The target object is cast to whatever the chosen branch
 * expects, so type and target must be passed as a matching pair.
 */
package jp.ralvovik.v2.ui.order_list;

import app.logging.TypedEventListener;
import app.logging.Filter;
import app.trading.OrderData;

import java.util.List;

import jp.ralvovik.ui.Condition;
import jp.ralvovik.v2.ui.order_list.adapter.OrderListAdapter;
import jp.ralvovik.v2.ui.order_list.data.OrderListItemData;

public final class OrderListCallback
        implements Filter, OrderListConditionHeaderView.OrderListConditionInputLayoutListener, TypedEventListener {

    public final int type;
    public final Object target;

    public OrderListCallback(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final boolean test(Object o) {
        // Types other than 0 and 1 fall to the default branch; OrderListContentLayout passes 4
        // with an OrderData target to find a row by order id and sub id.
        switch (this.type) {
            case 0:
                return OrderBundleModel.matchesPositionId((OrderBundleModel) this.target, (OrderData) o);
            case 1:
                return OrderBundleModel.isSameString((String) this.target, (String) o);
            default:
                return OrderListContentLayout.matchesOrder((OrderData) this.target, (OrderListItemData) o);
        }
    }

    @Override
    public final void onEvent(Object obj) {
        OrderListContentLayout.addSortOrderItem((List) this.target, (OrderListAdapter.SortOrder) obj);
    }

    @Override
    public final void onChangeCondition(Condition newCondition) {
        OrderListConditionHeaderHandler.applyCondition((OrderListConditionHeaderHandler) this.target, newCondition);
    }
}
