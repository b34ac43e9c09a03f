package jp.ralvovik.v2.ui.order_list;

import app.trading.Listener;
import app.trading.Transformer;

/**
 * One instance serves both roles. onResolve always handles the delete success, while accept
 * goes by mode: 0 to the detail failure, any other value to the delete failure.
 */
public final class OrderDetailRequestCallback implements Listener, Transformer {

  public final OrderDetailContentLayout layout;
  public final int mode;

  public OrderDetailRequestCallback(OrderDetailContentLayout layout, int mode) {
    this.mode = mode;
    this.layout = layout;
  }

  @Override
  public final Object onResolve(Object rootItem) {
      layout.post(new ContentLayoutRunnable(layout, 0));
      return null;
  }

  @Override
  public final void accept(Object event) {
    if (this.mode == 0) {
      OrderDetailContentLayout orderDetailContentLayout = layout;
      orderDetailContentLayout.post(new OrderDetailRunnable(orderDetailContentLayout, event, 1));
    } else {
      OrderDetailContentLayout orderDetailContentLayout = this.layout;
      orderDetailContentLayout.post(new OrderDetailRunnable(orderDetailContentLayout, event, 0));
    }
  }

}
