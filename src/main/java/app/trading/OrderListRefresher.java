/*
 * Finishes loading a chart stream. On success it replays the snapshots queued in the stream's
 * pending list through handle, clears the list, sets state 2 and schedules a "loaded" notice. On
 * failure it stores the result as the stream's payload, sets state 3 and schedules an "error"
 * notice. Both notices go through the push client of the TradingClient held in the connection's
 * tag.
 */
package app.trading;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public final class OrderListRefresher implements Transformer, Listener {
    public final ChartStream owner;

    public OrderListRefresher(ChartStream owner) {
        this.owner = owner;
    }

    @Override
    public final Object onResolve(Object response) {
        // Handle the snapshots queued meanwhile, then report the loaded state.
        ChartStream chart = this.owner;
        ArrayList<QuoteSnapshot> pending = chart.pending;
        if (!pending.isEmpty()) {
            Objects.toString(chart.context);
            pending.size();
        }
        Iterator<QuoteSnapshot> it = pending.iterator();
        while (it.hasNext()) {
            QuoteSnapshot snapshot = it.next();
            chart.handle(snapshot);
        }
        // Clearing only after the replay loop keeps the iterator from being invalidated mid-loop,
        // and the replayed snapshots are not handled again.
        pending.clear();

        chart.state = 2;
        ChartStream stream = chart;
        ((TradingClient) chart.connection.tag).pushClient.schedule(new ChartStreamStatusNotifier(stream, 1));
        return null;
    }

    @Override
    public final void accept(Object result) {
        ChartStream chart = this.owner;
        chart.state = 3;
        chart.payload = result;
        ChartStream stream = chart;
        ((TradingClient) chart.connection.tag).pushClient.schedule(new ChartStreamStatusNotifier(stream, 2));
    }
}
