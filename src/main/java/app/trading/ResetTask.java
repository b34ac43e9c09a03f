/*
 * Runs one of two operations on a RateDispatcher. Mode 0 publishes the collected rate cache as a
 * "rate" event and starts a fresh cache; any other mode clears the per-symbol rate map.
 */
package app.trading;

import app.logging.Event;

import java.util.HashMap;

public final class ResetTask implements Runnable {

    public final int mode;
    public final RateDispatcher owner;

    public ResetTask(RateDispatcher owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                {
                    // publish the collected rates and start a new batch
                    Event event = new Event(null, owner.cache, "rate");
                    owner.listeners.dispatch(event);
                    // A new map is assigned instead of clearing the old one, so listeners that
                    // received the old map keep its contents.
                    owner.cache = new HashMap();
                    return;
                }
            default:
                owner.ratesBySymbol.clear();
                return;
        }
    }

}
