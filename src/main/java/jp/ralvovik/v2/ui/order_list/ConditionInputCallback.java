/*
 * Routes chooser, date and date-time picker results to the order-list condition layout, using an
 * int mode fixed at construction. Each of the three callbacks compares mode with a different
 * value, so one number can pick a start handler for one event type and an end or side handler for
 * another. A mode that none of them tests, such as 1, sends every event to the else branches.
 */
package jp.ralvovik.v2.ui.order_list;

import app.trading.SimpleDate;
import app.trading.DateTime;

import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ChooserSelectionListener;
import jp.ralvovik.ui.DateViewListener;
import jp.ralvovik.ui.DateTimeResultListener;

public final class ConditionInputCallback implements ChooserSelectionListener, DateViewListener, DateTimeResultListener {
  /**
   * The three callbacks compare this with 0, 2 and 3; any other value reaches only else branches.
   */
  public final int mode;
  public final OrderListConditionHeaderView.OrderListConditionInputLayout layout;

  public ConditionInputCallback(OrderListConditionHeaderView.OrderListConditionInputLayout layout, int mode) {
    this.mode = mode;
    this.layout = layout;
  }

  @Override
  public final void onDateTimeChanged(DateTime byDate) {
      // Mode 3 updates the start time. Any other mode, including 0 to 2, updates the end time.
      if (this.mode == 3) {
        OrderListConditionHeaderView.OrderListConditionInputLayout orderListConditionInputLayout = this.layout;
        orderListConditionInputLayout.onStartTimeChanged(byDate);
      } else {
        OrderListConditionHeaderView.OrderListConditionInputLayout orderListConditionInputLayout = this.layout;
        orderListConditionInputLayout.onEndTimeChanged(byDate);
      }

  }

  @Override
  public final void onItemSelected(ChooserOption clientCode0) {
      // Only mode 0 reaches the order-division handler; every other mode, the date modes 2 and 3
      // included, updates the side.
      if (mode == 0) {
        OrderListConditionHeaderView.OrderListConditionInputLayout orderListConditionInputLayout = this.layout;
        orderListConditionInputLayout.onOrderDivSelected(clientCode0);
      } else {
        OrderListConditionHeaderView.OrderListConditionInputLayout orderListConditionInputLayout = this.layout;
        orderListConditionInputLayout.onSideSelected(clientCode0);
      }

  }

  @Override
  public final void onDateChanged(SimpleDate sizeValue) {

      // Mode 2 goes to onStartDateChanged, and any other mode to onEndDateChanged.
      if (this.mode == 2) {
        OrderListConditionHeaderView.OrderListConditionInputLayout orderListConditionInputLayout = this.layout;
        orderListConditionInputLayout.onStartDateChanged(sizeValue);
      } else {
        OrderListConditionHeaderView.OrderListConditionInputLayout orderListConditionInputLayout = this.layout;
        orderListConditionInputLayout.onEndDateChanged(sizeValue);
      }
  }

}
