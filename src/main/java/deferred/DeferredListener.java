package deferred;

/**
 * Told once when a deferred value becomes available.
 */
public interface DeferredListener {
    void onAvailable(ValueProvider value);
}
