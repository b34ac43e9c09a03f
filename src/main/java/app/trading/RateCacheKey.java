/*
 * Identifies a cached rate series by kind, time frame, quote side and level, comparing and hashing
 * only through one packed integer.
 */
package app.trading;

public final class RateCacheKey {
    public final int kind;
    public final TimeFrame period;
    public final QuoteSide side;
    public final int level;
    public final Integer key;

    public RateCacheKey(int i, TimeFrame timeFrame, QuoteSide quoteSide, int i2) {
        this.kind = i;
        this.period = timeFrame;
        this.side = quoteSide;
        this.level = i2;

        // packs all parts into one integer used for equality and hashing
        int hashCode = (i * 100000) + (timeFrame.code * 1000) + (quoteSide.code * 100) + (i2 / 100);
        this.key = hashCode;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof RateCacheKey) {
            return this.key.equals(((RateCacheKey) obj).key);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public final String toString() {

        return "RCKey(" + this.kind + "," + this.period + "," + this.side + "," + this.level + ")";
    }
}
