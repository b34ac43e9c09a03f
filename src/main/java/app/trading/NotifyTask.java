/*
 * Sends one of three status events for a chart stream on the event bus held by the stream's
 * connection: mode 0 sends "loading" and mode 1 sends "error". Each event carries the stream's
 * listener and the stream itself.
 */
package app.trading;

import app.logging.Event;
import app.logging.EventBus;

public final class NotifyTask implements Runnable {

    public final int mode;
    public final ChartStream owner;

    public NotifyTask(ChartStream owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        ChartStream owner = this.owner;
        switch (mode) {
            case 0:
                ((EventBus) owner.connection.message).dispatch(new Event(owner.listener, owner, "loading"));
                return;
            case 1:
                ((EventBus) owner.connection.message).dispatch(new Event(owner.listener, owner, "error"));
                return;
            // Any mode other than 0 or 1 lands here, so an unexpected mode reports "loaded".
            default:
                ((EventBus) owner.connection.message).dispatch(new Event(owner.listener, owner, "loaded"));
                return;
        }
    }

}
