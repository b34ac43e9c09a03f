/*
 * Routes calls from three listener interfaces to one stored target, so one object can act as key
 * filter, error handler or cache listener. The target must have the type the called method
 * expects, or the cast throws ClassCastException.
 */
package jp.ralvovik.v2.ui.notification;

import app.trading.EventRelay;
import app.trading.Listener;

import app.logging.TypedEventListener;
import app.logging.Filter;

public final class NotificationCallback
        implements Filter, Listener, TypedEventListener {

    /** accept: 2 = NotificationContentLayout, 3 = EventRelay, other = NotificationDetailContentLayout. */
    public final int kind;
    /** accept: kind に応じた対象. test: キー(String). onEvent: InformationContentModel. */
    public final Object target;

    public NotificationCallback(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean test(final Object obj0) {
        // Compares target, as a String, with the argument; a null argument gives false, and a null
        // target throws NullPointerException.
        return ((String) this.target).equals((String) obj0);
    }

    @Override
    public void accept(final Object obj0) {
        switch (this.kind) {
        case 2:
            ((NotificationContentLayout) this.target).postSearchError(obj0);
            break;
        case 3:
            NotificationContentLayout.passError((EventRelay) this.target, obj0);
            break;
        default:
            ((NotificationDetailContentLayout) this.target).postDetailError(obj0);
        }
    }

    /**
     * Passes the event String to setCache as the key, with null as its value.
     */
    @Override
    public void onEvent(final Object obj0) {
        ((InformationContentModel) this.target).setCache((String) obj0, null);
    }
}
