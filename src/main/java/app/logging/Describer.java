/*
 * Turns one object of type T into a descriptive string.
 */
package app.logging;

public interface Describer<T> {
	String format(T obj);
}
