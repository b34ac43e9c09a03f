package jp.ralvovik.v2.ui.order_list.data;

import app.trading.OrderRecord2;

public class OrderListItemData {

    private OrderRecord2 order;
    private Boolean check = false;

    public Boolean isCancelable() {
        return (int) order.getCancelableFlag().value == 1;
    }

    public OrderListItemData(OrderRecord2 orderRecord2, Boolean check) {
        // The order must be set before setCheck, because setCheck reads it through isCancelable.
        setOrder(orderRecord2);
        setCheck(check);
    }

    public Boolean getCheck() {
        return check;
    }

    public OrderRecord2 getOrder() {
        return order;
    }

    public void setCheck(Boolean check) {
        // A row whose order cannot be canceled is never stored as checked, whatever the caller
        // passes.
        this.check = (isCancelable() ? check : false);
    }

    public void setOrder(OrderRecord2 order) {
        this.order = order;
    }

}
