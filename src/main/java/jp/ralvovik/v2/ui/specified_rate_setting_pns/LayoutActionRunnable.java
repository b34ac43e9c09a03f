package jp.ralvovik.v2.ui.specified_rate_setting_pns;

/**
 * Posts one layout callback chosen by kind. Kinds 0 to 4 pick specific handlers.
 */
public final class LayoutActionRunnable implements Runnable {
  public final SpecifiedRateSettingPnsContentLayout layout;
  public final int kind;

  public LayoutActionRunnable(SpecifiedRateSettingPnsContentLayout layout, int kind) {
    this.kind = kind;
    this.layout = layout;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        {
          SpecifiedRateSettingPnsContentLayout.onFluctuationListChanged(this.layout);
          return;
        }
      case 1:
        {
          SpecifiedRateSettingPnsContentLayout.onRateRangeDataReceived(this.layout);
          return;
        }
      case 2:
        {
          SpecifiedRateSettingPnsContentLayout.onRateRangeErrorReceived(this.layout);
          return;
        }
      case 3:
        {
          SpecifiedRateSettingPnsContentLayout.onRateArriveDataReceived(this.layout);
          return;
        }
      case 4:
        {
          SpecifiedRateSettingPnsContentLayout.onArrivalErrorUpdated(this.layout);
          return;
        }
      default:
        {
          SpecifiedRateSettingPnsContentLayout.onArrivalListEmptied(this.layout);
          return;
        }
    }
  }
}
