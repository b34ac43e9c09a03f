package transport;

/**
 * How urgently the transport sends an event. HIGHEST is sent at once, not batched.
 */
public enum Priority {
    HIGHEST
}
