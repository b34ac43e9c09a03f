/*
 * Routes one radio group's checked-change events to the close-order layout, choosing the layout
 * handler from the type fixed at construction.
 */
package jp.ralvovik.v2.ui.order.close;

import android.widget.RadioGroup;

public final class CloseOrderRadioChangeListener implements RadioGroup.OnCheckedChangeListener {

    public final int type;
    public final CloseOrderPropertiesBaseLayout layout;

    public CloseOrderRadioChangeListener( final CloseOrderPropertiesBaseLayout layout, int type ) {
        this.type = type;
        this.layout = layout;
    }

    @Override
    public void onCheckedChanged( RadioGroup group, int checkedId ) {
        // Type 0 goes to the order type handler and 1 to the rate segment handler; any other
        // value, such as 2 or -1, goes to the expire type handler.
        switch( type ) {
        case 0:
            layout.onOrderTypeCheckedChange(group, checkedId);
            break;
        case 1:
            layout.onRateSegmentCheckedChange(group, checkedId);
            break;
        default:
            layout.onExpireTypeCheckedChange(group, checkedId);
            break;
        }
    }
}
