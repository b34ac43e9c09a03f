/*
 * Routes a click to one of three static importance handlers on the input layout, picked by the
 * integer mode, passing along the boolean fixed at construction and the clicked view.
 */
package jp.ralvovik.v2.ui.economic_calendar;

import android.view.View;

public final class ClickDispatcher implements View.OnClickListener {

    // Selects which handler of the layout receives the click
    public final int       mode;
    public final EconomicCalendarConditionHeaderView.EconomicCalendarConditionInputLayout target;
    public final boolean   value;

    public ClickDispatcher(EconomicCalendarConditionHeaderView.EconomicCalendarConditionInputLayout target, boolean value, int what) {
        this.mode = what;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 goes to the high importance handler and 1 to the low one; every other value, such
        // as 2, reaches the mid importance handler.
        switch (mode) {
            case 0:
                EconomicCalendarConditionHeaderView.EconomicCalendarConditionInputLayout.onHighImportanceToggled(target, value, view);
                return;
            case 1:
                EconomicCalendarConditionHeaderView.EconomicCalendarConditionInputLayout.onLowImportanceClicked(target, value, view);
                return;
            default:
                EconomicCalendarConditionHeaderView.EconomicCalendarConditionInputLayout.onMidImportanceClicked(target, value, view);
                return;
        }
    }
}
