package app.logging;

/**
 * Predicate that accepts or rejects one object of type T.
 */
public interface Filter<T> {
	boolean test(T obj);
}
