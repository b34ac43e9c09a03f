package jp.ralvovik.v2.ui.order_list;

import app.logging.Event;
import app.logging.EventListener;

/**
 * type 0 forwards connection status events, type 1 order events, and any other value goes to
 * onSelectionChanged, which resets the order method index.
 */
public final class OrderDetailCallback implements EventListener {

    public final int type;
    public final OrderDetailContentLayout layout;

    public OrderDetailCallback(
            OrderDetailContentLayout layout,
            int type) {
        this.type = type;
        this.layout = layout;
    }

    @Override
    public final void onEvent(Event event) {
        switch (this.type) {
            case 0:
                this.layout.handleConnectionStatus(event);
                return;
            case 1:
                this.layout.handleOrderEvent(event);
                return;
            default:
                this.layout.onSelectionChanged(event);
                return;
        }
    }
}
