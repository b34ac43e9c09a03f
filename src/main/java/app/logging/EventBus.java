/*
 * Keeps listeners in subscription order and delivers each dispatched Event to them in that order.
 * subscribe returns a Subscription that DisposeBag later uses to remove the listener.
 */
package app.logging;

import java.util.ArrayList;
import java.util.Iterator;

public final class EventBus {
    public final ArrayList listeners = new ArrayList();

    public final void clear() {
        this.listeners.clear();
    }

    public final void dispatch(Event event) {
        // If a listener subscribes or is removed during dispatch, the ArrayList iterator throws
        // ConcurrentModificationException.
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((EventListener) it.next()).onEvent(event);
        }
    }

    public final Subscription subscribe(EventListener eventListener) {
        this.listeners.add(eventListener);
        return new Subscription(this, eventListener);
    }
}
