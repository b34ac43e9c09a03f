/*
 * Packages one call on the content layout together with its argument, so it can be handed to
 * anything that runs a Runnable; run passes the stored value to the lock-error, close-order
 * message or close-order error display, picked by the selector.
 */
package jp.ralvovik.v2.ui.position_list;

public final class LayoutRunnable implements Runnable {

    public final int selector;
    public final Object value;
    public final PositionListContentLayout layout;

    public LayoutRunnable(PositionListContentLayout layout, Object value, int selector) {
        this.selector = selector;
        this.layout = layout;
        this.value = value;
    }

    @Override
    public void run() {
        // Only 0 and 1 are named; any other selector shows the close order error.
        switch (selector) {
            case 0:
                layout.showPositionLockError(value);
                return;
            case 1:
                layout.showCloseNariOrderMessage(value);
                return;
            default:
                layout.showCloseNariOrderError(value);
                return;
        }
    }
}
