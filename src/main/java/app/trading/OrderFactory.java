/*
 * Single-method contract that turns an integer parameter into a Promise.
 */
package app.trading;

public interface OrderFactory {
	public Promise create(int params);
}
