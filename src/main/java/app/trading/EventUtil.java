package app.trading;

/**
 * A piece of work run as one unit (e.g. inside a store's transaction), giving its result.
 */
public interface EventUtil {
    Object call();
}
