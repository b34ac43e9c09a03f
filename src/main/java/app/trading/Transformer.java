package app.trading;

/**
 * The result type is open; connect() casts the result to Promise.
 */
public interface Transformer {
	public Object transform2(Object params);
}
