/*
 * Relays a RadioGroup checked change to one of four static entry points on
 * OpenOrderIFOPropertiesLayout, handing over the stored layout, the group and the checked id; the
 * index set at construction picks the target and cannot change later.
 */
package jp.ralvovik.v2.ui.order.open;

import android.widget.RadioGroup;

public final class IfoRadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final int index;
    public final OpenOrderIFOPropertiesLayout layout;

    public IfoRadioCheckListener(OpenOrderIFOPropertiesLayout layout, int index) {
        this.index = index;
        this.layout = layout;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (index) {
            case 0:
                OpenOrderIFOPropertiesLayout.invokeOrderTypeIfChecked(layout, radioGroup, checkedId);
                break;
            case 1:
                OpenOrderIFOPropertiesLayout.invokeOco1RateSegmentChecked(layout, radioGroup, checkedId);
                break;
            case 2:
                OpenOrderIFOPropertiesLayout.invokeOco2InputChecked(layout, radioGroup, checkedId);
                break;
            // Indexes 3 and up, and negatives, all reach invokeOco2RateSegmentChecked.
            default:
                OpenOrderIFOPropertiesLayout.invokeOco2RateSegmentChecked(layout, radioGroup, checkedId);
                break;
        }
    }
}
