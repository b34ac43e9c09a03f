package listener;

import app.logging.Event;
import app.logging.EventListener;

import jp.ralvovik.v2.ui.margin_status.MarginStatusContentLayout;

/**
 * Passes the events of one of the margin status screen's sources to the screen: kind 0 the order
 * state, 1 the account info, 2 the margin state.
 */
public final class MarginStatusUpdateListener implements EventListener {
    public final MarginStatusContentLayout layout;
    public final int kind;

    public MarginStatusUpdateListener(MarginStatusContentLayout layout, int kind) {
        this.layout = layout;
        this.kind = kind;
    }

    @Override
    public void onEvent(Event event) {
        switch (this.kind) {
            case 0:
                MarginStatusContentLayout.notifyOrderStateUpdated(this.layout, event);
                return;
            case 1:
                MarginStatusContentLayout.notifyAccountInfoUpdated(this.layout, event);
                return;
            default:
                MarginStatusContentLayout.notifyMarginStateUpdated(this.layout, event);
                return;
        }
    }
}
