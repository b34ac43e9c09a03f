/*
 * Turns a cursor over dropped-event counts into nested maps: each row is filed under its source
 * string and then under its integer reason. The counts map comes from the caller and is filled in
 * place, so rows are added to what it already holds. The summary is built on that same map.
 */
package mappers;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

import collect.BoundedList;

import persistence.EventDatabase;
import persistence.ResultMapper;

import stats.DroppedEventSummary;

/**
 * Reads the rows of log_event_dropped (log source, reason, count) into the counts map, by source
 * and then reason, and gives them as a DroppedEventSummary.
 */
public final class DroppedEventCollector implements ResultMapper {
    public final EventDatabase store;
    public final Map counts;
    public final BoundedList recent;
    public final int kind;

    public DroppedEventCollector(EventDatabase store, Map counts, BoundedList recent, int kind) {
        this.store = store;
        this.counts = counts;
        this.recent = recent;
        this.kind = kind;
    }

    @Override
    public Object transform(Object input) {
        Cursor cursor = (Cursor) input;
        // Columns are read by index: 0 source, 1 reason, 2 count. A repeated pair of source and
        // reason keeps the count of the last row.
        while (cursor.moveToNext()) {
            String source = cursor.getString(0);
            int reason = cursor.getInt(1);
            long count = cursor.getLong(2);
            Map<Integer, Long> byReason = (Map<Integer, Long>) counts.get(source);
            // Example: rows (a, 1, 5) and (a, 2, 3) give {a={1=5, 2=3}}.
            if (byReason == null) {
                byReason = new HashMap<Integer, Long>();
                counts.put(source, byReason);
            }
            byReason.put(reason, count);
        }
        return new DroppedEventSummary(counts);
    }
}
