/*
 * Holds the state a ReportForwarder reads: the current EventSource, which starts inactive, the
 * handlers registered while it is inactive, and the listener that restoreState calls go to. The
 * constructor hands a new forwarder to the provider's whenAvailable.
 */
package crashlytics.bridge;

import java.util.ArrayList;

import app.callback.BundleRestorer;

import component.OptionalValue;

import deferred.DeferredValue;

import app.picker.PickerCallback;

import source.EventSource;
import source.InactiveEventSource;

public final class ReportBridge {

    public volatile EventSource delegate;
    public final ArrayList pending;
    public volatile BundleRestorer listener;

    public ReportBridge(DeferredValue provider) {
        delegate = new InactiveEventSource();
        pending = new ArrayList<>();
        listener = new PickerCallback(12);
        ReportForwarder handler = new ReportForwarder(this);
        ((OptionalValue) provider).whenAvailable(handler);
    }
}
