/*
 * Lets one listener class serve the three subscriptions made in the layout's onResumeScreen, where
 * the id given at construction picks the layout handler for every event. The layout passes 0 for
 * login-state events, 1 for refresh-state events and 2 for its connection events.
 */
package jp.ralvovik.v2.ui.bulk_settlement_order;

import app.logging.Event;
import app.logging.EventListener;

public final class ResumeCallbackDispatcher implements EventListener {
    public ResumeCallbackDispatcher(BulkSettlementOrderContentLayout paramBulkSettlementOrderContentLayout, int paramInt) {
        this.callbackId = paramInt;
        this.layout = paramBulkSettlementOrderContentLayout;
    }

    // 0: summary update, 1: position update, otherwise: connection state
    @Override
    public final void onEvent(Event paramEvent) {
        switch (this.callbackId) {
            case 0:
                this.layout.dispatchFooterUpdate(paramEvent);
                return;
            case 1:
                this.layout.dispatchPositionUpdate(paramEvent);
                return;
        }
        // Every id other than 0 and 1 ends here, including the 2 the layout passes.
        this.layout.dispatchConnectionState(paramEvent);
    }

    public final int callbackId;
    public final BulkSettlementOrderContentLayout layout;
}
