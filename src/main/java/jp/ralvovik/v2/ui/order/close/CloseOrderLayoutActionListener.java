/*
 * Lets one listener class serve two event subscriptions of a CloseOrderLayout. The kind passed at
 * construction never changes, and on each onEvent it decides which static handler receives the
 * layout and the event.
 */
package jp.ralvovik.v2.ui.order.close;

import app.logging.Event;
import app.logging.EventListener;

/**
 * Forwards events to CloseOrderLayout. Kind 0 goes to onPositionEvent and any other value goes
 * to onProfitLossEvent.
 */
public final class CloseOrderLayoutActionListener implements EventListener {
    public final int kind;
    public final CloseOrderLayout layout;

    public CloseOrderLayoutActionListener(CloseOrderLayout closeOrderLayout, int kind) {
        this.kind = kind;
        this.layout = closeOrderLayout;
    }

    @Override
    public final void onEvent(Event event) {
        switch (this.kind) {
            case 0:
                CloseOrderLayout.onPositionEvent(this.layout, event);
                return;
            default:
                CloseOrderLayout.onProfitLossEvent(this.layout, event);
                return;
        }
    }
}
