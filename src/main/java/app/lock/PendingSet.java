package app.lock;

import java.util.HashSet;
import java.util.Set;

/**
 * A set filled by providers (app.dispatch.DispatchTask kind 2), guarded by its own lock: the
 * providers themselves go into items until the values are wanted; from then on pending is set and
 * collects the provided values.
 */
public final class PendingSet {
    public final Set items = new HashSet();
    public Set pending = null;
}
