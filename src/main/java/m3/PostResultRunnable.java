package m3;

import jp.ralvovik.v2.ui.bank_account.BankAccountContentLayout;

/**
 * Runs BankAccountContentLayout's request outcome on the UI thread: kind 0 opens the one-time URL
 * of the reply, kind 1 shows the failure.
 */
public final class PostResultRunnable implements Runnable {
    public final BankAccountContentLayout layout;
    public final Object value;
    public final int kind;

    public PostResultRunnable(BankAccountContentLayout layout, Object value, int kind) {
        this.layout = layout;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.kind == 0) {
            BankAccountContentLayout.openOneTimeUrlInBrowser(this.layout, this.value);
        } else {
            BankAccountContentLayout.showRequestError(this.layout, this.value);
        }
    }
}
