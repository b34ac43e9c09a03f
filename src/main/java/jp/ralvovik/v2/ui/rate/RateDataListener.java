/*
 * Event listener that forwards to one of two RateContentLayout handlers, chosen by a fixed kind.
 */
package jp.ralvovik.v2.ui.rate;

import app.logging.EventListener;
import app.logging.Event;

public final class RateDataListener implements EventListener {
    public final int kind;
    public final RateContentLayout layout;

    public RateDataListener(RateContentLayout layout, int kind) {
        this.kind = kind;
        this.layout = layout;
    }

    @Override
    public final void onEvent(Event event) {
        // Kind 0 goes to the connection status handler; every other kind goes to the rate update
        // handler.
        switch (kind) {
            case 0:
                RateContentLayout.handleConnectionStatus(layout, event);
                return;
            default:
                RateContentLayout.handleRateUpdate(layout, event);
                return;
        }
    }
}
