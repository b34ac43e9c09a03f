/*
 * Wraps one no-argument callback of SpecifiedRateSettingPnsContentLayout as a Runnable, chosen by
 * kind, so it can be posted wherever a Runnable is accepted.
 */
package jp.ralvovik.v2.ui.specified_rate_setting_pns;

public final class LayoutActionRunnable implements Runnable {
  public final SpecifiedRateSettingPnsContentLayout layout;
  public final int kind;

  public LayoutActionRunnable(SpecifiedRateSettingPnsContentLayout layout, int kind) {
    this.kind = kind;
    this.layout = layout;
  }

  @Override
  public final void run() {
    // Kinds 0 to 4 pick a fixed callback; any other value, not only 5, falls to
    // onArrivalListEmptied.
    switch (kind) {
      case 0:
        {
          this.layout.onFluctuationListChanged();
          return;
        }
      case 1:
        {
          this.layout.onRateRangeDataReceived();
          return;
        }
      case 2:
        {
          this.layout.onRateRangeErrorReceived();
          return;
        }
      case 3:
        {
          this.layout.onRateArriveDataReceived();
          return;
        }
      case 4:
        {
          this.layout.onArrivalErrorUpdated();
          return;
        }
      default:
        {
          this.layout.onArrivalListEmptied();
          return;
        }
    }
  }
}
