/*
 * A date range with optional start and end times; when both times are null the range is all-day.
 * getStart and getEnd fill missing times with 00:00:00 and 23:59:59, and contains, equals and
 * serialization all work on those filled values. The range is saved to and restored from a Bundle
 * or a Map under the keys startDateTime, endDateTime and isAllDay.
 */
package jp.ralvovik.ui;

import android.os.Bundle;

import app.trading.DateTime;
import app.trading.DateUtil;
import app.trading.ExpireTime;
import app.trading.SimpleDate;
import app.trading.TradingClient;

import java.util.HashMap;
import java.util.Map;

public final class DateTimeRange
{
    public final SimpleDate startDate;

    public final ExpireTime startTime;

    public final SimpleDate endDate;

    public final ExpireTime endTime;

    /**
     * Each constructor sets both times or neither, so isAllDay is true exactly when the times are
     * absent, and the timed branch of toString always has both times.
     */
    public DateTimeRange(DateTime start, DateTime end)
    {
        this.startDate = start.toLocalDate();
        this.startTime = start.toTimeOfDay();
        this.endDate = end.toLocalDate();
        this.endTime = end.toTimeOfDay();
    }

    public DateTimeRange(SimpleDate start, SimpleDate end)
    {
        this.startDate = start;
        this.startTime = null;
        this.endDate = end;
        this.endTime = null;
    }

    /**
     * This builds an all-day range from the day before the server's date through the server's
     * date.
     */
    public DateTimeRange(TradingClient raptor)
    {
        SimpleDate serverDate = raptor.getServerCalendar().toLocalDate();
        this.startDate = serverDate.addDays(-1);
        this.startTime = null;
        this.endDate = serverDate;
        this.endTime = null;
    }

    /**
     * The check is inclusive at both ends. For an all-day range on one day, 23:59:59 of that day
     * is inside, and the next second is not.
     */
    public boolean contains(DateTime target)
    {
        if (target == null)
            return false;
        long targetTime = target.millis;
        if (Long.signum(getStart().millis - targetTime) > 0)
            return false;
        return Long.signum(getEnd().millis - targetTime) >= 0;
    }

    /**
     * Returns null when either string is missing or fails to parse. A missing isAllDay reads as
     * false, which restores the range as timed.
     */
    public static DateTimeRange fromBundle(Bundle bundle)
    {
        DateTime start = DateUtil.parseDateTime(bundle.getString("startDateTime"));
        DateTime end = DateUtil.parseDateTime(bundle.getString("endDateTime"));
        if (start == null || end == null)
            return null;
        else if (bundle.getBoolean("isAllDay"))
            return new DateTimeRange(start.toLocalDate(), end.toLocalDate());
        else
            return new DateTimeRange(start, end);
    }

    /**
     * The map must hold a Boolean under isAllDay, because a missing value fails when it is unboxed
     * to boolean.
     */
    public static DateTimeRange fromMap(Map map)
    {
        DateTime start = DateUtil.parseDateTime((String)map.get("startDateTime"));
        DateTime end = DateUtil.parseDateTime((String)map.get("endDateTime"));
        if (start == null || end == null)
            return null;
        else if ((boolean)map.get("isAllDay"))
            return new DateTimeRange(start.toLocalDate(), end.toLocalDate());
        else
            return new DateTimeRange(start, end);
    }

    public DateTime getEnd()
    {
        ExpireTime endTime = this.endTime != null ? this.endTime : new ExpireTime(23, 59, 59);
        return DateUtil.combineDateTime(endDate, endTime);
    }

    public DateTime getStart()
    {
        ExpireTime startTime = this.startTime != null ? this.startTime : new ExpireTime(0, 0, 0);
        return DateUtil.combineDateTime(startDate, startTime);
    }

    public boolean isAllDay()
    {
        return this.startTime == null && this.endTime == null;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof DateTimeRange))
            return false;
        DateTimeRange other = (DateTimeRange)obj;
        // Compares filled-in bounds plus the all-day flag. A timed range from 00:00:00 to 23:59:59
        // has the same bounds as the all-day range on those dates, but it is not equal because its
        // flag differs.
        return this.getStart().equals(other.getStart()) && this.getEnd().equals(other.getEnd()) && this.isAllDay() == other.isAllDay();
    }

    public Bundle toBundle()
    {
        Bundle bundle = new Bundle();
        bundle.putString("startDateTime", getStart().toDateTimeString());
        bundle.putString("endDateTime", getEnd().toDateTimeString());
        bundle.putBoolean("isAllDay", isAllDay());
        return bundle;
    }

    public HashMap toMap()
    {
        HashMap<String, Object> map = new HashMap<>();
        map.put("startDateTime", getStart().toDateTimeString());
        map.put("endDateTime", getEnd().toDateTimeString());
        map.put("isAllDay", this.isAllDay());
        return map;
    }

    @Override
    public String toString()
    {
        // For an all-day range, one date prints once. Within the same year the end shows only
        // month and day, and across years both dates are printed in full.
        if (this.isAllDay())
        {
            if (this.startDate.equals(this.endDate))
                return this.startDate.toSlashString();
            else if (this.startDate.year == this.endDate.year)
                return String.format("%s〜%s", this.startDate.toSlashString(), this.endDate.toMonthDayString());
            else
                return String.format("%s〜%s", this.startDate.toSlashString(), this.endDate.toSlashString());
        }
        else
        {
            // For a timed range, the end date is shortened to month and day only when the year
            // matches; the times are always printed.
            if (this.startDate.year == this.endDate.year)
                return String.format("%s %s〜%s %s", this.startDate.toSlashString(), this.startTime.toTimeString(), this.endDate.toMonthDayString(), this.endTime.toTimeString());
            else
                return String.format("%s %s〜%s %s", this.startDate.toSlashString(), this.startTime.toTimeString(), this.endDate.toSlashString(), this.endTime.toTimeString());
        }
    }
}
