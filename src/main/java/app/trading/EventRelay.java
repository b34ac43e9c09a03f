/*
 * Thin wrapper over one Promise: post hands the item to resolve, and postNow hands it to deliver.
 */
package app.trading;

public final class EventRelay {
    public final Promise queue = new Promise();

    public final void post(Object item) {
        this.queue.resolve(item);
    }

    public final void postNow(Object item) {
        this.queue.deliver(item);
    }
}
