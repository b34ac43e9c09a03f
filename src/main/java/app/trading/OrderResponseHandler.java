/*
 * Handles the value an order call yields for one submitter. It removes the submitter from the
 * service's pendingEvents, then schedules an OrderResultTask on the push client with the received
 * value, log and relay. The four kinds differ only in the task kind they pass: 0 gives 5, 1 gives
 * 6, 2 gives 2, and every other kind gives 0.
 */
package app.trading;

public final class OrderResponseHandler implements Listener {
    public final int kind;
    public final OrderService session;
    public final OrderSubmitter key;
    public final OrderLog entry;
    public final EventRelay callback;

    public OrderResponseHandler(OrderService orderService, OrderSubmitter orderSubmitter, OrderLog orderLog, EventRelay eventRelay, int kind) {
        this.kind = kind;
        this.session = orderService;
        this.key = orderSubmitter;
        this.entry = orderLog;
        this.callback = eventRelay;
    }

    @Override
    public final void accept(Object value) {
        switch (kind) {
            // Each case copies the fields into locals and runs the same two steps.
            case 0: {
                OrderService session = this.session;
                OrderSubmitter key = this.key;
                OrderLog entry = this.entry;
                EventRelay callback = this.callback;
                // Removal comes before scheduling, so the submitter is no longer pending by the
                // time the result task is handed to the push client.
                session.pendingEvents.remove(key);
                session.client.pushClient.schedule(new OrderResultTask(session, value, entry, callback, 5));
                return;
            }
            case 1: {
                OrderService session = this.session;
                OrderSubmitter key = this.key;
                OrderLog entry = this.entry;
                EventRelay callback = this.callback;
                session.pendingEvents.remove(key);
                session.client.pushClient.schedule(new OrderResultTask(session, value, entry, callback, 6));
                return;
            }
            case 2: {
                OrderService session = this.session;
                OrderSubmitter key = this.key;
                OrderLog entry = this.entry;
                EventRelay callback = this.callback;
                session.pendingEvents.remove(key);
                session.client.pushClient.schedule(new OrderResultTask(session, value, entry, callback, 2));
                return;
            }
            default: {
                OrderService session = this.session;
                OrderSubmitter key = this.key;
                OrderLog entry = this.entry;
                EventRelay callback = this.callback;
                session.pendingEvents.remove(key);
                session.client.pushClient.schedule(new OrderResultTask(session, value, entry, callback, 0));
                return;
            }
        }
    }

}
