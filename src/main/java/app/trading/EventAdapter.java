/*
 * Forwards each Event to one receiver chosen by kind, held in target as a plain Object. Kind 0
 * logs a fatal push disconnect and stores the event in a SyncBox. Kind 1 hands it to an
 * OpenOrderLayout, and every other kind goes to that layout class's static rate-event callback.
 */
package app.trading;

import jp.ralvovik.v2.ui.order.open.OpenOrderLayout;
import jp.ralvovik.v2.ui.specified_rate_setting_pns.layout.SpecifiedRateSettingPnsDetailArrivalContentLayout;
import app.logging.AppLogger;
import app.logging.Event;
import app.logging.EventListener;
import app.logging.SyncBox;

public final class EventAdapter implements EventListener {
    public final int kind;
    public final Object target;

    public EventAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override 
    public final void onEvent(Event event) {
        switch (kind) {
            case 0:
                // target must be of the type its kind expects, or the cast throws
                // ClassCastException.
                SyncBox target = (SyncBox) this.target;
                AppLogger.info("Raptor", "Push on fatal disconnected in connecting");
                target.set(event, null);
                return;
            case 1:
                ((OpenOrderLayout) this.target).applyRateForCurrentPair(event);
                return;
            default:
                SpecifiedRateSettingPnsDetailArrivalContentLayout.callOnRateEvent((SpecifiedRateSettingPnsDetailArrivalContentLayout) this.target, event);
                return;
        }
    }

}
