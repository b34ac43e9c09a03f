/*
 * Minimal promise chain. Each Promise holds one transformer for results, one receiver for failures
 * and a link to the next Promise. Values resolved before a transformer is attached wait in pending
 * until then replays them. A transformer that returns a Promise has that Promise spliced in as
 * next.
 */
package app.trading;

import app.async.TaskLauncher;

public final class Promise {
    public Transformer transformer;
    public Listener receiver;
    public Promise next;
    public Object pending;

    /**
     * Launches the task through a TaskLauncher whose target is a fresh EventRelay, and returns
     * that relay's Promise.
     */
    public static Promise start(OrderFactory task) {
        TaskLauncher launcher = new TaskLauncher(5);
        launcher.target = new EventRelay();
        launcher.state = 0;
        launcher.launch(task);
        return ((EventRelay) launcher.target).queue;
    }

    public final void resolve(Object value) {
        if (this.transformer != null) {
            Object result = this.transformer.onResolve(value);
            // The returned Promise inherits the downstream handlers, flushes any value it had
            // parked, and becomes next, so later results flow through it.
            if (result instanceof Promise) {
                Promise p = (Promise) result;
                if (this.next != null) {
                    p.transformer = this.next.transformer;
                    p.receiver = this.next.receiver;
                    p.next = this.next.next;
                    if (p.pending != null) {
                        Object parked = p.pending;
                        p.pending = null;
                        p.resolve(parked);
                    }
                }
                this.next = p;
                return;
            }
            if (this.next != null) {
                this.next.resolve(result);
                return;
            }
            return;
        }
        this.pending = value;
    }

    /**
     * A failure walks down the chain to the first Promise with a receiver; false means none was
     * found.
     */
    public final boolean deliver(Object value) {
        if (this.receiver != null) {
            this.receiver.accept(value);
            return true;
        }
        if (this.next != null) {
            return this.next.deliver(value);
        }
        return false;
    }

    public final Promise then(Transformer t) {
        this.transformer = t;
        if (this.next == null) {
            this.next = new Promise();
        }
        // Only a non-null parked value is replayed, and it is cleared after resolve runs.
        if (this.pending != null) {
            this.resolve(this.pending);
            this.pending = null;
        }
        return this.next;
    }
}
