/*
 * Immutable event with a name, a payload and the object that produced it; EventBus hands it
 * unchanged to each listener.
 */
package app.logging;

public final class Event {
    public final String name;
    public final Object payload;
    public final Object source;

    public Event(Object payload, Object source, String name) {
        this.name = name;
        this.payload = payload;
        this.source = source;
    }
}
