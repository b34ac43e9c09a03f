/*
 * Read-only view of a single order, exposing its identifiers, prices, quantities, dates, status,
 * type and flags through getters.
 */
package app.trading;

public interface OrderData {
    DateTime getActivateDateTime();

    FixedDecimal getActivatePrice();

    SymbolInfo getActivateSymbolCode();

    BidAskSide getActivateTargetRate();

    FixedDecimal getAdjPrice();

    Amount getAcceptSpread();

    Side getBuySellType();

    /**
     * OrderGroup.validate treats an order as changeable only when this flag's value is exactly 1.
     */
    Amount getCancelableFlag();

    PostponeOption getCloseOption();

    CloseSequence getCloseSeq();

    Amount getCorrectableFlag();

    FixedDecimal getExecPrice();

    Amount getExecQty();

    DateTime getExecuteDate();

    String getId();

    Amount getOpenClose();

    DateTime getOrderCancelDateTime();

    SettlementType getOrderDiv();

    SimpleDate getOrderExpireDate();

    ExpireTime getOrderExpireTime();

    ExpireType getOrderExpireType();

    String getOrderId();

    FixedDecimal getOrderPrice();

    Amount getOrderQty();

    DateTime getOrderReceivedDate();

    OrderStatus getOrderStatus();

    /**
     * OrderGroup compares this with IFO1, IFD1, IFDSTR, IFOSTR, OCOA and IFO2A.
     */
    OrderSubType getOrderSubId();

    /**
     * OrderGroup reads isActive and isSpecified from the returned type.
     */
    ExecutionType getOrderType();

    Amount getPipSpread();

    String getPositionId();

    Amount getSlippage();

    HedgeFlag getStraddle();

    SymbolInfo getSymbolCode();

    FixedDecimal getTriggerPrice();

    Amount getVersion();
}
