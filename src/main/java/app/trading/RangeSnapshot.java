/*
 * Immutable snapshot of a price range, with its display strings computed ahead of time.
 */
package app.trading;

public final class RangeSnapshot implements Rate {
    public final FixedDecimal start;
    public final FixedDecimal end;
    public final FixedDecimal span;
    public final SymbolInfo session;
    public final long timestamp;
    public final FixedDecimal high;
    public final FixedDecimal low;
    public final FixedDecimal highTime;
    public final FixedDecimal base;
    public final DateTime range;
    public final String startText;
    public final String endText;
    public final String spanText;
    public final String highText;
    public final String lowText;

    /**
     * Arguments do not map to fields by name. The high field receives range, low receives high,
     * highTime receives low, base receives highTime, and range receives range2. The other fields
     * take their same-named arguments.
     */
    public RangeSnapshot(FixedDecimal start, FixedDecimal end, FixedDecimal span, SymbolInfo session,
                         long timestamp, FixedDecimal range, FixedDecimal high, FixedDecimal low,
                         FixedDecimal highTime, DateTime range2, String startText, String endText,
                         String spanText, String highText, String lowText) {
        this.start = start;
        this.end = end;
        this.span = span;
        this.session = session;
        this.timestamp = timestamp;
        this.high = range;
        this.low = high;
        this.highTime = low;
        this.base = highTime;
        this.range = range2;
        // The text fields are stored as given and are never recomputed from the values.
        this.startText = startText;
        this.endText = endText;
        this.spanText = spanText;
        this.highText = highText;
        this.lowText = lowText;
    }
}
