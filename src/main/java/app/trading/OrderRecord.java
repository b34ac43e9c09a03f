/*
 * Immutable order snapshot that implements OrderData by returning each stored constructor argument
 * from its matching getter. All 35 fields are final and set once. The trailing flags argument is
 * accepted but not stored. The class does not override equals, so two records with identical
 * fields are still different objects, and OrderBook tells them apart by the getId string instead.
 */
package app.trading;

public final class OrderRecord implements OrderData {
   /**
    * recordId, not orderId, is what getId returns. OrderDbTask uses it as the ordersByKey key, so
    * two records with the same recordId replace each other.
    */
   public final String recordId;
   /**
    * orderId appears only in OrderDbTask's log messages, through getOrderId.
    */
   public final String orderId;
   public final Amount version;
   public final OrderSubType orderSubId;
   public final DateTime orderReceivedDate;
   public final DateTime executeDate;
   /**
    * symbolCode is the key for OrderBook's per-symbol counts. activateSymbolCode is never used for
    * those counts.
    */
   public final SymbolInfo symbolCode;
   public final Amount orderQty;
   /**
    * This field holds an ExecutionType rather than an OrderCondition. A SASI value here can come
    * from either the STREAM or the SASI condition.
    */
   public final ExecutionType orderType;
   public final FixedDecimal orderPrice;
   public final SettlementType orderDiv;
   public final FixedDecimal triggerPrice;
   public final Side buySellType;
   public final Amount openClose;
   public final OrderStatus orderStatus;
   public final Amount slippage;
   public final Amount acceptSpread;
   public final Amount pipSpread;
   public final ExpireType orderExpireType;
   /**
    * DateUtil.combineDateTime can merge orderExpireDate with orderExpireTime into a single
    * Japan-time DateTime.
    */
   public final SimpleDate orderExpireDate;
   public final ExpireTime orderExpireTime;
   public final FixedDecimal adjPrice;
   public final FixedDecimal activatePrice;
   public final DateTime activateDateTime;
   public final FixedDecimal execPrice;
   public final Amount execQty;
   public final String positionId;
   public final DateTime orderCancelDateTime;
   public final HedgeFlag straddle;
   /**
    * closeSeq holds one of the six CloseSequence values.
    */
   public final CloseSequence closeSeq;
   public final PostponeOption closeOption;
   public final Amount correctableFlag;
   public final Amount cancelableFlag;
   public final SymbolInfo activateSymbolCode;
   public final BidAskSide activateTargetRate;

   /**
    * Each argument is assigned to the field of the same name, except recordId and flags. flags is
    * dropped, so records that differ only in flags cannot be told apart.
    */
   public OrderRecord(String recordId, String orderId, Amount version, OrderSubType orderSubId, DateTime orderReceivedDate, DateTime executeDate, SymbolInfo symbolCode, Amount orderQty, ExecutionType orderType, FixedDecimal orderPrice, SettlementType orderDiv, FixedDecimal triggerPrice, Side buySellType, Amount openClose, OrderStatus orderStatus, Amount slippage, Amount acceptSpread, Amount pipSpread, ExpireType orderExpireType, SimpleDate orderExpireDate, ExpireTime orderExpireTime, FixedDecimal adjPrice, FixedDecimal activatePrice, DateTime activateDateTime, FixedDecimal execPrice, Amount execQty, String positionId, DateTime orderCancelDateTime, HedgeFlag straddle, CloseSequence closeSeq, PostponeOption closeOption, Amount correctableFlag, Amount cancelableFlag, SymbolInfo activateSymbolCode, BidAskSide activateTargetRate, int flags) {
      this.recordId = recordId;
      this.orderId = orderId;
      this.version = version;
      this.orderSubId = orderSubId;
      this.orderReceivedDate = orderReceivedDate;
      this.executeDate = executeDate;
      this.symbolCode = symbolCode;
      this.orderQty = orderQty;
      this.orderType = orderType;
      this.orderPrice = orderPrice;
      this.orderDiv = orderDiv;
      this.triggerPrice = triggerPrice;
      this.buySellType = buySellType;
      this.openClose = openClose;
      this.orderStatus = orderStatus;
      this.slippage = slippage;
      this.acceptSpread = acceptSpread;
      this.pipSpread = pipSpread;
      this.orderExpireType = orderExpireType;
      this.orderExpireDate = orderExpireDate;
      this.orderExpireTime = orderExpireTime;
      this.adjPrice = adjPrice;
      this.activatePrice = activatePrice;
      this.activateDateTime = activateDateTime;
      this.execPrice = execPrice;
      this.execQty = execQty;
      this.positionId = positionId;
      this.orderCancelDateTime = orderCancelDateTime;
      this.straddle = straddle;
      this.closeSeq = closeSeq;
      this.closeOption = closeOption;
      this.correctableFlag = correctableFlag;
      this.cancelableFlag = cancelableFlag;
      this.activateSymbolCode = activateSymbolCode;
      this.activateTargetRate = activateTargetRate;
   }

   /**
    * Like every getter here, this returns the stored reference exactly as given to the
    * constructor, with no copying and no null check.
    */
   @Override
   public final Amount getAcceptSpread() {
      return this.acceptSpread;
   }

   @Override
   public final DateTime getActivateDateTime() {
      return this.activateDateTime;
   }

   @Override
   public final FixedDecimal getActivatePrice() {
      return this.activatePrice;
   }

   @Override
   public final SymbolInfo getActivateSymbolCode() {
      return this.activateSymbolCode;
   }

   @Override
   public final BidAskSide getActivateTargetRate() {
      return this.activateTargetRate;
   }

   @Override
   public final FixedDecimal getAdjPrice() {
      return this.adjPrice;
   }

   @Override
   public final Side getBuySellType() {
      return this.buySellType;
   }

   @Override
   public final Amount getCancelableFlag() {
      return this.cancelableFlag;
   }

   @Override
   public final PostponeOption getCloseOption() {
      return this.closeOption;
   }

   @Override
   public final CloseSequence getCloseSeq() {
      return this.closeSeq;
   }

   @Override
   public final Amount getCorrectableFlag() {
      return this.correctableFlag;
   }

   @Override
   public final FixedDecimal getExecPrice() {
      return this.execPrice;
   }

   @Override
   public final Amount getExecQty() {
      return this.execQty;
   }

   @Override
   public final DateTime getExecuteDate() {
      return this.executeDate;
   }

   /**
    * Returns recordId, not orderId.
    */
   @Override
   public final String getId() {
      return this.recordId;
   }

   @Override
   public final Amount getOpenClose() {
      return this.openClose;
   }

   @Override
   public final DateTime getOrderCancelDateTime() {
      return this.orderCancelDateTime;
   }

   @Override
   public final SettlementType getOrderDiv() {
      return this.orderDiv;
   }

   @Override
   public final SimpleDate getOrderExpireDate() {
      return this.orderExpireDate;
   }

   @Override
   public final ExpireTime getOrderExpireTime() {
      return this.orderExpireTime;
   }

   @Override
   public final ExpireType getOrderExpireType() {
      return this.orderExpireType;
   }

   @Override
   public final String getOrderId() {
      return this.orderId;
   }

   @Override
   public final FixedDecimal getOrderPrice() {
      return this.orderPrice;
   }

   @Override
   public final Amount getOrderQty() {
      return this.orderQty;
   }

   @Override
   public final DateTime getOrderReceivedDate() {
      return this.orderReceivedDate;
   }

   @Override
   public final OrderStatus getOrderStatus() {
      return this.orderStatus;
   }

   @Override
   public final OrderSubType getOrderSubId() {
      return this.orderSubId;
   }

   @Override
   public final ExecutionType getOrderType() {
      return this.orderType;
   }

   @Override
   public final Amount getPipSpread() {
      return this.pipSpread;
   }

   @Override
   public final String getPositionId() {
      return this.positionId;
   }

   @Override
   public final Amount getSlippage() {
      return this.slippage;
   }

   @Override
   public final HedgeFlag getStraddle() {
      return this.straddle;
   }

   /**
    * OrderDbTask reads this value to raise or lower the book's per-symbol counts.
    */
   @Override
   public final SymbolInfo getSymbolCode() {
      return this.symbolCode;
   }

   @Override
   public final FixedDecimal getTriggerPrice() {
      return this.triggerPrice;
   }

   @Override
   public final Amount getVersion() {
      return this.version;
   }
}
