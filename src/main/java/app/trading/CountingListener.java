/*
 * Counts events for an OrderCounter through two entry points. onResolve counts one close and posts
 * null to pendingOrders whenever closeCount has reached openCount. accept posts its object at once
 * only while pendingCount is 0, then counts the call.
 */
package app.trading;

public final class CountingListener implements Transformer, Listener {
    public final OrderCounter counter;

    public CountingListener(OrderCounter orderCounter) {
        this.counter = orderCounter;
    }

    @Override
    public final Object onResolve(final Object o) {
        final OrderCounter counter = this.counter;
        // With openCount 2, the first call makes closeCount 1 and posts nothing, while the second
        // makes it 2 and posts; a third would post again, since the test is >=.
        final boolean closureCheckCompleted = ++counter.closeCount >= counter.openCount;
        if (closureCheckCompleted) {
            counter.pendingOrders.post(null);
        }
        return null;
    }

    @Override
    public final void accept(final Object o) {
        final OrderCounter counter = this.counter;
        // Only a call made while pendingCount is 0 posts, and it uses postNow; later calls are
        // only counted.
        final boolean sizePutCompleted = counter.pendingCount == 0;
        if (sizePutCompleted) {
            counter.pendingOrders.postNow(o);
        }
        ++counter.pendingCount;
    }
}
