package app.trading;

/**
 * A time of day (hour, minute, second), as an order's expiry time or a settlement time.
 */
public final class ExpireTime {
    public final int hour;
    public final int minute;
    public final int second;

    public ExpireTime(int hour, int minute, int second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    /** Hour and minute, each zero-padded to 2 digits, e.g. "09:05". */
    public final String toTimeString() {
        return DateUtil.padTwoDigits(hour) + ":" + DateUtil.padTwoDigits(minute);
    }
}
