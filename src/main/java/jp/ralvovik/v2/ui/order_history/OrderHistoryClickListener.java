/*
 * Dispatches a click to one of two handlers. The index given at construction decides both the
 * handler and the type the stored target is cast to.
 */
package jp.ralvovik.v2.ui.order_history;

import android.view.View;

public final class OrderHistoryClickListener implements View.OnClickListener {
  public final Object target;
  public final int selector;

  public OrderHistoryClickListener(int index, Object targetObject) {
    this.selector = index;
    this.target = targetObject;
  }

  @Override
  public final void onClick(View view) {
    int i = this.selector;
    Object object = this.target;
    // selector picks which handler receives the click and how target is cast
    switch (i) {
      case 0:
        ((OrderHistoryContentLayout.OrderHistoryPagingAdapter)object).onReadMoreClick(view);
        return;
      // Every non-zero selector lands here, so the target must be an OrderHistoryContentLayout or
      // the cast throws.
      default:
        ((OrderHistoryContentLayout)object).getOrderInformationByCondition();
        return;
    }
  }
}
