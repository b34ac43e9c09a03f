/*
 * Defers one of three callbacks by holding its target and arguments as plain Objects and casting
 * them back when run.
 */
package jp.ralvovik.v2.ui.specified_rate_setting_pns;

import java.util.List;

public final class RateModelTaskRunnable implements Runnable {
  public final Object timer;
  public final Object model;
  public final Object value;
  public final int kind;

  public RateModelTaskRunnable(Object timer, Object model, Object value, int type) {
    this.kind = type;
    this.timer = timer;
    this.model = model;
    this.value = value;
  }

  @Override
  public final void run() {
    // Kinds 0 and 1 expect a RateArriveModel or RateRangeModel plus an UpdateTimer; any other kind
    // expects the layout, a List and a String, and a mismatch throws ClassCastException at run
    // time.
    switch (kind) {
      case 0:
        {
          ((SpecifiedRateSettingPnsContentLayout.RateArriveModel) this.timer).onRateArriveError((UpdateTimer) this.model, this.value);
          return;
        }
      case 1:
        {
          ((SpecifiedRateSettingPnsContentLayout.RateRangeModel) this.timer).onRateRangeError((UpdateTimer) this.model, this.value);
          return;
        }
      default:
        {
          ((SpecifiedRateSettingPnsContentLayout) this.timer).onUpdateEffectiveFlagSucceeded((List) this.model, (String) this.value);
          return;
        }
    }
  }
}
