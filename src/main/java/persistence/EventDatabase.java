package persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import encoding.Encoding;

import time.TimeSource;

/**
 * The SQLite store of events waiting to be sent: the events, their metadata, and counts of the
 * events dropped per log source and reason. Work on it runs as ResultMapper steps, inside one
 * transaction each.
 */
public final class EventDatabase extends SQLiteOpenHelper implements LogStoreBase {
    /** The encoding of stored payloads when an event names none. */
    public static final Encoding DEFAULT_ENCODING = new Encoding("json");

    private static final String NAME = "event_store.db";
    private static final int VERSION = 1;

    /** How the store is kept. */
    public static final class Config {
        /** Age in ms after which a stored event is removed unsent. */
        public final long eventCleanUpAge;

        public Config(long eventCleanUpAge) {
            this.eventCleanUpAge = eventCleanUpAge;
        }
    }

    public final TimeSource clock;
    public final Config config;

    public EventDatabase(Context context, TimeSource clock, Config config) {
        super(context, NAME, null, VERSION);
        this.clock = clock;
        this.config = config;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL,"
                + " priority INTEGER NOT NULL, timestamp_ms INTEGER NOT NULL, payload_encoding TEXT,"
                + " payload BLOB NOT NULL, num_attempts INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE event_metadata (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL,"
                + " name TEXT NOT NULL, value TEXT NOT NULL,"
                + " FOREIGN KEY (event_id) REFERENCES events(_id) ON DELETE CASCADE)");
        db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT NOT NULL, reason INTEGER NOT NULL,"
                + " events_dropped_count INTEGER NOT NULL, PRIMARY KEY(log_source, reason))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Stored events are only waiting to be sent: a store of another version starts empty.
        db.execSQL("DROP TABLE IF EXISTS event_metadata");
        db.execSQL("DROP TABLE IF EXISTS events");
        db.execSQL("DROP TABLE IF EXISTS log_event_dropped");
        onCreate(db);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        db.setForeignKeyConstraintsEnabled(true);
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    /** Runs the step with the database in one transaction, rolled back when the step throws. */
    public Object runInTransaction(ResultMapper step) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            Object result = step.transform(db);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /** Runs the step on the cursor and closes the cursor. */
    public static Object withCursor(Cursor cursor, ResultMapper step) {
        try {
            return step.transform(cursor);
        } finally {
            cursor.close();
        }
    }

    /** Event ids as an SQL IN operand, e.g. "(1,2,3)"; each id must be a number. */
    public static String toInList(Iterable ids) {
        StringBuilder text = new StringBuilder("(");
        for (Object id : ids) {
            if (text.length() > 1) {
                text.append(',');
            }
            text.append(((Number) id).longValue());
        }
        return text.append(')').toString();
    }

    /** Adds a count of dropped events to the total of its log source and reason. */
    public void recordDropped(app.dispatch.DroppedEventCount dropped) {
        SQLiteDatabase db = getDatabase();
        Object[] key = {dropped.logSource, dropped.reason.ordinal()};
        db.execSQL("INSERT OR IGNORE INTO log_event_dropped (log_source, reason, events_dropped_count) VALUES (?, ?, 0)", key);
        db.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?",
                new Object[]{dropped.count, dropped.logSource, dropped.reason.ordinal()});
    }
}
