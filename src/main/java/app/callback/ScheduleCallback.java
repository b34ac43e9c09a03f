package app.callback;

/**
 * Told when a scheduled piece of work has finished: with the failure, or null on success.
 */
public interface ScheduleCallback {
    void onComplete(Exception failure);
}
