/*
 * Runnable that deletes a batch of positions from a Store's position map by key, optionally
 * announces the removal on the store's event bus, and then logs the given position id.
 */
package app.trading;

import java.util.HashMap;

import app.logging.AppLogger;
import app.logging.Event;
import app.logging.EventBus;

import state.Store;

public final class PositionDeleteTask implements Runnable {

    public final Store store;
    public final boolean notifyRemote;
    public final String positionId;
    public final PositionData[] positions;

    public PositionDeleteTask(Store store, PositionData[] positions, boolean notifyRemote, String positionId) {
        this.store = store;
        this.positions = positions;
        this.notifyRemote = notifyRemote;
        this.positionId = positionId;
    }

    @Override
    public final void run() {
        Store store = this.store;
        PositionData[] positions = this.positions;
        for (int i = 0; i < positions.length; ++i) {
            PositionData position = positions[i];
            ((HashMap) store.positions).remove(((Position) position).getKey());
        }

        if (this.notifyRemote) {
            ((EventBus) store.eventBus).dispatch(new Event(store, positions, "remove"));
        }

        // positionId is used only in this log line and plays no part in the removal.
        AppLogger.info("PosDB", "delete position " + this.positionId);
    }
}
