/*
 * Computes figures for closing positions. A model holds either one position or a bulk selection of
 * position ids with lot counts. Static helpers turn a price difference into an integer profit, and
 * a target profit back into a rate. Each profit path multiplies the difference by lots and the
 * symbol's lotAmount, then by a rate from the yenEvaluationSymbolCode symbol, taking its start or
 * end by sign. The model's setters must run before its getters, which read the state the setters
 * fill.
 */
package jp.ralvovik.v2.ui.order;

import app.settings.AppSettings;

import app.trading.Amount;
import app.trading.AdditionalPositionProfit;
import app.trading.CloseSequence;
import app.trading.DateTime;
import app.trading.ExpireTime;
import app.trading.ExpireType;
import app.trading.FixedDecimal;
import app.trading.HedgeFlag;
import app.trading.KaikeiResult;
import app.trading.KaikeiSummary;
import app.trading.OrderGroup;
import app.trading.Position;
import app.trading.PositionData;
import app.trading.PositionItem;
import app.trading.PostponeOption;
import app.trading.Rate;
import app.trading.RangeSnapshot;
import app.trading.TradingClient;
import app.trading.Side;
import app.trading.SimpleDate;
import app.trading.SymbolInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OrderForm {

    /**
     * Has two modes: setPosition fills it from one position and sets isSingle, while
     * setBulkSettlementLotAmountMap fills it from many. isSingle is never set back to false, so
     * the single-position branches stay in use once setPosition has run.
     */
    public static class ClosePositionModel {

        public ClosePositionModel(final TradingClient session) {
            this.raptor = session;
        }

        /**
         * Averages the getStatus values of the found positions, weighted by their lot counts and
         * truncated to the symbol's decimalDigits. With 2 lots at 100.5, 1 lot at 101.1 and 3
         * digits, it gives 302.1 / 3 = 100.700. It returns 0 when the positions do not share one
         * symbol.
         */
        private FixedDecimal computeExecPrice() {
            final String priceText;
            if (null == this.cp) {
                priceText = "0";
            } else {
                BigDecimal sumQty = new BigDecimal(0);
                BigDecimal s = new BigDecimal(0);
                for (final Map.Entry<String, Amount> e : this.lotAmountMap.entrySet()) {
                    final PositionData p = this.posMap.get(e.getKey());
                    if (null != p) {
                        final Position p1 = (Position) p;
                        final BigDecimal b1 = new BigDecimal((int) e.getValue().value);
                        sumQty = sumQty.add(b1);
                        s = s.add(p1.getStatus().toBigDecimal().multiply(b1));
                    }
                }
                // A nonzero cp means some position was found, but if all its lot counts are 0 this
                // divides by zero and throws ArithmeticException.
                final BigDecimal b1 = s.divide(sumQty, this.cp.decimalDigits, BigDecimal.ROUND_DOWN);
                priceText = b1.toString();
            }
            return FixedDecimal.parse(priceText);
        }

        /**
         *
         * @return {@code null}: ノーポジ
         */
        public BigDecimal computeTotalProfitLoss(final KaikeiSummary kaikeiResult) {
            // Single mode reads the position's evaluationProfit from the summary by posId, giving
            // null when the summary has no entry.
            if (this.isSingle) {
                final AdditionalPositionProfit result = (AdditionalPositionProfit) ((KaikeiResult) kaikeiResult).symbolMap.get(this.posId);
                return null == result ? null : result.evaluationProfit;
            }
            // Bulk mode returns 0, not null, when no selected id is found. Each position's profit
            // plus swap is scaled by the selected lots over the getExitPrice quantity and
            // truncated before summing, e.g. (1000 + 50) * 2 / 3 = 700.
            BigDecimal sumProfitLoss = new BigDecimal(0);
            for (final Map.Entry<String, Amount> e : this.lotAmountMap.entrySet()) {
                final PositionData pos = this.posMap.get(e.getKey());
                if (null != pos) {
                    final Position p = (Position) pos;
                    sumProfitLoss = sumProfitLoss.add(new BigDecimal(computePositionProfitByPosition(this.raptor, pos)).add(new BigDecimal((int) p.getSwap().value)).multiply(
                            new BigDecimal((int) e.getValue().value)).divide(new BigDecimal(p.getExitPrice().value), 0, RoundingMode.DOWN));
                }
            }
            return sumProfitLoss;
        }

        /**
         *
         * @return 合計lot数
         */
        public Amount getTotalLotAmount() {
            // Sums the lots of every selected id, including ids missing from posMap, which
            // computeExecPrice skips.
            int sum = 0;
            for (final Amount value : this.lotAmountMap.values()) {
                sum += (int) value.value;
            }
            return new Amount(sum);
        }

        /**
         * 決済可能かどうか
         *
         * @return {@code true}: enabled, {@code false}: disabled
         */
        public boolean isAvailable() {
            // Single mode needs a position id, and bulk mode a non-empty selection. Both then need
            // a nonzero exitPossibleQty; disable() sets it to 0, and before either setter runs it
            // is null, which throws NullPointerException.
            if (this.isSingle) {
                if (null == this.posId) {
                    return false;
                }
            } else if (this.lotAmountMap.isEmpty()) {
                return false;
            }
            return 0 != Long.signum(this.exitPossibleQty.value);
        }

        /**
         * 一括決済するポジションIDとlot数を設定する
         *
         * @param lotAmountMap
         */
        public void setBulkSettlementLotAmountMap(final Map<String, Amount> lotAmountMap) {
            // Both maps are copies, so later additions or removals in the caller's map or the
            // session's positions do not reach this model. The cast throws ClassCastException if
            // positions is not a HashMap.
            this.lotAmountMap = new HashMap<>(lotAmountMap);
            this.posMap = new HashMap<>((HashMap) this.raptor.refreshState.positions);
            final Set<SymbolInfo> syms = new HashSet<>();
            final Set<Side> sides = new HashSet<>();
            for (final String posId : lotAmountMap.keySet()) {
                collectPositionKeys(this, syms, sides, posId);
            }
            // cp and side are kept only when all found positions share one symbol or one side,
            // else null; a null cp makes computeExecPrice return 0.
            this.cp = 1 == syms.size() ? syms.toArray(new SymbolInfo[1])[0] : null;
            this.side = 1 == sides.size() ? sides.toArray(new Side[1])[0] : null;
            // These run last because computeExecPrice reads cp and the freshly copied maps.
            this.exitPossibleQty = getTotalLotAmount();
            this.execPrice = computeExecPrice();
        }

        /**
         * Adds the getAccount symbol and getMarket side of the id's position to the sets; an id
         * missing from posMap adds nothing.
         */
        public static void collectPositionKeys(final ClosePositionModel that, final Set syms, final Set side, final String posId) {
            final PositionData position2 = that.posMap.get(posId);
            if (null != position2) {
                final Position position = (Position) position2;
                syms.add(position.getAccount());
                side.add(position.getMarket());
            }
        }

        /**
         * Makes isAvailable return false until a setter runs again.
         */
        public void disable() {
            this.exitPossibleQty = new Amount(0);
        }

        /**
         * Pairs each selected id with its lot count; HashMap iteration leaves the list order
         * unspecified.
         */
        public List<PositionItem> getBulkSettlementParamList() {
            final List<PositionItem> result = new ArrayList<>();
            for (final Map.Entry<String, Amount> e : this.lotAmountMap.entrySet()) {
                final String posId = e.getKey();
                final Amount value = e.getValue();
                result.add(new PositionItem(value, posId));
            }
            return result;
        }

        public SymbolInfo getCP() {
            return this.cp;
        }

        public DateTime getExecDateTime() {
            return this.execDateTime;
        }

        public FixedDecimal getExecPrice() {
            return this.execPrice;
        }

        public Amount getExitPossibleQty() {
            return this.exitPossibleQty;
        }

        public Amount getPositionCount() {
            return new Amount(this.lotAmountMap.size());
        }

        public String getPositionId() {
            return this.posId;
        }

        public Map<String, PositionData> getPositionMap() {
            return this.posMap;
        }

        public Side getSide() {
            return this.side;
        }

        public boolean isSingle() {
            return this.isSingle;
        }

        /**
         * Fills the fields from one position, taking exitPossibleQty from getExitPrice.
         * execDateTime is set only here, and lotAmountMap keeps its earlier content.
         */
        public void setPosition(final PositionData position2) {
            final Position position = (Position) position2;
            this.posId = position.getKey();
            this.execPrice = position.getStatus();
            this.exitPossibleQty = position.getExitPrice();
            this.cp = position.getAccount();
            this.side = position.getMarket();
            this.execDateTime = position.getOpenTime();
            this.isSingle = true;
        }

        private final TradingClient raptor;

        private SymbolInfo cp;

        private Map<String, PositionData> posMap = new HashMap<>();

        private Amount exitPossibleQty;
        private boolean isSingle = false;

        private FixedDecimal execPrice;
        private DateTime execDateTime;
        private String posId;
        private Side side;
        private Map<String, Amount> lotAmountMap = new HashMap<>();
    }

    /**
     * BUY returns observePrice minus execPrice, and any other side the reverse. With exec 110.00
     * and observe 110.25, that is 0.25 for BUY and -0.25 otherwise.
     */
    public static BigDecimal computeDiffForProfit(final Side tradeMode, final FixedDecimal execPrice, final BigDecimal observePrice) {
        return Side.BUY == tradeMode ?
                observePrice.subtract(execPrice.toBigDecimal()) : execPrice.toBigDecimal().subtract(observePrice);
    }

    /**
     * Values a whole position at the session's current rate. BUY subtracts getStatus from the
     * rate's start, while other sides subtract the rate's end from getStatus. The result is
     * multiplied by lotAmount and the getExitPrice quantity: for BUY with start 110.25, status
     * 110.00, lotAmount 1000 and quantity 2, it gives 500 before conversion.
     */
    public static long computePositionProfitByPosition(final TradingClient session, final PositionData position2) {
        final Position position = (Position) position2;
        final SymbolInfo cp = position.getAccount();
        final Rate rate = session.connectionState.findRate(cp);
        BigDecimal intermediaryDiff = (Side.BUY == position.getMarket() ?
                ((RangeSnapshot) rate).start : position.getStatus()).toBigDecimal().subtract((Side.BUY == position.getMarket() ?
                        position.getStatus() : ((RangeSnapshot) rate).end).toBigDecimal());
        intermediaryDiff = intermediaryDiff.multiply(new BigDecimal(cp.lotAmount));
        intermediaryDiff = intermediaryDiff.multiply(new BigDecimal((int) position.getExitPrice().value));
        BigDecimal intermediaryRate = new BigDecimal(1);
        final Amount yenSymbol = cp.yenEvaluationSymbolCode;
        if (null != yenSymbol) {
            final SymbolInfo cp2 = session.symbolTable.getById((int) yenSymbol.value);
            final RangeSnapshot p2 = (RangeSnapshot) session.connectionState.findRate(cp2);
            // The sign is taken from the already scaled difference, so a zero difference uses
            // start.
            intermediaryRate = (0 <= intermediaryDiff.signum() ? p2.start : p2.end).toBigDecimal();
        }
        intermediaryDiff = intermediaryDiff.multiply(intermediaryRate);
        intermediaryDiff = intermediaryDiff.setScale(0, BigDecimal.ROUND_DOWN);
        return intermediaryDiff.longValue();
    }

    /**
     * Single mode applies the model's side and exec price to the lotAmount argument. Bulk mode
     * ignores that argument and sums each found position against the same readyBid, using its own
     * side, getStatus price and selected lots, with each term already truncated.
     */
    public static long computeProfitByClosePosition(final TradingClient raptor, final ClosePositionModel model, final BigDecimal readyBid, final long lotAmount) {
        long profitLoss;
        if (model.isSingle()) {
            final BigDecimal diff = computeDiffForProfit(model.getSide(), model.getExecPrice(), readyBid);
            profitLoss = computeProfitByDiff(raptor, model.getCP(), diff, lotAmount);
        } else {
            final Map<String, Amount> lotAmountMap = model.lotAmountMap;
            profitLoss = 0;
            for (final Map.Entry<String, Amount> e : lotAmountMap.entrySet()) {
                final PositionData pos = model.getPositionMap().get(e.getKey());
                if (null != pos) {
                    final Position p = (Position) pos;
                    final BigDecimal diff = computeDiffForProfit(p.getMarket(), p.getStatus(), readyBid);
                    profitLoss += computeProfitByDiff(raptor, p.getAccount(), diff, (int) e.getValue().value);
                }
            }
        }
        return profitLoss;
    }

    /**
     * longValue drops the fraction. With diff -0.25, 2 lots, lotAmount 1000 and a rate end of
     * 1.35, the result is -500 * 1.35 = -675.
     */
    public static long computeProfitByDiff(final TradingClient session, final SymbolInfo cp, final BigDecimal diffConsiderSide, final long lotAmount) {
        BigDecimal intermediaryDiff = diffConsiderSide;
        intermediaryDiff = intermediaryDiff.multiply(new BigDecimal(lotAmount));
        intermediaryDiff = intermediaryDiff.multiply(new BigDecimal(cp.lotAmount));
        BigDecimal intermediaryRate = new BigDecimal(1);
        final Amount yenSymbol = cp.yenEvaluationSymbolCode;
        if (null != yenSymbol) {
            final SymbolInfo cp2 = session.symbolTable.getById((int) yenSymbol.value);
            final RangeSnapshot p2 = (RangeSnapshot) session.connectionState.findRate(cp2);
            intermediaryRate = (0 <= diffConsiderSide.signum() ? p2.start : p2.end).toBigDecimal();
        }
        return intermediaryDiff.multiply(intermediaryRate).longValue();
    }

    /**
     * 指定した損益になるレートを求める。0 未満は 0 にする。
     */
    public static FixedDecimal computeRateByProfit(final TradingClient session, final SymbolInfo cp, final Side side,
            final FixedDecimal execPrice, final long intermediaryProfit, final long lotAmount) {
        // Zero lots return 0 at the symbol's scale, since the divisor i below would be zero.
        if (0 == lotAmount) {
            return new FixedDecimal(cp.decimalDigits, 0);
        }
        BigDecimal intermediaryRate = new BigDecimal(1);
        final Amount symbolCode = cp.yenEvaluationSymbolCode;
        if (null != symbolCode) {
            final SymbolInfo symbol = session.symbolTable.getById((int) symbolCode.value);
            final RangeSnapshot rate = (RangeSnapshot) session.connectionState.findRate(symbol);
            intermediaryRate = (0 <= intermediaryProfit ? rate.start : rate.end).toBigDecimal();
        }
        // i is the profit per unit of rate and j is the exec price times i, so the result is
        // execPrice plus profit / i for BUY, rounded up, and minus it otherwise, rounded down.
        // With exec 110.000, lotAmount 1000, 2 lots, rate 1 and profit 500: i = 2000, so BUY gives
        // 110.250 and the other side 109.750.
        final BigDecimal i = new BigDecimal(cp.lotAmount).multiply(intermediaryRate).multiply(new BigDecimal(lotAmount));
        final BigDecimal j = execPrice.toBigDecimal().multiply(new BigDecimal(cp.lotAmount)).multiply(intermediaryRate).multiply(new BigDecimal(lotAmount));
        BigDecimal adjustedQuoteRate;
        if (Side.BUY == side) {
            adjustedQuoteRate = j.add(new BigDecimal(intermediaryProfit));
            adjustedQuoteRate = adjustedQuoteRate.divide(i, cp.decimalDigits, BigDecimal.ROUND_CEILING);
        } else {
            adjustedQuoteRate = j.subtract(new BigDecimal(intermediaryProfit));
            adjustedQuoteRate = adjustedQuoteRate.divide(i, cp.decimalDigits, BigDecimal.ROUND_FLOOR);
        }
        adjustedQuoteRate = 0 <= adjustedQuoteRate.signum() ? adjustedQuoteRate : new BigDecimal(0);
        return FixedDecimal.parse(adjustedQuoteRate.toString()).rescale(cp.decimalDigits);
    }

    /**
     * 決済順序と決済オプションの表示文字列。両建てなし以外は "-"。
     */
    public static String getCloseOptionText(final HedgeFlag hedgeFlag, final AppSettings preferences, final OrderGroup group) {
        final StringBuilder s = new StringBuilder();
        final String shortName;
        if (HedgeFlag.NASI == hedgeFlag) {
            CloseSequence sequence;
            PostponeOption option;
            // Without a group, the saved preferences pick the sequence by sortOrder and the option
            // by code. If none matches, the value stays null and the dereference below throws
            // NullPointerException.
            if (null == group) {
                final int seqValue = preferences.getCloseSeq();
                sequence = null;
                final CloseSequence[] fa = CloseSequence.values();
                for (int i = 0, len = fa.length; i < len; ++i) {
                    final CloseSequence closeSeq = fa[i];
                    if (closeSeq.sortOrder == seqValue) {
                        sequence = closeSeq;
                        break;
                    }
                }
                final int optionValue = preferences.getCloseOption();
                option = null;
                for (final PostponeOption postponeOption : PostponeOption.values()) {
                    if (postponeOption.code == optionValue) {
                        option = postponeOption;
                        break;
                    }
                }
            } else {
                // With a group, both values come from its order at index 1.
                sequence = group.getOrder(1).getCloseSeq();
                option = group.getOrder(1).getCloseOption();
            }
            // The sequence short name and the option label are joined with no separator.
            s.append(sequence.shortName);
            shortName = option.label;
        } else {
            shortName = "-";
        }
        s.append(shortName);
        return s.toString();
    }

    /**
     * GTDD gives a zero-padded year/month/day from simpleDate, and GTD adds hour:minute from
     * expireTime. Other types use their label, and null gives "-". Those date parts must be
     * non-null for GTDD and GTD.
     */
    public static String getOrderExpireDateTimeText(final ExpireType exp, final SimpleDate simpleDate, final ExpireTime expireTime) {
        return null == exp ? "-" : ExpireType.GTDD == exp ?
                String.format(String.format("%04d/%02d/%02d", simpleDate.year, simpleDate.month, simpleDate.day)) : ExpireType.GTD ==
                exp ? String.format(String.format("%04d/%02d/%02d %02d:%02d", simpleDate.year, simpleDate.month, simpleDate.day, expireTime.hour,
                        expireTime.minute)) : exp.label;
    }
}
