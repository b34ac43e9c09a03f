package androidx.activity;

import app.logging.ThreadLooper;

/**
 * The body of a ThreadLooper's thread (kind 17): runs the runnables of the looper's queue in
 * order, waiting while the queue is empty, until the looper is disposed.
 */
public final class LooperThreadBody implements Runnable {
    public final int kind;
    public final Object target;

    public LooperThreadBody(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        ThreadLooper looper = (ThreadLooper) this.target;
        looper.log("start");
        while (true) {
            Runnable runnable;
            synchronized (looper.queue) {
                while (looper.queue.isEmpty() && "running".equals(looper.state)) {
                    try {
                        looper.queue.wait();
                    } catch (InterruptedException e) {
                        looper.log("interrupted");
                        return;
                    }
                }
                if (!"running".equals(looper.state)) {
                    looper.log("disposed");
                    return;
                }
                runnable = looper.poll();
            }
            runnable.run();
        }
    }
}
