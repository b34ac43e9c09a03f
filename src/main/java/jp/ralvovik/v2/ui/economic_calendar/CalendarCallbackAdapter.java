/*
 * Bridges two callback interfaces to static handlers on EconomicCalendar: a date selection
 * forwards the chosen date to onDateSelected, and a Listener accept forwards its payload to
 * onEconomicCalendarError, each together with the held calendar.
 */
package jp.ralvovik.v2.ui.economic_calendar;

import app.trading.Listener;
import app.trading.SimpleDate;

import jp.ralvovik.ui.DateSelectionListener;

public final class CalendarCallbackAdapter implements DateSelectionListener, Listener {
    public final EconomicCalendar calendar;

    public CalendarCallbackAdapter(EconomicCalendar calendar) {
        this.calendar = calendar;
    }

    @Override // jp.ralvovik.ui.DateSelectionListener
    public final void onDateChanged(SimpleDate simpleDate) {
        EconomicCalendar.onDateSelected(this.calendar, simpleDate);
    }

    @Override // app.trading.Listener
    public final void accept(Object data) {
        EconomicCalendar.onEconomicCalendarError(this.calendar, data);
    }
}
