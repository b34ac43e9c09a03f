/*
 * Abstract base for tasks bound to one rate cache key and one OrderLog. Its CandleSeries queues
 * are sized by the key's level, and timestamp, state and payload start at zero or null. Subclasses
 * receive each QuoteSnapshot through handle and end through finish.
 */
package app.trading;

import java.util.ArrayList;

public abstract class TaskBase
{
  public final RateCacheKey context;
  public final app.chart.CandleSeries queue;
  public final app.chart.CandleSeries retryQueue;
  public final ArrayList pending;
  public long timestamp;
  public int state;
  public final OrderLog listener;
  public Object payload;

  public TaskBase(RateCacheKey context1,OrderLog listener1) {
    this.state = 0;
    this.timestamp = 0;
    this.payload = null;
    this.pending = new ArrayList();
    this.context = context1;
    this.listener = listener1;
    // context must be non-null, because its level is read here for both series.
    this.queue = new app.chart.CandleSeries(this.context.level);
    this.retryQueue = new app.chart.CandleSeries(this.context.level);
  }

  public abstract void handle(QuoteSnapshot quote);

  public abstract void finish();
}
