/*
 * Forwards an event to the position detail layout, choosing the handler by the kind set at
 * construction. Kind 0 calls onPositionListChanged, and every other kind calls
 * onPositionProfitUpdated; each receives the layout and the event unchanged.
 */
package jp.ralvovik.v2.ui.position_list;

import app.logging.Event;
import app.logging.EventListener;

/**
 * 建玉詳細でイベント通知を受けるためのクラス
 */
public final class PositionDetailOptionListener implements EventListener {

    public final int kind;

    public final PositionDetailContentLayout layout;

    public PositionDetailOptionListener(PositionDetailContentLayout layout, int kind) {
        this.kind = kind;
        this.layout = layout;
    }

    @Override
    public final void onEvent(Event data) {
        switch (kind) {
            case 0:
                PositionDetailContentLayout.onPositionListChanged(layout, data);
                break;
            default:
                PositionDetailContentLayout.onPositionProfitUpdated(layout, data);
                break;
        }
    }
}
