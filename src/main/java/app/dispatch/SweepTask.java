package app.dispatch;

/**
 * The sweep of the event store (a persistence.EventDatabase) at start: every backend and priority
 * that still has stored events is scheduled again through dispatcher (a RecordDispatcher).
 */
public final class SweepTask {
    public final Object store;
    public final Object dispatcher;

    public SweepTask(Object store, Object dispatcher) {
        this.store = store;
        this.dispatcher = dispatcher;
    }
}
