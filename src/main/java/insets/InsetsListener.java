package insets;

/**
 * Marks a callback that may be registered for window insets changes; the callers pick the method
 * they call by its other types.
 */
public interface InsetsListener {
}
