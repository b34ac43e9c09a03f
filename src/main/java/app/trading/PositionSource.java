/*
 * Read-only accessor interface returning amounts, fixed decimals, dates, an ExpireTime and an
 * emptiness flag; AutoSettlementHandler keeps one in its positionSource field.
 */
package app.trading;

public interface PositionSource {
    FixedDecimal getAverageCost();

    Amount getBuyRate();

    Amount getSellRate();

    boolean isEmpty();

    Amount getMidPrice();

    Amount getLastPrice();

    ExpireTime getStatus();

    SimpleDate getBidTime();

    SimpleDate getAskTime();

    FixedDecimal getStopPrice();

    Amount getLimitPrice();
}
