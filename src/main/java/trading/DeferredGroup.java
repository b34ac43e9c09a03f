package trading;

import java.util.ArrayList;

import app.trading.EventRelay;
import app.trading.Promise;

/**
 * Joins promises: deferred's promise (its queue) resolves with the list of their values, in the
 * order they were added, once every added promise has resolved, and gets the first failure
 * delivered to it (later outcomes are then ignored). The promises are added one after another
 * before any of them can settle on the worker.
 */
public final class DeferredGroup {
    public final EventRelay deferred = new EventRelay();
    private final ArrayList values = new ArrayList();
    private int waiting = 0;
    private boolean failed = false;

    public final synchronized void add(Promise promise) {
        final int index = this.values.size();
        this.values.add(null);
        this.waiting++;
        promise.then(value -> {
            resolved(index, value);
            return null;
        }).receiver = this::rejected;
    }

    private void resolved(int index, Object value) {
        synchronized (this) {
            this.values.set(index, value);
            this.waiting--;
            if (this.failed || this.waiting > 0) {
                return;
            }
        }
        this.deferred.post(new ArrayList(this.values));
    }

    private void rejected(Object error) {
        synchronized (this) {
            if (this.failed) {
                return;
            }
            this.failed = true;
        }
        this.deferred.postNow(error);
    }
}
