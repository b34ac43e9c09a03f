package app.result;

/**
 * Told once when a Deferred is given its value.
 */
public interface Observer {
    void onResult(Value value);
}
