package jp.ralvovik.v2.ui.order.close;

import app.logging.Event;
import app.logging.EventListener;
import app.trading.TradingClient;

/**
 * Forwards events to CloseOrderLayout along with the client holder. Kind 0 goes to
 * onRateEvent and any other value to onConnectionStateEvent.
 */
public final class CloseOrderLayoutListener implements EventListener {
    public final int kind;
    public final CloseOrderLayout layout;
    public final TradingClient holder;

    public CloseOrderLayoutListener(CloseOrderLayout closeOrderLayout, TradingClient holder, int kind) {
        this.kind = kind;
        this.layout = closeOrderLayout;
        this.holder = holder;
    }

    @Override
    public final void onEvent(Event event) {
        switch (this.kind) {
            case 0:
                CloseOrderLayout.onRateEvent(this.layout, this.holder, event);
                return;
            default:
                CloseOrderLayout.onConnectionStateEvent(this.layout, this.holder, event);
                return;
        }
    }
}
