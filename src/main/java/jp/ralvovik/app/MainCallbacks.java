/*
 * Adapts one stored target to three callback interfaces at once, each method forwarding straight
 * to a static handler.
 */
package jp.ralvovik.app;

import app.trading.Listener;
import app.trading.Scheduler;
import app.trading.Transformer;

// $FF: synthetic class
public final class MainCallbacks implements Transformer, Listener, Scheduler {
    /**
     * Typed as Object because the cast depends on the method called: onResolve and accept need an
     * init task and schedule needs the main activity, so one instance suits only one of those
     * roles.
     */
    public final Object target;

    public MainCallbacks(Object action) {
        this.target = action;
    }

    @Override
    public final Object onResolve(Object input) {
        return jp.ralvovik.app.MainActivity.FirstInitAsyncTask.mapLaunchRaptorResult((MainActivity.FirstInitAsyncTask) target, input);
    }

    @Override
    public final void accept(Object timeout) {
        jp.ralvovik.app.MainActivity.FirstInitAsyncTask.onLaunchRaptorResult((MainActivity.FirstInitAsyncTask) target, timeout);
    }

    @Override
    public final void schedule(Runnable task) {
        jp.ralvovik.app.MainActivity.runLogoutTask((MainActivity) target, task);
    }
}
