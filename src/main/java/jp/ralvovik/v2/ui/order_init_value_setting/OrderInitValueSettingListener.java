/*
 * Relays a chooser selection on the order initial-value settings screen to one of ten static
 * handlers on the content layout, passing the layout and the chosen option. One listener class
 * serves every chooser, and the index fixed at construction decides which setting the selection
 * updates.
 */
package jp.ralvovik.v2.ui.order_init_value_setting;

import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ChooserSelectionListener;

public final class OrderInitValueSettingListener implements ChooserSelectionListener {
  public final OrderInitValueSettingContentLayout layout;
  public final int selector;

  public OrderInitValueSettingListener(OrderInitValueSettingContentLayout contentLayout, int index) {
    this.selector = index;
    this.layout = contentLayout;
  }

  @Override
  public final void onItemSelected(ChooserOption option) {
    int i = this.selector;
    OrderInitValueSettingContentLayout orderInitValueSettingContentLayout = this.layout;
    // selector picks which handler of the layout receives the selection
    switch (i) {
      // For example, a listener built with index 3 sends the option to the close-sequence handler.
      case 0:
        OrderInitValueSettingContentLayout.onOrderMethodSelected(orderInitValueSettingContentLayout, option);
        return;
      case 1:
        OrderInitValueSettingContentLayout.onOpenOrderTypeSelected(orderInitValueSettingContentLayout, option);
        return;
      case 2:
        OrderInitValueSettingContentLayout.onOrderExpireTypeSelected(orderInitValueSettingContentLayout, option);
        return;
      case 3:
        OrderInitValueSettingContentLayout.onCloseSeqSelected(orderInitValueSettingContentLayout, option);
        return;
      case 4:
        OrderInitValueSettingContentLayout.onCloseOptionSelected(orderInitValueSettingContentLayout, option);
        return;
      case 5:
        OrderInitValueSettingContentLayout.onCloseOrderMethodSelected(orderInitValueSettingContentLayout, option);
        return;
      case 6:
        OrderInitValueSettingContentLayout.onCloseOrderTypeSelected(orderInitValueSettingContentLayout, option);
        return;
      case 7:
        OrderInitValueSettingContentLayout.onCloseOrderPriceOriginSelected(orderInitValueSettingContentLayout, option);
        return;
      case 8:
        OrderInitValueSettingContentLayout.onYakujyoMessageQuickTypeSelected(orderInitValueSettingContentLayout, option);
        return;
      // Index 9, and any value outside 0 to 8 including negative ones, ends up in the message-type
      // handler. A new chooser therefore needs its own case above this default, or its selections
      // update this setting instead.
      default:
        OrderInitValueSettingContentLayout.onYakujyoMessageTypeSelected(orderInitValueSettingContentLayout, option);
        return;
    }
  }
}
