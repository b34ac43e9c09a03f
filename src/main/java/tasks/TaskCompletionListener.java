package tasks;

/**
 * Told when a task has finished, whatever its outcome.
 */
public interface TaskCompletionListener {
    void onComplete(BaseTask task);
}
