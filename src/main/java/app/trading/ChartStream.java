/*
 * Keeps live candle series for one chart context up to date. finish resets the stream and starts a
 * chart-log request, and handle folds each incoming quote into the current candle or opens a new
 * one. Mode 0 keeps one series, fed with the ask or the bid price depending on the context's side.
 * Any other mode keeps queue on bid prices and retryQueue on ask prices, in step. The Promise
 * returned by requestChart receives the result, and its handlers set the shared state and payload
 * fields. The Calendar is fixed to Japan time, so candle start times round on that clock.
 */
package app.trading;

import android.util.Log;

import app.chart.CandleSeries;
import app.dispatch.TaskDispatcher;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChartStream extends TaskBase {
    /**
     * Selects the single-series behaviour (0) or the paired bid/ask behaviour (any other value) in
     * every method.
     */
    public final int mode;
    public final OrderLog connection;
    public final Calendar calendar;

    public ChartStream(OrderLog connection, RateCacheKey context, OrderLog handler, int mode) {
        super(context, handler);
        this.mode = mode;
        // Both branches store the same values, so mode only matters in the other methods.
        if (mode == 1) {
            this.connection = connection;
            this.calendar = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
        } else {
            this.connection = connection;
            this.calendar = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
        }
    }

    @Override
    public final void handle(QuoteSnapshot quote) {
        switch (this.mode) {
            case 0: {
                // The head candle of the series is the reference, and elapsed time is measured
                // from its date.
                PriceBounds priceBounds2 = (PriceBounds) ((LinkedList) this.queue.candles).getFirst();
                Calendar calendar = this.calendar;
                FixedDecimal fixedDecimal = quote.bidTick;
                FixedDecimal fixedDecimal2 = quote.askTick;
                // An ASK side charts the ask tick; any other side charts the bid tick.
                boolean isBuyChart = this.context.side == QuoteSide.ASK;
                FixedDecimal fixedDecimal3 = isBuyChart ? fixedDecimal2 : fixedDecimal;
                TimeFrame timeFrame = this.context.period;
                int spanType = timeFrame.ordinal();
                // Ordinal 0 is logged as a TICK chart, and the quote is ignored without touching
                // any candle.
                if (spanType == 0) {
                    Log.e("ChartStream1", "ashiType=TICK");
                    return;
                }
                // Ordinals 12 to 14 skip the span check and always merge the price into the
                // current candle.
                switch (spanType) {
                    case 12:
                    case 13:
                    case 14:
                        break;
                    default: {
                        int seconds = timeFrame.seconds;
                        DateTime dateTime = quote.tickDateTime;
                        PriceBounds priceBounds;
                        // Spans given in seconds compare whole elapsed seconds. For example, with
                        // a 60-second span and the head candle at 10:00:00, a tick at 10:00:45
                        // gives 45 and merges, while a tick at 10:01:05 gives 65 and opens a new
                        // candle.
                        if (seconds > 0) {
                            int i2 = (int) ((dateTime.millis - priceBounds2.date.millis) / 1000L);
                            if (i2 < seconds) {
                                // still inside the current candle; ticks older than it are dropped
                                if (i2 >= 0) break;
                                return;
                            }
                            // The new candle starts at the tick time rounded by roundSeconds to
                            // the span, with all four prices set to the tick price.
                            DateTime dateTime3 = OrderLog.roundSeconds(calendar, dateTime, seconds);
                            priceBounds = new PriceBounds(dateTime3, fixedDecimal3, fixedDecimal3, fixedDecimal3, fixedDecimal3, quote.receivedAt);
                        } else {
                            // Otherwise the span is in minutes; a period with neither seconds nor
                            // minutes drops the quote.
                            int minutes = timeFrame.minutes;
                            if (!(minutes > 0)) return;
                            // Integer division truncates, so 299 elapsed seconds counts as 4
                            // minutes and still merges into a 5-minute candle.
                            int minutes2 = (int) ((dateTime.millis - priceBounds2.date.millis) / 1000L / 60L);
                            if (minutes2 < minutes) {
                                if (minutes2 >= 0) break;
                                return;
                            }
                            DateTime dateTime2 = OrderLog.roundMinutes(calendar, dateTime, minutes);
                            priceBounds = new PriceBounds(dateTime2, fixedDecimal3, fixedDecimal3, fixedDecimal3, fixedDecimal3, quote.receivedAt);
                        }
                        this.queue.add(priceBounds);
                        return;
                    }
                }
                // Merging path, reached on ordinals 12 to 14 or when the tick falls inside the
                // head candle's span.
                PriceBounds priceBounds3 = priceBounds2.clamp(fixedDecimal3);
                this.queue.replaceLast(priceBounds3);
                return;
            }
            default: {
                CandleSeries series = this.queue;
                // In paired mode, timing is measured only against the queue's head candle, so the
                // bid series sets the timing for the ask series too.
                PriceBounds priceBounds4 = (PriceBounds) ((LinkedList) series.candles).getFirst();
                CandleSeries series2 = this.retryQueue;
                PriceBounds priceBounds5 = (PriceBounds) ((LinkedList) series2.candles).getFirst();
                Calendar calendar2 = this.calendar;
                // Bid prices feed queue and ask prices feed retryQueue.
                FixedDecimal fixedDecimal4 = quote.bidTick;
                FixedDecimal fixedDecimal5 = quote.askTick;
                int i = this.context.period.ordinal();
                if (i == 0) {
                    Log.e("ChartStream3", "ashiType=TICK");
                    return;
                }
                switch (i) {
                    case 12:
                    case 13:
                    case 14:
                        break;
                    default: {
                        TimeFrame timeFrame2 = this.context.period;
                        int seconds2 = timeFrame2.seconds;
                        DateTime dateTime4 = quote.tickDateTime;
                        // The span rules match mode 0. A new candle goes into both series at the
                        // same rounded time, so they stay aligned candle for candle.
                        if (seconds2 > 0) {
                            int i2 = (int) ((dateTime4.millis - priceBounds4.date.millis) / 1000L);
                            if (i2 < seconds2) {
                                // still inside the current candle; ticks older than it are dropped
                                if (i2 >= 0) break;
                                return;
                            }
                            DateTime dateTime5 = OrderLog.roundSeconds(calendar2, dateTime4, seconds2);
                            series.add(new PriceBounds(dateTime5, fixedDecimal4, fixedDecimal4, fixedDecimal4, fixedDecimal4, quote.receivedAt));
                            series2.add(new PriceBounds(dateTime5, fixedDecimal5, fixedDecimal5, fixedDecimal5, fixedDecimal5, quote.receivedAt));
                        } else {
                            int minutes3 = timeFrame2.minutes;
                            if (!(minutes3 > 0)) return;
                            int minutes2 = (int) ((dateTime4.millis - priceBounds4.date.millis) / 1000L / 60L);
                            if (minutes2 < minutes3) {
                                if (minutes2 >= 0) break;
                                return;
                            }
                            DateTime dateTime2 = OrderLog.roundMinutes(calendar2, dateTime4, minutes3);
                            series.add(new PriceBounds(dateTime2, fixedDecimal4, fixedDecimal4, fixedDecimal4, fixedDecimal4, quote.receivedAt));
                            series2.add(new PriceBounds(dateTime2, fixedDecimal5, fixedDecimal5, fixedDecimal5, fixedDecimal5, quote.receivedAt));
                        }
                        return;
                    }
                }
                // Each series merges its own side's price into its own head candle.
                PriceBounds priceBounds6 = priceBounds4.clamp(fixedDecimal4);
                series.replaceLast(priceBounds6);
                PriceBounds priceBounds7 = priceBounds5.clamp(fixedDecimal5);
                series2.replaceLast(priceBounds7);
                return;
            }
        }
    }

    @Override
    public final void finish() {
        // Only mode 0 is handled in the switch. Every other mode falls through to the block below,
        // which differs only in its notifier and result handler.
        switch (this.mode) {
            case 0: {
                // Resets to state 1 with no payload and stamps the start time before the request
                // goes out.
                this.state = 1;
                this.payload = null;
                this.timestamp = System.currentTimeMillis();
                JsonBuilder builder = new JsonBuilder();
                // All four request fields come from the chart context; symbolCode is sent as a
                // string and the others as ints.
                builder.putString("symbolCode", Integer.toString(this.context.kind));
                builder.putInt("chartType", this.context.period.code);
                builder.putInt("makingType", this.context.side.code);
                builder.putInt("maxCount", this.context.level);
                Promise chartLog = this.requestChart(builder);
                ((TradingClient)this.connection.tag).pushClient.schedule(new NotifyTask(this, 0));
                chartLog.then(new ChartLoadHandler(this)).receiver = new ChartLoadHandler(this);
                return;
            }
        }
        this.state = 1;
        this.payload = null;
        this.timestamp = System.currentTimeMillis();
        JsonBuilder builder = new JsonBuilder();
        builder.putString("symbolCode", Integer.toString(this.context.kind));
        builder.putInt("chartType", this.context.period.code);
        builder.putInt("makingType", this.context.side.code);
        builder.putInt("maxCount", this.context.level);
        Promise chartLog = this.requestChart(builder);
        ((TradingClient)this.connection.tag).pushClient.schedule(new ChartStreamStatusNotifier(this, 0));
        chartLog.then(new OrderListRefresher(this)).receiver = new OrderListRefresher(this);
    }

    /**
     * Posts the built request as the single element of chartDataDtos on the chart-log endpoint.
     * The HTTP success goes to a TaskDispatcher and the failure to a RoutedCallback, both holding
     * one EventRelay, whose Promise is returned.
     */
    public final Promise requestChart(JsonBuilder request) {
        JSONObject chartData = request.json;
        EventRelay relay;
        switch (this.mode) {
            case 0: {
                relay = new EventRelay();
                JSONArray array = new JSONArray();
                array.put(chartData);
                HttpRequest call = ((TradingClient)this.connection.tag).createLoginRequest("/condor-server-ws/services/chartLogService/getChartLog");
                JsonBuilder builder = call.body;
                try {
                    // A JSONException from put is swallowed, so the request is still sent without
                    // the array.
                    builder.json.put("chartDataDtos", array);
                }
                catch (JSONException e) {
                }
                ((TradingClient)this.connection.tag).startRequest(call).then(new TaskDispatcher(7, this, relay)).receiver = new RoutedCallback(relay, 2);
                // Mode 0 uses dispatcher code 7 and callback code 2; the other modes use 9 and 4
                // below.
                return relay.queue;
            }
        }
        relay = new EventRelay();
        JSONArray chartArray = new JSONArray();
        chartArray.put(chartData);
        HttpRequest call = ((TradingClient)this.connection.tag).createLoginRequest("/condor-server-ws/services/chartLogService/getChartLog");
        JsonBuilder builder = call.body;
        try {
            builder.json.put("chartDataDtos", chartArray);
        }
        catch (JSONException e) {
        }
        ((TradingClient)this.connection.tag).startRequest(call).then(new TaskDispatcher(9, this, relay)).receiver = new RoutedCallback(relay, 4);
        return relay.queue;
    }
}
