/*
 * Maps an action code to a static handler: 0 opens the date picker on an EconomicCalendar, 1
 * reloads it, and any other code resets an EconomicCalendarConditionInputLayout. Because the
 * layout field has the shared base type, the caller must pass the subclass that matches the code.
 * Otherwise the cast fails when the view is clicked.
 */
package jp.ralvovik.v2.ui.economic_calendar;

import android.view.View;

import jp.ralvovik.v2.base.BaseContentGroupLayout;

public final class EconomicCalendarClickListener implements View.OnClickListener {
    public final int action;
    public final BaseContentGroupLayout layout;

    public EconomicCalendarClickListener(BaseContentGroupLayout layout, int i) {
        this.action = i;
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                EconomicCalendar.onDateButtonClick((EconomicCalendar) layout, view);
                return;
            case 1:
                EconomicCalendar.onRefreshClick((EconomicCalendar) layout, view);
                return;
            default:
                EconomicCalendarConditionHeaderView.EconomicCalendarConditionInputLayout.onResetClicked(
                    (EconomicCalendarConditionHeaderView.EconomicCalendarConditionInputLayout) layout, view);
                return;
        }
    }
}
