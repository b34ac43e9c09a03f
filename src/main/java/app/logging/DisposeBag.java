/*
 * Collects subscriptions. On disposeAll, it detaches each listener from the EventBus it was
 * registered on and then forgets them all.
 */
package app.logging;

import java.util.ArrayList;
import java.util.Iterator;

public final class DisposeBag {
    public final ArrayList subscriptions = new ArrayList();

    public final void disposeAll() {
        Iterator it = this.subscriptions.iterator();
        while (it.hasNext()) {
            // Every entry must be a Subscription; any other Disposable added here makes this cast
            // fail.
            Subscription subscription = (Subscription) it.next();
            subscription.owner.listeners.remove(subscription.listener);
        }
        this.subscriptions.clear();
    }

    public final void add(Disposable disposable) {
        this.subscriptions.add(disposable);
    }
}
