package app.dispatch;

/**
 * The retry delays of one priority in SchedulerConfig: the delay of the first attempt and the
 * most any attempt waits, in milliseconds.
 */
public final class ConfigValue {
    public final long baseDelay;
    public final long maxDelay;

    public ConfigValue(long baseDelay, long maxDelay) {
        this.baseDelay = baseDelay;
        this.maxDelay = maxDelay;
    }
}
