package androidx.lifecycle;

/**
 * Observer of a changing value: d is called with each new value.
 */
public interface u_2 {
    void d(Object value);
}
