/*
 * Forwards long presses on list rows to SpecifiedRateSettingPnsContentLayout and returns its
 * boolean, which tells AdapterView whether the long click was consumed.
 */
package jp.ralvovik.v2.ui.specified_rate_setting_pns;

import android.view.View;
import android.widget.AdapterView;

public final class LayoutItemLongClickListener implements AdapterView.OnItemLongClickListener {

  public final SpecifiedRateSettingPnsContentLayout layout;

  public final int kind;

  public LayoutItemLongClickListener(SpecifiedRateSettingPnsContentLayout layout, int type) {
    this.kind = type;
    this.layout = layout;
  }

  @Override
  public final boolean onItemLongClick(
      AdapterView parent, View view, int position, long id) {

    // The mapping is the reverse of LayoutItemClickListener: here kind 0 is the fluctuation list
    // and any other kind the arrival list.
    switch (kind) {
      case 0:
        {
          return layout.onFluctuationItemLongClick(parent, view, position, id);
        }
      default:
        {
          return layout.onArrivalItemLongClick(parent, view, position, id);
        }
    }
  }
}
