/*
 * Maps one value of type T to a result of type R.
 */
package app.logging;

public interface Transformer<T, R> {
	R transform(T obj);
}
