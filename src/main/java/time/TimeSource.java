package time;

/**
 * Where the event store reads the current time from, in milliseconds since the epoch.
 */
public interface TimeSource {
    long getTime();
}
