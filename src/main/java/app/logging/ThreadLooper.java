/*
 * Queue of runnables plus delayed posting through one Timer created on demand. postDelayed
 * registers a DelayedTask in timers and schedules it; when the task fires it removes itself from
 * timers and enqueues its runnable. enqueue appends and wakes threads waiting on queue, and poll
 * takes from the front. start launches a thread named after the looper. dispose cancels the timer,
 * drops pending delayed tasks, clears the queue and marks the state "disposing".
 */
package app.logging;

import android.util.Log;

import java.util.LinkedList;
import java.util.Timer;

public final class ThreadLooper implements TypedEventListener {
    public final TaskQueue timers = new TaskQueue();
    public final LinkedList queue = new LinkedList();
    public final String name;
    public String state = "";
    private Timer timer;

    /**
     * Cancels the shared Timer so pending delayed tasks no longer enqueue their runnables.
     */
    public final void dispose() {
        // The timers monitor guards both the timer field and the pending list, so dispose cannot
        // interleave with a postDelayed that is creating the timer or scheduling on it.
        synchronized (this.timers) {
            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }
            this.timers.clear();
        }
        synchronized (this.queue) {
            log("start to dispose");
            this.state = "disposing";
            this.queue.clear();
            // notifyAll wakes any thread blocked on queue so that it sees the cleared queue and
            // the new state.
            this.queue.notifyAll();
        }
    }

    public final void log(String str) {
        Log.i("Looper", this.name + ":" + str);
    }

    public final Runnable poll() {
        Runnable runnable;
        synchronized (this.queue) {
            runnable = null;
            if (!this.queue.isEmpty()) {
                runnable = (Runnable) this.queue.remove(0);
            }
        }
        return runnable;
    }

    public final void enqueue(Runnable runnable) {
        synchronized (this.queue) {
            this.queue.addLast(runnable);
            this.queue.notifyAll();
        }
    }

    @Override
    public final void onEvent(Object obj) {
        enqueue((Runnable) obj);
    }

    public final void postDelayed(Runnable runnable, int delay) {
        // All calls share one Timer thread. A negative delay makes schedule throw
        // IllegalArgumentException.
        synchronized (this.timers) {
            if (this.timer == null) {
                // After dispose sets timer to null, the next postDelayed creates a fresh Timer.
                this.timer = new Timer("Looper Delay");
            }
            Timer timer = this.timer;
            DelayedTask delayedTask = new DelayedTask(this, runnable);
            this.timers.add(delayedTask);
            timer.schedule(delayedTask, (long) delay);
        }
    }

    public ThreadLooper(String str) {
        this.name = str;
    }

    public final void start() {
        synchronized (this.queue) {
            this.state = "running";
            new Thread(new androidx.activity.LooperThreadBody(17, this), this.name).start();
        }
    }
}
