/*
 * Forwards check-state changes from a compound button to the condition input layout, and the
 * constructor index chooses the handler. Index 0 updates the all-day visibility, and anything else
 * saves the changed condition. Both handlers receive the same button and checked flag.
 */
package jp.ralvovik.v2.ui.order_history;

import android.widget.CompoundButton;

public final class OrderHistoryConditionCheckListener implements CompoundButton.OnCheckedChangeListener {
  public final OrderHistoryConditionHeaderView.OrderHistoryConditionInputLayout layout;
  public final int selector;

  public OrderHistoryConditionCheckListener(OrderHistoryConditionHeaderView.OrderHistoryConditionInputLayout inputLayout, int index) {
    this.selector = index;
    this.layout = inputLayout;
  }

  @Override
  public final void onCheckedChanged(CompoundButton button, boolean checked) {
    int i = this.selector;
    OrderHistoryConditionHeaderView.OrderHistoryConditionInputLayout orderHistoryConditionInputLayout = this.layout;
    // selector picks which handler of the layout receives the event
    switch (i) {
      case 0:
        orderHistoryConditionInputLayout.updateVisibilityForAllDay(button, checked);
        return;
      // Any index other than 0, not just 1, falls through to saving.
      default:
        orderHistoryConditionInputLayout.saveConditionChanged(button, checked);
        return;
    }
  }
}
