/*
 * Forwards a checked-state change from a compound button to one of three static handlers of the
 * condition input layout, passing along the layout, the button and the new checked value.
 */
package jp.ralvovik.v2.ui.position_list;

import android.widget.CompoundButton;

public final class CheckedChangeDispatcher implements CompoundButton.OnCheckedChangeListener {

    public final int selector;
    public final PositionListConditionHeaderView.PositionListConditionInputLayout layout;

    public CheckedChangeDispatcher(PositionListConditionHeaderView.PositionListConditionInputLayout layout, int selector) {
        this.selector = selector;
        this.layout = layout;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // Selector 0 picks the valid-date handler and 1 the all-day handler; every other value,
        // negatives included, falls to the save-conditions handler.
        switch (this.selector) {
            case 0:
                PositionListConditionHeaderView.PositionListConditionInputLayout.onValidDateCheckedChanged(this.layout, compoundButton, z);
                break;
            case 1:
                PositionListConditionHeaderView.PositionListConditionInputLayout.onAllDayCheckedChanged(this.layout, compoundButton, z);
                break;
            default:
                PositionListConditionHeaderView.PositionListConditionInputLayout.onSaveConditionsCheckedChanged(this.layout, compoundButton, z);
                break;
        }
    }
}
