package app.dispatch;

import transport.LogRecord;

/**
 * Schedules the sending of the stored events of one backend and priority: attempt is the number
 * of the attempt, and force schedules it even when one is scheduled already.
 */
public interface RecordDispatcher {
    void schedule(LogRecord record, int attempt, boolean force);
}
