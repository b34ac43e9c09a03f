package app.task;

import java.util.Map;
import java.util.logging.Logger;

import app.data.TransportBackend;
import app.guard.TaskGuard;

/**
 * Schedules events for sending: an event goes to the backend registered under its destination's
 * backend name, and is stored under guard, the event store's lock.
 */
public final class IndexFilter {
    public static final Logger LOGGER = Logger.getLogger(IndexFilter.class.getName());

    public final Map<String, TransportBackend> backendRegistry;
    public final TaskGuard guard;

    public IndexFilter(Map<String, TransportBackend> backendRegistry, TaskGuard guard) {
        this.backendRegistry = backendRegistry;
        this.guard = guard;
    }
}
