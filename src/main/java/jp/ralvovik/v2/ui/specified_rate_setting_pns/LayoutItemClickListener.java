/*
 * Forwards list row taps to SpecifiedRateSettingPnsContentLayout, passing parent, row view,
 * position and id through unchanged.
 */
package jp.ralvovik.v2.ui.specified_rate_setting_pns;

import android.view.View;
import android.widget.AdapterView;

public final class LayoutItemClickListener implements AdapterView.OnItemClickListener {
  public final int kind;
  public final SpecifiedRateSettingPnsContentLayout layout;

  public LayoutItemClickListener(SpecifiedRateSettingPnsContentLayout layout, int kind) {

    this.kind = kind;
    this.layout = layout;
  }

  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id) {
    // Only kind 0 goes to the arrival list handler; every other kind is treated as the fluctuation
    // list.
    switch (kind) {
      case 0:
        {
          this.layout.onArrivalItemClick(parent, view, position, id);
          return;
        }
      default:
        {
          this.layout.onFluctuationItemClick(parent, view, position, id);
          return;
        }
    }
  }
}
