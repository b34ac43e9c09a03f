package callbacks;

import jp.ralvovik.v2.ui.quick_deposit.QuickDepositContentLayout;

/**
 * Runs QuickDepositContentLayout's request outcome on the UI thread: kind 0 opens the one-time
 * URL of the reply, kind 1 shows the failure.
 */
public final class ResponseCallback implements Runnable {
    public final QuickDepositContentLayout layout;
    public final Object value;
    public final int kind;

    public ResponseCallback(QuickDepositContentLayout layout, Object value, int kind) {
        this.layout = layout;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.kind == 0) {
            QuickDepositContentLayout.onUrlReceived(this.layout, this.value);
        } else {
            QuickDepositContentLayout.onUrlRequestError(this.layout, this.value);
        }
    }
}
