/*
 * Runnable that carries one captured value into an error handler of the layout, so the handler
 * runs wherever the Runnable is posted rather than inside the failing call.
 */
package jp.ralvovik.v2.ui.specified_rate_setting_pns;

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
    // Kind 0 is the rate-range cancel error, 1 the arrival cancel error, any other kind the
    // effective-flag update.
    switch (kind) {
      case 0:
        {
          this.layout.onCancelRateRangeError(this.value);
          return;
        }
      case 1:
        {
          this.layout.onCancelArriveError(this.value);
          return;
        }
      default:
        {
          this.layout.onUpdateEffectiveFlagError(this.value);
          return;
        }
    }
  }
}
