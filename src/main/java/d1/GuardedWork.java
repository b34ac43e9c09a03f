package d1;

/**
 * A piece of work that must run while holding the event store's guard; perform runs it and gives its
 * result.
 */
public interface GuardedWork {
    Object perform();
}
