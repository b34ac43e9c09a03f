/*
 * Adapts one EventListener subscription to one of three static handlers on
 * ChartOrderContentLayout, picked by the index fixed at construction, so a single class serves
 * several event types.
 */
package jp.ralvovik.v2.ui.newchart;

import app.logging.Event;
import app.logging.EventListener;

public final class ChartOrderContentListener implements EventListener {
    public final int index;
    public final ChartOrderContentLayout layout;

    public ChartOrderContentListener(ChartOrderContentLayout layout, int index) {
        this.index = index;
        this.layout = layout;
    }

    @Override
    public final void onEvent(Event event) {
        // Index 0 goes to connection state, 1 to margin updates, and any other value, negatives
        // included, to position updates.
        switch (index) {
            case 0:
                ChartOrderContentLayout.handleConnectionState(layout, event);
                break;
            case 1:
                ChartOrderContentLayout.handleMarginUpdate(layout, event);
                break;
            default:
                ChartOrderContentLayout.handlePositionUpdate(layout, event);
                break;
        }
    }
}
