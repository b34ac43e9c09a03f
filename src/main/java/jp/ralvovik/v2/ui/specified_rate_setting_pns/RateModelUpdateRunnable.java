/*
 * Runnable that hands a loaded item list, its timer and an ExpireTime to a model's loaded
 * callback, so that notification runs later from whatever queue it is posted to. Kind 0 targets a
 * RateArriveModel and any other kind a RateRangeModel, with model cast only at run time.
 */
package jp.ralvovik.v2.ui.specified_rate_setting_pns;

import app.trading.ExpireTime;

import java.util.ArrayList;

public final class RateModelUpdateRunnable implements Runnable {
  public final Object model;
  public final UpdateTimer timer;
  public final ArrayList items;
  public final ExpireTime callback;
  public final int kind;

  public RateModelUpdateRunnable(
      Object model, UpdateTimer timer, ArrayList items, ExpireTime callback, int kind) {
    this.kind = kind;
    this.model = model;
    this.timer = timer;
    this.items = items;
    this.callback = callback;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        {
          ((SpecifiedRateSettingPnsContentLayout.RateArriveModel) model).notifyRateArriveLoaded(this.timer, items, callback);
          return;
        }
      default:
        {
          ((SpecifiedRateSettingPnsContentLayout.RateRangeModel) model).notifyRateRangeLoaded(this.timer, items, callback);
          return;
        }
    }
  }
}
