/*
 * Stand-in for the pending-result task type of Google's task library, as the Firebase messaging
 * stand-in (com.google.firebase.messaging.FirebaseMessaging) hands it out for a token request. It
 * lives here, beside the stand-ins, because FirebaseMessaging's members return it and the
 * stand-ins must compile without the app's sources. A task is completed once, with a result;
 * await() blocks until then.
 */
package tasks;

public class PendingTask {
    private boolean complete = false;
    private Object result;

    public final synchronized void setResult(Object result) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        this.result = result;
        complete = true;
        notifyAll();
    }

    public final synchronized Object getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        return result;
    }

    /** Blocks the calling thread until the task has its result. */
    public final synchronized void await() throws InterruptedException {
        while (!complete) {
            wait();
        }
    }
}
