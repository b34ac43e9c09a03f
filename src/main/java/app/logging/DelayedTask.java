/*
 * TimerTask whose behaviour is picked by kind. Kind 0 is built with a ThreadLooper: it removes
 * itself from the looper's pending list and enqueues its runnable on the looper. Kind 1 calls a
 * TickListener with its owner on each run. Cancelling a kind-0 task also removes it from the
 * pending list, but only when the cancel stopped a run that was still due.
 */
package app.logging;

import java.util.TimerTask;

public final class DelayedTask extends TimerTask {
    public final int kind;
    public final Object action;
    public final Object owner;

    @Override
    public final boolean cancel() {
        switch (kind) {
            case 0:
                boolean cancel = super.cancel();
                // super.cancel() returns false if the task already ran or was already cancelled,
                // so in that case the list is left alone.
                if (cancel) {
                    TaskQueue timers = ((ThreadLooper) this.owner).timers;
                    synchronized (timers) {
                        timers.tasks.remove(this);
                    }
                    return cancel;
                }
                return cancel;
            default:
                return super.cancel();
        }
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ThreadLooper threadLooper = (ThreadLooper) this.owner;
                TaskQueue timers = threadLooper.timers;
                // Locking the same TaskQueue that ThreadLooper.postDelayed and dispose lock keeps
                // this removal from racing a concurrent add or clear.
                synchronized (timers) {
                    timers.tasks.remove(this);
                }
                threadLooper.enqueue((Runnable) this.action);
                return;
            default:
                ((TickListener) this.action).onTick((Repeater) this.owner);
                return;
        }
    }

    public DelayedTask(ThreadLooper threadLooper, Runnable runnable) {
        this.kind = 0;
        this.owner = threadLooper;
        this.action = runnable;
    }

    public DelayedTask(TickListener tickListener, TimerHandle timerHandle) {
        this.kind = 1;
        this.action = tickListener;
        this.owner = timerHandle;
    }
}
