/*
 * Runnable that empties an OrderBook's keyed orders and then refreshes its cache.
 */
package app.trading;

public final class OrderBookResetTask implements Runnable {
    public final int mode;
    public final OrderBook target;

    public OrderBookResetTask(OrderBook targetBook, int mode) {
        this.mode = mode;
        this.target = targetBook;
    }

    @Override
    public final void run() {
        // Both branches do the same work, so mode does not change the result.
        switch (this.mode) {
            case 0:
                this.target.ordersByKey.clear();
                this.target.cache.refresh();
                return;
            default:
                this.target.ordersByKey.clear();
                this.target.cache.refresh();
        }
    }
}
