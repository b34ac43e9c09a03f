package app.result;

/**
 * A value handed out by a provider: get() gives it (see app.dispatch.DispatchTask kinds 1 and 2).
 */
public interface Value {
    Object get();
}
