/*
 * Forwards a check-state change to one of several screens, chosen by an action code. The target is
 * held as Object and cast to the type that code expects, so the code and target given together
 * must match. A mismatched pair is not caught at construction; it throws ClassCastException only
 * when the box is toggled.
 */
package jp.ralvovik.v2.ui.dialogs;

import android.widget.Button;
import android.widget.CompoundButton;

import jp.ralvovik.v2.ui.login.CreateDemoAccountContentLayout;
import jp.ralvovik.v2.ui.newchart.chart_order.ChartOrderView;
import jp.ralvovik.v2.ui.order.close.CloseOrderNMOPropertiesLayout;
import jp.ralvovik.v2.ui.order.open.OpenOrderLayout;
import jp.ralvovik.v2.ui.order_list.layout.OrderListItemLayout;

public final class CompoundCheckedDispatcher implements CompoundButton.OnCheckedChangeListener {

    public final int action;
    public final Object target;

    /**
     * The action code comes first here, then the target.
     */
    public CompoundCheckedDispatcher(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        int i = this.action;
        Object obj = this.target;
        switch (i) {
            case 0:
                ColorPickerDialogFragment.dispatchCheckedChange((ColorPickerDialogFragment) obj, compoundButton, z);
                return;
            case 1:
                // For this code the target is a Button, not a layout.
                CreateDemoAccountContentLayout.dispatchCheckedChange((Button) obj, compoundButton, z);
                return;
            case 2:
                ChartOrderView.dispatchCheckedChange((ChartOrderView) obj, compoundButton, z);
                return;
            case 3:
                ((CloseOrderNMOPropertiesLayout) obj).onMarketOrderConfirmChanged(compoundButton, z);
                return;
            case 4:
                ((OpenOrderLayout) obj).onStraddleChecked(compoundButton, z);
                return;
            // Any code outside 0 to 4 treats the target as an OrderListItemLayout.
            default:
                ((OrderListItemLayout) obj).handleCheckChanged(compoundButton, z);
        }
    }
}
