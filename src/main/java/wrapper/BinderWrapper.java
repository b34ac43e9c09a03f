package wrapper;

import android.os.Binder;

/**
 * Passes a value across a binder call by reference: the receiving side in the same process gets
 * the wrapped value back from the binder.
 */
public final class BinderWrapper extends Binder {
    public final Object value;

    public BinderWrapper(Object value) {
        this.value = value;
    }
}
