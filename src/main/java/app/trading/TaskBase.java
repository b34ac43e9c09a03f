package app.trading;

import java.util.ArrayList;

/**
 * Base for tasks fed quote snapshots: handle takes each snapshot and finish ends the task. Both
 * sides are sized by context.level, so context must not be null.
 */
public abstract class TaskBase
{
  public final RateCacheKey context;
  public final app.rates.RateSide queue;
  public final app.rates.RateSide retryQueue;
  public final ArrayList pending;
  public long timestamp;
  public int state;
  public final OrderCallback listener;
  public Object payload;

  public TaskBase(RateCacheKey context1,OrderCallback listener1) {
    this.state = 0;
    this.timestamp = 0;
    this.payload = null;
    this.pending = new ArrayList();
    this.context = context1;
    this.listener = listener1;
    this.queue = new app.rates.RateSide(this.context.level);
    this.retryQueue = new app.rates.RateSide(this.context.level);
  }

  public abstract void handle(QuoteSnapshot quote);

  public abstract void finish();
}
