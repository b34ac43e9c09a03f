package deferred;

/**
 * Gives a value that is there now.
 */
public interface ValueProvider {
    Object get();
}
