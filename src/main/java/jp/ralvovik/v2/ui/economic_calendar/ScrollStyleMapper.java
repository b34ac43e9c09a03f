/*
 * Acts as a Transformer step that hands the resolved load result, together with the calendar and
 * scroll style captured at construction, to onEconomicCalendarLoaded and returns whatever that
 * handler returns as the transformed value.
 */
package jp.ralvovik.v2.ui.economic_calendar;

import app.trading.Transformer;

public final class ScrollStyleMapper implements Transformer {
    public final EconomicCalendar calendar;
    public final EconomicCalendar.ScrollStyle scrollStyle;

    public ScrollStyleMapper(EconomicCalendar calendar, EconomicCalendar.ScrollStyle scrollStyle) {
        this.calendar = calendar;
        this.scrollStyle = scrollStyle;
    }

    @Override
    public final Object onResolve(Object obj) {
        EconomicCalendar calendar = this.calendar;
        EconomicCalendar.ScrollStyle scrollStyle = this.scrollStyle;
        return EconomicCalendar.onEconomicCalendarLoaded(obj, scrollStyle, calendar);
    }
}
