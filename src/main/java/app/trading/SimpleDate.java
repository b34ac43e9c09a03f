/*
 * Represents a calendar date as year, month and day, plus a packed yyyyMMdd key that drives
 * ordering, equality and hashing. parse tries four DateUtil patterns in a fixed order and builds a
 * date from the first one whose month and day groups are non-empty. addDays does its arithmetic
 * through a Calendar obtained from DateUtil. The to...String methods format the fields with
 * DateUtil.padTwoDigits.
 */
package app.trading;

import java.util.Calendar;
import java.util.regex.Matcher;

public final class SimpleDate implements Comparable {
    public final int year;
    public final int month;
    public final int day;
    public final long epochKey; // Packed sort key: yyyyMMdd.

    public SimpleDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        // Example: year 7, month 3, day 5 gives 70000 + 300 + 5 = 70305. Values are not
        // range-checked, so a month of 13 is kept as given.
        this.epochKey = (year * 10000L) + (month * 100L) + day;
    }

    /**
     * 文字列内の日付情報を解析する
     * いずれの形式にも該当しない場合（nullを含む）はnullを返す
     * @param date 日付文字列
     * @return パース済み
     */
    public static SimpleDate parse(String date) {
        if (date == null) {
            return null;
        }
        Matcher m = DateUtil.looseDatePattern.matcher(date);
        // find accepts a match anywhere in the string, not only a whole-string match; only the
        // month and day groups are checked for emptiness before Integer.parseInt.
        if (m.find() && !m.group(2).isEmpty() && !m.group(3).isEmpty()) {
            return new SimpleDate(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        }
        // Reached only when the earlier pattern fails, so input matching several patterns is read
        // by the earliest one.
        m = DateUtil.dateDashPattern.matcher(date);
        if (m.find() && !m.group(2).isEmpty() && !m.group(3).isEmpty()) {
            return new SimpleDate(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        }
        m = DateUtil.dateSlashPattern.matcher(date);
        if (m.find() && !m.group(2).isEmpty() && !m.group(3).isEmpty()) {
            return new SimpleDate(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        }
        m = DateUtil.compactDatePattern.matcher(date);
        if (m.find() && !m.group(2).isEmpty() && !m.group(3).isEmpty()) {
            return new SimpleDate(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        }
        return null;
    }

    /**
     * 指定した日数を加算した日付を返す
     * @param day 加算する日数
     * @return 加算後の日付
     */
    public final SimpleDate addDays(int day) {
        Calendar calendar = DateUtil.dateToCalendar(this);
        // Calendar.add carries across month and year ends, and a negative count moves the date
        // backwards.
        calendar.add(Calendar.DAY_OF_MONTH, day);

        int resultYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get this class's 1-based month.
        int resultMonth = calendar.get(Calendar.MONTH) + 1;
        int resultDay = calendar.get(Calendar.DAY_OF_MONTH);
        int resultHour = calendar.get(Calendar.HOUR_OF_DAY);
        int resultMinute = calendar.get(Calendar.MINUTE);
        int resultSecond = calendar.get(Calendar.SECOND);
        int resultYeardayweek = calendar.get(Calendar.WEEK_OF_YEAR);
        long resultMsec = calendar.getTimeInMillis();
        long resultEpochSec = resultMsec/1000;
        return new SimpleDate(resultYear, resultMonth, resultDay);
    }

    @Override
    public final int compareTo(Object other) {
        // Long.signum reduces the key difference to -1, 0 or 1; an argument that is not a
        // SimpleDate throws ClassCastException.
        return Long.signum(epochKey - ((SimpleDate)other).epochKey);
    }

    @Override
    public final boolean equals(Object obj) {
        // Equal exactly when the keys match, consistent with compareTo; null and other types are
        // unequal.
        return obj instanceof SimpleDate && Long.signum(epochKey - ((SimpleDate)obj).epochKey) == 0;
    }

    @Override
    public final int hashCode() {
        // Folds the key's high and low 32 bits together, so equal keys give equal hashes.
        return (int)(epochKey ^ (epochKey >>> 32));
    }

    public final String toSlashString() {
        return year + "/" + DateUtil.padTwoDigits(month) + "/" + DateUtil.padTwoDigits(day);
    }

    public final String toMonthDayString() {
        return DateUtil.padTwoDigits(month) + "/" + DateUtil.padTwoDigits(day);
    }

    public final String toYearMonthString() {
        return year + "/" + DateUtil.padTwoDigits(month);
    }

    public final String toDotString() {
        // Same fields as toSlashString, separated by dots.
        return year + "." + DateUtil.padTwoDigits(month) + "." + DateUtil.padTwoDigits(day);
    }
}
