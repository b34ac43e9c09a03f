package tasks;

/**
 * Carries the failure of a task whose result was read, unchecked so that any reader can throw it.
 */
public final class TaskFailureException extends RuntimeException {
    public TaskFailureException(Throwable cause) {
        super(cause);
    }
}
