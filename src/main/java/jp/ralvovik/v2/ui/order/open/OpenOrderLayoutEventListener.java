/*
 * Passes each event, together with the TradingClient captured at construction, to one of two
 * OpenOrderLayout handlers: index 0 goes to the orderable-lots rate update, any other index to the
 * orderable-lots update.
 */
package jp.ralvovik.v2.ui.order.open;

import app.logging.Event;
import app.logging.EventListener;
import app.trading.TradingClient;

public final class OpenOrderLayoutEventListener implements EventListener {
    public final int index;
    public final OpenOrderLayout layout;
    public final TradingClient model;

    public OpenOrderLayoutEventListener(OpenOrderLayout layout, TradingClient model, int index) {
        this.index = index;
        this.layout = layout;
        this.model = model;
    }

    @Override
    public final void onEvent(Event event) {
        switch (index) {
            case 0:
                layout.onOrderableLotsRateUpdated(model, event);
                break;
            default:
                layout.onOrderableLotsUpdated(model, event);
                break;
        }
    }
}
