package deferred;

/**
 * A value that may only become available later: a listener is told when it does (at once when it
 * already is).
 */
public interface DeferredValue {
    void whenAvailable(DeferredListener listener);
}
