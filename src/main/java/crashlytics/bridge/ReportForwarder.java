/*
 * Forwards calls to the state of one ReportBridge. Registrations go to the bridge's current
 * delegate, and restoreState calls go to its current listener, which is read afresh on each call.
 */
package crashlytics.bridge;

import android.os.Bundle;
import android.util.Log;

import app.callback.BundleRestorer;

import core.EventHandler;

import deferred.DeferredListener;
import deferred.ValueProvider;

import source.EventSource;
import source.InactiveEventSource;

public final class ReportForwarder implements EventSource, BundleRestorer, DeferredListener {

    public final ReportBridge bridge;

    public ReportForwarder(ReportBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void register(EventHandler b) {
        synchronized (bridge) {
            // While the delegate is still the inactive source, each handler is also kept in
            // pending; the check and the add both happen under the bridge's lock.
            if (bridge.delegate instanceof InactiveEventSource) {
                bridge.pending.add(b);
            }
            bridge.delegate.register(b);
        }
    }

    @Override
    public void onAvailable(ValueProvider value) {
        bridge.getClass();
        Log.isLoggable("FirebaseCrashlytics", 3);
        androidx.activity.SharedHelpers.failUnexpectedEntry(value.get());
        throw null;
    }

    @Override
    public void restoreState(Bundle outEventData) {
        bridge.listener.restoreState(outEventData);
    }
}
