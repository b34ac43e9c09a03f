/*
 * Loads tick chart data for one RateCacheKey and feeds live quotes into its candle queue. finish
 * sets state 1 and sends a getTickLog request built from the key's kind, period, side and level.
 * It passes the response through an EventRelay to two ChartStreamCallback instances, and onResolve
 * then replays buffered snapshots through handle. handle appends each newer snapshot as a flat
 * PriceBounds bar, using bid, ask or both, depending on the key's side.
 */
package app.trading;

import android.util.Log;
import app.chart.CandleSeries;
import app.dispatch.TaskDispatcher;
import java.util.LinkedList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TickStream extends TaskBase {
   public final OrderLog client;

   @Override
   public final void handle(QuoteSnapshot snapshot) {
      CandleSeries queue = this.queue;
      PriceBounds first;
      // Only the head of candles is compared. An empty queue accepts any snapshot.
      if(queue.size > 0) {
         first = (PriceBounds) ((LinkedList) queue.candles).getFirst();
      } else {
         first = null;
      }

      RateCacheKey context = this.context;
      // price is chosen before the side switch and is used only for side ordinals 0 and 1. ASK
      // gives askTick, and any other side gives bidTick.
      FixedDecimal price = context.side == QuoteSide.ASK ? snapshot.askTick : snapshot.bidTick;
      // Only the period with ordinal 0 is handled. Any other period logs an error and drops the
      // snapshot.
      if(context.period.ordinal() != 0) {
         Log.e("ChartStream2", "ashiType!=TICK");
      } else if(first == null || snapshot.receivedAt > first.time) {
         int ordinal = context.side.ordinal();
         if(ordinal != 0 && ordinal != 1) {
            // Side ordinal 2 adds a bid bar to queue and an ask bar to retryQueue. Ordinals above
            // 2 add nothing.
            if(ordinal == 2) {
               FixedDecimal bid = snapshot.bidTick;
               // All four prices of the bar are the same tick, so each tick becomes a flat bar.
               queue.add(new PriceBounds(snapshot.tickDateTime, bid, bid, bid, bid, snapshot.receivedAt));
               FixedDecimal ask = snapshot.askTick;
               PriceBounds askBar = new PriceBounds(snapshot.tickDateTime, ask, ask, ask, ask, snapshot.receivedAt);
               this.retryQueue.add(askBar);
            }
         } else {
            queue.add(new PriceBounds(snapshot.tickDateTime, price, price, price, price, snapshot.receivedAt));
         }
      }

   }

   @Override
   public final void finish() {
      // State 1 and a null payload are set before the request starts. The callbacks later
      // overwrite them with state 2 or state 3.
      this.state = 1;
      this.payload = null;
      this.timestamp = System.currentTimeMillis();
      JSONObject object = new JSONObject();
      RateCacheKey context = this.context;
      int symbolCode = context.kind;

      try {
         // Each value is sent as a decimal string. A JSONException from put is ignored, which
         // leaves that key out of the request.
         object.put("symbolCode", Integer.toString(symbolCode));
      } catch (JSONException e) {
      }

      int chartType = context.period.code;

      try {
         object.put("chartType", Integer.toString(chartType));
      } catch (JSONException e) {
      }

      int makingType = context.side.code;

      try {
         object.put("makingType", Integer.toString(makingType));
      } catch (JSONException e) {
      }

      int maxCount = context.level;

      try {
         object.put("maxCount", Integer.toString(maxCount));
      } catch (JSONException e) {
      }

      EventRelay relay = new EventRelay();
      JSONArray array = new JSONArray();
      array.put(object);
      OrderLog client = this.client;
      // The request goes to the chartLogService getTickLog path. Its body carries the
      // single-element chartDataDtos array.
      HttpRequest request = ((TradingClient) client.tag).createLoginRequest("/condor-server-ws/services/chartLogService/getTickLog");
      JsonBuilder params = request.body;

      try {
         params.json.put("chartDataDtos", array);
      } catch (JSONException e) {
      }

      ((TradingClient) client.tag).startRequest(request).then(new TaskDispatcher(8, this, relay)).receiver = new RoutedCallback(relay, 3);
      ((TradingClient) client.tag).pushClient.schedule(new StatusNotifier(this, 0));
      // This instance acts as the transformer, whose onResolve replays pending snapshots. A second
      // instance is the receiver, whose accept stores the payload with state 3.
      ChartStreamCallback callback = new ChartStreamCallback(this);
      relay.queue.then(callback).receiver = new ChartStreamCallback(this);
   }

   /**
    * client's tag must be a TradingClient, because finish and the callbacks cast it to one.
    */
   public TickStream(OrderLog client, RateCacheKey context, OrderLog callback) {
      super(context, callback);
      this.client = client;
   }
}
