/*
 * One-shot TimerTask that, when its timer fires, cancels that timer and posts the rate update
 * callback through an Android Handler, so the update runs on the handler's thread rather than on
 * the Timer thread.
 */
package app.logging;

import android.os.Handler;

import app.dispatch.DispatchTask;

import java.util.Timer;
import java.util.TimerTask;

public final class DelayedPost extends TimerTask {
    public static final int KIND = 0;
    public final Timer timer;
    public final Handler handler;
    public final RateUpdateTask callback;

    @Override
    public final void run() {
        this.timer.cancel();
        DispatchTask task = new DispatchTask(27, this, this.callback);
        this.handler.post(task);
    }

    public DelayedPost(Timer timer, Handler handler, RateUpdateTask rateUpdateTask) {
        this.timer = timer;
        this.handler = handler;
        this.callback = rateUpdateTask;
    }
}
