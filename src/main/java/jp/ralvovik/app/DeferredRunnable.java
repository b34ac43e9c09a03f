/*
 * Defers one of three static calls until run, choosing it by the action code and casting both the
 * stored target and the extra argument to the types that call expects.
 */
package jp.ralvovik.app;

import android.app.Dialog;

import java.util.List;

// $FF: synthetic class
public final class DeferredRunnable implements Runnable {
    public final int action;
    public final Object target;
    public final Object extra;

    public DeferredRunnable(int action, Object target, Object extra) {
        this.action = action;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void run() {
        int action = this.action;
        Object extra = this.extra;
        Object target = this.target;
        // Action 0 treats extra as a Boolean, 1 as a Dialog, and every other value as a List; the
        // casts are checked only when run executes, so a mismatched target or extra fails at that
        // point.
        switch (action) {
            case 0:
                jp.ralvovik.app.MainActivity.FirstInitAsyncTask.finishInitAfterPost((MainActivity.FirstInitAsyncTask) target, (Boolean) extra);
                break;
            case 1:
                jp.ralvovik.app.MainActivity.handlePushDisconnectDialog((MainActivity) target, (Dialog) extra);
                break;
            default:
                jp.ralvovik.app.VersionMenu.LogDialogFragment.onLogFilesLoaded((VersionMenu.LogDialogFragment) target, (List) extra);
                break;
        }
    }
}
