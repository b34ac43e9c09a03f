/*
 * Accumulates a running price range. update folds in each new pair of prices, and build freezes
 * the current state into a RangeSnapshot with formatted text. base must be set before update is
 * called. high and low are only tracked once they are seeded with non-null values.
 */
package app.trading;

public final class RangeTracker {
    public long timestamp;
    public FixedDecimal start;
    public FixedDecimal end;
    public FixedDecimal pending;
    public FixedDecimal high;
    public FixedDecimal low;
    public DateTime highTime;
    public DateTime lowTime;
    public FixedDecimal range;
    public FixedDecimal base;
    public DateTime endTime;
    public SymbolInfo session;

    public final void update(FixedDecimal end, FixedDecimal start, DateTime time, long timestamp) {
        // range is end minus base in unscaled units at end's scale, ignoring base's scale; for
        // example, 15025 minus 15000 gives 25.
        long diff = end.unscaled - this.base.unscaled;
        this.range = new FixedDecimal(end.scale, diff);
        if (this.high != null && end.compareValue(this.high) > 0) {
            this.high = end;
            this.highTime = time;
        }
        if (this.low != null && start.compareValue(this.low) < 0) {
            this.low = start;
            this.lowTime = time;
        }
        // The end argument becomes the start field, and the start argument becomes the end field.
        this.start = end;
        this.end = start;
        this.endTime = time;
        this.timestamp = timestamp;
    }

    public final RangeSnapshot build() {
        FixedDecimal start = this.start;
        FixedDecimal end = this.end;
        SymbolInfo session = this.session;
        long timestamp = this.timestamp;
        FixedDecimal range = this.range;
        FixedDecimal high = this.high;
        FixedDecimal low = this.low;
        FixedDecimal base = this.base;
        DateTime endTime = this.endTime;

        // span is end minus start in unscaled units, always at scale 1; for example, start 1000
        // and end 1003 give unscaled 3.
        FixedDecimal span = new FixedDecimal(1, end.unscaled - start.unscaled);
        String startText = start.toString();
        String endText = end.toString();
        String spanText = span.toString();
        // An unseeded high or low is formatted as an empty string.
        String highText = high != null ? high.toString() : "";
        String lowText = low != null ? low.toString() : "";

        return new RangeSnapshot(start, end, span, session, timestamp, range, high, low, base, endTime,
                startText, endText, spanText, highText, lowText);
    }
}
