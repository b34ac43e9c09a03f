/*
 * When run, either locks the order on pause (index 0) or hides the rate arrows (any other index)
 * on its OpenOrderLayout.
 */
package jp.ralvovik.v2.ui.order.open;

public final class OpenOrderLayoutRunnable implements Runnable {
    public final int index;
    public final OpenOrderLayout layout;

    public OpenOrderLayoutRunnable(OpenOrderLayout layout, int index) {
        this.index = index;
        this.layout = layout;
    }

    @Override
    public final void run() {
        switch (index) {
            case 0:
                layout.lockOrderOnPause();
                break;
            default:
                layout.hideRateArrows();
                break;
        }
    }
}
