package component;

import java.util.ArrayList;

import deferred.DeferredListener;
import deferred.DeferredValue;
import deferred.ValueProvider;

/**
 * A component that may be present or not: listeners that ask before it is provided are told when
 * provide is called; later ones are told at once.
 */
public final class OptionalValue implements DeferredValue, ValueProvider {
    private final ArrayList<DeferredListener> waiting = new ArrayList<DeferredListener>();
    private volatile Object value;

    @Override
    public Object get() {
        return value;
    }

    @Override
    public void whenAvailable(DeferredListener listener) {
        synchronized (this) {
            if (value == null) {
                waiting.add(listener);
                return;
            }
        }
        listener.onAvailable(this);
    }

    /** Makes the component available and tells the waiting listeners, each once. */
    public void provide(Object component) {
        ArrayList<DeferredListener> toTell;
        synchronized (this) {
            if (value != null) {
                throw new IllegalStateException("provide() can be called only once.");
            }
            value = component;
            toTell = new ArrayList<DeferredListener>(waiting);
            waiting.clear();
        }
        for (DeferredListener listener : toTell) {
            listener.onAvailable(this);
        }
    }
}
