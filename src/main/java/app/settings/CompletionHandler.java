/*
 * Closes out a pending request by reporting to an EventRelay and filling a SyncBox that another
 * thread may be waiting on, as RequestTask's push registration does with get. accept relays the
 * received object with postNow and stores FALSE with that object. onResolve posts null and stores
 * TRUE with null. Every taskId takes the same path in each method, so the flag does not alter
 * behaviour.
 */
package app.settings;

import app.logging.SyncBox;

import app.trading.EventRelay;
import app.trading.Listener;
import app.trading.Transformer;

public final class CompletionHandler implements Transformer, Listener {
    public final int taskId;
    public final EventRelay callback;
    public final SyncBox resultCallback;

    public CompletionHandler(EventRelay eventRelay, SyncBox syncBox, int flag) {
        this.taskId = flag;
        this.callback = eventRelay;
        this.resultCallback = syncBox;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.taskId) {
            case 1:
                this.callback.postNow(obj);
                this.resultCallback.set(Boolean.FALSE, obj);
                return;
            case 3:
                this.callback.postNow(obj);
                this.resultCallback.set(Boolean.FALSE, obj);
                return;
            default:
                this.callback.postNow(obj);
                this.resultCallback.set(Boolean.FALSE, obj);
                return;
        }
    }

    @Override
    public final Object onResolve(Object obj) {
        switch (this.taskId) {
            case 0:
                this.callback.post(null);
                // onResolve returns null whatever obj is.
                this.resultCallback.set(Boolean.TRUE, null);
                return null;
            default:
                this.callback.post(null);
                this.resultCallback.set(Boolean.TRUE, null);
                return null;
        }
    }
}
