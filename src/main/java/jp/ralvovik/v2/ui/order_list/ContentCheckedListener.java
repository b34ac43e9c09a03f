/*
 * Checked-change listener shared by the order-list condition header and the order-list content
 * layout, with the int mode picking the target. Modes 0 to 2 cast the layout to the condition
 * input layout and forward to its date-enabled, all-day and save-conditions handlers. Any other
 * mode casts it to OrderListContentLayout and calls its static item-check handler. The cast runs
 * only when the event fires, so a mode that does not fit the layout's class throws
 * ClassCastException then, not at construction.
 */
package jp.ralvovik.v2.ui.order_list;

import android.widget.CompoundButton;

import jp.ralvovik.v2.base.BaseContentGroupLayout;

public final class ContentCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final BaseContentGroupLayout layout;
    public final int mode;

    public ContentCheckedListener(BaseContentGroupLayout layout, int mode) {
        this.mode = mode;
        this.layout = layout;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
        if (this.mode == 0) {
            OrderListConditionHeaderView.OrderListConditionInputLayout orderListConditionInputLayout = (OrderListConditionHeaderView.OrderListConditionInputLayout) this.layout;
            orderListConditionInputLayout.setDateInputsEnabled(compoundButton, flag);
        } else if (this.mode == 1) {
            OrderListConditionHeaderView.OrderListConditionInputLayout orderListConditionInputLayout = (OrderListConditionHeaderView.OrderListConditionInputLayout) this.layout;
            orderListConditionInputLayout.setVisibilityForAllDay(compoundButton, flag);
        } else if (this.mode == 2) {
            OrderListConditionHeaderView.OrderListConditionInputLayout orderListConditionInputLayout = (OrderListConditionHeaderView.OrderListConditionInputLayout) this.layout;
            orderListConditionInputLayout.setSaveConditions(compoundButton, flag);
        } else {
            OrderListContentLayout orderListContentLayout = (OrderListContentLayout) this.layout;
            OrderListContentLayout.onItemCheckChanged(orderListContentLayout, compoundButton, flag);
        }

    }

}
