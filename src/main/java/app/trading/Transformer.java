/*
 * Single-method contract that maps an input object to a result object.
 */
package app.trading;

public interface Transformer {
	public Object onResolve(Object params);
}
