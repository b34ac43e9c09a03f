/*
 * Captures a Calendar's date and time fields once as immutable ints, together with epoch
 * milliseconds cut to whole seconds. Ordering, equality and hashing use only those millis, so two
 * values at the same instant but read from calendars in different time zones are equal even when
 * their fields differ. plus rebuilds a Calendar through DateUtil, shifts it and wraps the result,
 * while the other methods format the fields or project parts of them.
 */
package app.trading;

import java.util.Calendar;

public final class DateTime
  implements Comparable
{
  public final int year;
  public final int month;
  public final int day;
  public final int hour;
  public final int minute;
  public final int second;
  public final int week;
  public final long millis;

  public DateTime(Calendar cal) {
    this.year = cal.get(1);
    // Calendar months count from zero, so January (0) is stored as 1.
    this.month = (cal.get(2) + 1);
    this.day = cal.get(5);
    this.hour = cal.get(11);
    this.minute = cal.get(12);
    this.second = cal.get(13);
    this.week = cal.get(3);

    // Integer division drops the sub-second part: 12345 ms becomes 12000, so DateTimes built
    // within that second compare equal.
    this.millis = (cal.getTimeInMillis() / 1000L * 1000L);
  }

  @Override
  public int compareTo(Object obj) {
    return compareMillis((DateTime)obj);
  }

  public int compareMillis(DateTime other) {
    return Long.signum(this.millis - other.millis);
  }

  @Override
  public String toString() {
    // Fields are not padded here, so 9:05:00 prints as 9:5:0; the to...String methods below pad
    // through DateUtil.padTwoDigits.
    return this.year + "/" + this.month + "/" + this.day + " " + this.hour + ":" + this.minute + ":" + this.second;
  }

  /**
   * Units are added in the order months, days, minutes, seconds, and zero amounts are skipped.
   * Month addition clamps the day, so order matters: the 31st of January plus one month and one
   * day gives the 28th of February, then the 1st of March, in a non-leap year.
   */
  public DateTime plus(int months, int days, int minutes, int seconds) {
    Calendar calendar = DateUtil.dateTimeToCalendar(this);
    if (months != 0) {
      calendar.add(2, months);
    }
    if (days != 0) {
      calendar.add(5, days);
    }
    if (minutes != 0) {
      calendar.add(12, minutes);
    }
    if (seconds != 0) {
      calendar.add(13, seconds);
    }
    return new DateTime(calendar);
  }

  public boolean equals(Object other) {
    if (!(other instanceof DateTime)) {
      return false;
    }
    return compareMillis((DateTime)other) == 0;
  }

  @Override
  public int hashCode() {
    // Folds the high 32 bits into the low 32, which keeps hashCode consistent with equals because
    // both look only at millis.
    return (int)(this.millis ^ (this.millis >>> 32));
  }

  public String toDotString() {
    return this.year + "." + DateUtil.padTwoDigits(this.month) + "." + DateUtil.padTwoDigits(this.day) + "." + DateUtil.padTwoDigits(this.hour) + "." + DateUtil.padTwoDigits(this.minute) + "." + DateUtil.padTwoDigits(this.second);
  }

  public String toDateTimeString() {
    return this.year + "/" + DateUtil.padTwoDigits(this.month) + "/" + DateUtil.padTwoDigits(this.day) + " " + DateUtil.padTwoDigits(this.hour) + ":" + DateUtil.padTwoDigits(this.minute) + ":" + DateUtil.padTwoDigits(this.second);
  }

  public String toShortString() {
    return DateUtil.padTwoDigits(this.month) + "/" + DateUtil.padTwoDigits(this.day) + " " + DateUtil.padTwoDigits(this.hour) + ":" + DateUtil.padTwoDigits(this.minute);
  }

  public SimpleDate toLocalDate() {
    return new SimpleDate(this.year, this.month, this.day);
  }

  public YearMonth toYearMonth() {
    return new YearMonth(this.year, this.month);
  }

  public ExpireTime toTimeOfDay() {
    return new ExpireTime(this.hour, this.minute, this.second);
  }
}
