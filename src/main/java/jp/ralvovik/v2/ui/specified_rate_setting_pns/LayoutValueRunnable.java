package jp.ralvovik.v2.ui.specified_rate_setting_pns;

/**
 * Forwards value unchanged to an error handler. Kind 0 handles range-cancel errors and kind 1
 * arrive-cancel errors.
 */
public final class LayoutValueRunnable implements Runnable {
  public final SpecifiedRateSettingPnsContentLayout layout;
  public final Object value;
  public final int kind;

  public LayoutValueRunnable(SpecifiedRateSettingPnsContentLayout layout, Object value, int kind) {
    this.kind = kind;
    this.layout = layout;
    this.value = value;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        {
          SpecifiedRateSettingPnsContentLayout.onCancelRateRangeError(this.layout, this.value);
          return;
        }
      case 1:
        {
          SpecifiedRateSettingPnsContentLayout.onCancelArriveError(this.layout, this.value);
          return;
        }
      default:
        {
          SpecifiedRateSettingPnsContentLayout.onUpdateEffectiveFlagError(this.layout, this.value);
          return;
        }
    }
  }
}
