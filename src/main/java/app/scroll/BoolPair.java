/*
 * Immutable pair of enabled and visible flags, held as a ViewState's state.
 */
package app.scroll;

public final class BoolPair {
    public final boolean enabled;
    public final boolean visible;

    public BoolPair(boolean enabled, boolean visible) {
        this.enabled = enabled;
        this.visible = visible;
    }
}
