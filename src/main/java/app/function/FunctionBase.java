package app.function;

/**
 * Base of the small deferred actions the app hands to timers and handlers to run later (such as
 * RateUpdateTask, which unlocks a rate button when its delay has passed).
 */
public abstract class FunctionBase {
}
