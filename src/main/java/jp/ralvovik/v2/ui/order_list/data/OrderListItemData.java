/*
 * Holds an order and a selection flag that stays false unless the order's cancelable flag value is
 * 1.
 */
package jp.ralvovik.v2.ui.order_list.data;

import app.trading.OrderData;

public class OrderListItemData {

    private OrderData order;
    private Boolean check = false;

    public Boolean isCancelable() {
        return (int) order.getCancelableFlag().value == 1;
    }

    public OrderListItemData(OrderData orderRecord2, Boolean check) {
        // The order is set first because setCheck reads it through isCancelable.
        setOrder(orderRecord2);
        setCheck(check);
    }

    public Boolean getCheck() {
        return check;
    }

    public OrderData getOrder() {
        return order;
    }

    public void setCheck(Boolean check) {
        this.check = (isCancelable() ? check : false);
    }

    public void setOrder(OrderData order) {
        this.order = order;
    }

}
