package jp.ralvovik.v2.ui.order_list;

/**
 * Routes to an OrderDetailContentLayout handler. Mode 0 shows the delete error, and any other mode
 * shows the detail error.
 */
public final class OrderDetailRunnable implements Runnable {

  public final int mode;
  public final OrderDetailContentLayout layout;
  public final Object errorObj;

  public OrderDetailRunnable(OrderDetailContentLayout layout, Object errorObj, int mode) {
    this.mode = mode;
    this.layout = layout;
    this.errorObj = errorObj;
  }

  @Override
  public final void run() {
    if (mode == 0) {
      layout.showOrderDeleteError(this.errorObj);
    } else {
      layout.showOrderDetailError(this.errorObj);
    }
  }

}
