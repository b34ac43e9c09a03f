package source;

import core.EventHandler;

/**
 * A source of app events; a registered handler is given the events from then on.
 */
public interface EventSource {
    void register(EventHandler handler);
}
