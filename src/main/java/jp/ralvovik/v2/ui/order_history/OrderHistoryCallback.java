package jp.ralvovik.v2.ui.order_history;

import app.trading.Listener;
import app.trading.OrderData;

import java.util.Set;

import jp.ralvovik.ui.Condition;

import app.logging.TypedEventListener;
import app.logging.Filter;

// 種別(kind)ごとに呼び出し先を切り替える共通コールバック
public final class OrderHistoryCallback implements Filter, TypedEventListener, OrderHistoryConditionHeaderView.OrderListConditionInputLayoutListener, Listener {
    /**
     * kind 3 sends accept to the order list screen; any other kind sends it to the detail screen.
     * Only accept looks at kind.
     */
    public final int kind;
    /**
     * Its type depends on which method is called: a list or detail layout for accept, a String for
     * test, a Set for onEvent, OrderHistoryContentLayout for onChangeCondition. A mismatch fails
     * the cast.
     */
    public final Object target;
    public OrderHistoryCallback(int kind, Object captured0) {
        this.kind = kind;
        this.target = captured0;
    }
    @Override
    public final void accept(Object a0) {
        switch (kind) {
            case 3:
                ((OrderHistoryContentLayout)target).postResponse(a0);
                break;
            default:
                OrderHistoryDetailContentLayout.handleOrderDetailResult((OrderHistoryDetailContentLayout)target, a0);
                break;
        }
    }
    @Override
    public final boolean test(Object a0) {
        // Compares the captured key with the tested value.
        return OrderHistoryBundleModel.matchesKey((String)target, (String)a0);
    }
    @Override
    public final void onEvent(Object a0) {
        // Adds the record's order id to the captured set.
        OrderHistoryContentLayout.addOrderIdToSet((Set) target, (OrderData) a0);
    }
    @Override
    public final void onChangeCondition(Condition a0) {
        // The chosen condition is shown in the header and searched with (from the first page).
        OrderHistoryContentLayout layout = (OrderHistoryContentLayout) target;
        layout.conditionHeader.setCondition(a0);
        layout.getOrderInformationByCondition();
    }
}
