package persistence;

import android.database.sqlite.SQLiteDatabase;

/**
 * A step of the event store, run with the database: kind 0 empties the store (events, their
 * metadata and the counts of dropped events).
 */
public final class CleanupTask implements ResultMapper {
    public final EventDatabase store;
    public final int kind;

    public CleanupTask(EventDatabase store, int kind) {
        this.store = store;
        this.kind = kind;
    }

    @Override
    public Object transform(Object input) {
        SQLiteDatabase db = (SQLiteDatabase) input;
        db.delete("event_metadata", null, null);
        db.delete("events", null, null);
        db.delete("log_event_dropped", null, null);
        return null;
    }
}
