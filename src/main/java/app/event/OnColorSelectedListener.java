package app.event;

/**
 * Where an event is to be sent: the name of the transport backend registered for it.
 */
public final class OnColorSelectedListener {
    public final String backendName;

    public OnColorSelectedListener(String backendName) {
        this.backendName = backendName;
    }
}
