/*
 * Immutable bid and ask quote for one commodity, pairing the tick's own DateTime with a separate
 * receivedAt long; all fields are set once in the constructor and never checked for null.
 */
package app.trading;

public final class QuoteSnapshot
{
    public final SymbolInfo commodity;
    public final FixedDecimal bidTick;
    public final FixedDecimal askTick;
    public final DateTime tickDateTime;
    public final long receivedAt;
    
    public QuoteSnapshot(final SymbolInfo commodity, final FixedDecimal bidTick, final FixedDecimal askTick, final DateTime tickDateTime, final long receivedAt) {
        this.commodity = commodity;
        this.bidTick = bidTick;
        this.askTick = askTick;
        this.tickDateTime = tickDateTime;
        this.receivedAt = receivedAt;
    }
}
