/*
 * Shows the account's open positions as one row per currency pair and side, filtered by a chosen
 * currency pair and an all/buy/sell segment, and sends settlement orders for the current filter.
 * Construction builds the header, list and footer, reads the starting pair from the bundle and
 * sets both filters. Each filter change, raptor update or reconnect calls buildData, which refills
 * the list shared with the adapter, sums the evaluated profit/loss and then, on the UI thread,
 * refreshes the list and the two footer buttons. The all-close button resolves the pair and side
 * into a SwitchTask, run directly or from a confirmation sheet; submitAllCloseOrder, reached
 * through the static entry points, picks one of three order-service paths and gives the resulting
 * Promise to AllCloseEventHandler instances. Event subscriptions live in one DisposeBag, added on
 * resume and disposed on pause and destroy.
 */
package jp.ralvovik.v2.ui.order.all_close;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.settings.AppSettings;

import app.settings.SwitchTask;
import app.settings.ThrottleGate;

import app.trading.AppConfig;
import app.trading.CommodityProfitInfo;
import app.trading.EventRelay;
import app.trading.HttpRequest;
import app.trading.JsonBuilder;
import app.trading.KaikeiSummary;
import app.trading.OrderLog;
import app.trading.OrderBuilder;
import app.trading.OrderService;
import app.trading.KaikeiResult;
import app.trading.Promise;
import app.trading.Side;
import app.trading.SymbolInfo;
import app.trading.TextValue;
import app.trading.TradingClient;

import app.task.DispatchTask;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.theme.ThemeManager;
import jp.ralvovik.v2.ui.auto_settlement.AutoSettlementContentLayout;
import jp.ralvovik.v2.ui.bulk_settlement_order.BulkSettlementOrderContentLayout;
import jp.ralvovik.v2.ui.common.CurrencyPairPopoverHelper;
import jp.ralvovik.v2.ui.common.CustomSegmentedGroup;
import jp.ralvovik.v2.ui.common.layout.CustomListView;
import jp.ralvovik.v2.ui.dialogs.listener.ConfirmDialogListener;

import app.logging.DisposeBag;
import app.logging.Event;
import app.logging.EventBus;
import app.logging.Subscription;

@SuppressLint("ViewConstructor")
public class AllCloseOrderLayout extends BaseContentGroupLayout implements RadioGroup.OnCheckedChangeListener{

    private static final String TAG = "AllCloseOrderLayout";
    /**
     * Side codes: stored in mTypeSellBuy, tagged onto each row, parsed by Side.parse when ordering
     * and passed to the bulk settlement screen.
     */
    public static final String BUY_TYPE = "1";
    public static final String SELL_TYPE = "2";
    /**
     * ALL_TYPE and ALL_CURRENCY are the unfiltered choices; buildData and the button checks test
     * for them with isEmpty or equals("").
     */
    private static final String ALL_TYPE = "";
    private static final String ALL_CURRENCY = "";

    private Button mCurrencyBtn;
    private CustomListView mListView = null;

    private AllCloseOrderAdapter mAllCloseOrderAdapter;

    private CustomSegmentedGroup orderTypeSeg;

    private Button mAllCloseBtn;
    private Button mBulksettlementBtn;

    /**
     * The same list instance is handed to the adapter in setupView, so buildData must clear and
     * refill it in place rather than replace it.
     */
    private List<CustomAllCloseData> mPosSummary = new ArrayList<>();
    /**
     * Already formatted with thousands separators; stays empty when the login state has no
     * summary.
     */
    private String mSumOfTotalProfitLoss = "";

    private String mSymbolCode;
    private String mTypeSellBuy;
    private Bundle mBundle;
    private DisposeBag handlers = new DisposeBag();
    private AlertDialog progressDialog = null;
    private AlertDialog mDialog;
    /**
     * Stops repeated submits: submitAllCloseOrder drops any call made while the gate reports it is
     * throttled.
     */
    private final ThrottleGate fireControlTimer = new ThrottleGate();
    private ThemeManager mTheme;

    public AllCloseOrderLayout(MainActivity activity, Bundle bundle) {
        super(activity, bundle);

        this.mBundle = bundle;

        setRequireLogin(true);
        setEnabledFXService(false);

        setRootScreenId(ScreenId.ALL_CLOSE_ORDERS);

        mTheme = this.getThemeManager();

        // ボトムバー（上）の設定
        setupTopBar();

        // セカンドバーを表示しない
        setShowSecondBar(false);

        //外観の設定
        setupView();

        setTitle(R.string.MENUITEM_ALL_CLOSE_ORDER);

    }


    /**
     * 表示に必要なレイアウトをセットアップする
     */
    private void setupView() {

        //ヘッダを追加
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Inflated with no parent and then added through addHeader, which gives it full width and
        // wrap-content height.
        View headView = inflater.inflate(R.layout.all_close_order_header, null);
        addHeader(headView);

        //テーブル更新
        mListView = (CustomListView) findViewById(R.id.list_rate);
        // The empty view is shown by the list while buildData has produced no rows.
        mListView.setEmptyView(findViewById(R.id.empty_view));

        mAllCloseOrderAdapter = new AllCloseOrderAdapter(getContext());
        mAllCloseOrderAdapter.setItems(mPosSummary);
        mListView.setAdapter(mAllCloseOrderAdapter);


        /* setup header (通貨ペア)*/
        mCurrencyBtn = (Button) findViewById(R.id.btn_currency_pair);
        mCurrencyBtn.setOnClickListener(this);


        /* setup header（売買区分）*/
        orderTypeSeg = (CustomSegmentedGroup)findViewById(R.id.seg_order_type);
        orderTypeSeg.doTheming();
        orderTypeSeg.setOnCheckedChangeListener(this);

        /*フッタを追加*/
        View footView = inflater.inflate(R.layout.all_close_order_footer, null);
        addFooter(footView);

        //一括決済注文
        mBulksettlementBtn = (Button) findViewById(R.id.btn_bulk_settlement_order);
        mBulksettlementBtn.setOnClickListener(this);

        View currencyHeader = findViewById(R.id.currency_header);
        currencyHeader.setBackgroundColor(mTheme.getColorFromKey("ORDER_HEADER_BACKGROUND_COLOR"));

        //全決済注文
        mAllCloseBtn = (Button) findViewById(R.id.btn_all_close_order);
        mAllCloseBtn.setOnClickListener(this);

        currencyHeader = findViewById(R.id.currency_header);
        currencyHeader.setBackgroundColor(mTheme.getColorFromKey("ORDER_HEADER_BACKGROUND_COLOR"));

        // initData must run before setSelectedButtonStyle, which dereferences mSymbolCode and
        // mTypeSellBuy and would fail on null.
        initData();

        setSelectedButtonStyle();

        //通貨ペア選択ボタンをクリック
        this.onClickConditionCurrencypair(mCurrencyBtn);

        mTheme.formatCurrencyPairSelectButton(mCurrencyBtn);
        mTheme.formatOrderExecutionButton((Button) findViewById(R.id.btn_all_close_order));
        mTheme.formatOrderExecutionButton((Button) findViewById(R.id.btn_bulk_settlement_order));

        // Row clicks come back through AllCloseEventHandler, which reaches onPositionItemClicked
        // via invokeItemClick.
        mAllCloseOrderAdapter.setOnItemClickListener(new AllCloseEventHandler(this));
    }

    /**
     * データをクリアして構築する
     */
    private void buildData() {

        // Starts from an empty list and an empty total, so when the summary is null the screen
        // shows no rows and a blank total.
        mPosSummary.clear();
        mSumOfTotalProfitLoss = "";

        BigDecimal sumEvalProfitLossAmount = new BigDecimal(0);
        KaikeiSummary summary = mMainActivity.raptor.loginState.summary;

        if(summary != null) {
            @SuppressLint("UseSparseArrays")
            Map<String, CommodityProfitInfo> posList = ((KaikeiResult) summary).orderMap;

            for(Map.Entry<String, CommodityProfitInfo> p : posList.entrySet()){

                CommodityProfitInfo pos = p.getValue();

                // A pair matches when no pair is chosen or when its symbol code equals the
                // selected code parsed as an integer.
                if (mSymbolCode.isEmpty() || pos.commodity.symbolCode == Integer.valueOf(mSymbolCode)) {
                    // With no side filter both sides of a pair are added, sell first; the
                    // comparator sort afterwards sets the final order.
                    if (mTypeSellBuy.isEmpty()) {
                        //売り買い両方含めて表示の場合、sellLotを先に表示
                        if (pos.sellLotCount.compareTo(new BigDecimal(0)) > 0) {
                            mPosSummary.add(new CustomAllCloseData(pos, SELL_TYPE));
                            // Only sides with a positive lot count become rows, and only those
                            // rows add to the total, so the total always matches the visible rows.
                            sumEvalProfitLossAmount =
                                    sumEvalProfitLossAmount.add(pos.sellEvalLoss);
                        }

                        if (pos.buyLotCount.compareTo(new BigDecimal(0)) > 0) {
                            mPosSummary.add(new CustomAllCloseData(pos, BUY_TYPE));
                            sumEvalProfitLossAmount =
                                    sumEvalProfitLossAmount.add(pos.buyEvalLoss);
                        }
                    } else if (!mTypeSellBuy.equals(BUY_TYPE)) {
                        if (pos.sellLotCount.compareTo(new BigDecimal(0)) > 0) {
                            mPosSummary.add(new CustomAllCloseData(pos, SELL_TYPE));
                            sumEvalProfitLossAmount =
                                    sumEvalProfitLossAmount.add(pos.sellEvalLoss);
                        }
                    } else {
                        if (pos.buyLotCount.compareTo(new BigDecimal(0)) > 0) {
                            mPosSummary.add(new CustomAllCloseData(pos, BUY_TYPE));
                            sumEvalProfitLossAmount =
                                    sumEvalProfitLossAmount.add(pos.buyEvalLoss);
                        }
                    }
                }
            }

            Collections.sort(mPosSummary, new CustomAllCloseData.CustomAllCloseDataComparator());

            // 3桁ごとにカンマを入れた文字列に変換する
            long f = sumEvalProfitLossAmount.longValue();
            StringBuilder s = new StringBuilder();
            long l = Math.abs(f);
            int i = 0;
            do {

                if(i == 3) {
                    s.append(',');
                    i = 0;
                }

                s.append((char)('0' + (l % 10)));
                l /= 10;
                i++;
            } while (l > 0);

            if(f < 0) {
                s.append("-");
            }

            mSumOfTotalProfitLoss = s.reverse().toString();
        }

        // Total and list refresh run even when the summary is null, so stale rows and totals are
        // cleared.
        this.setUpProfitData();

        this.notifyDataSetChanged();

    }

    /**
     * レイアウト下部の利益、損失を表示する
     */
    private void setUpProfitData(){
        mAllCloseOrderAdapter.setProfitLoss(mSumOfTotalProfitLoss);
    }


    private void addHeader(View view) {
        LinearLayout listHeader = (LinearLayout) findViewById(R.id.layout_list_header);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        listHeader.addView(view, params);
    }

    private void addFooter(View view) {
        LinearLayout listFooter = (LinearLayout) findViewById(R.id.layout_list_footer);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        listFooter.addView(view, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposing the subscriptions stops later events from rebuilding data on a destroyed
        // screen; the progress dialog is also dismissed so it does not outlive the screen.
        handlers.disposeAll();
        hideProgress();
    }

    @Override
    public void onPauseScreen() {
        super.onPauseScreen();
        // Paired with onResumeScreen, which subscribes again, so each resume holds exactly one set
        // of subscriptions.
        handlers.disposeAll();
        hideProgress();

    }

    /*
     * onPauseScreen()にかかれた処理はResume時に初期化する。
     */
    @Override
    public void onResumeScreen() {

        super.onResumeScreen();

        // Two callbacks are registered, one on raptor and one on the login state's event bus, told
        // apart by the second argument.
        Subscription handler = mMainActivity.raptor.subscribe(new LayoutCallback(this, 0));
        handlers.add(handler);

        handler = ((EventBus) mMainActivity.raptor.loginState.eventBus)
                .subscribe(new LayoutCallback(this, 1));
        handlers.add(handler);

    }


    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {

        // レイアウトロード、リソースの取得
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        return mInflater.inflate(R.layout.rate_base, null);
    }

    @Override
    public String getCurrentCPCode() {
        // Falls back to the superclass only when no pair is selected.
        if (mSymbolCode != null && !mSymbolCode.equals("")) {
            return mSymbolCode;
        }

        return super.getCurrentCPCode();
    }


    private void hideProgress() {
        // Clears the field after dismissing so a second call, or a later showProgress, starts from
        // a clean state.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showOrderResultDialogWithOrderHistory(final TextValue result) {
        getMainActivity().getHelper().showConfirmDialog(
                null,
                result.value,
                getString(R.string.ALERTVIEW_BUTTON_GO_ORDER_HISTORY),
                getString(R.string.ALERTVIEW_BUTTON_CLOSE),
                new ConfirmDialogListener() {
                    @Override
                    public void onConfirmAction() {
                        // Opens order history with an empty bundle; the cancel action only closes
                        // the dialog.
                        changeScreen(ScreenId.ORDER_HISTORY, new Bundle());
                    }

                    @Override
                    public void onCancelAction() {
                    }

                });
    }

    private void submitAllCloseOrder(SymbolInfo symbol, Side side) {
        // Drops the call before touching the progress dialog, so a throttled tap leaves the screen
        // unchanged.
        if (fireControlTimer.isThrottled()) {
            return; // drop.
        }
        fireControlTimer.updateTimestamp();

        // Any earlier progress dialog is dismissed before a new one is shown, so only one
        // reference is kept.
        this.hideProgress();
        this.progressDialog = mMainActivity.showProgress();
        Promise p = null;
        AllCloseEventHandler f = new AllCloseEventHandler(this);
        AllCloseEventHandler errorHandler = new AllCloseEventHandler(this);

        // Pair and side gives a per-side settlement, pair alone settles that pair, and neither
        // builds a request with no pair or side.
        if (symbol != null && side != null) {
            p = getMainActivity().raptor.orderService.settleBySide(symbol, side);
        } else if (symbol != null) {
            p = getMainActivity().raptor.orderService.settleAll(symbol);
        } else {
            OrderService service = getMainActivity().raptor.orderService;
            EventRelay deferred = new EventRelay();
            // The request's closeSeq is used as the path and its tag as the JSON parameters for a
            // cookie-bearing HTTP request.
            OrderLog request = OrderBuilder.buildSettlementRequest(null, null);
            OrderLog label = new OrderLog("全決済注文", null);
            String path = (String) request.closeSeq;
            JsonBuilder params = (JsonBuilder) request.tag;
            TradingClient client = service.client;
            HttpRequest httpRequest = client.createRequestWithCookies(path, params);
            DispatchTask task = new DispatchTask(service, httpRequest, label, deferred, 3);
            // The task is queued on the client's logger, and the relay's queue becomes the Promise
            // watched below.
            client.logger.enqueue(task);
            p = deferred.queue;
        }
        // The success handler and the error receiver are separate AllCloseEventHandler instances
        // bound to this layout.
        p.then(f).receiver = errorHandler;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkId) {

        String res;
        switch (checkId) {
            case R.id.btn_all_side:
                res = ALL_TYPE;
                break;
            case R.id.btn_buy_side:
                res =  BUY_TYPE;
                break;
            case R.id.btn_sell_side:
                res =  SELL_TYPE;
                break;
            // Unknown ids return early, leaving the filter and data unchanged.
            default:
                return;
        }

        mTypeSellBuy = res;

        // The data is rebuilt before the buttons are updated, because the button checks read the
        // new row count.
        buildData();

        checkSellBuySegment();

        setButtonText();
        setSelectedButtonStyle();
    }

    Object onOrderResultCallback (Object ret) {
        // Both result paths dismiss the progress dialog first, then show the result text with a
        // link to order history.
        hideProgress(); //帯表示をキャンセル

        showOrderResultDialogWithOrderHistory((TextValue)ret);

        return null;
    }

    void onOrderResultNotify(Object ret) {
        hideProgress(); //帯表示をキャンセル

        showOrderResultDialogWithOrderHistory((TextValue)ret);
    }

    void onCurrencyPairSelected(SymbolInfo cp) {

        if (cp != null) {
            mCurrencyBtn.setText(cp.symbolText);
            // A symbol code of 0 means the all-pairs entry; in that case the side filter is reset
            // to all, since buy and sell are disabled without a pair.
            mSymbolCode = cp.symbolCode == 0 ? ALL_CURRENCY : cp.symbolCodeText;

            if (mSymbolCode.equals(ALL_CURRENCY))
                onCheckedChanged(orderTypeSeg, R.id.btn_all_side);

            buildData();

            checkSellBuySegment();

            setButtonText();
            setSelectedButtonStyle();
        }

    }

    private void onPositionItemClicked(View view, int position, CustomAllCloseData data) {
        // Sets the pair and moves the segment to index 2 for a buy row and 1 otherwise; the
        // rebuild follows from any check change the segment reports.
        mSymbolCode = data.getCP().symbolCodeText;
        mCurrencyBtn.setText(data.getCP().symbolText);
        orderTypeSeg.setSelectedIndex(data.is_buy() ? 2 : 1, true);
    }

    private void checkSellBuySegment() {

        View view = findViewById(R.id.btn_sell_side);

        // Buy and sell are only selectable once a specific pair is chosen.
        boolean bool = !mSymbolCode.equals(ALL_CURRENCY);

        view.setEnabled(bool);
        (findViewById(R.id.btn_buy_side)).setEnabled(bool);
    }

    private void checkBtnAllClose() {

        AppSettings appSettings = getFXManager().getAppSettings();
        // When the setting is off the button stays disabled whatever the rows are; the setting
        // defaults to true.
        if (appSettings.getBoolean("enable_all_close_button", true)) {
            this.mAllCloseBtn.setEnabled(true);
            View v = this.mAllCloseBtn;

            boolean bool = false;

            // With no side filter the button needs only one row; with a side filter it also needs
            // a chosen pair.
            if(mTypeSellBuy.equals(ALL_TYPE)) {
                bool = mPosSummary.size() > 0;
                v.setEnabled(bool);
            } else {
                bool = mSymbolCode != null && !mSymbolCode.equals("");
                bool = bool && mPosSummary.size() > 0;
                v.setEnabled(bool);
            }
        } else {
            this.mAllCloseBtn.setEnabled(false);
        }
    }

    private void checkBtnBulkSettlement() {

        boolean bool = false;

        View v = this.mBulksettlementBtn;

        // Bulk settlement needs a side filter, a chosen pair and at least one row; with the
        // all-sides filter it is always disabled.
        if(!mTypeSellBuy.equals(ALL_TYPE)) {
            bool = mSymbolCode != null && !mSymbolCode.equals("") && mPosSummary.size() > 0;
        }

        v.setEnabled(bool);

    }

    private void setButtonText() {

        TextView v = this.mBulksettlementBtn;
        String text;

        // With a side code other than sell or buy the bulk button text is left as it was.
        if (mTypeSellBuy != null && !mTypeSellBuy.equals("")) {
            if (this.mTypeSellBuy.equals(SELL_TYPE)) {
                v.setText("売 一括決済注文");
            }
            else if (this.mTypeSellBuy.equals(BUY_TYPE)) {
                v.setText("買 一括決済注文");
            }
        }
        else {
            v.setText("一括決済注文");
        }


        v = this.mAllCloseBtn;

        // The all-close label moves from all pairs, to per pair, to per pair and side; an unknown
        // side code returns early and leaves it unchanged.
        if (mSymbolCode != null && !mSymbolCode.equals("")) {
            if (mTypeSellBuy != null && !mTypeSellBuy.equals("")) {
                if (this.mTypeSellBuy.equals(SELL_TYPE)) {
                    text = "売 全決済注文";
                }
                else if (this.mTypeSellBuy.equals(BUY_TYPE)) {
                    text = "買 全決済注文";
                }
                else
                    return;
            }
            else {
                text = "通貨別全決済注文";
            }
        }
        else {
            text = "全決済注文";
        }

        v.setText(text);

    }

    /*
     * 選択された注文区分のボタンを有効にする
     */
    private void setSelectedButtonStyle() {
        //ボタンの有効無効を決める
        View v = findViewById(R.id.btn_sell_side);
        boolean bool = !mSymbolCode.equals(ALL_CURRENCY);
        v.setEnabled(bool);
        (findViewById(R.id.btn_buy_side)).setEnabled(bool);

        //セグメントを移動する
        if(mTypeSellBuy.equals(ALL_TYPE)) {
            orderTypeSeg.check(R.id.btn_all_side);
        }
        else if(mTypeSellBuy.equals(SELL_TYPE)) {
            orderTypeSeg.check(R.id.btn_sell_side);
        }
        else if(mTypeSellBuy.equals(BUY_TYPE)) {
            orderTypeSeg.check(R.id.btn_buy_side);
        }
    }

    private void initData() {

        // A pair passed in the bundle is used as the filter even when the symbol table cannot
        // resolve it; only the button text then stays unchanged.
        String symbcd = mBundle != null ? mBundle.getString("KEY_EXTRAS_CP") : null;
        if (symbcd != null) {
            mSymbolCode = symbcd;
            SymbolInfo symbol = this.getMainActivity().raptor.symbolTable.getBySymbolCodeText(symbcd);
            if (symbol != null) {
                mCurrencyBtn.setText(symbol.symbolText);
            }
        } else {
            mSymbolCode = ALL_CURRENCY;
        }

        // The side filter always starts at all sides, whatever the bundle holds.
        mTypeSellBuy = ALL_TYPE;

        setButtonText();
    }


    public void onClickConditionCurrencypair(View view) {
        CurrencyPairPopoverHelper.setupCPPopoverInstance(mMainActivity, view, true, new AllCloseEventHandler(this));
    }

    public void onClickAllCloseOrder(View view) {
        // While a confirmation sheet is showing, further taps are ignored.
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }

        SymbolInfo symbol = mSymbolCode != null && !mSymbolCode.equals("") ? this.getMainActivity().raptor.symbolTable.getBySymbolCodeText(mSymbolCode) : null;
        // A chosen pair that the symbol table cannot resolve sends no order.
        if (symbol == null && mSymbolCode != null && !mSymbolCode.equals("")) {
            return;
        }
        // With no side filter, side is null, which leads to a pair-wide or account-wide
        // settlement.
        Side side = mTypeSellBuy != null && !mTypeSellBuy.equals("") ? Side.parse(mTypeSellBuy) : null;

        Runnable r = new SwitchTask(this, symbol, side, 12);
        AppSettings settings = this.getFXManager().getAppSettings();
        // The confirmation text matches the side filter; without a side, the general
        // all-settlement text is used. When the setting is off, the task runs at once.
        if (settings.getBoolean("confirm_all_close", true)) {
            String str;
            if(mTypeSellBuy.equals(BUY_TYPE))
                str = getResources().getString(R.string.CONFIRM_BUY_ALLCLOSE_BUTTON);
            else if (mTypeSellBuy.equals(SELL_TYPE))
                str = getResources().getString(R.string.CONFIRM_SELL_ALLCLOSE_BUTTON);
            else
                str = getResources().getString(R.string.CONFIRM_ALL_SETTLEMENT_BUTTON);

            String[] s = new String[]{str};
            // The sheet has one entry; choosing it runs the task through RunnableClickListener.
            mDialog = this.displayActionSheet(s, new RunnableClickListener(r), mTheme);
        } else {
            r.run();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_all_close_order:
                onClickAllCloseOrder(view);
                break;

            case R.id.btn_bulk_settlement_order:
                // The bulk screen receives the current pair and side codes unchanged, including
                // empty values.
                BulkSettlementOrderContentLayout screen = new BulkSettlementOrderContentLayout(getMainActivity(), mSymbolCode, mTypeSellBuy);
                openNextScreen(screen, null);
                break;

            default:
                break;
        }
    }

    void onConnectionStateChanged(Event event) {
        int state;
        // Only "connected" maps to the state that triggers a rebuild; every other name leaves the
        // data as it is.
        switch (event.name) {
            case "disconnected":
                state = 1;
                break;
            case "connected":
                state = 0;
                break;
            case "reconnecting":
                state = 2;
                break;
            case "cantreconnect":
                state = 3;
                break;
            default:
                state = -1;
                break;
        }

        // 接続済みになったときだけ再構築する
        if (state == 0) {
            buildData();
        }
    }

    void onRaptorUpdate(Event event) {
        buildData();
    }

    private void notifyDataSetChanged() {
        // Posted to the UI thread, so the adapter refresh and the button enablement happen there
        // whatever thread called buildData.
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //画面更新
                mAllCloseOrderAdapter.notifyDataSetChanged();

                // Button checks run after the refresh and read mPosSummary as buildData left it.
                checkBtnAllClose();
                checkBtnBulkSettlement();
            }
        });
    }

    /**
     * The dialog and the chosen index are not used; the target runs the same way for any button.
     */
    static void runOnConfirmAction(Runnable target, DialogInterface dlg, int which) {
        target.run();
    }

    // 同じパッケージのコールバッククラスから非公開の処理を呼び出すための入口
    public static void invokeConfirmAction(Runnable target, DialogInterface dlg, int which) {
        runOnConfirmAction(target, dlg, which);
    }

    /**
     * These static entry points do no work of their own; each forwards to the matching
     * package-private or private instance method.
     */
    public static void invokeItemClick(AllCloseOrderLayout layout, View view, int position, CustomAllCloseData data) {
        layout.onPositionItemClicked(view, position, data);
    }

    public static void invokeSubmitAllCloseOrder(AllCloseOrderLayout layout, SymbolInfo symbol, Side side) {
        layout.submitAllCloseOrder(symbol, side);
    }

    public static void invokeRaptorUpdate(AllCloseOrderLayout layout, Event event) {
        layout.onRaptorUpdate(event);
    }

    public static Object invokeOrderResultCallback(AllCloseOrderLayout layout, Object ret) {
        return layout.onOrderResultCallback(ret);
    }

    public static void invokeCurrencyPairSelected(AllCloseOrderLayout layout, SymbolInfo cp) {
        layout.onCurrencyPairSelected(cp);
    }

    public static void invokeConnectionStateChanged(AllCloseOrderLayout layout, Event event) {
        layout.onConnectionStateChanged(event);
    }

    public static void invokeOrderResultNotify(AllCloseOrderLayout layout, Object ret) {
        layout.onOrderResultNotify(ret);
    }

    public void setupTopBar() {
        String company_id = AppConfig.getString("companyId");
        // The condition-based settlement button is added for every company id other than "4".
        if (!company_id.equals("4")) {
            Button btn = new Button(getContext());
            btn.setText("条件指定全決済");
            getThemeManager().formatBottomBarBtn(btn, 3, 1);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AutoSettlementContentLayout screen = new AutoSettlementContentLayout(getMainActivity());
                    openNextScreen(screen, null);
                }
            });

            addLayoutToRightTopBar(btn);
        }
    }

    @Override
    public void onPrepareTopRightPopover(ArrayList<String> items) {
        super.onPrepareTopRightPopover(items);

        // Removes the entry at index 3 after the superclass fills the list; List.remove throws if
        // the list then holds fewer than four entries.
        items.remove(3);
    }

}
