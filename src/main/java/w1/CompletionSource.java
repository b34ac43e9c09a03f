package w1;

import listener.WorkResultSink;

/**
 * The completion of a piece of work, set once: complete(result) on success, fail(e) on failure. Handed to
 * the messaging service as the end of an intent's handling, setResult is complete.
 */
public class CompletionSource implements WorkResultSink {
    private boolean complete = false;
    private Object result;
    private Exception failure;

    public final synchronized void fail(Exception e) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        failure = e;
        complete = true;
        notifyAll();
    }

    public final synchronized void complete(Object result) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        this.result = result;
        complete = true;
        notifyAll();
    }

    @Override
    public final void setResult(Object result) {
        complete(result);
    }
}
