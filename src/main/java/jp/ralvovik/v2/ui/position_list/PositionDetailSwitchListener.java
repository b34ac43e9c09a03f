/*
 * Forwards an event to the position detail layout along with the trading client captured at
 * construction, so the handler can read client state next to the event. Kind 0 calls
 * onRaptorStateChanged, and any other kind calls onOrderMapUpdated.
 */
package jp.ralvovik.v2.ui.position_list;

import app.logging.Event;
import app.logging.EventListener;

import app.trading.TradingClient;

/**
 * 建玉詳細でイベント通知を受けるためのクラス
 */
public final class PositionDetailSwitchListener implements EventListener {

    public final int kind;

    public final PositionDetailContentLayout layout;

    public final TradingClient model;

    public PositionDetailSwitchListener(PositionDetailContentLayout layout, TradingClient model, int kind) {
        this.kind = kind;
        this.layout = layout;
        this.model = model;
    }

    @Override
    public final void onEvent(Event data) {
        switch (kind) {
            case 0:
                PositionDetailContentLayout.onRaptorStateChanged(layout, model, data);
                break;
            default:
                PositionDetailContentLayout.onOrderMapUpdated(layout, model, data);
                break;
        }
    }
}
