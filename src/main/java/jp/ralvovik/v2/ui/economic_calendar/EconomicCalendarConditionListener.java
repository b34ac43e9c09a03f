package jp.ralvovik.v2.ui.economic_calendar;

import java.util.List;

import jp.ralvovik.ui.Condition;

import app.logging.TypedEventListener;

/**
 * Which cast succeeds depends on the callback: onEvent needs a List target, and onChangeCondition
 * needs an EconomicCalendar target.
 */
public final class EconomicCalendarConditionListener implements EconomicCalendarConditionHeaderView.EconomicCalendarConditionInputLayoutListener, TypedEventListener {

    // Either the sort item list or the anonymous condition listener, depending on which callback is used
    public final Object target;

    public EconomicCalendarConditionListener(Object obj) {
        target = obj;
    }

    @Override
    public final void onEvent(Object event) {
        // If this is called on an instance built with a different target, the cast throws
        // ClassCastException.
        EconomicCalendar.addSortItem((List) target, (EconomicCalendar.EconomicCalendarDisplaySort) event);
    }

    @Override
    public final void onChangeCondition(Condition condition) {
        ((EconomicCalendar) target).conditionHeader.setCondition(condition);
    }
}
