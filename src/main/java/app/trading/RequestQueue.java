/*
 * Collects events once ready is true, pushing each onto the head of the list. If busy is set at
 * that moment, enqueue clears busy and the whole list and schedules an EventDispatchTask for just
 * that event on the dispatcher's pushClient. Neither flag is set to true inside this class.
 */
package app.trading;

import app.logging.Event;
import app.logging.EventBus;
import java.util.LinkedList;

public final class RequestQueue
{
    public final LinkedList queue;
    public boolean busy;
    public final EventBus store;
    public final TradingClient dispatcher;
    public boolean ready;
    
    public RequestQueue(TradingClient dispatcher) {
        this.queue = new LinkedList();
        this.busy = false;
        this.ready = false;
        this.dispatcher = dispatcher;
        this.store = new EventBus();
    }
    
    public final void enqueue(final Event e) {
        if (!this.ready) {
            return;
        }
        final LinkedList queue = this.queue;
        queue.push(e);
        if (!this.busy) {
            return;
        }
        this.busy = false;
        this.queue.clear();
        this.dispatcher.pushClient.schedule(new EventDispatchTask(this, e, 0));
    }
}
