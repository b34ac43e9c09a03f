/*
 * Posted by UpdateTimer to re-enter its loop: kind 0 starts it, any other kind performs a later
 * tick, and both end in the same tick step.
 */
package jp.ralvovik.v2.ui.specified_rate_setting_pns;

public final class TimerActionRunnable implements Runnable {
  public final UpdateTimer timer;
  public final int kind;

  public TimerActionRunnable(UpdateTimer timer, int kind) {
    this.kind = kind;
    this.timer = timer;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        {
          UpdateTimer.startFromLambda(this.timer);
          return;
        }
      default:
        {
          UpdateTimer.tickFromLambda(this.timer);
          return;
        }
    }
  }
}
