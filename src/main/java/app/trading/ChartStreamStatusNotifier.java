/*
 * Posts a chart stream's status to the EventBus held in its connection's message field, as an
 * Event carrying the stream's listener and the stream itself.
 */
package app.trading;

import app.logging.Event;
import app.logging.EventBus;

public final class ChartStreamStatusNotifier implements Runnable {
    public final int kind;
    public final ChartStream owner;

    public ChartStreamStatusNotifier(ChartStream owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Kind 0 sends "loading", 1 sends "loaded" and any other value sends "error";
        // OrderListRefresher schedules kinds 1 and 2.
        switch (this.kind) {
            case 0:
                ChartStream stream = this.owner;
                ((EventBus) stream.connection.message).dispatch(new Event(stream.listener, stream, "loading"));
                return;
            case 1:
                ChartStream stream2 = this.owner;
                ((EventBus) stream2.connection.message).dispatch(new Event(stream2.listener, stream2, "loaded"));
                return;
            default:
                ChartStream stream3 = this.owner;
                ((EventBus) stream3.connection.message).dispatch(new Event(stream3.listener, stream3, "error"));
                return;
        }
    }
}
