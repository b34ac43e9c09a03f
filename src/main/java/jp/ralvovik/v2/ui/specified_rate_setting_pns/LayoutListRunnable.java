/*
 * Runnable carrying a list into the layout's cancel-success handlers: kind 0 reports a finished
 * rate-range cancel, any other kind a finished arrival cancel.
 */
package jp.ralvovik.v2.ui.specified_rate_setting_pns;

import java.util.List;

public final class LayoutListRunnable implements Runnable {
  public final SpecifiedRateSettingPnsContentLayout layout;
  /**
   * Holds the reference given at construction; the constructor makes no copy.
   */
  public final List list;
  public final int kind;

  public LayoutListRunnable(SpecifiedRateSettingPnsContentLayout layout, List list, int kind) {
    this.kind = kind;
    this.layout = layout;
    this.list = list;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        {
          this.layout.onCancelRateRangeSucceeded(this.list);
          return;
        }
      default:
        {
          this.layout.onCancelArriveSucceeded(this.list);
          return;
        }
    }
  }
}
