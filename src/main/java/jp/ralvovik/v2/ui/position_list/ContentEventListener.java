/*
 * Forwards each logging event to one of three layout handlers, chosen by the selector fixed at
 * construction: 0 goes to connection status handling, 1 to position updates, and any other value
 * to the profit update.
 */
package jp.ralvovik.v2.ui.position_list;

import app.logging.Event;
import app.logging.EventListener;

public final class ContentEventListener implements EventListener {

    public final int selector;
    public final PositionListContentLayout layout;

    public ContentEventListener(PositionListContentLayout layout, int selector) {
        this.selector = selector;
        this.layout = layout;
    }

    @Override
    public void onEvent(Event event) {
        switch (this.selector) {
            case 0:
                this.layout.handleConnectionStatus(event);
                return;
            case 1:
                this.layout.handlePositionUpdate(event);
                return;
            default:
                this.layout.updatePositionProfit(event);
                return;
        }
    }
}
