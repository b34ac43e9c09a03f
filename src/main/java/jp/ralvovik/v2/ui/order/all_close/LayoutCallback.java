/*
 * Routes logging events to one of two handlers on an AllCloseOrderLayout, chosen by the index
 * fixed at construction.
 */
package jp.ralvovik.v2.ui.order.all_close;

import app.logging.Event;
import app.logging.EventListener;

public final class LayoutCallback implements EventListener {

    public final AllCloseOrderLayout layout;
    public final int index;

    public LayoutCallback(AllCloseOrderLayout layout, int index) {
        this.index = index;
        this.layout = layout;
    }

    @Override
    public final void onEvent(Event event) {
        // Index 0 goes to connection-state handling; any other value, negative included, goes to
        // the update handler.
        switch (index) {
            case 0:
                layout.onConnectionStateChanged(event);
                break;
            default:
                layout.onRaptorUpdate(event);
                break;
        }
    }

}
