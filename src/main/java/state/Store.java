package state;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.TaskDispatcher;
import app.logging.EventBus;
import app.logging.Repeater;
import app.logging.TimerHandle;
import app.trading.AccountController;
import app.trading.AccountSnapshot;
import app.trading.AdditionalPositionProfit;
import app.trading.Amount;
import app.trading.CommodityProfitInfo;
import app.trading.DateTime;
import app.trading.FixedDecimal;
import app.trading.JsonFieldReader;
import app.trading.KaikeiResult;
import app.trading.KaikeiSummary;
import app.trading.OrderTabs;
import app.trading.Position;
import app.trading.PositionData;
import app.trading.PositionDbTask;
import app.trading.PositionDeleteTask;
import app.trading.RangeSnapshot;
import app.trading.Side;
import app.trading.SymbolInfo;
import app.trading.TradingClient;

/**
 * A store of the trading client's account data, one per kind: kind 1 is the account (its summary,
 * refreshed by the account updater timer), kind 2 the open positions. The worker thread keeps
 * entries and pending; the UI side reads positions and summary and listens on eventBus.
 */
public final class Store {
    public final TradingClient client;
    public final int kind;

    /**
     * 0 not loaded, 1 loading (push updates are kept in pending), 2 loaded (updates applied).
     */
    public int state = 0;
    public final ArrayList pending = new ArrayList();
    /** Worker-side positions by position id. */
    public final HashMap entries = new HashMap();
    /** UI-side positions by position id, as the screens read them. */
    public final HashMap positions = new HashMap();
    public final EventBus eventBus = new EventBus();
    public KaikeiSummary summary = null;

    /** Account updater: period in ms, and the running timer (null when stopped). */
    public int interval = 1000;
    public TimerHandle timer = null;
    public Object data = null;
    public Object listener = null;

    public Store(TradingClient client, int kind) {
        this.client = client;
        this.kind = kind;
    }

    /**
     * Starts the account updater: every interval (TaskDispatcher 15) the account information is
     * requested again on the client's worker (ArrivalTask 3); a failed request reports
     * "onFailedUpdateAccount". Does nothing while it runs already or when the interval is not
     * positive.
     */
    public final void start() {
        if (this.timer != null || this.interval <= 0) {
            return;
        }
        this.timer = Repeater.schedule(this.interval, "AccountUpdater", new TaskDispatcher(15, this));
    }

    /**
     * One account update, on the client's worker. No account to refresh before login.
     */
    public final void refresh() {
        if (this.client.settings.loggedIn) {
            this.client.tradeEvents.requestAccountInfo(0).receiver = new TaskDispatcher(12, this.client.tradeEvents);
            // The summary is worked out from the UI side's account, positions and rates.
            this.client.pushClient.schedule(this::summarize);
        }
    }

    /**
     * On the UI side: values the open positions (refreshState) at the current rates, sums them
     * per symbol and with the last account information (tradeEvents.tabState) into a KaikeiResult,
     * and stores it as this store's summary (PositionDbTask kind 2). A position whose rate (or yen
     * conversion rate) has not arrived yet, or without an execution price, is left out.
     */
    public final void summarize() {
        OrderTabs account = this.client.tradeEvents.tabState;
        // Nothing to sum before the first account information has arrived.
        if (account == AccountController.NO_OP) {
            return;
        }
        HashMap symbolMap = new HashMap();
        HashMap orderMap = new HashMap();
        DecimalFormat yen = new DecimalFormat("#,###");
        BigDecimal swap = BigDecimal.ZERO, profit = BigDecimal.ZERO, notional = BigDecimal.ZERO;
        for (Object entry : this.client.refreshState.positions.values()) {
            Position position = (Position) entry;
            SymbolInfo symbol = position.account;
            RangeSnapshot rate = (RangeSnapshot) this.client.connectionState.findRate(symbol);
            RangeSnapshot yenRate = symbol.yenEvaluationSymbolCode == null ? null
                    : (RangeSnapshot) this.client.connectionState.findRate(this.client.symbolTable.getById((int) symbol.yenEvaluationSymbolCode.value));
            if (rate == null || position.status == null || (symbol.yenEvaluationSymbolCode != null && yenRate == null)) {
                continue;
            }
            boolean buy = position.market == Side.BUY;
            // A buy is valued at the bid (start), a sell at the ask (end).
            BigDecimal price = (buy ? rate.start : rate.end).toBigDecimal();
            BigDecimal execPrice = position.status.toBigDecimal();
            BigDecimal qty = new BigDecimal(position.entryPrice.value);
            BigDecimal diff = buy ? price.subtract(execPrice) : execPrice.subtract(price);
            BigDecimal units = qty.multiply(new BigDecimal(symbol.lotAmount));
            BigDecimal toYen = yenRate == null ? BigDecimal.ONE : (diff.signum() >= 0 ? yenRate.start : yenRate.end).toBigDecimal();
            BigDecimal toYenMid = yenRate == null ? BigDecimal.ONE
                    : yenRate.start.toBigDecimal().add(yenRate.end.toBigDecimal()).divide(new BigDecimal(2));
            BigDecimal positionProfit = diff.multiply(units).multiply(toYen).setScale(0, RoundingMode.DOWN);
            BigDecimal positionSwap = new BigDecimal(position.swap == null ? 0 : position.swap.value);
            BigDecimal pips = diff.movePointRight(symbol.decimalDigitsBasisPips);
            BigDecimal margin = new BigDecimal(buy ? symbol.buyMargin : symbol.sellMargin).multiply(qty);
            AdditionalPositionProfit positionResult = new AdditionalPositionProfit(price, positionProfit.add(positionSwap),
                    positionProfit, pips, margin, toYen, toYenMid);
            positionResult.code = (buy ? rate.startText : rate.endText);
            positionResult.market = yen.format(positionProfit);
            positionResult.category = pips.toPlainString();
            positionResult.name = yen.format(positionProfit.add(positionSwap));
            symbolMap.put(position.key, positionResult);

            // Per symbol, keyed by the SymbolInfo as the screens look it up.
            CommodityProfitInfo info = (CommodityProfitInfo) orderMap.get(symbol);
            if (info == null) {
                info = new CommodityProfitInfo(symbol);
                orderMap.put(symbol, info);
            }
            BigDecimal exitQty = new BigDecimal(position.exitPrice == null ? 0 : position.exitPrice.value);
            if (buy) {
                info.buyAverageRate = info.buyAverageRate.multiply(info.buyLotCount).add(execPrice.multiply(qty))
                        .divide(info.buyLotCount.add(qty), execPrice.scale(), RoundingMode.HALF_UP);
                info.buyLotCount = info.buyLotCount.add(qty);
                info.buyProfitAmount = info.buyProfitAmount.add(positionProfit);
                info.buyEvalLoss = info.buyEvalLoss.add(positionProfit).add(positionSwap);
                info.buyMarginRequired = info.buyMarginRequired.add(margin);
                info.settlementTime = new BigDecimal(info.settlementTime.isEmpty() ? "0" : info.settlementTime).add(exitQty).toPlainString();
                info.rateTime = price.subtract(info.buyAverageRate).movePointRight(symbol.decimalDigitsBasisPips).toPlainString();
                info.memo = info.buyAverageRate.toPlainString();
                info.endDate = yen.format(info.buyEvalLoss);
            } else {
                info.sellAverageRate = info.sellAverageRate.multiply(info.sellLotCount).add(execPrice.multiply(qty))
                        .divide(info.sellLotCount.add(qty), execPrice.scale(), RoundingMode.HALF_UP);
                info.sellLotCount = info.sellLotCount.add(qty);
                info.sellProfitAmount = info.sellProfitAmount.add(positionProfit);
                info.sellEvalLoss = info.sellEvalLoss.add(positionProfit).add(positionSwap);
                info.sellMarginRequired = info.sellMarginRequired.add(margin);
                info.settlementDate = new BigDecimal(info.settlementDate.isEmpty() ? "0" : info.settlementDate).add(exitQty).toPlainString();
                info.rateDate = info.sellAverageRate.subtract(price).movePointRight(symbol.decimalDigitsBasisPips).toPlainString();
                info.remark = info.sellAverageRate.toPlainString();
                info.startDate = yen.format(info.sellEvalLoss);
            }
            info.totalEvalLoss = info.buyEvalLoss.add(info.sellEvalLoss);
            swap = swap.add(positionSwap);
            profit = profit.add(positionProfit);
            notional = notional.add(price.multiply(units).multiply(toYenMid));
        }
        // Hedged positions of one symbol only need the margin of the larger side.
        BigDecimal required = BigDecimal.ZERO;
        for (Object info : orderMap.values()) {
            required = required.add(((CommodityProfitInfo) info).buyMarginRequired.max(((CommodityProfitInfo) info).sellMarginRequired));
        }
        BigDecimal cash = amount(account.getAccounts());
        BigDecimal orderMargin = amount(account.getOrders());
        BigDecimal withdrawalRequest = amount(account.getPositions());
        BigDecimal effective = cash.add(profit).add(swap);
        BigDecimal orderable = effective.subtract(required).subtract(orderMargin).subtract(withdrawalRequest);
        BigDecimal withdrawable = cash.subtract(withdrawalRequest).min(orderable).max(BigDecimal.ZERO);
        BigDecimal alert = this.client.settings.alertRatio == null ? BigDecimal.ZERO
                : required.multiply(this.client.settings.alertRatio.toBigDecimal()).divide(new BigDecimal(100), 0, RoundingMode.HALF_UP);
        BigDecimal lossCut = this.client.settings.lossCutRatio == null ? BigDecimal.ZERO
                : required.multiply(this.client.settings.lossCutRatio.toBigDecimal()).divide(new BigDecimal(100), 0, RoundingMode.HALF_UP);
        // The ratio (%) and the leverage are kept in hundredths, as the screens print them with
        // scale 2.
        BigDecimal ratio = required.signum() == 0 ? BigDecimal.ZERO : effective.multiply(new BigDecimal(10000)).divide(required, 0, RoundingMode.DOWN);
        BigDecimal leverage = effective.signum() <= 0 ? BigDecimal.ZERO : notional.multiply(new BigDecimal(100)).divide(effective, 0, RoundingMode.DOWN);
        AccountSnapshot data = new AccountSnapshot(swap, orderMargin, required, alert, lossCut, profit.add(swap), profit,
                effective, orderable, withdrawable, ratio, leverage);
        this.client.pushClient.schedule(new PositionDbTask(this, new KaikeiResult(data, account, symbolMap, orderMap), true, 2));
    }

    private static BigDecimal amount(Amount value) {
        return value == null ? BigDecimal.ZERO : new BigDecimal(value.value);
    }

    public final void stop() {
        TimerHandle handle = this.timer;
        if (handle != null) {
            handle.cancel();
            this.timer = null;
        }
    }

    /**
     * Applies the positions of a push update (ORD "pos": entries with the fields of the position
     * search reply) to entries, and queues each change for the UI side (PositionDbTask for a new
     * or changed position, PositionDeleteTask for a closed one, whose positionQty is 0); listeners
     * hear of them only when notify is set.
     */
    public final void merge(JSONObject json, boolean notify) {
        JSONArray list = json.optJSONArray("pos");
        if (list == null) {
            return;
        }
        JsonFieldReader reader = new JsonFieldReader();
        reader.context = this.client;
        for (int i = 0; i < list.length(); i++) {
            try {
                reader.json = list.getJSONObject(i);
            } catch (JSONException e) {
                continue;
            }
            SymbolInfo symbol = reader.readAccount("symbolCode");
            String positionId = reader.readString("positionId");
            Amount version = reader.readValue("version");
            Side side = reader.readSide("side");
            String entryOrderId = reader.readString("entryCiOrderId");
            DateTime execDate = reader.readDateTime("execDateTime");
            Amount posQty = reader.readValue("positionQty");
            Amount exitAvailQty = reader.readValue("exitPossibleQty");
            FixedDecimal execPrice = reader.readPriceAt("execPrice", symbol);
            Amount swapProfitLoss = reader.readValue("openSwapProfitLoss");
            Amount positionLockStatus = reader.readValue("positionLockStatus");
            Position previous = (Position) this.entries.get(positionId);
            if (posQty == null || posQty.value == 0) {
                if (previous != null) {
                    this.entries.remove(positionId);
                    this.client.pushClient.schedule(new PositionDeleteTask(this, new PositionData[] {previous}, notify, positionId));
                }
            } else {
                Position position = new Position(positionId, version, symbol, side, entryOrderId, execDate,
                        posQty, exitAvailQty, execPrice, swapProfitLoss, positionLockStatus, 0);
                this.entries.put(positionId, position);
                this.client.pushClient.schedule(new PositionDbTask(this, position, notify, previous != null ? 0 : 1));
            }
        }
    }
}
