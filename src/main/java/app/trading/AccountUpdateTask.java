/*
 * Carries a handler, a snapshot and a mode through to a later run(). The constructor accepts only
 * an AccountSnapshot, though the field is typed PositionSource. Both switch branches run the same
 * steps, so mode does not change the outcome.
 */
package app.trading;

import app.logging.Event;

public final class AccountUpdateTask implements Runnable {

    public final int mode;
    public final AutoSettlementHandler store;
    public final PositionSource account;

    public AccountUpdateTask(AutoSettlementHandler store, AccountSnapshot account, int mode) {
        this.mode = mode;
        this.store = store;
        this.account = account;
    }

    /**
     * Applies a position snapshot to the auto-settlement handler and posts an "update" event to its listeners.
     */
    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // The snapshot is installed before dispatch, so a listener that reads
                // store.positionSource while handling the event sees the new value.
                store.positionSource = this.account;
                Event evt = new Event(this.store, this.account, "update");
                store.listeners.dispatch(evt);
                break;
            }
            default: {
                store.positionSource = this.account;
                Event evt = new Event(this.store, this.account, "update");
                store.listeners.dispatch(evt);
                break;
            }
        }
    }
}
