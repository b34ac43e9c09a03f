/*
 * Single-method contract for passing a Runnable to an executor chosen by the implementer.
 */
package app.trading;

public interface Scheduler {
	public void schedule(Runnable callback);
}
