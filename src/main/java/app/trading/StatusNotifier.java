/*
 * Runnable that reports a TickStream's loading status by dispatching an Event on the client's
 * EventBus, addressed to the stream's listener with the stream as source.
 */
package app.trading;

import app.logging.Event;
import app.logging.EventBus;

public final class StatusNotifier implements Runnable {
    public final int state;
    public final TickStream owner;

    public StatusNotifier(TickStream owner, int state) {
        this.state = state;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // State 0 sends loading, 1 sends error, and any other value sends loaded.
        switch (state) {
            case 0: {
                EventBus eventBus = (EventBus)owner.client.message;
                eventBus.dispatch(new Event(owner.listener, owner, "loading"));
                break;
            }
            case 1: {
                EventBus eventBus = (EventBus)owner.client.message;
                eventBus.dispatch(new Event(owner.listener, owner, "error"));
                break;
            }
            default: {
                EventBus eventBus = (EventBus)owner.client.message;
                eventBus.dispatch(new Event(owner.listener, owner, "loaded"));
            }
        }
    }
}
