/*
 * Holds one account snapshot in two shapes, chosen by constructor and recorded in kind. Kind 0
 * holds the domain value types that the PositionSource getters cast back out. Kind 1 holds twelve
 * BigDecimal figures that toString prints. The slots are typed Comparable, or Object, so the same
 * field can carry either shape. Each getter's cast matches only what the kind-0 constructor stores
 * in that slot.
 */
package app.trading;

import java.math.BigDecimal;

public final class AccountSnapshot implements PositionSource {

    /**
     * Set to 0 by the domain-type constructor and 1 by the BigDecimal constructor; only toString
     * branches on it, while the getters ignore it.
     */
    public final int kind;
    public final Comparable firstPrice;
    public final Comparable secondPrice;
    public final Comparable thirdPrice;
    public final Comparable alertLevel;
    public final Comparable evalPl;
    public final Comparable startDate;
    /**
     * Declared Object rather than Comparable, so it can take the ExpireTime passed as leverage in
     * kind 0 and a BigDecimal in kind 1.
     */
    public final Object time;
    public final Comparable positionPl;
    public final Comparable validMargin;
    public final Comparable orderableAmount;
    public final Comparable withdrawable;
    public final Comparable endDate;

    // Only the BigDecimal-based form (kind 1) gets a field-by-field description.
    @Override
    public final String toString() {
        switch (kind) {
            case 1: {
                StringBuilder b = new StringBuilder("AccountDto:");
                // Each append casts its slot to BigDecimal, which the kind-1 constructor
                // guarantees; a null slot throws NullPointerException. Labels follow a fixed order
                // that is not the field declaration order, with startDate, endDate and time
                // printed last.
                b.append("\u672a\u5b9f\u73fe\u30b9\u30ef\u30c3\u30d7=[").append(((BigDecimal) this.firstPrice).toString()).append("]");
                b.append(" \u4f7f\u7528\u4e2d\u8a3c\u62e0\u91d1=[").append(((BigDecimal) this.secondPrice).toString()).append("]");
                b.append(" \u5fc5\u8981\u8a3c\u62e0\u91d1=[").append(((BigDecimal) this.thirdPrice).toString()).append("]");
                b.append(" \u30a2\u30e9\u30fc\u30c8\u57fa\u6e96\u984d=[").append(((BigDecimal) this.alertLevel).toString()).append("]");
                b.append(" \u30ed\u30b9\u30ab\u30c3\u30c8\u57fa\u6e96\u984d=[").append(((BigDecimal) this.evalPl).toString()).append("]");
                b.append(" \u8a55\u4fa1\u640d\u76ca=[").append(((BigDecimal) this.positionPl).toString()).append("]");
                b.append(" \u30dd\u30b8\u30b7\u30e7\u30f3\u640d\u76ca=[").append(((BigDecimal) this.validMargin).toString()).append("]");
                b.append(" \u6709\u52b9\u8a3c\u62e0\u91d1\u984d=[").append(((BigDecimal) this.orderableAmount).toString()).append("]");
                b.append(" \u767a\u6ce8\u53ef\u80fd\u91d1\u984d=[").append(((BigDecimal) this.withdrawable).toString()).append("]");
                b.append(" \u51fa\u91d1\u53ef\u80fd\u91d1\u984d=[").append(((BigDecimal) this.startDate).toString()).append("]");
                b.append(" \u6709\u52b9\u6bd4\u7387=[").append(((BigDecimal) this.endDate).toString()).append("]");
                b.append(" \u30ec\u30d0\u30ec\u30c3\u30b8=[").append(((BigDecimal) this.time).toString()).append("]");
                return b.toString();
            }
        }
        // Kind 0, and any other value, falls back to Object.toString, which gives the class name
        // and hash code.
        return super.toString();
    }

    /**
     * Each argument lands in a slot whose name differs from the parameter, and the getters read
     * them back that way. For example, currentDeposit comes back from getStopPrice, withdrawable
     * from getBuyRate and leverage from getStatus.
     */
    public AccountSnapshot(FixedDecimal currentDeposit, FixedDecimal usedDeposit,
                    Amount requiredDeposit, Amount alertPrice,
                    Amount stoplossPrice, SimpleDate depositRate,
                    ExpireTime leverage, Amount openProfitLoss,
                    Amount valuationProfitLoss, Amount orderable,
                    Amount withdrawable, SimpleDate currentRate) {
        this.kind = 0;
        this.firstPrice = currentDeposit;
        this.secondPrice = usedDeposit;
        this.thirdPrice = requiredDeposit;
        this.alertLevel = alertPrice;
        this.evalPl = stoplossPrice;
        this.startDate = depositRate;
        this.time = leverage;
        this.positionPl = openProfitLoss;
        this.validMargin = valuationProfitLoss;
        this.orderableAmount = orderable;
        this.withdrawable = withdrawable;
        this.endDate = currentRate;
    }

    /**
     * Reuses the same slots for BigDecimals: remainingMargin goes into startDate, marginRate into
     * endDate and repayment into time, and toString prints them in that order.
     */
    public AccountSnapshot(BigDecimal unrealizedPl, BigDecimal depositUsed, BigDecimal requiredDeposit, BigDecimal alertLevel, BigDecimal stopLossLevel, BigDecimal openPl, BigDecimal validMargin, BigDecimal orderableAmount, BigDecimal withdrawableAmount, BigDecimal remainingMargin, BigDecimal marginRate, BigDecimal repayment) {
        this.kind = 1;
        this.firstPrice = unrealizedPl;
        this.secondPrice = depositUsed;
        this.thirdPrice = requiredDeposit;
        this.alertLevel = alertLevel;
        this.evalPl = stopLossLevel;
        this.positionPl = openPl;
        this.validMargin = validMargin;
        this.orderableAmount = orderableAmount;
        this.withdrawable = withdrawableAmount;
        this.startDate = remainingMargin;
        this.endDate = marginRate;
        this.time = repayment;
    }

    /**
     * Each getter returns one slot cast to the type the kind-0 constructor stored there; here the
     * Amount passed as withdrawable is returned as the buy rate.
     */
    @Override
    public final Amount getBuyRate() {
        return (Amount) this.withdrawable;
    }

    @Override
    public final Amount getSellRate() {
        return (Amount) this.positionPl;
    }

    @Override
    public final Amount getMidPrice() {
        return (Amount) this.validMargin;
    }

    @Override
    public final Amount getLastPrice() {
        return (Amount) this.alertLevel;
    }

    @Override
    public final Amount getLimitPrice() {
        return (Amount) this.evalPl;
    }

    @Override
    public final SimpleDate getBidTime() {
        return (SimpleDate) this.startDate;
    }

    @Override
    public final SimpleDate getAskTime() {
        return (SimpleDate) this.endDate;
    }

    @Override
    public final ExpireTime getStatus() {
        return (ExpireTime) this.time;
    }

    @Override
    public final FixedDecimal getStopPrice() {
        return (FixedDecimal) this.firstPrice;
    }

    @Override
    public final FixedDecimal getAverageCost() {
        return (FixedDecimal) this.secondPrice;
    }

    /**
     * True only for the single instance held in AutoSettlementHandler.sharedIdentity. The test
     * compares references, so a different snapshot with equal values is not empty.
     */
    @Override
    public final boolean isEmpty() {
        return this == (PositionSource) AutoSettlementHandler.sharedIdentity;
    }
}
