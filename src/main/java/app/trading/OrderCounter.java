/*
 * Counts started orders and attaches two CountingListener instances to each order's promise.
 */
package app.trading;

public final class OrderCounter {
	public int openCount = 0;
	public int closeCount = 0;
	public int pendingCount = 0;
	public final EventRelay pendingOrders = new EventRelay();

	public final void onOrderStarted(Promise promise) {
		openCount++;
		promise.then(new CountingListener(this)).receiver = new CountingListener(this);
	}
}
