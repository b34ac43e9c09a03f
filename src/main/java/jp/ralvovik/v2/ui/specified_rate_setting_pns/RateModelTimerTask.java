/*
 * UpdateTimer task that refreshes a model on each tick: kind 0 updates a RateArriveModel, any
 * other kind a RateRangeModel, passing the running timer along.
 */
package jp.ralvovik.v2.ui.specified_rate_setting_pns;

public final class RateModelTimerTask implements UpdateTimer.Task {
  public final int kind;
  public final Object model;

  public RateModelTimerTask(int kind, Object model) {
    this.kind = kind;
    this.model = model;
  }

  @Override
  public final void run(UpdateTimer task) {
    switch (kind) {
      case 0:
        {
          ((SpecifiedRateSettingPnsContentLayout.RateArriveModel) model).update(task);
          return;
        }
      default:
        {
          ((SpecifiedRateSettingPnsContentLayout.RateRangeModel) model).update(task);
          return;
        }
    }
  }
}
