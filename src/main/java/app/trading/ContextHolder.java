/*
 * Holds a single RangeTracker, created with the holder and never replaced.
 */
package app.trading;

public final class ContextHolder {
    public final RangeTracker store;

    public ContextHolder() {
        this.store = new RangeTracker();
    }
}
