package app.dispatch;

import z0.DropReason;

/**
 * A count of events of one log source dropped unsent for one reason, to be added to the event
 * store's totals.
 */
public final class DroppedEventCount {
    public final String logSource;
    public final DropReason reason;
    public final long count;

    public DroppedEventCount(String logSource, DropReason reason, long count) {
        this.logSource = logSource;
        this.reason = reason;
        this.count = count;
    }
}
