package stats;

import java.util.Map;

/**
 * The events dropped unsent: for each log source, the count per reason.
 */
public final class DroppedEventSummary {
    /** Fields of one stored row: log source, reason and count. */
    public static final int FIELD_COUNT = 3;

    public final Map countsBySource;

    public DroppedEventSummary(Map countsBySource) {
        this.countsBySource = countsBySource;
    }
}
