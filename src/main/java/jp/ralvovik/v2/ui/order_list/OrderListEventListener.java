/*
 * Event listener bound to one OrderListContentLayout. Mode 0 forwards each event to the layout's
 * static connection-state handler and any other mode to its order-update handler, so receiving
 * both kinds takes two instances with different modes.
 */
package jp.ralvovik.v2.ui.order_list;

import app.logging.Event;
import app.logging.EventListener;

public final class OrderListEventListener implements EventListener {

    public final OrderListContentLayout layout;
    public final int mode;

    public OrderListEventListener(OrderListContentLayout layout, int mode) {
        this.mode = mode;
        this.layout = layout;
    }

    @Override
    public final void onEvent(Event event) {
        if (this.mode == 0) {
            OrderListContentLayout orderListContentLayout = this.layout;
            OrderListContentLayout.onConnectionStateChanged(orderListContentLayout, event);
        } else {
            OrderListContentLayout orderListContentLayout = this.layout;
            OrderListContentLayout.onOrderUpdateEvent(orderListContentLayout, event);
        }
    }

}
