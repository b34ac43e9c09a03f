/*
 * Routes one CompoundButton checked-change callback to one of five static handlers on the input
 * layout, chosen by the integer given at construction, so a single listener class can serve
 * several switches; each handler receives the target layout, the button and the new checked state.
 */
package jp.ralvovik.v2.ui.economic_calendar;

import android.widget.CompoundButton;

public final class CheckedChangeDispatcher implements CompoundButton.OnCheckedChangeListener {

    // Selects which handler of the layout receives the change
    public final int         field;
    public final EconomicCalendarConditionHeaderView.EconomicCalendarConditionInputLayout target;

    public CheckedChangeDispatcher(EconomicCalendarConditionHeaderView.EconomicCalendarConditionInputLayout target, int what) {
        this.field = what;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // Values 0 to 3 pick the linkage, low, mid and high importance handlers in that order; any
        // other value, for example 4 or -1, falls through to onSaveChanged.
        switch (field) {
            case 0:
                EconomicCalendarConditionHeaderView.EconomicCalendarConditionInputLayout.onLinkageCheckedChanged(target, compoundButton, z);
                return;
            case 1:
                EconomicCalendarConditionHeaderView.EconomicCalendarConditionInputLayout.onLowImportanceSwitchChanged(target, compoundButton, z);
                return;
            case 2:
                EconomicCalendarConditionHeaderView.EconomicCalendarConditionInputLayout.onMidImportanceSwitchChanged(target, compoundButton, z);
                return;
            case 3:
                EconomicCalendarConditionHeaderView.EconomicCalendarConditionInputLayout.onHighImportanceSwitchChanged(target, compoundButton, z);
                return;
            default:
                EconomicCalendarConditionHeaderView.EconomicCalendarConditionInputLayout.onSaveChanged(target, compoundButton, z);
                return;
        }
    }
}
