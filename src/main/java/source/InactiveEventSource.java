package source;

import android.util.Log;

import core.EventHandler;

/**
 * The event source in use while no real one is available: it cannot deliver events, so a handler
 * registered with it gets none (the caller keeps it to register again later).
 */
public final class InactiveEventSource implements EventSource {
    @Override
    public void register(EventHandler handler) {
        Log.d("FirebaseCrashlytics", "No event source is available yet; the handler gets no events from it.");
    }
}
