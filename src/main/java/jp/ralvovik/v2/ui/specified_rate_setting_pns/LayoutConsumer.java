/*
 * Adapts three failure handlers of SpecifiedRateSettingPnsContentLayout to the Listener interface
 * so each can receive an error object.
 */
package jp.ralvovik.v2.ui.specified_rate_setting_pns;

import app.trading.Listener;

public final class LayoutConsumer implements Listener {

  public LayoutConsumer(SpecifiedRateSettingPnsContentLayout layout, int type) {
    this.kind = type;
    this.layout = layout;
  }

  public final SpecifiedRateSettingPnsContentLayout layout;

  public final int kind;

  @Override
  public final void accept(Object object) {
    // Kind 0 is the rate-range cancel failure, 1 the arrival cancel failure, and any other value
    // the effective-flag failure.
    switch (kind) {
      case 0:
        {
          layout.onCancelRateRangeFailurePosted(object);
          return;
        }
      case 1:
        {
          layout.onCancelArriveFailurePosted(object);
          return;
        }
      default:
        {
          layout.forwardUpdateEffectiveFlagFailure(object);
          return;
        }
    }
  }
}
