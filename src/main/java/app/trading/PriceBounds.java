/*
 * Holds one price bar: date, open, upper bound, lower bound and close as FixedDecimal plus a time,
 * with double copies and their overall minimum and maximum computed once in the constructor. clamp
 * returns a new bar instead of changing this one.
 */
package app.trading;

import app.check.ScreenUtil;

public final class PriceBounds {
  public final DateTime date;
  public final FixedDecimal openPrice;
  public final FixedDecimal upperBound;
  public final FixedDecimal lowerBound;
  public final FixedDecimal closePrice;
  public final long time;
  public final double openRate;
  public final double highRate;
  public final double lowRate;
  public final double closeRate;
  public final double minRate;
  public final double maxRate;

  public PriceBounds(DateTime date, FixedDecimal openPrice, FixedDecimal upperBound,
      FixedDecimal lowerBound, FixedDecimal closePrice, long time) {
    this.date = date;
    this.openPrice = openPrice;
    this.upperBound = upperBound;
    this.lowerBound = lowerBound;
    this.closePrice = closePrice;
    this.time = time;
    // A null price becomes NaN instead of throwing, so a bar with missing prices can still be
    // built.
    this.openRate = openPrice != null ? openPrice.toDouble() : Double.NaN;
    this.highRate = upperBound != null ? upperBound.toDouble() : Double.NaN;
    this.lowRate = lowerBound != null ? lowerBound.toDouble() : Double.NaN;
    this.closeRate = closePrice != null ? closePrice.toDouble() : Double.NaN;
    this.minRate = ScreenUtil.min(
        ScreenUtil.min(ScreenUtil.min(this.openRate, this.highRate), this.lowRate), this.closeRate);
    this.maxRate = ScreenUtil.max(
        ScreenUtil.max(ScreenUtil.max(this.openRate, this.highRate), this.lowRate), this.closeRate);
  }

  // Returns a copy with the given price as close, widening the upper and lower bounds to include it.
  public final PriceBounds clamp(FixedDecimal price) {
    FixedDecimal newLower;
    FixedDecimal currentUpper = this.upperBound;
    // Example: upper 105 with price 107 gives 107, price 103 keeps 105, and no upper bound yet
    // starts at the price; the lower bound mirrors this.
    FixedDecimal upperBound = currentUpper != null
        ? currentUpper.compareValue(price) < 0 ? price : currentUpper
        : price;
    FixedDecimal currentLower = this.lowerBound;
    if (currentLower != null) {
      newLower = currentLower.compareValue(price) > 0 ? price : currentLower;
    } else {
      newLower = price;
    }
    // Date, open and time carry over; the constructor recomputes every derived rate.
    return new PriceBounds(this.date, this.openPrice, upperBound, newLower,
        price, this.time);
  }
}
