package app.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import persistence.EventDatabase;
import persistence.ResultMapper;
import transport.LogRecord;

/**
 * A query step of the event store, run with the database: the backends and priorities that have
 * stored events, each once, as a list of LogRecord. kind is the number the caller gives the query
 * (2: the events waiting to be sent).
 */
public final class ContextQuery implements ResultMapper {
    public final int kind;

    public ContextQuery(int kind) {
        this.kind = kind;
    }

    @Override
    public Object transform(Object input) {
        SQLiteDatabase db = (SQLiteDatabase) input;
        ArrayList records = new ArrayList();
        Cursor cursor = db.rawQuery("SELECT DISTINCT backend_name, priority FROM events", new String[0]);
        EventDatabase.withCursor(cursor, rows -> {
            Cursor c = (Cursor) rows;
            while (c.moveToNext()) {
                records.add(new LogRecord(c.getString(0), c.getInt(1)));
            }
            return null;
        });
        return records;
    }
}
