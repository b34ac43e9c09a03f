/*
 * Checks the app's date types: SimpleDate for dates, DateTime for date and time, and YearMonth.
 * Each is parsed from the server's text formats, printed in several layouts, moved by calendar
 * rules and ordered. Unreadable or null text parses to null.
 */
package app.trading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Dates and times in the server's formats, read and moved by the calendar's rules (Japan time). */
@RunWith(RobolectricTestRunner.class)
public class DateRulesTest {

	/**
	 * Prints a date as year/month/day with two-digit month and day, so each assertion compares one
	 * string.
	 */
	static String ymd(SimpleDate d) {
		return d.toSlashString();
	}

	@Test
	public void readsDatesInEachFormatTheServerUses() {
		// Dot, hyphen, slash and eight-digit forms all give the same date; "2024-1-5" shows that
		// one-digit fields are accepted.
		assertEquals("2024/01/05", ymd(SimpleDate.parse("2024.01.05")));
		assertEquals("2024/01/05", ymd(SimpleDate.parse("2024-1-5")));
		assertEquals("2024/12/31", ymd(SimpleDate.parse("2024/12/31")));
		assertEquals("2024/01/05", ymd(SimpleDate.parse("20240105")));
		// The date is found inside surrounding text, here a label before it and a time after it.
		assertEquals("2024/03/09", ymd(SimpleDate.parse("約定日 2024.03.09 10:00:00")));
		assertNull(SimpleDate.parse("no date"));
		assertNull(SimpleDate.parse(null));

		SimpleDate d = SimpleDate.parse("2024.03.09");
		assertEquals("2024.03.09", d.toDotString());
		assertEquals("03/09", d.toMonthDayString());
		assertEquals("2024/03", d.toYearMonthString());
		assertTrue(new SimpleDate(2024, 1, 31).compareTo(new SimpleDate(2024, 2, 1)) < 0);
	}

	@Test
	public void addsDaysAcrossMonthYearAndLeapDay() {
		// 2024 is a leap year, so Feb 28 + 1 is Feb 29; in 2023 the same step gives Mar 1.
		SimpleDate feb28 = new SimpleDate(2024, 2, 28);
		assertEquals("2024/02/29", ymd(feb28.addDays(1)));
		assertEquals("2024/03/01", ymd(feb28.addDays(2)));
		assertEquals("2023/03/01", ymd(new SimpleDate(2023, 2, 28).addDays(1)));
		assertEquals("2024/01/01", ymd(new SimpleDate(2023, 12, 31).addDays(1)));
		assertEquals("2024/02/29", ymd(new SimpleDate(2024, 3, 1).addDays(-1)));
	}

	@Test
	public void readsDateTimesAndMovesThemByCalendarRules() {
		// Six dot-separated fields: year, month, day, hour, minute, second.
		DateTime t = DateUtil.parseDateTime("2024.01.31.23.59.59");
		assertEquals("2024.01.31.23.59.59", t.toDotString());
		assertEquals("2024/01/31 23:59:59", t.toDateTimeString());
		assertEquals("01/31 23:59", t.toShortString());
		// Text with only the date part does not parse as a date-time.
		assertNull(DateUtil.parseDateTime("2024.01.31"));

		// plus takes days, months, minutes and seconds in that order: one second past 23:59:59
		// rolls into Feb 1.
		assertEquals("2024/02/01 00:00:00", t.plus(0, 0, 0, 1).toDateTimeString());
		// One month from Jan 31 lands on the last day of February, Feb 29.
		assertEquals("2024/02/29 23:59:59", t.plus(1, 0, 0, 0).toDateTimeString());
		// months are added before days: Jan 30 + 1 month = Feb 29, + 1 day = Mar 1
		assertEquals("2024/03/01 23:59:59", t.plus(0, -1, 0, 0).plus(1, 1, 0, 0).toDateTimeString());
		// Minus 30 minutes gives 23:29:59.
		assertEquals("2024/01/31 23:29:59", t.plus(0, 0, -30, 0).toDateTimeString());
		assertTrue(t.compareTo(t.plus(0, 0, 0, 1)) < 0);

		// equal within one second: the milliseconds are dropped
		Calendar a = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
		a.set(2024, Calendar.JANUARY, 31, 23, 59, 59);
		a.set(Calendar.MILLISECOND, 100);
		Calendar b = (Calendar) a.clone();
		b.set(Calendar.MILLISECOND, 900);
		// The same instant with 100 ms and with 900 ms is equal, and equal to t, which was parsed
		// with no milliseconds.
		assertEquals(new DateTime(a), new DateTime(b));
		assertEquals(t, new DateTime(b));
	}

	@Test
	public void readsYearMonthsAndOrdersThem() {
		// Year-month text uses a dot; a trailing day is ignored and a hyphen form is rejected.
		YearMonth feb = DateUtil.parseYearMonth("2024.02");
		assertEquals("2024/02", feb.toSlashString());
		assertEquals("2024.02", feb.toDotString());
		assertEquals(new YearMonth(2024, 1), DateUtil.parseYearMonth("2024.01.31"));
		assertNull(DateUtil.parseYearMonth("2024-02"));
		assertNull(DateUtil.parseYearMonth(null));

		// compareKey and compareTo both order Dec 2024 before Jan 2025.
		assertTrue(new YearMonth(2024, 12).compareKey(new YearMonth(2025, 1)) < 0);
		assertTrue(new YearMonth(2025, 1).compareTo(new YearMonth(2024, 12)) > 0);
	}
}
