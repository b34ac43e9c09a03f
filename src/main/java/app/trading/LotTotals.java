/*
 * Mutable pair of buy and sell lot totals that toString prints together; a null total makes
 * toString throw NullPointerException.
 */
package app.trading;

import java.math.BigDecimal;

public final class LotTotals {

    public BigDecimal buyTotal;
    public BigDecimal sellTotal;

    public LotTotals(BigDecimal buyTotal, BigDecimal sellTotal) {
        this.buyTotal = buyTotal;
        this.sellTotal = sellTotal;
    }

    @Override
    public final String toString() {
        return "SumLot:" + "\u8cb7Lot\u6570\u5408\u8a08=[" + buyTotal.toString() + "]" +
                " \u58f2Lot\u6570\u5408\u8a08=[" + sellTotal.toString() + "]";
    }
}
