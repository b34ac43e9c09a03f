package app.event;

/**
 * Where an event is to be sent: the name of the transport backend registered for it.
 */
public final class EventDestination {
    public final String backendName;

    public EventDestination(String backendName) {
        this.backendName = backendName;
    }
}
