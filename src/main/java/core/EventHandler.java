package core;

/**
 * Receives the events of an EventSource it was registered with; the source picks the method it
 * calls by the handler's other types.
 */
public interface EventHandler {
}
