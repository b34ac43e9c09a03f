package app.logging;

/**
 * Predicate that accepts or rejects one object of any type.
 */
public interface Filter {
	boolean test(Object obj);
}
