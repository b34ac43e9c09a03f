/*
 * Relays check changes on the order initial-value settings screen to static handlers of the
 * content layout, passing the layout explicitly along with the button and the new state. Index 0
 * routes to the orderable-lots display handler, and every other index routes to the position-lock
 * confirmation handler.
 */
package jp.ralvovik.v2.ui.order_init_value_setting;

import android.widget.CompoundButton;

public final class OrderInitValueCheckListener implements CompoundButton.OnCheckedChangeListener {
  public final OrderInitValueSettingContentLayout layout;
  public final int selector;

  public OrderInitValueCheckListener(OrderInitValueSettingContentLayout contentLayout, int index) {
    this.selector = index;
    this.layout = contentLayout;
  }

  @Override
  public final void onCheckedChanged(CompoundButton button, boolean checked) {
    int i = this.selector;
    OrderInitValueSettingContentLayout orderInitValueSettingContentLayout = this.layout;
    // selector picks which handler of the layout receives the event
    switch (i) {
      case 0:
        OrderInitValueSettingContentLayout.onDisplayOrderableLotsChanged(orderInitValueSettingContentLayout, button, checked);
        return;
      default:
        OrderInitValueSettingContentLayout.onConfirmPositionLockChanged(orderInitValueSettingContentLayout, button, checked);
        return;
    }
  }
}
