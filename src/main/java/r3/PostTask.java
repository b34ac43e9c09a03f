package r3;

import jp.ralvovik.v2.ui.my_number.MyNumberContentLayout;

/**
 * Runs MyNumberContentLayout's request outcome on the UI thread: kind 1 opens the one-time URL
 * of the reply, kind 0 shows the failure.
 */
public final class PostTask implements Runnable {
    public final MyNumberContentLayout layout;
    public final Object value;
    public final int kind;

    public PostTask(MyNumberContentLayout layout, Object value, int kind) {
        this.layout = layout;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.kind == 1) {
            MyNumberContentLayout.dispatchOpenOneTimeUrl(this.layout, this.value);
        } else {
            MyNumberContentLayout.dispatchShowUploadError(this.layout, this.value);
        }
    }
}
