/*
 * Transformer that binds a list to one of the layout's cancel-posting steps, so a resolved value
 * and the list reach the layout together.
 */
package jp.ralvovik.v2.ui.specified_rate_setting_pns;

import app.trading.Transformer;

import java.util.List;

public final class LayoutListFunction implements Transformer {
  public final SpecifiedRateSettingPnsContentLayout layout;
  public final List list;
  public final int kind;

  public LayoutListFunction(SpecifiedRateSettingPnsContentLayout layout, List list, int kind) {
    this.kind = kind;
    this.layout = layout;
    this.list = list;
  }

  @Override
  public final Object onResolve(Object object) {
    // Kind 0 is the rate-range cancel step and any other kind the arrival cancel step; the
    // layout's return value becomes the result.
    switch (kind) {
      case 0:
        {
          return this.layout.onCancelRateRangePostRequested(this.list, object);
        }
      default:
        {
          return this.layout.onCancelArrivePostRequested(this.list, object);
        }
    }
  }
}
