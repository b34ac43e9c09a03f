/*
 * Ties a model object to its UpdateTimer so a promise chain can hand a response or an error back
 * to that model together with the timer.
 */
package jp.ralvovik.v2.ui.specified_rate_setting_pns;

import app.trading.Listener;
import app.trading.Transformer;

public final class RateModelTimerCallback implements Transformer, Listener {
  public final int kind;
  public final Object model;
  public final UpdateTimer timer;

  public RateModelTimerCallback(Object model, UpdateTimer timer, int kind) {
    this.kind = kind;
    this.model = model;
    this.timer = timer;
  }

  @Override
  public final Object onResolve(Object entry) {

    // Ignores kind: the resolved entry always goes to a RateArriveModel, so model must be one
    // whenever this is used as a Transformer.
    return ((SpecifiedRateSettingPnsContentLayout.RateArriveModel) this.model).onRateArriveResponse(this.timer, entry);
  }

  @Override
  public final void accept(Object object) {
    // Kind 1 reports an arrival error; every other kind casts model to RateRangeModel.
    switch (this.kind) {
      case 1:
        {
          ((SpecifiedRateSettingPnsContentLayout.RateArriveModel) this.model).postRateArriveError(this.timer, object);
          return;
        }
      default:
        {
          ((SpecifiedRateSettingPnsContentLayout.RateRangeModel) this.model).postRateRangeError(this.timer, object);
          return;
        }
    }
  }
}
