/*
 * Represents one open position row for the position list. Six display values (settlement flag,
 * evaluation price, pip and total profit/loss, unfixed yen profit/loss, lock status) live in
 * settable fields. The rest of the position data is reachable only through abstract getters. The
 * nested builder collects values through chained setters, and build() returns an anonymous
 * subclass whose getters read the builder's own fields. Because those getters read the builder
 * when called rather than copies, an item reflects later changes to the builder that made it.
 * Items built from one builder also share its values.
 */
package jp.ralvovik.v2.ui.position_list.adapter;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import app.trading.DateTime;
import app.trading.PositionData;
import app.trading.SymbolInfo;

public abstract class PositionListItem {

    /**
     * These display values can be set on an item after it is built. In builder-made items, the
     * getters for all of them except positionLockStatus are overridden to return builder fields,
     * so only the lock status setter changes what its getter returns.
     */
    @Getter
    @Setter
    private String checkSettlementFlag;
    @Getter
    @Setter
    private String evaluationPrice;
    @Getter
    @Setter
    private String pipProfitLoss;
    @Getter
    @Setter
    private String positionLockStatus;
    @Getter
    @Setter
    private String totalProfitLoss;
    @Getter
    @Setter
    private String unfixedYenProfitLoss;

    /**
     * These values have no setters. Each subclass decides where they come from, and the builder's
     * subclass returns the builder's fields.
     */
    public abstract String getEntryCiOrderId();
    public abstract DateTime getExecDateTime();
    public abstract String getExecPrice();
    public abstract String getExitPossibleQty();
    public abstract String getOpenSwapProfitLoss();
    public abstract String getPositionId();
    public abstract String getPositionQty();
    public abstract String getSide();
    public abstract PositionData getSrc();
    public abstract SymbolInfo getSymbolCode();
    public abstract String getVersion();

    /**
     * This is the only way to get a builder, since its constructor is private. Each call returns a
     * fresh builder with every field null.
     */
    public static PositionListItem.PositionListItemBuilder builder() {
        return new PositionListItem.PositionListItemBuilder();
    }

    @NoArgsConstructor(access = AccessLevel.PRIVATE)
    public static final class PositionListItemBuilder {
        /**
         * Every field starts null and stays null unless its setter is called. build() checks for
         * no missing values, so an unset field comes back from the item as null.
         */
        private String checkSettlementFlag;
        private String currencyPair;
        private String entryCiOrderId;
        private String evaluationPrice;
        private DateTime execDateTime;
        private String execPrice;
        private String exitPossibleQty;
        private String openSwapProfitLoss;
        private String pipProfitLoss;
        private String positionId;
        private String positionLockStatus;
        private String positionQty;
        private String[] settleLimits;
        private String[] settleStops;
        private String[] settleTrails;
        private String side;
        private SymbolInfo symbolCode;
        private String totalProfitLoss;
        private String unfixedYenProfitLoss;
        private String version;

        /**
         * Each setter stores its argument unchanged and returns this builder. Calls can therefore
         * be chained in any order, and a repeated call keeps the last value.
         */
        public PositionListItem.PositionListItemBuilder checkSettlementFlag(String checkSettlementFlag) {
            this.checkSettlementFlag = checkSettlementFlag;
            return this;
        }

        public PositionListItem.PositionListItemBuilder currencyPair(String currencyPair) {
            this.currencyPair = currencyPair;
            return this;
        }

        public PositionListItem.PositionListItemBuilder entryCiOrderId(String entryCiOrderId) {
            this.entryCiOrderId = entryCiOrderId;
            return this;
        }

        public PositionListItem.PositionListItemBuilder evaluationPrice(String evaluationPrice) {
            this.evaluationPrice = evaluationPrice;
            return this;
        }

        public PositionListItem.PositionListItemBuilder execDateTime(DateTime execDateTime) {
            this.execDateTime = execDateTime;
            return this;
        }

        public PositionListItem.PositionListItemBuilder execPrice(String execPrice) {
            this.execPrice = execPrice;
            return this;
        }

        public PositionListItem.PositionListItemBuilder exitPossibleQty(String exitPossibleQty) {
            this.exitPossibleQty = exitPossibleQty;
            return this;
        }

        public PositionListItem.PositionListItemBuilder openSwapProfitLoss(String openSwapProfitLoss) {
            this.openSwapProfitLoss = openSwapProfitLoss;
            return this;
        }

        public PositionListItem.PositionListItemBuilder pipProfitLoss(String pipProfitLoss) {
            this.pipProfitLoss = pipProfitLoss;
            return this;
        }

        public PositionListItem.PositionListItemBuilder positionId(String positionId) {
            this.positionId = positionId;
            return this;
        }

        public PositionListItem.PositionListItemBuilder positionLockStatus(String positionLockStatus) {
            this.positionLockStatus = positionLockStatus;
            return this;
        }

        public PositionListItem.PositionListItemBuilder positionQty(String positionQty) {
            this.positionQty = positionQty;
            return this;
        }

        public PositionListItem.PositionListItemBuilder settleLimits(String[] settleLimits) {
            this.settleLimits = settleLimits;
            return this;
        }

        public PositionListItem.PositionListItemBuilder settleStops(String[] settleStops) {
            this.settleStops = settleStops;
            return this;
        }

        public PositionListItem.PositionListItemBuilder settleTrails(String[] settleTrails) {
            this.settleTrails = settleTrails;
            return this;
        }

        public PositionListItem.PositionListItemBuilder side(String side) {
            this.side = side;
            return this;
        }

        public PositionListItem.PositionListItemBuilder symbolCode(SymbolInfo symbolCode) {
            this.symbolCode = symbolCode;
            return this;
        }

        public PositionListItem.PositionListItemBuilder totalProfitLoss(String totalProfitLoss) {
            this.totalProfitLoss = totalProfitLoss;
            return this;
        }

        public PositionListItem.PositionListItemBuilder unfixedYenProfitLoss(String unfixedYenProfitLoss) {
            this.unfixedYenProfitLoss = unfixedYenProfitLoss;
            return this;
        }

        public PositionListItem.PositionListItemBuilder version(String version) {
            this.version = version;
            return this;
        }

        /**
         * Creates a new anonymous item on every call. Its getters refer to this builder's fields,
         * not snapshots, so builder calls made after build() show through items already returned.
         */
        public PositionListItem build() {
            PositionListItem positionListItem = new PositionListItem() {

                // This overrides the Lombok getter, so it ignores the item's own
                // checkSettlementFlag field, which only setCheckSettlementFlag writes.
                @Override
                public String getCheckSettlementFlag() {
                    return checkSettlementFlag;
                }

                // Declared only on the anonymous class, so code holding a PositionListItem
                // reference has no declared getter for the currency pair.
                public String getCurrencyPair() {
                    return currencyPair;
                }

                @Override
                public String getEntryCiOrderId() {
                    return entryCiOrderId;
                }

                // This still overrides the Lombok getter without @Override and returns the
                // builder's value. The same holds for the total and unfixed yen profit/loss
                // getters below.
                public String getEvaluationPrice() {
                    return evaluationPrice;
                }

                @Override
                public DateTime getExecDateTime() {
                    return execDateTime;
                }

                @Override
                public String getExecPrice() {
                    return execPrice;
                }

                @Override
                public String getExitPossibleQty() {
                    return exitPossibleQty;
                }

                @Override
                public String getOpenSwapProfitLoss() {
                    return openSwapProfitLoss;
                }

                @Override
                public String getPipProfitLoss() {
                    return pipProfitLoss;
                }

                @Override
                public String getPositionId() {
                    return positionId;
                }

                @Override
                public String getPositionQty() {
                    return positionQty;
                }

                @Override
                public String getSide() {
                    return side;
                }

                // Items from this builder carry no PositionData, so getSrc always returns null for
                // them.
                @Override
                public PositionData getSrc() {
                    return null;
                }

                @Override
                public SymbolInfo getSymbolCode() {
                    return symbolCode;
                }

                public String getTotalProfitLoss() {
                    return totalProfitLoss;
                }

                public String getUnfixedYenProfitLoss() {
                    return unfixedYenProfitLoss;
                }

                @Override
                public String getVersion() {
                    return version;
                }
            };
            // The lock status getter is not overridden, so its value must be copied into the
            // item's field here. Unlike the other values this is a snapshot, and later builder
            // calls do not change it.
            positionListItem.setPositionLockStatus(positionLockStatus);
            return positionListItem;
        }
    }

}
