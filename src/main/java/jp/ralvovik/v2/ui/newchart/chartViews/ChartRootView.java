/*
 * Lays out and drives one, two or four chart views inside one Android ViewGroup, together with a
 * quick-order panel, its settings panel and, in some layouts, a chart-order panel.
 * changeChartScreen rebuilds all children and starts a fresh ChartModel per chart. resume starts a
 * repeating timer and event subscriptions; pause and dispose tear them down. Each tick gathers the
 * stream keys of the shown charts and queues forwardTickStreams on raptor.logger. That step
 * refreshes stream access times, prunes idle streams and snapshots candles, then schedules
 * forwardTickResult on raptor.pushClient to update each model and its load or error state. Both
 * stages run only while statusForUI is ST_PUSH_CONNECTING, which a "connected" event sets and
 * pause clears.
 */
package jp.ralvovik.v2.ui.newchart.chartViews;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.chart.CandleSeries;

import app.check.CommonUtils;

import app.settings.AppSettings;
import app.settings.RateCalculator;
import app.settings.SwitchTask;

import app.trading.LoadState;
import app.trading.ChartModel;
import app.trading.KaikeiResult;
import app.trading.ExpireType;
import app.trading.KaikeiSummary;
import app.trading.CommodityProfitInfo;
import app.trading.ExecutionType;
import app.trading.OrderTabs;
import app.trading.SymbolInfo;
import app.trading.TradingClient;
import app.trading.Side;
import app.trading.HedgeFlag;
import app.trading.Rate;
import app.trading.ApiResponse;
import app.trading.TaskBase;
import app.trading.DateTime;
import app.trading.FixedDecimal;
import app.trading.RateCacheKey;
import app.trading.PriceBounds;
import app.trading.OrderLog;

import app.logging.Event;
import app.logging.Repeater;
import app.logging.DisposeBag;
import app.logging.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.newchart.ChartContentLayout;
import jp.ralvovik.v2.ui.newchart.ChartOrderContentLayout;
import jp.ralvovik.v2.ui.newchart.ChartOrderToolKit;
import jp.ralvovik.v2.ui.newchart.ChartToolkit;
import jp.ralvovik.v2.ui.newchart.ChartUtil;
import jp.ralvovik.v2.ui.newchart.chart_order.ChartOrderView;
import jp.ralvovik.v2.ui.newchart.quickOrder.QuickOrderForChart;
import jp.ralvovik.v2.ui.newchart.quickOrder.QuickOrderSetting;
import jp.ralvovik.v2.ui.newchart.setting.ChartEnums;
import jp.ralvovik.v2.ui.newchart.setting.ChartScreenSetting;
import jp.ralvovik.v2.ui.newchart.technical.Result;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalKind;
import jp.ralvovik.v2.util.Tuple2;
import jp.ralvovik.v2.util.Tuple3;

import mode.ModeUtil;

import chart.ChartSnapshot;

/**
 * Children are the chart views in views order, then the quick-order and settings panels, then an
 * optional chart-order panel. Quick order, chart order and the cross-line seeding all act on
 * views.get(0), so they only make sense in the single-chart screen.
 */
public class ChartRootView extends ViewGroup {
    /**
     * Values held by statusForUI. Tick processing is skipped unless it equals ST_PUSH_CONNECTING.
     */
    public static final int ST_PUSH_UNCONNECTING = 0;
    public static final int ST_PUSH_CONNECTING = 1;
    /**
     * One flag per view slot, indexed like views. changeChartScreen sets true for each chart it
     * creates. forwardTickResult then removes old trend lines for that chart once, when its scale
     * first reaches 3. The length of 4 matches the largest screen layout.
     */
    public boolean[] doRemoveOldTrendLine = new boolean[]{false, false, false, false};
    /**
     * Starts unconnected, so no tick data is applied until a "connected" event arrives through the
     * subscription made in resume.
     */
    private int statusForUI = ST_PUSH_UNCONNECTING;
    /**
     * forwardTickResult uses this to show an error message only on the change into error. resume
     * sets it to loading, which lets the next error be reported again.
     */
    private ChartStatus status = ChartStatus.none;

    public ArrayList<ChartView> views = new ArrayList<>();
    public QuickOrderForChart quickOrderView;
    public QuickOrderSetting quickOrderSettingView;
    protected ChartOrderView chartOrderView;

    private ChartToolkit chartToolkit;
    private ChartOrderToolKit chartOrderToolKit;
    public AppSettings appSettings;
    private MainActivity mainActivity;
    public TradingClient raptor;

    /**
     * Period passed to Repeater.schedule. setInterval changes it and restarts the timer only if
     * one is already running.
     */
    private int interval = 1000;
    private Repeater timer = null;
    /**
     * Holds every subscription made in resume. pause and dispose call disposeAll, so a resume
     * after a pause does not stack duplicate handlers.
     */
    private DisposeBag handlerList;
    /**
     * Accumulates rate, order-tab and trade-summary inputs across calls. Each displayOrderableLots
     * variant updates one or more inputs and then shows calculateOrderSize on the quick-order
     * panel.
     */
    private final RateCalculator orderableLotsCalculator;

    public ChartRootView(ChartToolkit toolkit, ChartOrderToolKit orderToolKit, Bundle intentExtras) {
        // The screen type comes from the "chart_defaultscreentype" setting, or 1 when it is not
        // stored.
        this(toolkit, orderToolKit, intentExtras, toolkit.getAppSettings().getInt(1, "chart_defaultscreentype"));
    }

    /**
     * All toolkit-derived fields and handlerList must be set before changeChartScreen runs at the
     * end, because building and starting the charts reads them.
     */
    public ChartRootView(ChartToolkit toolkit, ChartOrderToolKit orderToolKit, Bundle intentExtras, int screenKind) {
        super(toolkit.getMainActivity());
        chartToolkit = toolkit;
        chartOrderToolKit = orderToolKit;
        appSettings = chartToolkit.getAppSettings();
        mainActivity = chartToolkit.getMainActivity();
        raptor = chartToolkit.getRaptor();
        handlerList = new DisposeBag();
        orderableLotsCalculator = new RateCalculator(toolkit.getAppSettings());

        // An extras bundle carrying a CP code overwrites the first individual of the single-chart
        // setting and forces screenKind to 1. A non-numeric code makes Integer.parseInt throw
        // NumberFormatException.
        if(intentExtras.containsKey("KEY_EXTRAS_CP")) {
            String cpCode = intentExtras.getString("KEY_EXTRAS_CP", "2001");
            int bidAsk = intentExtras.getInt("KEY_EXTRAS_BID_ASK", ChartEnums.RMakingType.BID.code);
            appSettings.getChartScreen01().individuals[0].cpCode = Integer.parseInt(cpCode);
            appSettings.getChartScreen01().individuals[0].makingType = ChartEnums.RMakingType.getByCode(bidAsk);
            screenKind = 1;
        }

        changeChartScreen(screenKind);
    }

    public enum ChartStatus {
        none(0),
        initializing(1),
        loading(2),
        running(3),
        error(4),
        disposed(5);
        private int value;

        private ChartStatus(int v) {
            value = v;
        }
    }

    public int getChartCount() {
        return views.size();
    }

    public ChartOrderView getChartOrderView() { return chartOrderView; }

    /**
     * Returns null for any index at or past the end. A negative index still reaches ArrayList.get
     * and throws.
     */
    public ChartView getView(int No) {
        if (No < views.size()) {
            return views.get(No);
        } else {
            return null;
        }
    }

    /**
     * クイック注文設定の値を保存する
     */
    public void saveQuickOrderSettingParams() {
        // Reads the current setting from the quick-order panel, not the settings panel. lot and
        // slippage are stored as their values truncated to int, or null when unset.
        QuickOrderSetting.QuickOrderSettingParam param = quickOrderView.getSetting();
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("lot", param.lot != null ? (int) param.lot.value : null);
        paramMap.put("pipDone", param.pipDone);
        paramMap.put("slippage", param.slippage != null ? (int) param.slippage.value : null);
        chartToolkit.getAppSettings().saveViewSettings("CHART_QUICK_ORDER", paramMap);
    }

    /**
     * Requires chartOrderView, which only changeChartScreen(1) creates, and only when the content
     * layout is a ChartOrderContentLayout. The symbol is taken from the first chart's model.
     */
    public void setChartOrderParams(Side side, ExecutionType orderType, FixedDecimal price) {
        chartOrderView.setCp(views.get(0).chartModel.config);
        chartOrderView.setSide(side);
        // The hedge flag follows the FX manager's quick-order straddle switch: ARI when it is on,
        // NASI otherwise.
        chartOrderView.setStraddle(chartToolkit.getMainActivity().getFXManager().getQuickOrderStraddle() ? HedgeFlag.ARI
                : HedgeFlag.NASI);
        chartOrderView.setOrderType(orderType);
        chartOrderView.setPrice(price);
        // The expire type comes from the "order_expire_type" setting, with 3 as the fallback code.
        chartOrderView.setExpireType(ExpireType.fromCode(appSettings.getInt(3, "order_expire_type")));
    }

    /** 接続状態の変化を反映する */
    void forwardResumeStatus(Event event) {
        // Event names other than "connected" and "disconnected" leave status at -1, so neither
        // switch case runs and nothing changes.
        int status = -1;
        switch (event.name) {
            case "connected": status = ST_PUSH_CONNECTING; break;
            case "disconnected": status = ST_PUSH_UNCONNECTING; break;
        }
        switch (status) {
            case ST_PUSH_UNCONNECTING:
                statusForUI = ST_PUSH_UNCONNECTING;
                break;
            case ST_PUSH_CONNECTING:
                // 各チャートのストリームを再要求する
                for (ChartView view : views) {
                    // Each chart with a model gets a SwitchTask for its builder key, queued on the
                    // logger of the client held in reconnectState.tag. This re-requests the
                    // chart's stream after the link comes back.
                    ChartModel chartModel = view.chartModel;
                    if (chartModel != null) {
                        OrderLog reconnectState = raptor.reconnectState;
                        ((TradingClient) reconnectState.tag).logger.enqueue(
                                new SwitchTask(reconnectState, chartModel.builder, null, 1));
                    }
                }
                // Set before tick, because forwardTickStreams returns early unless statusForUI is
                // ST_PUSH_CONNECTING.
                statusForUI = ST_PUSH_CONNECTING;

                // UIにそのまま表示させる
                tick();

                // The position summary and orderable lots are refreshed here because they may have
                // changed while disconnected.
                displayPositionSummary();
                displayOrderableLots();

                break;
        }
    }

    /** 建玉と発注可能枚数の表示を更新する */
    void forwardResumePosition(Event event) {
        displayPositionSummary();
        // The summary is passed straight on; a null summary makes displayOrderableLots return
        // without changing the display.
        displayOrderableLots((KaikeiSummary) raptor.loginState.summary);
    }

    /** クイック注文表示中であれば現在レートを表示する */
    void forwardResumeRate(Event event) {
        if (quickOrderView != null && quickOrderView.getVisibility() == VISIBLE) {
            // The event source is treated as a map keyed by SymbolInfo. The key is the symbol of
            // the first chart's individual 0 CP code, so only that symbol's rate reaches the
            // panel.
            Rate rate = (Rate) ((Map) event.source).get(raptor.symbolTable.getById(views.get(0).chartSetting.getCPCode(0)));
            if (rate != null) {
                quickOrderView.displayRate(rate);
            }
        }
    }

    /** 保有建玉情報を表示する */
    public void displayPositionSummary() {
        // Does nothing while logged out or before any summary exists, so earlier per-chart
        // summaries stay until resume or logout clear them.
        if(!raptor.settings.loggedIn) {return;}
        KaikeiSummary summary = (KaikeiSummary) chartToolkit.getRaptor().loginState.summary;
        if(summary == null) {return;}
        KaikeiResult result = (KaikeiResult) summary;

        for (int i=0; i < views.size(); i++) {
            ChartView view = views.get(i);
            // A symbol with no entry in orderMap gets null, which clears that chart's summary
            // before it is redrawn.
            view.positionSummary = (CommodityProfitInfo) result.orderMap.get(view.chartModel.config);
            view.mainChart.invalidate();
        }

        // クイック注文ウィンドウの保有建玉
        if (views.size() == 1) {
            SymbolInfo symbol = views.get(0).chartModel.config;
            quickOrderView.displayPositionSummary((CommodityProfitInfo) result.orderMap.get(symbol));
        }
    }

    /** 取得結果を各チャートに反映する */
    private void forwardTickResult(HashMap result) {
        // Runs on raptor.pushClient with the map built by forwardTickStreams, which is keyed by
        // each stream's RateCacheKey.
        if(statusForUI != ST_PUSH_CONNECTING) { return; }

        for (int i = 0; i < views.size(); i++) {
            ChartView view = views.get(i);
            ChartModel chartModel = view.chartModel;
            if (chartModel == null) {continue;}
            // Charts whose builder has no stream in this snapshot keep their previous buffers and
            // state.
            if (!result.containsKey(chartModel.builder)) {continue;}

            LoadState loadState = (LoadState) result.get(view.chartModel.builder);
            // 最新情報を反映
            ChartModel model = view.chartModel;
            model.buffers = loadState.data;
            model.lastSnapshot = loadState.payload;
            // Average candles are rebuilt from normalCandles on every tick. If the symbol is not
            // found, the previous ashiCandles stay.
            if (model.candleType == ChartEnums.RCandleType.AVERAGE) {
                SymbolInfo symbol = raptor.symbolTable.getById(model.builder.kind);
                if (symbol != null) {
                    // The heikin calculator gets the normal candles as a list. The data4 of its
                    // first Result is copied back as an array and becomes ashiCandles.
                    List rates = Arrays.asList((PriceBounds[]) model.buffers.normalCandles);
                    List data4 = ((Result) model.heikinCalc.calculate(rates, symbol).get(0)).data4;
                    model.buffers.ashiCandles = (PriceBounds[]) data4.toArray(new PriceBounds[data4.size()]);
                }
            }
            // The indicator offset (where the newest candle of the last calculation now stands) is
            // found only after buffers and ashiCandles have been replaced, so it reflects this tick.
            model.offset = model.indexOfCandle(model.lastCandle);

            // リトライ中、エラー時、ロード中の表示を行う
            switch (ModeUtil.classify(view.chartModel.scale)) {
                // For ModeUtil.classify results 0 and 1, stream status 2 moves scale to 3 and
                // fires onLoaded then onDataUpdated, while status 3 moves scale to 5, the value
                // isChartErrored checks. For result 2, only status 2 triggers a redraw. Any other
                // combination leaves scale unchanged.
                case 0:
                case 1:
                    switch (loadState.status) {
                        case 2:
                            view.chartModel.scale = 3;
                            view.chartModel.chartView.onLoaded();
                            view.chartModel.chartView.onDataUpdated();
                            break;

                        case 3:
                            view.chartModel.scale = 5;
                            view.chartModel.chartView.onErrorOccurred();
                            break;
                    }
                    break;

                case 2:
                    if (loadState.status == 2) {
                        view.chartModel.chartView.onDataUpdated();
                    }
                    break;
            }

            // Runs once per chart per screen build, on the first tick that sees scale 3, because
            // the flag is then cleared.
            if (view.chartModel.scale == 3 && doRemoveOldTrendLine[i]) {
                mainActivity.trendLineModel.removeOldTrendLine(view.chartModel);
                doRemoveOldTrendLine[i] = false;
            }
        }

        // エラー時
        ChartView chartView = (ChartView) CommonUtils.findFirst(views, ChartRootView::isChartErrored);
        if (chartView != null) {
            // エラーメッセージを表示する
            if (status != ChartStatus.error) {
                status = ChartStatus.error;
                Object payload = chartView.chartModel.lastSnapshot;
                // Nothing is shown when the stored payload is an ApiResponse that reports success.
                if (!(payload instanceof ApiResponse && ((ApiResponse) payload).isSuccess())) {
                    chartToolkit.showErrorMessage(TradingClient.describeError(payload));
                }
            }
        } else {
            status = ChartStatus.running;
        }
    }

    /** ストリーミング情報取得処理 */
    private void forwardTickStreams(ArrayList cps) {
        // ストリーミング情報・情報端末の同期が取れていない場合は処理を行わない
        if (statusForUI != ST_PUSH_CONNECTING) { return; }

        // Final because the lambda passed to pushClient.schedule captures it.
        final HashMap<RateCacheKey, LoadState> rateMap = new HashMap<>();

        // 要求中のストリームの最終アクセス時刻を更新
        OrderLog reconnectState = raptor.reconnectState;
        long accessTime = System.currentTimeMillis();
        // Only the keys of the shown charts are stamped, which keeps their streams from the
        // 60-second pruning below. Keys without a stream in the map are skipped.
        for (RateCacheKey key : (ArrayList<RateCacheKey>) cps) {
            TaskBase stream = (TaskBase) ((HashMap) reconnectState.closeSeq).get(key);
            if (stream != null) {
                stream.timestamp = accessTime;
            }
        }

        // 60秒以上アクセスのないストリームを破棄
        OrderLog pruneState = raptor.reconnectState;
        long now = System.currentTimeMillis();
        int sizeBefore = ((HashMap) pruneState.closeSeq).size();
        // Removal goes through the iterator so the map can shrink during the loop without a
        // ConcurrentModificationException. A stream last stamped 61000 ms ago is removed and its
        // state set to 4, while one stamped 59000 ms ago stays.
        Iterator iterator = ((HashMap) pruneState.closeSeq).keySet().iterator();
        while (iterator.hasNext()) {
            RateCacheKey key = (RateCacheKey) iterator.next();
            TaskBase stream = (TaskBase) ((HashMap) ((TradingClient) pruneState.tag).reconnectState.closeSeq).get(key);
            if (now - stream.timestamp > 60000L) {
                iterator.remove();
                stream.state = 4;
                Objects.toString(stream.context);
            }
        }
        int sizeAfter = ((HashMap) pruneState.closeSeq).size();
        if (sizeBefore != sizeAfter) {
            String.format("do garbage stream %d -> %d", Integer.valueOf(sizeBefore), Integer.valueOf(sizeAfter));
        }

        // Every stream left after pruning is snapshotted, not only the shown charts' ones;
        // forwardTickResult then picks entries by each chart's builder.
        for(RateCacheKey streamKey : (Set<RateCacheKey>) ((HashMap) raptor.reconnectState.closeSeq).keySet()) {
            TaskBase stream = (TaskBase) ((HashMap) raptor.reconnectState.closeSeq).get(streamKey);

            LoadState loadState = new LoadState();
            ChartSnapshot buffers = new ChartSnapshot();
            CandleSeries queue = stream.queue;
            LinkedList queueItems = (LinkedList) queue.candles;
            // The candle lists are copied to arrays sized by the series' size field. A null list
            // leaves the matching ChartSnapshot field as it was created.
            PriceBounds[] primary = (queueItems == null) ? null
                    : (PriceBounds[]) queueItems.toArray(new PriceBounds[queue.size]);
            CandleSeries retryQueue = stream.retryQueue;
            LinkedList retryItems = (LinkedList) retryQueue.candles;
            PriceBounds[] secondary = (retryItems == null) ? null
                    : (PriceBounds[]) retryItems.toArray(new PriceBounds[retryQueue.size]);
            if (primary != null) { buffers.normalCandles = primary; }
            if (secondary != null) { buffers.rawCandles = secondary; }
            int secondaryLen = (secondary == null) ? 0 : secondary.length;
            int primaryLen = (primary == null) ? 0 : primary.length;
            // maxLength is the longer of the two arrays: 300 normal and 120 raw candles give 300,
            // and a missing array counts as 0.
            buffers.maxLength = Math.max(primaryLen, secondaryLen);

            loadState.data = buffers;
            // The stream's state and payload travel with the snapshot so forwardTickResult can
            // switch the chart's load or error display.
            loadState.status = stream.state;
            loadState.payload = stream.payload;
            if (((PriceBounds[]) buffers.normalCandles).length > 0) {
                PriceBounds bounds = ((PriceBounds[]) buffers.normalCandles)[0];
            }

            rateMap.put(streamKey, loadState);
        }

        // レート情報更新処理を行う
        raptor.pushClient.schedule(() -> forwardTickResult(rateMap));
    }

    /**
     * タイマーとイベント購読を開始する
     */
    public void resume(int myInterval) {
        setInterval(myInterval);
        // When logged out, both order toggles on the first chart are cleared, any action sheet is
        // dismissed and stale position summaries are dropped.
        if (!chartToolkit.getRaptor().settings.loggedIn) {

            views.get(0).setChartOrderChecked(false);
            views.get(0).setQuickOrderChecked(false);
            chartToolkit.getMainActivity().getHelper().dismissActionSheet();

            // 保有建玉情報をクリア
            for (ChartView view : views) {
                view.positionSummary = null;
            }
        }

        // The quick-order panels are hidden here; onChartLoaded shows them again once the chart
        // has data.
        if (isShowQuickOrder()) {
            quickOrderView.setVisibility(GONE);
            quickOrderSettingView.setVisibility(GONE);
            requestLayout();
            invalidate();
        }

        for (ChartView view : views) {
            view.resume();
        }

        // The timer starts before the subscriptions. Timer ticks stay ignored until a "connected"
        // event sets statusForUI.
        startTimer();

        // Reconnect messages trigger an immediate tick; login and trade events refresh positions
        // and orderable lots; rate events feed the quick-order panel.
        handlerList.add(raptor.subscribe(event -> forwardResumeStatus(event)));
        handlerList.add(((EventBus) raptor.reconnectState.message).subscribe(event -> tick()));
        handlerList.add(((EventBus) raptor.loginState.eventBus).subscribe(event -> forwardResumePosition(event)));
        handlerList.add(raptor.connectionState.listeners.subscribe(event -> forwardResumeRate(event)));
        handlerList.add(raptor.tradeEvents.eventTracker.subscribe(
                event -> displayOrderableLots((KaikeiSummary) raptor.loginState.summary)));

        // Entering loading lets the next chart error show its message again.
        status = ChartStatus.loading;
    }

    /**
     * Besides stopping the timer and subscriptions, this resets statusForUI, so tick results are
     * ignored until a "connected" event after the next resume. The quick-order panel is also left
     * locked.
     */
    public void pause() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handlerList.disposeAll();
        statusForUI = ST_PUSH_UNCONNECTING;

        for (ChartView view : views) {
            view.pause();
        }

        if(quickOrderView != null) {
            quickOrderView.getOrderLockSegmentedGroup().setLock(true);
        }
    }


    /**
     * Same teardown as pause, but statusForUI is left as is. When logged out, the shared chart
     * settings also mark chart order and quick order as unavailable.
     */
    public void dispose() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handlerList.disposeAll();
        for (ChartView view : views) {
            view.dispose();
        }

        if(!chartToolkit.getRaptor().settings.loggedIn) {
            chartToolkit.getChartCommonSetting().is_available_chart_order = false;
            chartToolkit.getChartCommonSetting().is_available_quick_order = false;
        }
    }

    /**
     * Logging runs first because it reads the visibilities before they change. Settings edited in
     * an open settings panel are applied to the quick-order panel, then the settings panel is
     * closed and quick order is shown only where isShowQuickOrder allows.
     */
    public void configurationChanged(Configuration newConfig) {
        logConfigurationChanged();

        for (ChartView view : views) {
            view.configurationChanged(newConfig);
        }

        if (quickOrderSettingView.getVisibility() == View.VISIBLE) {
            quickOrderView.applySetting(quickOrderSettingView.getSetting());
        }
        quickOrderView.setVisibility(isShowQuickOrder() ? VISIBLE : GONE);
        quickOrderSettingView.setVisibility(GONE);

        requestLayout();
        invalidate();
    }

    /**
     * Each chart is asked to home its candle coordinates later rather than immediately.
     */
    public void resetAshiCoordinate() {
        for (ChartView view : views) {
            view.homeAshiCoordinateLater();
        }
    }

    public void logHide() {
        // Skipped unless quick order is shown, which needs a single chart in portrait with quick
        // order checked.
        if (!isShowQuickOrder()) {return;}
        quickOrderView.logHide();
        if (quickOrderSettingView.getVisibility() == View.VISIBLE) {
            quickOrderSettingView.logHide();
        }
    }

    public void logShow() {
        if (!isShowQuickOrder()) {return;}
        quickOrderView.logShow();
        quickOrderView.logInit();
    }

    /**
     * Unlike resume, this also redraws each main chart so the cleared summaries disappear at once.
     */
    public void logout() {
        views.get(0).setChartOrderChecked(false);
        views.get(0).setQuickOrderChecked(false);

        for (int i=0; i < views.size(); i++) {
            ChartView view = views.get(i);
            view.positionSummary = null;
            view.mainChart.invalidate();
        }
    }

    public static boolean isChartErrored(ChartView chartView) {
        // Scale 5 is the value forwardTickResult assigns when a stream reports status 3.
        return chartView.chartModel.scale == 5;
    }

    /**
     * クイック注文のCPを設定し、関連する表示を更新する
     * @param cp
     */
    public void setQuickOrderCP(SymbolInfo cp) {
        // Has no effect with two or four charts, which have no quick-order display.
        if (views.size() == 1) {
            quickOrderView.setCP(cp);
            // 現在レートの表示
            Rate rate = chartToolkit.getMainActivity().raptor.connectionState.findRate(cp);
            // The rate is looked up once here; later updates arrive through forwardResumeRate.
            quickOrderView.displayRate(rate);

            // 保有建玉情報
            displayPositionSummary();

            // 発注可能枚数の表示更新
            displayOrderableLots(cp);
        }
    }

    public void startChartForUI(final int idx) {
        // A restarted chart hides the quick-order panels until onChartLoaded shows them again.
        if (isShowQuickOrder()) {
            quickOrderView.setVisibility(GONE);
            quickOrderSettingView.setVisibility(GONE);
            requestLayout();
            invalidate();
        }

        final ChartView view = views.get(idx);
        // The view's individualNo selects which per-chart entry of the screen setting supplies the
        // symbol, candle span, making type and data source.
        int cpInd = view.individualNo;
        ChartScreenSetting setting = view.chartSetting;
        ChartModel chartModel = new ChartModel(
                raptor.symbolTable.getById(setting.getCPCode(cpInd)),
                setting.getAshiType(cpInd),
                setting.getMakingType(cpInd).dataSrc,
                setting.getMakingType(cpInd).candleType,
                appSettings.getChartCommonSettings().max_ashi_count);

        // Each technical listed on the view gets a fresh calculator. TENKAN is added only when the
        // common setting enables it and the model reports custom pricing.
        for(TechnicalKind type : view.technicalList) {
            chartModel.calculators.put(type, appSettings.getTechnicalInfoStore().getInfo(type).createCalculator());
        }

        if (appSettings.getChartCommonSettings().is_show_tenkan_ten
                && chartModel.hasCustomPricing()) {
            TechnicalKind type = TechnicalKind.TENKAN;
            chartModel.calculators.put(type, type.createCalculator(type.createInfo()));
        }

        // Scale 1 is the starting point that forwardTickResult moves to 3 or 5 from the stream
        // status.
        chartModel.scale = 1;

        view.setChartModel(chartModel);

        // When already connected, the stream is requested at once with tick as its callback, so
        // the first data does not wait for the timer. Otherwise the request is made by
        // forwardResumeStatus on the next "connected" event.
        if (statusForUI == ST_PUSH_CONNECTING) {
            // fill 初期値.
            OrderLog reconnectState = raptor.reconnectState;
            RateCacheKey key = views.get(idx).chartModel.builder;
            ((TradingClient) reconnectState.tag).logger.enqueue(
                    new SwitchTask(reconnectState, key, (Runnable) () -> tick(), 1));
        }
    }

    /** 発注可能枚数の表示 */
    private void displayOrderableLots(SymbolInfo cp) {
        // A null symbol leaves the display unchanged.
        if(cp == null) { return; }

        orderableLotsCalculator.updateRate(cp);
        quickOrderView.displayOrderableLots(orderableLotsCalculator.calculateOrderSize());
    }

    /** 発注可能枚数の表示 */
    private void displayOrderableLots(OrderTabs tabs) {
        // A null order-tab state leaves the display unchanged.
        if(tabs == null) { return; }

        orderableLotsCalculator.updateFromOrder(tabs);
        quickOrderView.displayOrderableLots(orderableLotsCalculator.calculateOrderSize());
    }

    /** 発注可能枚数の表示 */
    void displayOrderableLots(KaikeiSummary summary) {
        // A null summary leaves the display unchanged; called from the trade-event subscription as
        // well as from forwardResumePosition.
        if(summary == null) { return; }

        orderableLotsCalculator.updateFromTrade(summary);
        quickOrderView.displayOrderableLots(orderableLotsCalculator.calculateOrderSize());
    }

    /** 発注可能枚数の表示 */
    private void displayOrderableLots() {
        // Feeds every input that is currently available before computing, so the result does not
        // depend on which event came last. It reads the first chart's model, so that model must
        // exist.
        SymbolInfo cp = views.get(0).chartModel.config;
        if(cp != null) {
            orderableLotsCalculator.updateRate(cp);
        }

        OrderTabs tabs = mainActivity.raptor.tradeEvents.tabState;
        if(tabs != null) {
            orderableLotsCalculator.updateFromOrder(tabs);
        }

        KaikeiSummary summary = (KaikeiSummary) mainActivity.raptor.loginState.summary;
        if(summary != null) {
            orderableLotsCalculator.updateFromTrade(summary);
        }

        quickOrderView.displayOrderableLots(orderableLotsCalculator.calculateOrderSize());
    }

    public void setInterval(int myInterval) {
        // When no timer is running, the new period is kept and used by the next startTimer.
        interval = myInterval;
        if (timer != null) {
            startTimer();
        }
    }

    void forwardCrossLinePrice(FixedDecimal crossLinePrice) {
        // A null price becomes NaN, the value the single-chart callbacks test to decide whether to
        // seed a cross line.
        views.get(0).crossLinePrice = crossLinePrice != null ?
                crossLinePrice.toDouble() : Double.NaN;
        views.get(0).onDataUpdated();
    }

    private void setCrossLineForChartOrder() {
        ChartView view = views.get(0);

        // The exact class is compared, so a subclass of ChartContentLayout also returns early. A
        // missing switch panel or an unchecked chart-order button returns too.
        if (chartToolkit.getContentLayout().getClass() != ChartContentLayout.class) { return; }
        if ((view.getSwitchPanel() == null)) { return; }
        if (!view.getSwitchPanel().chartOrderBtn.isChecked()) { return; }

        Tuple2<PriceBounds, PriceBounds> lastPair = view.chartModel.getFirstPair();

        double crossLinePrice;
        // With both prices present, the line goes at the mid of the two close prices. With only
        // the first, its close rate is used. With neither, the chart is left as it is.
        if (lastPair.second != null) {
            crossLinePrice = ChartUtil.calcMidPrice(lastPair.first.closePrice, lastPair.second.closePrice).toDouble();
        } else if (lastPair.first != null) {
            crossLinePrice = lastPair.first.closeRate;
        } else {
            return;
        }

        view.crossLinePrice = crossLinePrice;
        // The chart is also switched to the horizontal cross-line tap mode before redrawing.
        view.tapMode = ChartView.CHART_TAP_MODE.CROSS_LINE_H;
        view.onDataUpdated();
    }

    public boolean isShowQuickOrder() {
        // Requires exactly one chart, portrait orientation and the first chart's quick-order
        // toggle on. onLayout and several callbacks use this as their gate.
        return views.size() == 1 &&
                !ChartUtil.isLandScape(chartToolkit.getMainActivity()) &&
                views.get(0).getQuickOrderChecked();
    }

    /**
     * クイック注文ビューと設定ビューを生成して追加する
     */
    public void buildQuickOrderView() {
        // Both panels start GONE and are added after the chart views. Each listener hands its
        // setting to the other panel before swapping visibility.
        quickOrderView = new QuickOrderForChart(chartToolkit, chartOrderToolKit);
        quickOrderView.setQuickOrderForChartListener(new QuickOrderForChart.QuickOrderForChartListener() {
            @Override
            public void onSettingBtnClick() {
                // 設定値を渡す
                quickOrderSettingView.applySetting(quickOrderView.getSetting());

                // 設定を表示させる
                quickOrderView.setVisibility(View.GONE);
                quickOrderSettingView.setVisibility(View.VISIBLE);
                quickOrderSettingView.logShow();
                quickOrderSettingView.logInit();

                requestLayout();
                invalidate();
            }
        });
        quickOrderView.setVisibility(GONE);
        addView(quickOrderView);

        quickOrderSettingView = new QuickOrderSetting(chartToolkit);
        quickOrderSettingView.setQuickOrderSettingListener(new QuickOrderSetting.QuickOrderSettingListener() {
            @Override
            public void onCloseBtnClick() {
                quickOrderSettingView.logHide();

                // 設定内容をクイック注文に適用する
                QuickOrderSetting.QuickOrderSettingParam s = quickOrderSettingView.getSetting();
                quickOrderView.applySetting(s);

                displayPositionSummary();

                // 表示を切り替える
                quickOrderView.setVisibility(View.VISIBLE);
                quickOrderSettingView.setVisibility(View.GONE);

                requestLayout();
                invalidate();
            }
        });
        quickOrderSettingView.setVisibility(GONE);
        addView(quickOrderSettingView);
    }

    public void changeChartScreen(int chartScreenType) {
        // Every child and chart is dropped first, so an unsupported screen type leaves the group
        // empty apart from the final relayout.
        removeAllViews();
        views.clear();

        switch (chartScreenType) {
            case 1:
                // 1画面用のチャートを作成する
                views.add(new ChartView(ChartRootView.this.chartToolkit, chartScreenType, appSettings.getChartScreen01(), 0) {
                    @Override
                    public void onChartOrderCheckChanged(boolean checked) {
                        // The toggle is stored before the login check. A logged-out user is sent
                        // to login with the toggle already on; otherwise a cross line is seeded if
                        // none is set, and quick order is hidden.
                        views.get(0).setChartOrderChecked(checked);
                        if (checked && !chartToolkit.getRaptor().settings.loggedIn) {
                            chartToolkit.getMainActivity().processLoginAndOpenScreen(ScreenId.CHART, true, true, false);
                        } else {
                            if (Double.isNaN(views.get(0).crossLinePrice)) {
                                setCrossLineForChartOrder();
                            }
                            quickOrderView.setVisibility(GONE);
                            quickOrderSettingView.setVisibility(GONE);
                            requestLayout();
                            invalidate();
                        }
                    }

                    @Override
                    public void onQuickOrderCheckChanged(boolean checked) {
                        // The panel lock is set at the end of both branches, so every toggle
                        // change leaves the quick-order panel locked.
                        views.get(0).setQuickOrderChecked(checked);

                        if (checked) {
                            if (!chartToolkit.getRaptor().settings.loggedIn) {
                                chartToolkit.getMainActivity().processLoginAndOpenScreen(ScreenId.CHART, true, true, false);
                            } else {
                                quickOrderView.setVisibility(View.VISIBLE);
                                quickOrderView.logShow();
                                quickOrderView.logInit();
                                quickOrderSettingView.setVisibility(GONE);
                                requestLayout();
                                invalidate();
                            }
                        } else {
                            quickOrderView.setVisibility(View.GONE);
                            quickOrderView.logHide();
                            if (quickOrderSettingView.getVisibility() == View.VISIBLE) {
                                quickOrderSettingView.logHide();
                            }
                            quickOrderSettingView.setVisibility(GONE);
                            requestLayout();
                            invalidate();
                        }
                        quickOrderView.getOrderLockSegmentedGroup().setLock(true);
                    }

                    @Override
                    public void onChartLoaded() {
                        // Once data has loaded, the quick-order panel shows the current rate and
                        // position summary, but only when quick order should be shown.
                        if (isShowQuickOrder()) {
                            SymbolInfo symbol = chartModel.config;
                            Rate rateObj = chartToolkit.getMainActivity().raptor.connectionState.findRate(symbol);
                            quickOrderView.displayRate(rateObj);

                            // 保有建玉情報
                            displayPositionSummary();

                            quickOrderView.setVisibility(View.VISIBLE);
                            quickOrderSettingView.setVisibility(View.GONE);

                            requestLayout();
                            invalidate();
                        }

                        // クロスライン
                        if (Double.isNaN(views.get(0).crossLinePrice)) {
                            setCrossLineForChartOrder();
                        }
                    }
                });

                // addViewは初期化された順に描画される
                for (ChartView view : views) {
                    addView(view);
                }

                buildQuickOrderView();

                // The chart-order panel is created only when the content layout is a
                // ChartOrderContentLayout. Its listener moves the first chart's cross line to the
                // price chosen in the panel.
                if (chartToolkit.getContentLayout() instanceof ChartOrderContentLayout) {
                    this.chartOrderView = new ChartOrderView(chartToolkit, chartOrderToolKit);
                    this.chartOrderView.setChartOrderViewListener(price -> forwardCrossLinePrice(price));
                    this.addView(chartOrderView);
                }

                // One true flag per chart created, so each chart removes its old trend lines once
                // after loading.
                doRemoveOldTrendLine = new boolean[] {true, false, false, false};
                startChartForUI(0);

                // Must follow startChartForUI(0), because it reads the model that call creates.
                setQuickOrderCP(views.get(0).chartModel.config);

                onChartScreenChanged(1, views, appSettings.getChartScreen01());
                break;
            case 2:
                // 2画面用のチャートを作成する
                views.add(new ChartView(ChartRootView.this.chartToolkit, chartScreenType, appSettings.getChartScreen02(), 0));
                views.add(new ChartView(ChartRootView.this.chartToolkit, chartScreenType, appSettings.getChartScreen02(), 1));

                // addViewは初期化された順に描画される
                for (ChartView view : views) {
                    addView(view);
                }

                buildQuickOrderView();

                doRemoveOldTrendLine = new boolean[] {true, true, false, false};
                startChartForUI(0);
                startChartForUI(1);

                onChartScreenChanged(2, views, appSettings.getChartScreen02());
                break;
            case 4:
                // 4画面用のチャートを作成する
                views.add(new ChartView(ChartRootView.this.chartToolkit, chartScreenType, appSettings.getChartScreen04(), 0));
                views.add(new ChartView(ChartRootView.this.chartToolkit, chartScreenType, appSettings.getChartScreen04(), 1));
                views.add(new ChartView(ChartRootView.this.chartToolkit, chartScreenType, appSettings.getChartScreen04(), 2));
                views.add(new ChartView(ChartRootView.this.chartToolkit, chartScreenType, appSettings.getChartScreen04(), 3));

                // addViewは初期化された順に描画される
                for (ChartView view : views) {
                    addView(view);
                }

                buildQuickOrderView();

                doRemoveOldTrendLine = new boolean[] {true, true, true, true};
                startChartForUI(0);
                startChartForUI(1);
                startChartForUI(2);
                startChartForUI(3);

                onChartScreenChanged(4, views, appSettings.getChartScreen04());
                break;
        }

        // Cross-line syncing applies only to multi-chart screens and only when the moved chart's
        // setting allows it. A horizontal price goes only to charts with an equal symbol config; a
        // vertical time goes to every other chart.
        if (views.size() > 1) {
            for(int i = 0; i < views.size(); i++) {
                final ChartView chartView = views.get(i);
                chartView.setCrossLineListener(new ChartView.CrossLineListener() {
                    @Override
                    public void onMovedHorizontal(double price) {
                        if (!chartView.chartSetting.isSyncCrossLine()) { return; }
                        for (ChartView view : views) {
                            if (view != chartView
                                    && view.chartModel.config.equals(chartView.chartModel.config)) {
                                view.crossLinePrice = price;
                                view.onDataUpdated();
                            }
                        }
                    }

                    @Override
                    public void onMovedVertical(Tuple3<DateTime, Integer, DateTime> crossLineTime) {
                        if (!chartView.chartSetting.isSyncCrossLine()) { return; }
                        for (ChartView view : views) {
                            if (view != chartView) {
                                view.crossLineTimeAndOffset = crossLineTime;
                                view.onDataUpdated();
                            }
                        }
                    }
                });
            }
        }

        requestLayout();
        invalidate();
    }

    /**
     * 画面構成の変更後に呼ばれる（既定では何もしない）
     */
    public void onChartScreenChanged(int chartScreenType, List<ChartView> views, ChartScreenSetting settings) {

    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;

        switch (views.size()) {
            case 1:
                if (isShowQuickOrder()) {
                    if (quickOrderView.getVisibility() == VISIBLE || quickOrderSettingView.getVisibility() == VISIBLE) {
                        double quickOrderHeight = quickOrderView.getMeasuredHeight();
                        double quickOrderSettingHeight = quickOrderSettingView.getMeasuredHeight();
                        views.get(0).layout(0, 0, width, (int)(height - quickOrderHeight));
                        quickOrderView.layout(0, (int) (height - quickOrderHeight), width, height);
                        quickOrderSettingView.layout(0, (int) (height - quickOrderSettingHeight), width, height);
                        // Each panel is anchored to the bottom at its own measured height, while
                        // the chart is sized by the quick-order height. This holds even while only
                        // the settings panel is visible.
                        break;
                    }
                } else if(this.chartOrderView != null) {
                    if (ChartUtil.isLandScape(getContext())) {
                        int w = width - chartOrderView.getMeasuredWidth();
                        views.get(0).layout(0, 0, w, height);
                        this.chartOrderView.layout(w, 0, width, height);
                    } else {
                        int h = height - chartOrderView.getMeasuredHeight();
                        views.get(0).layout(0, 0, width, h);
                        this.chartOrderView.layout(0, h, width, height);
                    }
                    break;
                }

                views.get(0).layout(0, 0, width, height);
                break;
            case 2: {
                // The lower chart takes the odd pixel: a height of 1001 gives h1 500 and h2 1, so
                // the charts span 0–500 and 500–1001.
                int h1 = height / 2;
                int h2 = height % 2;
                views.get(0).layout(0, 0, width, h1);
                views.get(1).layout(0, h1, width, h1 + h1 + h2);
                break;
            }
            case 4: {
                // The right column and bottom row take any odd pixel, in the same way as the
                // two-chart split.
                int w1 = width / 2;
                int w2 = width % 2;
                int h1 = height / 2;
                int h2 = height % 2;
                views.get(0).layout(0, 0, w1, h1);
                views.get(1).layout(w1, 0, w1 + w1 + w2, h1);
                views.get(2).layout(0, h1, w1, h1 + h1 + h2);
                views.get(3).layout(w1, h1, w1 + w1 + w2, h1 + h1 + h2);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);

        // Charts are measured unconstrained; their real bounds come only from onLayout.
        for (View view : views) {
            measureChild(view, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }

        if(quickOrderView != null) {
            // The quick-order panel is 229 dp tall when orderable lots are displayed, otherwise
            // 205 dp. Adding 0.5 before the int cast rounds the pixel value to the nearest whole
            // number.
            int dp = (int) (ChartUtil.dp2px(chartToolkit.getMainActivity(), appSettings.isDisplayOrderableLots() ? 229.0 : 205.0) + 0.5f);
            measureChild(quickOrderView, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(dp, MeasureSpec.EXACTLY));
        }

        if (quickOrderSettingView != null) {
            int dp = (int) (ChartUtil.dp2px(chartToolkit.getMainActivity(), 240.0) + 0.5f);
            measureChild(quickOrderSettingView, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(dp, MeasureSpec.EXACTLY));
        }

        if(chartOrderView != null) {
            if (ChartUtil.isLandScape(getContext())) {
                // In landscape the chart-order panel gets a fixed width and the full height; in
                // portrait it gets the full width and a fixed height.
                int dp = (int) (ChartUtil.dp2px(chartToolkit.getMainActivity(), appSettings.isDisplayOrderableLots() ? 290.0 : 190.0) + 0.5f);
                measureChild(chartOrderView, MeasureSpec.makeMeasureSpec(dp, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            } else {
                int dp = (int) (ChartUtil.dp2px(chartToolkit.getMainActivity(), appSettings.isDisplayOrderableLots() ? 262.0 : 250.0) + 0.5f);
                measureChild(chartOrderView, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(dp, MeasureSpec.EXACTLY));
            }
        }

        // The group always takes the full size offered by its parent.
        setMeasuredDimension(width, height);
    }

    private void logConfigurationChanged() {
        // Called before visibilities are recomputed. Rotating to landscape with quick order
        // checked logs a hide, including the settings panel if it is open; rotating to portrait
        // logs a show.
        boolean isQuickOrder = views.size() == 1 && views.get(0).getQuickOrderChecked();
        boolean isLandScape = ChartUtil.isLandScape(chartToolkit.getMainActivity());

        if (isQuickOrder && isLandScape) {
            quickOrderView.logHide();
            if (quickOrderSettingView.getVisibility() == VISIBLE) {
                quickOrderSettingView.logHide();
            }
        } else if (isQuickOrder && !isLandScape) {
            quickOrderView.logShow();
        }
    }

    private void startTimer() {
        // Any running timer is cancelled first, so only one repeater drives ticks at a time.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = Repeater.schedule(interval, "ChartModel", repeater -> tick());
    }

    void tick() {
        // 表示中チャートのストリームキーを集める
        ArrayList<RateCacheKey> groups = new ArrayList<RateCacheKey>();

        // Charts without a model are skipped, so their streams are not stamped and can be pruned
        // after 60 seconds.
        for (ChartView view : views) {
            ChartModel m = view.chartModel;
            if (m == null) {continue;}
            groups.add(view.chartModel.builder);
        }
        // The key list is captured by the queued task, and forwardTickStreams runs later on
        // raptor.logger, not on the caller's thread.
        this.raptor.logger.enqueue(() -> forwardTickStreams(groups));
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public void hideQuickOrderSettingView() {
        // The null check lets this run before buildQuickOrderView has created the panel.
        if(quickOrderSettingView != null) {
            quickOrderSettingView.setVisibility(GONE);
            quickOrderSettingView.logHide();
        }
    }
}
