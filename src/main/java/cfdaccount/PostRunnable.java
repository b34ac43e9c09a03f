package cfdaccount;

import jp.ralvovik.v2.ui.cfd_new_account.CfdNewAccountContentLayout;

/**
 * Runs CfdNewAccountContentLayout's request outcome on the UI thread: kind 0 opens the one-time
 * URL of the reply, kind 1 shows the failure.
 */
public final class PostRunnable implements Runnable {
    public final CfdNewAccountContentLayout layout;
    public final Object value;
    public final int kind;

    public PostRunnable(CfdNewAccountContentLayout layout, Object value, int kind) {
        this.layout = layout;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.kind == 0) {
            CfdNewAccountContentLayout.dispatchOpenOneTimeUrl(this.layout, this.value);
        } else {
            CfdNewAccountContentLayout.dispatchOneTimeUrlError(this.layout, this.value);
        }
    }
}
