package app.trading;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date and time helpers that work on Japan-timezone Calendars.
 */
public abstract class DateUtil {

    // ---- Compiled regex patterns ----

    /** "yyyy.MM.dd.HH.mm.ss" — dot-separated with seconds. */
    public static final Pattern dateTimePattern;

    /** "yyyy.MM.dd.HH.mm" — dot-separated without seconds. */
    public static final Pattern dateTimeNoSecPattern;

    /** Like dateTimePattern, but any character may separate the fields after the year. */
    public static final Pattern looseDateTimePattern;

    /** Three two-digit fields separated by any character. */
    public static final Pattern shortDatePattern;

    /** Two two-digit fields separated by any character. */
    public static final Pattern shortYearMonthPattern;

    /** "yyyy.MM.dd" — any character may separate month and day. */
    public static final Pattern looseDatePattern;

    /** "yyyy-MM-dd" — dash-separated date. */
    public static final Pattern dateDashPattern;

    /** "yyyy/MM/dd" — slash-separated date. */
    public static final Pattern dateSlashPattern;

    /** "yyyyMMdd" — compact date without separators. */
    public static final Pattern compactDatePattern;

    /** "yyyy.MM" — dot-separated year-month. */
    public static final Pattern yearMonthPattern;

    static {
        // Fields after the year take zero to two digits, so "2024.1.5.9.3.7" matches as well as
        // "2024.01.05.09.03.07".
        dateTimePattern = Pattern.compile("(\\d{4})\\.(\\d{0,2})\\.(\\d{0,2})\\.(\\d{0,2})\\.(\\d{0,2})\\.(\\d{0,2})");
        dateTimeNoSecPattern = Pattern.compile("(\\d{4})\\.(\\d{0,2})\\.(\\d{0,2})\\.(\\d{0,2})\\.(\\d{0,2})");
        // Only the dot after the year is escaped; the other dots match any character, so
        // "2024.01/05 10:30:00" matches.
        looseDateTimePattern = Pattern.compile("(\\d{4})\\.(\\d{0,2}).(\\d{0,2}).(\\d{0,2}).(\\d{0,2}).(\\d{0,2})");
        // Unescaped dots accept any separator, so "24/01/05" and "24-01-05" both match.
        shortDatePattern = Pattern.compile("(\\d\\d).(\\d\\d).(\\d\\d)");
        shortYearMonthPattern = Pattern.compile("(\\d\\d).(\\d\\d)");
        looseDatePattern = Pattern.compile("(\\d{4})\\.(\\d{0,2}).(\\d{0,2})");
        dateDashPattern = Pattern.compile("(\\d{4})\\-(\\d{0,2})-(\\d{0,2})");
        dateSlashPattern = Pattern.compile("(\\d{4})\\/(\\d{0,2})/(\\d{0,2})");
        // Greedy two-digit groups split "20240105" into 2024, 01 and 05.
        compactDatePattern = Pattern.compile("(\\d{4})(\\d{0,2})(\\d{0,2})");
        yearMonthPattern = Pattern.compile("(\\d{4})\\.(\\d{0,2})");
    }

    /**
     * Parses the first "yyyy.MM" match into a YearMonth.
     * Returns null if the input is null or has no match.
     */
    public static YearMonth parseYearMonth(String input) {
        // find() takes the first match anywhere in the input, so "2024.01.05" yields 2024-01.
        if (input == null) {
            return null;
        }
        Matcher m = yearMonthPattern.matcher(input);
        if (!m.find() || m.group(2).isEmpty()) {
            return null;
        }
        // getInstance starts at the current time, so every field below the month is reset. Setting
        // the day to 1 keeps a current day of 31 from rolling February into March.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
        c.set(Calendar.YEAR, Integer.parseInt(m.group(1)));
        // Calendar months are zero-based, so "01" becomes 0. With a lenient Calendar, "2024.13"
        // reads back as 2025-01.
        c.set(Calendar.MONTH, Integer.parseInt(m.group(2)) - 1);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        int weekofyear = c.get(Calendar.WEEK_OF_YEAR);
        long epochSecond = c.getTimeInMillis() / 1000;
        return new YearMonth(year, month);
    }

    /**
     * Combines a date and expire time into a single DateTime.
     */
    public static DateTime combineDateTime(SimpleDate date, ExpireTime time) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
        cal.set(Calendar.YEAR, date.year);
        cal.set(Calendar.MONTH, date.month - 1);
        cal.set(Calendar.DAY_OF_MONTH, date.day);
        cal.set(Calendar.HOUR_OF_DAY, time.hour);
        cal.set(Calendar.MINUTE, time.minute);
        cal.set(Calendar.SECOND, time.second);
        // Clearing milliseconds makes equal inputs give equal instants instead of carrying over
        // the current time's milliseconds.
        cal.set(Calendar.MILLISECOND, 0);
        return new DateTime(cal);
    }

    /**
     * Returns the current Japan time of day as an ExpireTime.
     */
    public static ExpireTime currentTime() {
        // Precision is whole seconds; milliseconds are dropped.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
        return new ExpireTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
    }

    /** Zero-pads a number to 2 digits (e.g., 3 → "03", 12 → "12"). */
    public static String padTwoDigits(int n) {
        String s = String.valueOf(n);
        // Only one-character strings are padded, so -3 stays "-3" and 123 stays "123".
        if (s.length() < 2) {
            return "0" + s;
        }
        return s;
    }

    /** Parses "yyyy.MM.dd.HH.mm.ss" → DateTime. Returns null if invalid or null input. */
    public static DateTime parseDateTime(String input) {
        if (input == null) {
            return null;
        }
        // The first match anywhere is used, and any text around it is ignored.
        Matcher m = dateTimePattern.matcher(input);
        if (!m.find() || m.group(2).isEmpty() || m.group(3).isEmpty() || m.group(4).isEmpty()
                || m.group(5).isEmpty() || m.group(6).isEmpty()) {
            return null;
        }
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
        c.set(Calendar.YEAR, Integer.parseInt(m.group(1)));
        c.set(Calendar.MONTH, Integer.parseInt(m.group(2)) - 1);
        c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(3)));
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(4)));
        c.set(Calendar.MINUTE, Integer.parseInt(m.group(5)));
        c.set(Calendar.SECOND, Integer.parseInt(m.group(6)));
        c.set(Calendar.MILLISECOND, 0);
        return new DateTime(c);
    }

    /**
     * Creates a Japan-timezone Calendar set to midnight (00:00:00.000) on the given date.
     */
    public static Calendar dateToCalendar(SimpleDate d) {
        // A new mutable Calendar is created on every call, so callers may change it freely.
        Calendar jstCal = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
        jstCal.set(Calendar.YEAR, d.year);
        jstCal.set(Calendar.MONTH, d.month - 1);
        jstCal.set(Calendar.DAY_OF_MONTH, d.day);
        jstCal.set(Calendar.HOUR_OF_DAY, 0);
        jstCal.set(Calendar.MINUTE, 0);
        jstCal.set(Calendar.SECOND, 0);
        jstCal.set(Calendar.MILLISECOND, 0);
        return jstCal;
    }

    /**
     * Creates a Japan-timezone Calendar set to the given year-month-day-hour-minute-second.
     * Milliseconds are set to 0.
     */
    public static Calendar dateTimeToCalendar(DateTime dt) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
        cal.set(Calendar.YEAR, dt.year);
        cal.set(Calendar.MONTH, dt.month - 1);
        cal.set(Calendar.DAY_OF_MONTH, dt.day);
        cal.set(Calendar.HOUR_OF_DAY, dt.hour);
        cal.set(Calendar.MINUTE, dt.minute);
        cal.set(Calendar.SECOND, dt.second);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }
}
