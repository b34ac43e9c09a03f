/*
 * Completes a TickStream load. onResolve sends each QuoteSnapshot buffered in the stream's pending
 * list through handle, clears the list and sets state 2. accept stores the delivered payload and
 * sets state 3. Both paths then schedule a StatusNotifier, with code 2 or 1, on the owning
 * TradingClient's pushClient.
 */
package app.trading;

import java.util.ArrayList;
import java.util.Objects;

public final class ChartStreamCallback implements Transformer, Listener {
   public final TickStream stream;

   public ChartStreamCallback(TickStream stream) {
      this.stream = stream;
   }

   @Override
   public final void accept(Object payload) {
      TickStream stream = this.stream;
      stream.state = 3;
      stream.payload = payload;
      ((TradingClient) stream.client.tag).pushClient.schedule(new StatusNotifier(stream, 1));
   }

   @Override
   public final Object onResolve(Object value) {
      TickStream stream = this.stream;
      ArrayList pending = stream.pending;
      if (!pending.isEmpty()) {
         Objects.toString(stream.context);
         pending.size();
      }
      // replay snapshots that arrived while the tick log was loading
      for (QuoteSnapshot snapshot : (ArrayList<QuoteSnapshot>) pending) {
         stream.handle(snapshot);
      }
      // Clearing after the loop means a later onResolve cannot replay the same snapshots again. An
      // empty list is cleared as well.
      pending.clear();
      stream.state = 2;
      ((TradingClient) stream.client.tag).pushClient.schedule(new StatusNotifier(stream, 2));
      return null;
   }
}
