package tasks;

/**
 * The completing side of a piece of work handed to an executor (see androidx.appcompat.widget.LogWriter,
 * kind 17): it receives the work's result, or the exception the work failed with.
 */
public final class TaskSource {
    public boolean complete = false;
    public Object result;
    public Exception failure;

    public final synchronized void setResult(Object result) {
        this.result = result;
        this.complete = true;
    }

    public final synchronized void setException(Exception failure) {
        this.failure = failure;
        this.complete = true;
    }
}
