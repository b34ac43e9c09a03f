package support;

import java.util.concurrent.ExecutionException;

import tasks.PendingTask;

/**
 * Small helpers of the Play-services code: argument checks and waiting for a pending task.
 */
public final class Utils {

    private Utils() {
    }

    /** The reference itself; a null reference throws NullPointerException. */
    public static Object checkNotNull(Object reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }

    /**
     * Blocks until the task has its result, and returns it. (The task type has no failed state,
     * so ExecutionException is only declared for the callers of the Play-services form.)
     */
    public static Object await(PendingTask task) throws ExecutionException, InterruptedException {
        task.await();
        return task.getResult();
    }
}
