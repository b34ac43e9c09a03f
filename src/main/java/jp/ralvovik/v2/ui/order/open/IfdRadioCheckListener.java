/*
 * Forwards a RadioGroup checked change, with its group and checked id, to one of three
 * OpenOrderIFDPropertiesLayout handlers picked by the index given at construction.
 */
package jp.ralvovik.v2.ui.order.open;

import android.widget.RadioGroup;

public final class IfdRadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final int index;
    public final OpenOrderIFDPropertiesLayout layout;

    public IfdRadioCheckListener(OpenOrderIFDPropertiesLayout layout, int index) {
        this.index = index;
        this.layout = layout;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (index) {
            case 0:
                layout.onOrderTypeSegmentChecked(radioGroup, checkedId);
                break;
            case 1:
                layout.onDoneOrderTypeSegmentChecked(radioGroup, checkedId);
                break;
            // Every index above 1, and any negative index, falls through to the rate segment
            // handler.
            default:
                layout.handleRateDoneSegmentChecked(radioGroup, checkedId);
                break;
        }
    }
}
