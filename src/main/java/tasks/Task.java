package tasks;

import java.util.concurrent.CancellationException;

/**
 * The outcome of a piece of work, read under lock: complete once it has finished, then either
 * canceled, failed with failure, or done with result.
 */
public class Task extends BaseTask {
    public final Object lock = new Object();
    public boolean complete = false;
    public boolean canceled = false;
    public Exception failure;
    public Object result;

    /** True when the work has finished without failure and was not canceled. */
    public final boolean isSuccessful() {
        synchronized (this.lock) {
            return this.complete && !this.canceled && this.failure == null;
        }
    }

    public final Object getResult() {
        synchronized (this.lock) {
            if (!this.complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (this.canceled) {
                throw new CancellationException("Task was canceled");
            }
            if (this.failure != null) {
                throw new TaskFailureException(this.failure);
            }
            return this.result;
        }
    }

    public final Exception getException() {
        synchronized (this.lock) {
            return this.failure;
        }
    }
}
