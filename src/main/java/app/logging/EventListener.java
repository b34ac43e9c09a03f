/*
 * Callback that EventBus calls once for each dispatched Event.
 */
package app.logging;

public interface EventListener {
    void onEvent(Event event);
}
