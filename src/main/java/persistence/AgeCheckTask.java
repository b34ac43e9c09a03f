package persistence;

import android.database.sqlite.SQLiteDatabase;

/**
 * A step of the event store, run with the database: removes the events stored before cutoff (ms
 * since the epoch) together with their metadata, and gives how many events were removed.
 */
public final class AgeCheckTask implements ResultMapper {
    public final EventDatabase store;
    public final long cutoff;

    public AgeCheckTask(EventDatabase store, long cutoff) {
        this.store = store;
        this.cutoff = cutoff;
    }

    @Override
    public Object transform(Object input) {
        SQLiteDatabase db = (SQLiteDatabase) input;
        String[] args = {Long.toString(this.cutoff)};
        db.delete("event_metadata", "event_id IN (SELECT _id FROM events WHERE timestamp_ms < ?)", args);
        return Integer.valueOf(db.delete("events", "timestamp_ms < ?", args));
    }
}
