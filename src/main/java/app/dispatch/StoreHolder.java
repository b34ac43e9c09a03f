package app.dispatch;

/**
 * Holds the event store (a persistence.EventDatabase) that its work runs against.
 */
public final class StoreHolder {
    public final Object store;

    public StoreHolder(Object store) {
        this.store = store;
    }
}
