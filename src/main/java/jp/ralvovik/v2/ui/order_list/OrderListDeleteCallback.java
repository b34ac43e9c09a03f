package jp.ralvovik.v2.ui.order_list;

import app.logging.Filter;
import app.trading.OrderData;
import app.trading.Listener;
import app.trading.Transformer;

import jp.ralvovik.ui.CheckableImageView;
import jp.ralvovik.ui.CheckedChangeListener;

/**
 * One object serves four callbacks on the same list layout. test casts its argument to OrderData, so it
 * may only be used to filter collections of OrderData.
 */
public final class OrderListDeleteCallback implements Filter, Transformer, Listener, CheckedChangeListener {

  public final OrderListContentLayout layout;

  public OrderListDeleteCallback(OrderListContentLayout layout) {
    this.layout = layout;
  }

  @Override
  public final Object onResolve(Object rootItem) {
    return OrderListContentLayout.invokeDeleteDone(layout, rootItem);
  }

  @Override
  public final void onCheckedChanged(CheckableImageView switchCond, boolean v) {
    OrderListContentLayout.onCheckAllChanged(layout, switchCond, v);
  }

  @Override
  public final void accept(Object event) {
    OrderListContentLayout.postDeleteFailure(layout, event);
  }

  @Override
  public final boolean test(Object o) {
    boolean flag;
    flag = OrderListContentLayout.matchesPosition(layout, (OrderData) o);
    return flag;
  }

}
