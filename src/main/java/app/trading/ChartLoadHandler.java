/*
 * Handles the outcome of a ChartStream's chart request. On success it replays the quotes buffered
 * in the stream's pending list and sets state 2. On failure it stores the failure as the stream's
 * payload and sets state 3. In either case a NotifyTask carrying the matching code is scheduled on
 * the client's push scheduler.
 */
package app.trading;

import java.util.ArrayList;
import java.util.Objects;

public final class ChartLoadHandler implements Transformer, Listener {
    public final ChartStream owner;

    public ChartLoadHandler(ChartStream owner) {
        this.owner = owner;
    }

    @Override
    public final Object onResolve(Object obj) {
        ChartStream owner = this.owner;
        ArrayList<Object> pending = owner.pending;
        if (!pending.isEmpty()) {
            String event = Objects.toString(owner.context);
            pending.size();
        }
        // Buffered quotes are applied in list order and then cleared, so they are not replayed on
        // a later resolve.
        for (Object e : pending) {
            owner.handle((QuoteSnapshot) e);
        }
        pending.clear();
        owner.state = 2;
        ((TradingClient) owner.connection.tag).pushClient.schedule(new NotifyTask(owner, 2));
        return null;
    }

    @Override
    public final void accept(Object obj) {
        ChartStream owner = this.owner;
        owner.state = 3;
        owner.payload = obj;
        ((TradingClient) owner.connection.tag).pushClient.schedule(new NotifyTask(owner, 1));
    }
}
