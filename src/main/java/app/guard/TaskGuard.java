package app.guard;

import app.trading.Transformer;

/**
 * The event store's lock: execute runs a piece of work while holding it and gives the work's
 * result.
 */
public interface TaskGuard {
    Object execute(Transformer work);
}
