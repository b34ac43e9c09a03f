package app.clock;

/**
 * The source of the current time for the work scheduler (SchedulerConfig); ClockImpl reads it.
 */
public interface Clock {
}
