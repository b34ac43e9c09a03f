package app.clock;

/**
 * The wall clock: the current time in milliseconds since the epoch.
 */
public final class ClockImpl implements Clock {

    public final long now() {
        return System.currentTimeMillis();
    }
}
