package jp.ralvovik.v2.ui.order_list;

import app.trading.Listener;
import app.trading.Transformer;

/**
 * One instance serves both roles. transform2 always forwards to the delete request, while accept
 * goes by mode: 0 to the detail failure, any other value to the delete response.
 */
public final class OrderDetailCallback2 implements Listener, Transformer {

  public final OrderDetailContentLayout layout;
  public final int mode;

  public OrderDetailCallback2(OrderDetailContentLayout layout, int mode) {
    this.mode = mode;
    this.layout = layout;
  }

  @Override
  public final Object transform2(Object rootItem) {
      return OrderDetailContentLayout.onOrderDeleteRequested(layout, rootItem);
  }

  @Override
  public final void accept(Object event) {
    if (this.mode == 0) {
      OrderDetailContentLayout orderDetailContentLayout = layout;
      OrderDetailContentLayout.onOrderDetailFailed(orderDetailContentLayout, event);
    } else {
      OrderDetailContentLayout orderDetailContentLayout = this.layout;
      OrderDetailContentLayout.onOrderDeleteResponse(orderDetailContentLayout, event);
    }
  }

}
