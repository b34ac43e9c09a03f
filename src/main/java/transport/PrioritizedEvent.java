package transport;

/**
 * An event for the transport: its payload and how urgently it is sent.
 */
public final class PrioritizedEvent {
    public final Object payload;
    public final Priority priority;

    public PrioritizedEvent(Object payload, Priority priority) {
        this.payload = payload;
        this.priority = priority;
    }
}
