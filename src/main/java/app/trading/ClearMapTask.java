package app.trading;

import java.util.HashMap;

import state.Store;

/**
 * Both kinds clear store.positions, which must be a HashMap or the cast fails.
 */
public final class ClearMapTask implements Runnable {
    public final int kind;
    public final Store store;

    public ClearMapTask(Store store, int kind) {
        this.kind = kind;
        this.store = store;
    }

    @Override 
    public final void run() {
        int i = this.kind;
        Store store = this.store;
        switch (i) {
            case 0:
                ((HashMap) store.positions).clear();
                return;
            default:
                ((HashMap) store.positions).clear();
                return;
        }
    }
}
