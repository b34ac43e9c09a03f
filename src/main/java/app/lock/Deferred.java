package app.lock;

import app.result.Observer;

/**
 * A value provided later, once (app.dispatch.DispatchTask kind 1): state stays UNSET until then,
 * and the observer waiting for it, if any, is told when it comes. Guarded by its own lock.
 */
public final class Deferred {
    /** The state of a Deferred whose value has not been provided yet. */
    public static final Object UNSET = new Object();

    public Object state = UNSET;
    public Observer observer;
}
