/*
 * Runnable posted to a layout's message queue to show a cancel-completion notice. Mode 0 needs an
 * OrderDetailContentLayout and calls its dialog method; any other mode needs an
 * OrderListContentLayout and calls its static message method.
 */
package jp.ralvovik.v2.ui.order_list;

import jp.ralvovik.v2.base.BaseContentGroupLayout;

public final class ContentLayoutRunnable implements Runnable {

  public final int mode;
  public final BaseContentGroupLayout layout;

  public ContentLayoutRunnable(BaseContentGroupLayout layout, int mode) {
    this.mode = mode;
    this.layout = layout;
  }

  @Override
  public final void run() {
      if (mode == 0) {
        final OrderDetailContentLayout orderDetailContentLayout = (OrderDetailContentLayout) this.layout;
        orderDetailContentLayout.showCancelDoneDialog();
      } else {
        final OrderListContentLayout orderListContentLayout = (OrderListContentLayout) this.layout;
        OrderListContentLayout.showCancelDoneMessage(orderListContentLayout);
      }

  }

}
