/*
 * Routes taps from several views to the matching handler on SpecifiedRateSettingPnsContentLayout,
 * with one listener instance per view and kind fixed at construction; the tapped view is passed
 * through unchanged.
 */
package jp.ralvovik.v2.ui.specified_rate_setting_pns;

import android.view.View;

public final class LayoutClickListener implements View.OnClickListener {
  public final int kind;
  public final SpecifiedRateSettingPnsContentLayout layout;

  public LayoutClickListener(SpecifiedRateSettingPnsContentLayout layout, int kind) {

    this.kind = kind;
    this.layout = layout;
  }

  @Override
  public final void onClick(View view) {

    // Kinds 0 to 5 map to the back, push-notification setting, enable, disable, cancel-selected
    // and detail handlers; every other kind, negatives included, reaches onAddSelectionClicked.
    switch (kind) {
      case 0:
        {
          this.layout.onBackClicked(view);
          return;
        }
      case 1:
        {
          this.layout.onPushNotificationSettingClicked(view);
          return;
        }
      case 2:
        {
          this.layout.onEnableClicked(view);
          return;
        }
      case 3:
        {
          this.layout.onDisableClicked(view);
          return;
        }
      case 4:
        {
          this.layout.onCancelSelectedClicked(view);
          return;
        }
      case 5:
        {
          this.layout.onDetailClicked(view);
          return;
        }
      default:
        {
          this.layout.onAddSelectionClicked(view);
          return;
        }
    }
  }
}
