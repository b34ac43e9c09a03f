/*
 * Holds three loosely typed fields whose meaning depends on the constructor: an order id, mode and
 * status text logged through AppLogger; a task map and event bus for a TradingClient; or settings
 * parsed from JSON. describe and the log methods cast the fields to String, and clearEntries casts
 * closeSeq to HashMap, so each suits objects from one constructor only. Two static helpers floor a
 * DateTime to an interval within its day.
 */
package app.trading;

import app.logging.AppLogger;
import app.logging.EventBus;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public final class OrderLog {
  public final Object tag;
  public Serializable closeSeq;
  public Object message;

  public final void clearEntries() {
    // Copy before clearing, since values() is a live view of the map.
    Collection remaining = new ArrayList(((HashMap) closeSeq).values());
    ((HashMap) closeSeq).clear();
    for (Object obj : remaining) {
      TaskBase task = (TaskBase) obj;
      // Every removed task is set to state 4.
      task.state = 4;
      Objects.toString(task.context);
    }
  }

  public final String describe() {
    StringBuilder sb = new StringBuilder("<");
    sb.append((String) tag);
    sb.append(">");
    // The mode part appears only when non-empty, giving <A1> <buy> => <msg> versus <A1> => <msg>.
    if (closeSeq != null && !((String) closeSeq).isEmpty()) {
      sb.append(" <");
      sb.append((String) closeSeq);
      sb.append(">");
    }
    return androidx.activity.SharedHelpers.appendBoth(sb.append(" => <"), (String) message, ">");
  }

  public OrderLog() {
    this.tag = new JsonBuilder();
    this.closeSeq = null;
    this.message = null;
  }

  public OrderLog(TradingClient owner) {
    this.closeSeq = new HashMap<>();
    this.message = new EventBus();
    this.tag = owner;
  }

  public OrderLog(String orderId, String mode) {
    this.tag = orderId;
    this.closeSeq = mode;
    this.message = "注文開始";
    AppLogger.info("Log-Add", describe());
  }

  public OrderLog(JSONObject json) {
    this.tag = HedgeFlag.fromCode(json.optString("straddle"));
    CloseSequence cs = null;
    try {
      // optString gives an empty text for a missing key, which parseInt rejects, leaving the field
      // null; otherwise the first CloseSequence with that sortOrder wins.
      int seq = Integer.parseInt(json.optString("closeSeq"));
      for (CloseSequence candidate : CloseSequence.values()) {
        if (candidate.sortOrder == seq) { cs = candidate; break; }
      }
    } catch (NumberFormatException ignore) {}
    this.closeSeq = cs;
    PostponeOption op = null;
    try {
      int code = Integer.parseInt(json.optString("closeOption"));
      for (PostponeOption candidate : PostponeOption.values()) {
        if (candidate.code == code) { op = candidate; break; }
      }
    } catch (NumberFormatException ignore) {}
    this.message = op;
  }

  public static DateTime roundMinutes(Calendar cal, DateTime target, int intervalMinutes) {
    // Calendar fields 1, 2, 5 and 11 to 14 are year, zero-based month, day, hour, minute, second
    // and millisecond, so cal is set to the target day's midnight.
    cal.set(1, target.year);
    cal.set(2, target.month - 1);
    cal.set(5, target.day);
    cal.set(11, 0);
    cal.set(12, 0);
    cal.set(13, 0);
    cal.set(14, 0);
    long dayStart = cal.getTimeInMillis();
    long minutesFromMidnight = ((target.millis - dayStart) / 1000L) / 60L;
    // Integer division floors the value: 10:47 with a 15-minute interval is 647 minutes, 647 / 15
    // = 43, 43 * 15 = 645, giving 10:45; an interval of 0 throws ArithmeticException.
    long bucketed = (minutesFromMidnight / intervalMinutes) * intervalMinutes;
    cal.setTimeInMillis((bucketed * 1000L * 60L) + dayStart);
    return new DateTime(cal);
  }

  public static DateTime roundSeconds(Calendar cal, DateTime target, int intervalSeconds) {
    cal.set(1, target.year);
    cal.set(2, target.month - 1);
    cal.set(5, target.day);
    cal.set(11, 0);
    cal.set(12, 0);
    cal.set(13, 0);
    cal.set(14, 0);
    long dayStart = cal.getTimeInMillis();
    long secondsFromMidnight = (target.millis - dayStart) / 1000L;
    long bucketed = (secondsFromMidnight / intervalSeconds) * intervalSeconds;
    cal.setTimeInMillis((bucketed * 1000L) + dayStart);
    return new DateTime(cal);
  }

  public final void logError(String detail) {
    message = detail;
    AppLogger.info("Log-ERR", describe());
  }

  public final void logOk(String detail) {
    message = detail;
    AppLogger.info("Log-OK", describe());
  }
}
