/*
 * Runnable that hands a NetworkError payload to an EventRelay's postNow on whichever thread runs
 * it.
 */
package app.trading;

public final class CallbackTask implements Runnable {
    public final int mode;
    public final EventRelay handler;
    public final NetworkError payload;

    public CallbackTask(EventRelay handler, NetworkError payload, int mode) {
        this.mode = mode;
        this.handler = handler;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Both branches make the same call, so the mode value does not change what is posted.
        switch (this.mode) {
            case 0:
                this.handler.postNow(this.payload);
                return;
            default:
                this.handler.postNow(this.payload);
        }
    }
}
