/*
 * Repeats a task every three seconds on a queue held by the TradingClient until stopped. start
 * queues the first tick, each tick runs the task and then posts the next tick 3000 ms later, and
 * stop only sets a flag that the next tick checks.
 */
package jp.ralvovik.v2.ui.specified_rate_setting_pns;

import app.trading.TradingClient;

class UpdateTimer {
  private final TradingClient raptor;
  private final Task ticker;
  private boolean _isFinished = false;

  public UpdateTimer(TradingClient raptor, Task ticker) {
    this.raptor = raptor;
    this.ticker = ticker;
  }

  public static void tickFromLambda(UpdateTimer timer) {
    timer.onTickPosted();
  }

  public static void startFromLambda(UpdateTimer timer) {
    timer.onStartPosted();
  }

  private void onStartPosted() {
    tick();
  }

  private void onTickPosted() {
    tick();
  }

  public boolean isFinished() {
    return _isFinished;
  }

  private void tick() {
    // A tick already queued when stop is called returns here without rescheduling, which ends the
    // chain.
    if (_isFinished) return;

    try {
      ticker.run(this);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    // ---------
    // --- すぐに次の更新を予約します。
    // ---------
    raptor.logger.postDelayed(new TimerActionRunnable(this, 1), 3 * 1000);
  }

  /**
   * Each call queues its own chain of ticks.
   */
  public void start() {
    raptor.logger.enqueue(new TimerActionRunnable(this, 0));
  }

  public void stop() {
    _isFinished = true;
  }

  public interface Task {
    void run(UpdateTimer timer);
  }
}
