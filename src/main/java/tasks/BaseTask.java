package tasks;

/**
 * The common type of the tasks that continuations and completion listeners are handed; Task is the
 * concrete one that holds the outcome.
 */
public abstract class BaseTask {
}
