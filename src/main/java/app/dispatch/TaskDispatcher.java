/*
 * Routes many unrelated callbacks through one small object whose constant tag picks the work and
 * whose target and payload hold that work's receiver and extra argument. The onResolve branches
 * parse JSON responses for account margin, auto-settlement, candles, ticks, orders, positions and
 * rates, and one opens the push connection. Most of them store results on the target, hand them to
 * the client's pushClient via schedule and then post to an EventRelay. The remaining methods pass
 * their arguments to a named static or instance method, run a database task, or call two handlers
 * in turn. Nothing is shared between instances: all state lives in the three final fields set by
 * the constructor.
 */
package app.dispatch;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.view.View;
import android.widget.Button;

import app.dispatch.DroppedEventCount;

import data.Store;

import app.logging.AppLogger;
import app.logging.Repeater;
import app.logging.TypedEventListener;
import app.logging.TickListener;

import app.popover.OnGridItemClickListener;

import app.async.TaskLauncher;

import app.settings.AppSettings;
import app.settings.ConnectionMonitor;
import app.settings.OrderSettings;

import app.trading.AccountController;
import app.trading.AccountSnapshot;
import app.trading.AccountUpdateTask;
import app.trading.Amount;
import app.trading.AppConfig;
import app.trading.AutoSettlementHandler;
import app.trading.JsonBuilder;
import app.trading.BalanceSummaryImpl;
import app.trading.ChartStream;
import app.trading.CloseSequence;
import app.trading.ContextHolder;
import app.trading.DateTime;
import app.trading.EventRelay;
import app.trading.ExpireTime;
import app.trading.ExpireType;
import app.trading.FixedDecimal;
import app.trading.HedgeFlag;
import app.trading.OrderData;
import app.trading.JsonFieldReader;
import app.trading.NetworkError;
import app.trading.OrderRecord;
import app.trading.OrderBook;
import app.trading.OrderBuilder;
import app.trading.OrderFactory;
import app.trading.OrderStatus;
import app.trading.OrderSubType;
import app.trading.ExecutionType;
import app.trading.Position;
import app.trading.PositionData;
import app.trading.PostponeOption;
import app.trading.PriceBounds;
import app.trading.PushReceiveThread;
import app.trading.PushSession;
import app.trading.QuoteSnapshot;
import app.trading.RangeTracker;
import app.trading.RateDispatcher;
import app.trading.RawResponse;
import app.trading.SettlementType;
import app.trading.Side;
import app.trading.BidAskSide;
import app.trading.SimpleDate;
import app.trading.SymbolInfo;
import app.trading.TickStream;
import app.trading.TradingClient;
import app.trading.Transformer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.ralvovik.v2.orderform.CPSelector;
import jp.ralvovik.v2.ui.auto_settlement.AutoSettlementConfirmContentLayout;
import jp.ralvovik.v2.ui.auto_settlement.AutoSettlementContentLayout;
import jp.ralvovik.v2.ui.common.CurrencyPairPopoverHelper;
import jp.ralvovik.v2.ui.currency_pair_order_setting.CurrencyPairOrderContentLayout;
import jp.ralvovik.v2.ui.newchart.setting.ChartEnums;
import jp.ralvovik.v2.ui.newchart.setting.ChartSettingRowView;
import jp.ralvovik.v2.ui.newchart.setting_content.ChartDualSettingContentLayout;
import jp.ralvovik.v2.ui.newchart.setting_content.ChartQuadSettingContentLayout;
import jp.ralvovik.v2.ui.newchart.technical.BOLLINGERBANDSCalc;
import jp.ralvovik.v2.ui.newchart.technical.CalcUtil;
import jp.ralvovik.v2.ui.newchart.technical.ForwardIt;
import jp.ralvovik.v2.ui.newchart.technical.RVICalc;
import jp.ralvovik.v2.ui.newchart.technical.SBOLLINGERCalc;
import jp.ralvovik.v2.ui.order.close.CloseOrderNMOPropertiesLayout;
import jp.ralvovik.v2.ui.order.close.CloseOrderOCOPropertiesLayout;
import jp.ralvovik.v2.ui.order.close.CloseOrderSTOPropertiesLayout;
import jp.ralvovik.v2.ui.order.common.OrderListener;
import jp.ralvovik.v2.ui.order.open.OpenOrderIFDPropertiesLayout;
import jp.ralvovik.v2.ui.order.open.OpenOrderIFOPropertiesLayout;
import jp.ralvovik.v2.ui.order.open.OpenOrderLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance can be passed as any of the listed interfaces. The method that gets called decides
 * how target and payload are cast, so if the tag, the method and the stored objects don't agree, a
 * ClassCastException is thrown at the first cast. Methods with a switch on tag send any tag they
 * don't list to their default branch.
 */
public final class TaskDispatcher
    implements
        d1.GuardedWork,
        w2.AppEventHandler,
        s0.SendCallback,
        TickListener,
        Transformer,
        TypedEventListener,
        AutoSettlementConfirmContentLayout.OnExecuteListener,
        OnGridItemClickListener,
        CurrencyPairPopoverHelper.OnSelectedCurrencyPairListener,
        CalcUtil.IforwardIt,
        OrderListener,
        CPSelector.OnCPChangeListener {

    /**
     * Read by onResolve, step, perform, doAction and onSelectedCurrencyPair. A value with no case
     * of its own falls to that method's default branch. Other methods ignore it.
     */
    public final int tag;
    /**
     * The receiver of the work. It is cast to a different type in each branch, for example
     * AccountController for onResolve tag 5 and StoreHolder for perform tag 0.
     */
    public final Object target;
    /**
     * The second argument of the work, cast per branch like target. In onResolve it is usually the
     * EventRelay told when parsing ends; elsewhere it is a list, map, builder, button or Activity.
     */
    public final Object payload;

    /**
     * No argument is checked here. A wrong type or a null only shows up when a callback casts or
     * dereferences it.
     */
    public TaskDispatcher(int tag, Object target, Object payload) {
        this.tag = tag;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final Object onResolve(Object raw) {
        // The raw argument is a RawResponse in every branch except tag 10, where it is ignored.
        // Every branch returns null.
        switch (tag) {
            case 5: {
                AccountController accountController = (AccountController) target;
                EventRelay resultHandler = (EventRelay) payload;
                accountController.getClass(); // Intentional: null guard
                // The reader resolves values against the controller's api, the same object whose
                // pushClient receives the summary below.
                JsonFieldReader parsed = new JsonFieldReader();
                parsed.context = accountController.api;
                RawResponse response = (RawResponse) raw;
                JSONObject root = response.parseJson();
                JSONObject dto = root.optJSONObject("accountMarginInfoDto");
                // If the response has no accountMarginInfoDto, nothing is stored and resultHandler
                // is never posted, so a caller waiting on the relay gets no signal for that
                // response.
                if (dto != null) {
                    parsed.json = dto;
                    Amount receivedMargin = parsed.readValue("receivedMargin");
                    Amount cashAmount = parsed.readValue("cashAmount");
                    Amount paymentScheduledAmount = parsed.readValue("paymentScheduledAmount");
                    // Read but not stored.
                    Amount positionProfitLoss = parsed.readValue("positionProfitLoss");
                    Amount openSwapProfitLoss = parsed.readValue("openSwapProfitLoss");
                    Amount orderRequiredMargin = parsed.readValue("orderRequiredMargin");
                    Amount onOrderRequiredMargin = parsed.readValue("onOrderRequirdMargin");
                    Amount orderCapacity = parsed.readValue("orderCapacity");
                    Amount paymentPossibleAmount = parsed.readValue("paymentPossibleAmount");
                    Amount alarmBaseAmount = parsed.readValue("alarmBaseAmount");
                    Amount lossCutBaseAmount = parsed.readValue("lossCutBaseAmount");
                    Amount marginCallAmount = parsed.readValue("marginCallAmount");
                    Amount appropriationAmount = parsed.readValue("appropriationAmount");
                    Amount insufficientAmount = parsed.readValue("insufficientAmount");
                    Amount upperBaseAmount = parsed.readValue("upperBaseAmount");
                    Amount lowerBaseAmount = parsed.readValue("lowerBaseAmount");
                    FixedDecimal marginMaintenanceRatio = parsed.readAmount("marginMaintenanceRatio");
                    FixedDecimal nowLeverage = parsed.readAmount("nowLeverage");
                    // Auto-settlement and order settings: read but not stored.
                    String autoSettlementFlg = parsed.readString("autoSettlementFlg");
                    String autoSettlementCriterion = parsed.readString("autoSettlementCriterion");
                    String orderDeleteFlg = parsed.readString("orderDeleteFlg");
                    String timeAutoSettlementFlg = parsed.readString("timeAutoSettlementFlg");
                    String specifiedSettlementDate = parsed.readString("specifiedSettlementDate");
                    String specifiedSettlementTime = parsed.readString("specifiedSettlementTime");
                    String timeOrderDeleteFlg = parsed.readString("timeOrderDeleteFlg");
                    // Build the summary and store it.
                    BalanceSummaryImpl summary = new BalanceSummaryImpl(
                            receivedMargin, cashAmount, paymentScheduledAmount,
                            orderRequiredMargin, onOrderRequiredMargin,
                            marginCallAmount, appropriationAmount, insufficientAmount);
                    // The summary is stored on the controller first and then handed to a scheduled
                    // tag 8 task. The relay is posted null afterwards, so a listener gets no data
                    // from the post and has to read the stored state.
                    accountController.currentState = summary;
                    accountController.api.pushClient.schedule(
                            new DispatchTask(8, accountController, summary));
                    resultHandler.post(null);
                }
                return null;
            }
            case 6: {
                AutoSettlementHandler autoSettlementHandler = (AutoSettlementHandler) target;
                EventRelay resultHandler = (EventRelay) payload;
                autoSettlementHandler.getClass(); // Intentional: null guard
                JsonFieldReader parsed = new JsonFieldReader();
                parsed.context = autoSettlementHandler.manager;
                RawResponse response = (RawResponse) raw;
                JSONObject root = response.parseJson();
                JSONObject dto = root.optJSONObject("autoSettlementSettingSearchDto");
                if (dto != null) {
                    parsed.json = dto;
                    // The settings are parsed by the handler's static helper from the same reader.
                    // The result is scheduled as an AccountUpdateTask with a last argument of 0.
                    AccountSnapshot settings = AutoSettlementHandler.parseSettings(parsed);
                    autoSettlementHandler.manager.pushClient
                            .schedule(new AccountUpdateTask(
                                    autoSettlementHandler, settings, 0));
                    // Like tag 5, the relay is posted only when the dto is present.
                    resultHandler.post(null);
                }
                return null;
            }
            case 7: {
                // Candles of the bid side (0) or the ask side (1).
                ChartStream askChartStream = (ChartStream) target;
                EventRelay postCallback = (EventRelay) payload;
                askChartStream.getClass(); // Intentional: null guard
                JsonFieldReader reader = new JsonFieldReader();
                // The reader's context is taken from connection.tag, cast to TradingClient. If
                // that tag holds another type, the cast throws before any parsing starts.
                reader.context = (TradingClient) askChartStream.connection.tag;
                RawResponse rawResponseAsk = (RawResponse) raw;
                JSONObject rootAsk = rawResponseAsk.parseJson();
                JSONArray chartDtosAsk = rootAsk.optJSONArray("chartDtos");
                // The response must carry a non-empty chartDtos array whose first element has
                // chartLogDtos. The opt lookups return null otherwise, and the dereferences that
                // follow throw.
                JSONArray chartDtoArrayAsk = chartDtosAsk.optJSONObject(0).optJSONArray("chartLogDtos");
                int kindAsk = askChartStream.context.side.ordinal();
                if (kindAsk != 0) {
                    // A side ordinal other than 0 or 1 publishes nothing. The raw response is
                    // still posted to the caller below.
                    if (kindAsk != 1) {
                    } else {
                        // The four-slot array is reused for every row and is filled in open, high,
                        // low, close order, which is the argument order of the PriceBounds
                        // constructor.
                        FixedDecimal[] prices = new FixedDecimal[4];
                        LinkedList builder = new LinkedList<>();
                        for (int i = 0; i < chartDtoArrayAsk.length(); i++) {
                            reader.json = chartDtoArrayAsk.optJSONObject(i);
                            DateTime baseDate = reader.readLogTime();
                            prices[0] = reader.readAmount("askOpenPrice");
                            prices[1] = reader.readAmount("askHighPrice");
                            prices[2] = reader.readAmount("askLowPrice");
                            prices[3] = reader.readAmount("askClosePrice");
                            // offerFirst puts each row at the front, so the published list
                            // reverses the JSON order. Rows r0, r1, r2 end up as r2, r1, r0.
                            // Candles carry 0 in the last slot.
                            builder.offerFirst(
                                    new PriceBounds(
                                            baseDate,
                                            prices[0], prices[1], prices[2], prices[3],
                                            0L));
                        }
                        askChartStream.queue.publish(builder);
                    }
                } else {
                    FixedDecimal[] prices = new FixedDecimal[4];
                    LinkedList builder = new LinkedList<>();
                    for (int i = 0; i < chartDtoArrayAsk.length(); i++) {
                        reader.json = chartDtoArrayAsk.optJSONObject(i);
                        DateTime baseDate = reader.readLogTime();
                        prices[0] = reader.readAmount("bidOpenPrice");
                        prices[1] = reader.readAmount("bidHighPrice");
                        prices[2] = reader.readAmount("bidLowPrice");
                        prices[3] = reader.readAmount("bidClosePrice");
                        builder.offerFirst(
                                new PriceBounds(
                                        baseDate,
                                        prices[0], prices[1], prices[2], prices[3],
                                        0L));
                    }
                    // The bid branch mirrors the ask branch above, reading the bid-prefixed keys
                    // instead.
                    askChartStream.queue.publish(builder);
                }
                // Pass the response on to the caller.
                postCallback.post(raw);
                return null;
            }
            case 8: {
                // Ticks of the bid side (0), the ask side (1) or both (2).
                TickStream tickStream = (TickStream) target;
                EventRelay postCallback = (EventRelay) payload;
                tickStream.getClass(); // Intentional: null guard
                JsonFieldReader reader = new JsonFieldReader();
                reader.context = (TradingClient) tickStream.client.tag;
                RawResponse rawResponse = (RawResponse) raw;
                JSONObject rootJson = rawResponse.parseJson();
                JSONArray tickDtosArray = rootJson.optJSONArray("tickDtos");
                // The same precondition applies as for candles: tickDtos must be non-empty and its
                // first element must hold tickLogDtos, or the lookups return null and the next
                // dereference throws.
                JSONArray chartDtoArray = tickDtosArray.optJSONObject(0).optJSONArray("tickLogDtos");
                // Side 0 publishes bid ticks to queue and side 1 publishes ask ticks to
                // queue. Side 2 sends bid to queue and ask to retryQueue. What queue
                // carries therefore depends on the side. Other sides publish nothing.
                int kind = tickStream.context.side.ordinal();
                if (kind != 0) {
                    if (kind != 1) {
                        if (kind != 2) {
                        } else {
                            TradingClient ctx = (TradingClient) tickStream.client.tag;
                            // The symbol comes from the client's symbol table by the stream's
                            // context kind, and every readPriceAt call in this branch reads its
                            // rate against it.
                            SymbolInfo symbol = ctx.symbolTable.getById(tickStream.context.kind);
                            LinkedList bidBuilder = new LinkedList<>();
                            LinkedList askBuilder = new LinkedList<>();
                            for (int i = 0; i < chartDtoArray.length(); i++) {
                                reader.json = chartDtoArray.optJSONObject(i);
                                DateTime t = reader.readDateTime("calcTime");
                                FixedDecimal bid = reader.readPriceAt("bidRate", symbol);
                                FixedDecimal ask = reader.readPriceAt("askRate", symbol);
                                long seq = reader.readLong("seq");
                                // Each tick becomes a PriceBounds whose four prices are all the
                                // same rate, with the row's seq in the last slot rather than the 0
                                // that candles use.
                                bidBuilder.offerFirst(new PriceBounds(t, bid, bid, bid, bid, seq));
                                askBuilder.offerFirst(new PriceBounds(t, ask, ask, ask, ask, seq));
                            }
                            tickStream.queue.publish(bidBuilder);
                            // Bid and ask are read from the same row with the same time and seq,
                            // so the two published lists have the same length and order.
                            tickStream.retryQueue.publish(askBuilder);
                        }
                    } else {
                        TradingClient ctx = (TradingClient) tickStream.client.tag;
                        SymbolInfo symbol = ctx.symbolTable.getById(tickStream.context.kind);
                        LinkedList builder = new LinkedList<>();
                        for (int i = 0; i < chartDtoArray.length(); i++) {
                            reader.json = chartDtoArray.optJSONObject(i);
                            DateTime t = reader.readDateTime("calcTime");
                            FixedDecimal ask = reader.readPriceAt("askRate", symbol);
                            long seq = reader.readLong("seq");
                            builder.offerFirst(new PriceBounds(t, ask, ask, ask, ask, seq));
                        }
                        // For side 1 the ask ticks go to queue, the same queue that side 0 fills
                        // with bid ticks.
                        tickStream.queue.publish(builder);
                    }
                } else {
                    TradingClient ctx = (TradingClient) tickStream.client.tag;
                    SymbolInfo symbol = ctx.symbolTable.getById(tickStream.context.kind);
                    LinkedList builder = new LinkedList<>();
                    for (int i = 0; i < chartDtoArray.length(); i++) {
                        reader.json = chartDtoArray.optJSONObject(i);
                        DateTime t = reader.readDateTime("calcTime");
                        FixedDecimal bid = reader.readPriceAt("bidRate", symbol);
                        long seq = reader.readLong("seq");
                        builder.offerFirst(new PriceBounds(t, bid, bid, bid, bid, seq));
                    }
                    tickStream.queue.publish(builder);
                }
                // Pass the response on to the caller.
                postCallback.post(raw);
                return null;
            }
            case 9: {
                // Bid and ask candles together; only side 2 is handled here.
                ChartStream bidChartStream = (ChartStream) target;
                EventRelay postCallback = (EventRelay) payload;
                bidChartStream.getClass(); // Intentional: null guard
                JsonFieldReader reader = new JsonFieldReader();
                reader.context = (TradingClient) bidChartStream.connection.tag;
                RawResponse rawResponseBid = (RawResponse) raw;
                JSONObject rootBid = rawResponseBid.parseJson();
                JSONArray chartDtosBid = rootBid.optJSONArray("chartDtos");
                JSONArray chartDtoArrayBid = chartDtosBid.optJSONObject(0).optJSONArray("chartLogDtos");
                int kindBid = bidChartStream.context.side.ordinal();
                // Any side other than 2 builds nothing here, but the raw response is still posted
                // below.
                if (kindBid == 2) {
                    FixedDecimal[] bidPrices = new FixedDecimal[4];
                    FixedDecimal[] askPrices = new FixedDecimal[4];
                    LinkedList bidBuilder = new LinkedList<>();
                    LinkedList askBuilder = new LinkedList<>();
                    for (int i = 0; i < chartDtoArrayBid.length(); i++) {
                        reader.json = chartDtoArrayBid.optJSONObject(i);
                        DateTime t = reader.readLogTime();
                        bidPrices[0] = reader.readAmount("bidOpenPrice");
                        bidPrices[1] = reader.readAmount("bidHighPrice");
                        bidPrices[2] = reader.readAmount("bidLowPrice");
                        bidPrices[3] = reader.readAmount("bidClosePrice");
                        bidBuilder.offerFirst(
                                new PriceBounds(
                                        t,
                                        bidPrices[0], bidPrices[1], bidPrices[2], bidPrices[3],
                                        0L));
                        // The ask prices come from the same row and share its time t, so the bid
                        // and ask candle lists stay aligned one to one. Both are reversed by
                        // offerFirst.
                        askPrices[0] = reader.readAmount("askOpenPrice");
                        askPrices[1] = reader.readAmount("askHighPrice");
                        askPrices[2] = reader.readAmount("askLowPrice");
                        askPrices[3] = reader.readAmount("askClosePrice");
                        askBuilder.offerFirst(
                                new PriceBounds(
                                        t,
                                        askPrices[0], askPrices[1], askPrices[2], askPrices[3],
                                        0L));
                    }
                    // As with ticks of side 2, bid candles go to queue and ask candles to
                    // retryQueue.
                    bidChartStream.queue.publish(bidBuilder);
                    bidChartStream.retryQueue.publish(askBuilder);
                }
                // Pass the response on to the caller.
                postCallback.post(raw);
                return null;
            }
            case 10: {
                TaskLauncher orderSync = (TaskLauncher) target;
                OrderFactory orderFactory = (OrderFactory) payload;
                // The launcher's state counter goes up before the factory is launched, so the
                // launched work already sees the new value. The response argument is not used.
                orderSync.state++;
                orderSync.launch(orderFactory);
                return null;
            }
            case 11: {
                OrderBook orderBook = (OrderBook) target;
                EventRelay postCallback = (EventRelay) payload;
                orderBook.getClass(); // Intentional: null guard
                JsonFieldReader reader = new JsonFieldReader();
                reader.context = orderBook.client;
                // Records are collected here first. The order map is replaced only after parsing,
                // and only with what this list holds.
                ArrayList builder = new ArrayList();
                try {
                    RawResponse rawResponse = (RawResponse) raw;
                    JSONObject rootJson = rawResponse.parseJson();
                    // getJSONArray throws JSONException when orderSearchDtos is missing. Unlike
                    // the opt lookups above, that failure is caught below.
                    JSONArray arr = rootJson.getJSONArray("orderSearchDtos");
                    for (int i = 0; i < arr.length(); i++) {
                        reader.json = arr.getJSONObject(i);
                        // The symbol is read first because the price reads in the same row need
                        // it.
                        SymbolInfo symbol = reader.readAccount("symbolCode");
                        String ciOrderId = reader.readString("orderId");
                        Amount version = reader.readValue("version");
                        OrderSubType subType = reader.readOrderSubType("orderSubId");
                        DateTime receivedDate = reader.readDateTime("orderReceivedDate");
                        DateTime executeDate = reader.readDateTime("executeDate");
                        Amount orderQty = reader.readValue("orderQty");
                        ExecutionType orderType = reader.readOrderType("orderType");
                        FixedDecimal orderPrice = reader.readPriceAt("orderPrice", symbol);
                        SettlementType orderDiv = reader.readCurrency("orderDiv");
                        FixedDecimal triggerPrice = reader.readPriceAt("triggerPrice", symbol);
                        Side side = reader.readSide("buySellType");
                        Amount openClose = reader.readValue("openClose");
                        OrderStatus orderStatus = reader.readQuantityType("orderStatus");
                        Amount slippage = reader.readValue("slippage");
                        Amount acceptSpread = reader.readValue("acceptSpread");
                        Amount pipSpread = reader.readValue("pipSpread");
                        ExpireType expireType = reader.readRate("orderExpireType");
                        SimpleDate expireDate = reader.readDate("orderExpireDate");
                        ExpireTime expireTime = reader.readTime("orderExpireTime");
                        FixedDecimal adjPrice = reader.readPriceAt("adjPrice", symbol);
                        // The activation price is read through an OrderBook helper, not directly
                        // by key like the other fields.
                        FixedDecimal activationPrice = OrderBook.parseActivatePrice(reader);
                        DateTime activateDate = reader.readDateTime("activateDateTime");
                        FixedDecimal execRate = reader.readPriceAt("execPrice", symbol);
                        Amount execQty = reader.readValue("execQty");
                        String positionId = reader.readString("positionId");
                        DateTime cancelDate = reader.readDateTime("orderCancelDateTime");
                        HedgeFlag hedgeFlag = reader.readStatus("straddle");
                        CloseSequence closeSequence = reader.readOrderSide("closeSeq");
                        PostponeOption period = reader.readPeriodType("closeOption");
                        Amount correctableFlag = reader.readValue("correctableFlag");
                        Amount cancelableFlag = reader.readValue("cancelableFlag");
                        SymbolInfo activationSymbol = reader.readAccount("activateSymbolCode");
                        BidAskSide activateSide = BidAskSide.fromCode(reader.readString("activateTargetRate"));
                        // The key is built from the order id and the sub type and becomes the
                        // first argument of the record. The map below, however, is keyed by
                        // getId().
                        String key = OrderBook.buildKey(ciOrderId, subType);
                        builder.add(new OrderRecord(
                                key, ciOrderId, version, subType,
                                receivedDate, executeDate,
                                symbol, orderQty, orderType, orderPrice,
                                orderDiv, triggerPrice, side,
                                openClose, orderStatus, slippage,
                                acceptSpread, pipSpread, expireType, expireDate, expireTime,
                                adjPrice, activationPrice, activateDate, execRate, execQty,
                                positionId, cancelDate, hedgeFlag, closeSequence, period,
                                correctableFlag, cancelableFlag, activationSymbol, activateSide,
                                0));
                    }
                } catch (JSONException e) {
                    // After a JSON error, only the stack trace is printed. Rows parsed before the
                    // error are kept and still replace the whole map, so a response that fails on
                    // its first row leaves the order map empty.
                    e.printStackTrace();
                }
                // The map is cleared and refilled from the list. If two records share an id, the
                // later one in the response wins.
                Map localCopyMap = orderBook.ordersById;
                localCopyMap.clear();
                Iterator iterator = builder.iterator();
                while (iterator.hasNext()) {
                    OrderData record = (OrderData) iterator.next();
                    localCopyMap.put(record.getId(), record);
                }
                // The same list object is also handed to a scheduled tag 11 task.
                orderBook.client.pushClient.schedule(new DispatchTask(11, orderBook, builder));
                ArrayList cache = orderBook.watchers;
                // JSON updates buffered in watchers before this load finished are applied on top
                // of the fresh snapshot with a false flag and then dropped. Done before the clear
                // above, they would be wiped.
                if (!cache.isEmpty()) {
                    AppLogger.info("OrderDB", "merge cacheORD :  count=" + cache.size());
                    iterator = cache.iterator();
                    while (iterator.hasNext()) {
                        JSONObject json = (JSONObject) iterator.next();
                        orderBook.parseOrders(json, false);
                    }
                    cache.clear();
                }
                // version becomes 2 only after the snapshot and the buffered updates are both in
                // place, and the relay is posted null after that.
                orderBook.version = 2;
                AppLogger.info("OrderDB", "order is initialized");
                postCallback.post(null);
                return null;
            }
            case 12: {
                state.Store positionSync = (state.Store) target;
                EventRelay postCallback = (EventRelay) payload;
                positionSync.getClass(); // Intentional: null guard
                JsonFieldReader reader = new JsonFieldReader();
                // The client is cast to TradingClient both here and where the list is scheduled
                // below.
                reader.context = (TradingClient) positionSync.client;
                ArrayList builder = new ArrayList();
                try {
                    RawResponse rawResponse = (RawResponse) raw;
                    JSONObject rootJson = rawResponse.parseJson();
                    // A missing positiontSearchDtos array throws JSONException, which the empty
                    // catch below swallows, leaving whatever rows were parsed so far.
                    JSONArray arr = rootJson.getJSONArray("positiontSearchDtos");
                    for (int i = 0; i < arr.length(); i++) {
                        reader.json = arr.getJSONObject(i);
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
                        // The final 0 is the same trailing argument given to every position built
                        // here.
                        builder.add(new Position(
                                positionId, version, symbol, side,
                                entryOrderId, execDate,
                                posQty, exitAvailQty, execPrice, swapProfitLoss,
                                positionLockStatus, 0));
                    }
                } catch (JSONException e) {
                }
                // entries is cleared and then keyed by each Position's key field. A later
                // duplicate key replaces the earlier one.
                Map localCopyMap = (HashMap) positionSync.entries;
                localCopyMap.clear();
                Iterator iterator = builder.iterator();
                while (iterator.hasNext()) {
                    PositionData record = (PositionData) iterator.next();
                    HashMap highLevelMap = (HashMap) positionSync.entries;
                    Position posRecord = (Position) record;
                    highLevelMap.put(posRecord.key, posRecord);
                }
                ((TradingClient) positionSync.client).pushClient.schedule(new DispatchTask(13, positionSync, builder));
                // Buffered JSON is merged after the snapshot with a false flag, then the buffer is
                // cleared, just as for orders.
                List cache = (List) positionSync.pending;
                if (!cache.isEmpty()) {
                    AppLogger.info("PosDB", "merge cacheORD :  count=" + cache.size());
                    Iterator it = cache.iterator();
                    while (it.hasNext()) {
                        JSONObject json = (JSONObject) it.next();
                        positionSync.merge(json, false);
                    }
                    cache.clear();
                }
                // state is set to 2 before the relay is posted null.
                positionSync.state = 2;
                AppLogger.info("PosDB", "position is initialized");
                postCallback.post(null);
                return null;
            }
            case 13: {
                PushSession pushSession = (PushSession) target;
                EventRelay postCallback = (EventRelay) payload;
                pushSession.getClass(); // Intentional: null guard
                AppLogger.info("Push", "Connect Push");
                // A non-null userId selects wsServerURL, otherwise freeWsServerURL. The path
                // "/push-server-ws/wsock" is appended to whichever base is configured.
                String urlKey = (pushSession.userId != null) ? "wsServerURL" : "freeWsServerURL";
                String url = AppConfig.getString(urlKey) + "/push-server-ws/wsock";
                // The new Store is put on the session before connect, so the session holds it even
                // when connect throws.
                Store client = new Store(url);
                pushSession.callback = client;
                try {
                    client.connect();
                    // The receive thread is started only after connect returns. A failed connect
                    // therefore leaves no reader thread running.
                    new PushReceiveThread(pushSession).start();
                    // Success is reported with post(null), while a failure below uses postNow with
                    // a NetworkError tagged "websocket".
                    postCallback.post(null);
                    AppLogger.info("Push", "Login to PushServer => OK ");
                } catch (IOException e) {
                    // Only IOException is reported through the callback; other exceptions from
                    // connect propagate out of onResolve.
                    postCallback.postNow(new NetworkError("websocket", e));
                }
                return null;
            }
            default: {
                // Loads the price and quotation list, then merges the queued updates into it.
                RateDispatcher rateDispatcher = (RateDispatcher) target;
                EventRelay postCallback = (EventRelay) payload;
                rateDispatcher.getClass(); // Intentional: null guard
                JsonFieldReader reader = new JsonFieldReader();
                reader.context = rateDispatcher.owner;
                ArrayList snapshots = new ArrayList();
                try {
                    RawResponse rawResponse = (RawResponse) raw;
                    JSONObject rootJson = rawResponse.parseJson();
                    // A missing priceAndQuotationDtos array throws JSONException, which the empty
                    // catch swallows. Rates parsed before the failure are still cached below.
                    JSONArray arrayAsk = rootJson.getJSONArray("priceAndQuotationDtos");
                    for (int i = 0; i < arrayAsk.length(); i++) {
                        reader.json = arrayAsk.getJSONObject(i);
                        // The JSON keys map onto differently named fields: start from bidRate, end
                        // from askRate, range from changeRatio, pending from openPrice, base from
                        // previousClosePrice, timestamp from seq and endTime from calcTime.
                        RangeTracker snapshot = new RangeTracker();
                        snapshot.session = reader.readAccount("symbolCode");
                        snapshot.timestamp = reader.readLong("seq");
                        snapshot.start = reader.readAmount("bidRate");
                        snapshot.end = reader.readAmount("askRate");
                        snapshot.range = reader.readAmount("changeRatio");
                        snapshot.pending = reader.readAmount("openPrice");
                        snapshot.high = reader.readAmount("highPrice");
                        snapshot.low = reader.readAmount("lowPrice");
                        snapshot.highTime = reader.readDateTime("highTime");
                        snapshot.lowTime = reader.readDateTime("lowTime");
                        snapshot.base = reader.readAmount("previousClosePrice");
                        snapshot.endTime = reader.readDateTime("calcTime");
                        snapshots.add(snapshot);
                    }
                } catch (JSONException e) {
                }
                Iterator iterator = snapshots.iterator();
                HashMap rateCacheMap =
                        rateDispatcher.pendingRates;
                while (iterator.hasNext()) {
                    RangeTracker snapshot = (RangeTracker) iterator.next();
                    // Each symbol gets a new ContextHolder, and its store is filled field by field
                    // from the parsed snapshot.
                    ContextHolder PriceRange = new ContextHolder();
                    RangeTracker baseline = PriceRange.store;
                    baseline.getClass(); // Intentional: null guard
                    baseline.start = snapshot.start;
                    baseline.end = snapshot.end;
                    baseline.session = snapshot.session;
                    baseline.timestamp = snapshot.timestamp;
                    // The change ratio is kept only when calcTime was present. A row with
                    // changeRatio but no calcTime ends up with a null range.
                    baseline.range = (snapshot.endTime != null) ? snapshot.range : null;
                    baseline.pending = snapshot.pending;
                    baseline.high = snapshot.high;
                    baseline.low = snapshot.low;
                    baseline.highTime = snapshot.highTime;
                    baseline.lowTime = snapshot.lowTime;
                    baseline.base = snapshot.base;
                    baseline.endTime = snapshot.endTime;
                    // Entries are keyed by symbol and replace any earlier holder for it.
                    // pendingRates is not cleared, so symbols missing from this response keep
                    // their old holders.
                    rateCacheMap.put(snapshot.session, PriceRange);
                }
                ArrayList queue = rateDispatcher.queue;
                if (!queue.isEmpty()) {
                    queue.size();
                }
                // Rate updates queued while the list was loading are replayed onto the fresh
                // baselines.
                iterator = queue.iterator();
                while (iterator.hasNext()) {
                    QuoteSnapshot update = (QuoteSnapshot) iterator.next();
                    ContextHolder PriceRange = (ContextHolder) rateCacheMap.get(update.commodity);
                    // An update whose symbol has no holder is skipped, and it is discarded by the
                    // clear below.
                    if (PriceRange != null) {
                        long timestamp = update.receivedAt;
                        RangeTracker baseline = PriceRange.store;
                        // Only updates newer than the baseline's seq are applied. With a baseline
                        // seq of 100, an update at 100 is ignored and one at 101 is applied, with
                        // its bid, ask and time, through update, which gets 101 as its last
                        // argument.
                        if (timestamp > baseline.timestamp) {
                            baseline.update(
                                    update.bidTick, update.askTick,
                                    update.tickDateTime, timestamp);
                        }
                    }
                }
                // The queue is emptied whether or not each update was applied.
                queue.clear();
                ArrayList rateSnapshots = new ArrayList();
                // Every holder in the map is built into a snapshot, including holders left over
                // from earlier loads.
                for (ContextHolder PriceRange : (Collection<ContextHolder>) rateCacheMap.values()) {
                    rateSnapshots.add(PriceRange.store.build());
                }
                rateDispatcher.owner.pushClient.schedule(
                        new DispatchTask(23, rateDispatcher, rateSnapshots));
                // subscribers is set to 2 after the rates are scheduled as a tag 23 task, and the
                // relay is posted last.
                rateDispatcher.subscribers = 2;
                postCallback.post(null);
                return null;
            }
        }
    }

    @Override
    public final void onSent(Exception e) {
        // The callback is resolved exactly once per call: with the exception when one is given,
        // otherwise with payload as the result.
        w1.CompletionSource signInCallback = (w1.CompletionSource) target;
        e2.SendableReport result = (e2.SendableReport) payload;
        if (e != null) {
            signInCallback.fail(e);
        } else {
            signInCallback.complete(result);
        }
    }

    @Override
    public final Object step(int i, Object o) {
        // Each case passes target, payload, the index and the element, in that order, to the
        // matching calculator's static method and returns its result unchanged. Tags other than 21
        // and 22 use SBOLLINGERCalc.
        switch (tag) {
            case 21:
                return BOLLINGERBANDSCalc.bandStatsAt(
                        (BOLLINGERBANDSCalc) target,
                        (ForwardIt) payload,
                        i,
                        (PriceBounds) o);
            case 22:
                return RVICalc.signalOf(
                        (RVICalc) target,
                        (List) payload,
                        i,
                        (Double) o);
            default:
                return SBOLLINGERCalc.meanAndStdDevOf(
                        (SBOLLINGERCalc) target,
                        (ForwardIt) payload,
                        i,
                        (PriceBounds) o);
        }
    }

    @Override
    public final Object perform() {
        // Tag 0 deletes stored events by id. Every other tag records dropped-event counts.
        switch (tag) {
            case 0: {
                StoreHolder connectionConfig = (StoreHolder) target;
                Iterable mutatedRateList = (Iterable) payload;
                {
                    persistence.EventDatabase database = (persistence.EventDatabase) connectionConfig.store;
                    database.getClass();
                    Iterator iterator = mutatedRateList.iterator();
                    boolean hasNext = iterator.hasNext();
                    // An empty id list returns before any SQL is built, so no statement with an
                    // empty IN list is compiled.
                    if (hasNext) {
                        String ids = persistence.EventDatabase.toInList(mutatedRateList);
                        // The statement is built by concatenation, so the text from toInList must
                        // form a complete IN operand on its own.
                        String sql = "DELETE FROM events WHERE _id in " + ids;
                        SQLiteDatabase db = database.getDatabase();
                        // The statement is compiled and run right away, on the calling thread,
                        // against the database from getDatabase.
                        SQLiteStatement stmt = db.compileStatement(sql);
                        stmt.execute();
                    }
                }
                return null;
            }
            default: {
                StoreHolder callback = (StoreHolder) target;
                Map fileVersions = (Map) payload;
                callback.getClass(); // Intentional: null guard
                // Each map entry becomes one DroppedEventCount record, with the key as its name
                // and the value as its count.
                Iterator iterator = fileVersions.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Integer> entry =
                            (Map.Entry) iterator.next();
                    // The Integer value is unboxed and widened to long. A null value throws
                    // NullPointerException here before anything is recorded for that entry.
                    long count = (Integer) entry.getValue();
                    // Every entry is recorded with the same INVALID_PAYLOD reason, whatever its
                    // key.
                    z0.DropReason reason = z0.DropReason.INVALID_PAYLOD;
                    String key = (String) entry.getKey();
                    persistence.EventDatabase database = (persistence.EventDatabase) callback.store;
                    database.getClass();
                    DroppedEventCount action =
                            new DroppedEventCount(key, reason, count);
                    database.recordDropped(action);
                }
                return null;
            }
        }
    }

    @Override
    public final void onTick(Repeater repeater) {
        ConnectionMonitor connectionMonitor = (ConnectionMonitor) target;
        Activity uiActivity = (Activity) payload;
        // The repeater argument is not used. Each tick only schedules UI work.
        connectionMonitor.getClass(); // Intentional: null guard
        DispatchTask uiUpdate = new DispatchTask(4, connectionMonitor, uiActivity);
        // runOnUiThread runs the tag 4 task at once if called on the UI thread, and otherwise
        // posts it to that thread's queue.
        uiActivity.runOnUiThread(uiUpdate);
    }

    @Override
    public final void handle(w2.AppEvent event) {
        w2.AppEventHandler primary = (w2.AppEventHandler) target;
        w2.AppEventHandler secondary = (w2.AppEventHandler) payload;
        // The primary handler always runs first. If it throws, the secondary handler does not see
        // the event.
        primary.handle(event);
        secondary.handle(event);
    }

    @Override
    public final void onEvent(Object obj) {
        // The event object is cast to OrderSettings and passed, with the client and list, to the
        // static collector.
        CurrencyPairOrderContentLayout.collectActivePairs(
                (TradingClient) target,
                (List) payload,
                (OrderSettings) obj);
    }

    @Override
    public final void doAction(OrderListener.ACTION_TYPES actionType, Object context) {
        // Each tag chooses the order layout whose submit method gets payload as its OrderBuilder,
        // followed by the action type and context unchanged. Tags other than 24 to 27 go to the
        // IFO layout.
        switch (tag) {
            case 24:
                ((CloseOrderNMOPropertiesLayout) target).placeSasiOrder(
                        (OrderBuilder) payload,
                        actionType,
                        context);
                return;
            case 25:
                ((CloseOrderOCOPropertiesLayout) target).sendOcoOrder(
                        (OrderBuilder) payload,
                        actionType,
                        context);
                return;
            case 26:
                ((CloseOrderSTOPropertiesLayout) target).submitTimedOrder(
                        (OrderBuilder) payload,
                        actionType,
                        context);
                return;
            case 27:
                ((OpenOrderIFDPropertiesLayout) target).handleOrderSubmitted(
                        (OrderBuilder) payload,
                        actionType,
                        context);
                return;
            default:
                OpenOrderIFOPropertiesLayout.invokeSubmitIfOrder(
                        (OpenOrderIFOPropertiesLayout) target,
                        (OrderBuilder) payload,
                        actionType,
                        context);
        }
    }

    @Override
    public final void onItemClick(View view, int position, long id, boolean checked) {
        // All arguments of the click are passed on after the row view and the line-type array
        // stored in the fields.
        ChartSettingRowView.onLineTypeSelected(
                (ChartSettingRowView) target,
                (ChartEnums.LineType[]) payload,
                view,
                position,
                id,
                checked);
    }

    /**
     * The selector and the chosen symbol are passed to the order layout after the AppSettings held
     * in payload.
     */
    @Override
    public final void onCPChanged(CPSelector instance, SymbolInfo selectedCP) {
        ((OpenOrderLayout) target).onCPChanged(
                (AppSettings) payload,
                instance,
                selectedCP);
    }

    @Override
    public final void onExecute() {
        // Confirmation is passed on with the content layout and the JsonBuilder stored in the
        // fields.
        AutoSettlementContentLayout.onConfirmExecuted(
                (AutoSettlementContentLayout) target,
                (JsonBuilder) payload);
    }

    @Override
    public final void onSelectedCurrencyPair(SymbolInfo selectedCP) {
        // Tag 19 updates the dual chart setting. Any other tag applies the pair to the quad
        // layout, and both update the Button held in payload.
        switch (tag) {
            case 19:
                ChartDualSettingContentLayout.onCurrencyPairSelected(
                        (ChartDualSettingContentLayout) target,
                        (Button) payload,
                        selectedCP);
                return;
            default:
                ((ChartQuadSettingContentLayout) target).applyCurrentPair(
                        (Button) payload,
                        selectedCP);
        }
    }
}
