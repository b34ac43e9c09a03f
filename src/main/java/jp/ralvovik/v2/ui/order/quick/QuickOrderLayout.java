/*
 * Builds and drives a single quick-order view. It inflates a portrait or landscape layout into a
 * container and binds sell and buy rate buttons to the selected currency pair. It shows high, low,
 * spread, the held positions and an orderable-lot figure. A rate-button tap reaches executeOrder
 * through the static bridge methods, which validate the inputs, choose a builder from the pair's
 * auto-done legs and submit the order behind a progress dialog that the result callbacks close.
 * Close-all buttons settle by side or for the whole pair, by default after a confirming action
 * sheet. onResumeScreen subscribes to events into a DisposeBag that onPauseScreen and onDestroy
 * empty, and selecting the first order-lock option locks every order button.
 */
package jp.ralvovik.v2.ui.order.quick;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.dispatch.ChartDispatchTask;
import app.check.CommonUtils;
import app.dispatch.ArrivalTask;
import app.format.AutoDoneFormatter;
import app.logging.AppLogger;
import app.logging.DisposeBag;
import app.logging.Event;
import app.logging.RateController;
import app.logging.Subscription;
import app.picker.PickerListener;
import app.picker.QtyPickerDialog;
import app.settings.AppSettings;
import app.settings.OrderSettings;
import app.settings.RateCalculator;
import app.settings.SwitchTask;
import app.settings.ThrottleGate;
import app.trading.Amount;
import app.trading.CommodityProfitInfo;
import app.trading.CompositeOrderBuilder;
import app.trading.FirstOrderBuilder;
import app.trading.FixedDecimal;
import app.trading.HedgeFlag;
import app.trading.InputMode;
import app.trading.KaikeiResult;
import app.trading.KaikeiSummary;
import app.trading.OrderBuilder;
import app.trading.OrderRequestBuilder;
import app.trading.OrderTabs;
import app.trading.Rate;
import app.trading.RangeSnapshot;
import app.trading.Side;
import app.trading.SwitchDispatcher;
import app.trading.SymbolInfo;
import app.trading.TextValue;
import app.trading.TradingClient;
import app.widget.CheckableText;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.LockListener;
import jp.ralvovik.ui.LockableButton;
import jp.ralvovik.ui.OrderLockSegmentedGroup;
import jp.ralvovik.ui.RateButtonView;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.orderform.CPSelector;
import jp.ralvovik.v2.orderform.Validation;
import jp.ralvovik.v2.theme.ThemeManager;
import jp.ralvovik.v2.ui.common.CustomSegmentedGroup;
import jp.ralvovik.v2.ui.common.CustomToast;
import jp.ralvovik.v2.ui.common.ImeSwitchableEditText;
import jp.ralvovik.v2.ui.common.ImeSwitchableEditTextListener;
import jp.ralvovik.v2.ui.common.UIUtils;
import jp.ralvovik.v2.ui.currency_pair_order_setting.layout.CurrencyPairOrderDetailContentLayout;
import jp.ralvovik.v2.ui.design_setting.DesignOrderSettingContentLayout;
import jp.ralvovik.v2.ui.design_setting.RDesign;
import jp.ralvovik.v2.ui.dialogs.listener.ConfirmDialogListener;
import jp.ralvovik.v2.ui.newchart.quickOrder.QuickOrderCheckedListener;
import jp.ralvovik.v2.ui.newchart.technical.ConditionDispatcher;
import jp.ralvovik.v2.ui.order_init_value_setting.OrderInitValueSettingContentLayout;

/**
 * Screen content for ScreenId.QUICK_ORDER. It receives check changes from its switches, IME-mode
 * and edit-completion calls from its two input fields, and lock callbacks. Most view fields below
 * are reassigned by setupView each time the layout is rebuilt, so a reference taken before a
 * rotation points at a detached view.
 */
@SuppressLint("ViewConstructor")
public class QuickOrderLayout
        extends BaseContentGroupLayout
        implements android.widget.CompoundButton.OnCheckedChangeListener, ImeSwitchableEditTextListener, LockListener
{
    /**
     * Log tag used for the android.util.Log warning and error messages in onCheckedChanged and
     * onClick.
     */
    private static final String TAG = "QuickOrderLayout";


    /**
     * Activity kept for access to raptor (rates, login summary, order service), its helper dialogs
     * and the current focus.
     */
    private MainActivity mMainActivity;

    /**
     * Holds the four subscriptions opened in onResumeScreen. disposeAll in onPauseScreen and
     * onDestroy releases them, so event callbacks are tied to the resumed period of the screen.
     */
    private final DisposeBag       handlerList = new DisposeBag();
    private final ThrottleGate fireControlTimer = new ThrottleGate();

    /**
     * Accumulates three inputs: the current pair's rate, the order tabs and the trade summary.
     * Each displayOrderableLots overload feeds one or more inputs and then asks for a fresh
     * orderable size. It is created during field initialisation, after super, from the app
     * settings.
     */
    private final RateCalculator orderableLotsCalculator = new RateCalculator(getFXManager().getAppSettings());
    /**
     * The same instance is handed to both rate buttons in setupView, so sell and buy share one
     * RateController.
     */
    private RateController     locker = new RateController();
    private View mView;
    private ThemeManager mThemeManager;
    private Button mSelectedCurrencyButton;
    private CPSelector cpSelector;
    private RateButtonView sellRateButton;
    private RateButtonView buyRateButton;
    private TextView mHighValue;
    private TextView mLowValue;
    private TextView mDiffValue;
    private CheckableText mCrossSwitch;
    private TextView       mLotLabel;
    private ImeSwitchableEditText mLotText;
    private LinearLayout mOrderableLotsLayout;
    private TextView mOrderableLotsRemainRatioValue;
    private TextView mOrderableLotsValue;
    private ImeSwitchableEditText mSlippageText;
    /**
     * Both icons are sized once in setupView; displayRate swaps between them according to the sign
     * of the diff value.
     */
    private Drawable mDiffPlus;
    private Drawable mDiffMinus;
    private TextView spLabel;
    private CheckableText mAutoDoneSwitch;
    private TextView mAutoDoneLabel;
    private TextView       mSellPosLotValue;
    private TextView       mSellPosRateValue;
    private TextView mSellPosPipPnValue;
    private TextView       mSellPosPnValue;
    private TextView       mBuyPosLotValue;
    private TextView mBuyPosRateValue;
    private TextView mBuyPosPipPnValue;
    private TextView       mBuyPosPnValue;
    private LockableButton mSellAllCloseOrderButton;
    private LockableButton mBuyAllCloseOrderButton;
    private LockableButton mAllCloseOrderButton;
    /**
     * Kept across setupView calls so that the selection in the previous group can be read before
     * this field is replaced by the newly inflated group.
     */
    private OrderLockSegmentedGroup orderLockSegmentedGroup;
    private LinearLayout quickOrderLinear;
    /**
     * At most one progress dialog is tracked; each submit path calls hideProgress before storing a
     * new one here.
     */
    private AlertDialog    progressDialog;

    /**
     * Sets the screen flags and top bar, picks the initial pair, then builds and fills the view.
     * cpSelector is assigned only in onCreateContentLayout, so that method must already have run
     * when the first line after super uses it.
     */
    public QuickOrderLayout(MainActivity activity, Object params)
    {
        super(activity, params);

        mMainActivity = activity;

        setRequireLogin(true);
        setRootScreenId(ScreenId.QUICK_ORDER);
        setupTopBar();
        setShowSecondBar(false);

        // 銘柄選択
        cpSelector.setCPChangeListener(new QuickOrderLayoutHandler(this, 0)); // applyCurrencyPairChange

        // A String parameter is treated as symbol code text. If the selector still has no pair
        // after this lookup, the fallback block below chooses one.
        if (params instanceof String) {
            SymbolInfo cp = mMainActivity.raptor.symbolTable.getBySymbolCodeText(params.toString());
            cpSelector.setCP(cp);
        }
        if (cpSelector.getCP() == null) {
            // QuickOrder 起動時のデフォルト通貨ペアは以下の順序で決める
            // (1) 前回選択した通貨ペア
            // (2) 通貨ペア設定の中で最初に見つかったもの
            // (3) どちらもなければ通貨ペア表の先頭の通貨ペア

            AppSettings shp = getFXManager().getAppSettings();

            // 0 is the read default here and is treated as "no saved pair"; a saved code missing
            // from the symbol table is ignored as well.
            int    lastCode = shp.getInt(0, "latest_currency_pair_code");
            OrderSettings setting = CommonUtils.findFirst(shp.getDisplayedCurrencyPairs(), new SwitchDispatcher(27));
            int    firstCode     = (setting != null) ?
                            setting.symbolCode :
                            mMainActivity.raptor.symbolTable.symbolsArray[0].symbolCode;
            // Example: a saved code of 0, or one the table no longer contains, falls back to
            // firstCode. A saved code that the table still contains is reused as is.
            int    currentCode   = (lastCode != 0 && mMainActivity.raptor.symbolTable.containsId(lastCode)) ? lastCode : firstCode;

            SymbolInfo defaultCP = mMainActivity.raptor.symbolTable.getById(currentCode);
            cpSelector.setCP(defaultCP);
        }

        // Order matters here. setupView finds the views for the current orientation, and theming,
        // input values, rate and orderable lots then write into those views.
        setupView(mMainActivity.getResources().getConfiguration().orientation);
        doTheming();
        initInputValue();
        displayRate();
        displayOrderableLots();
    }

    /**
     * Feeds every calculator input that is currently non-null, skipping null ones, then displays
     * the recalculated size. A null result blanks the field.
     */
    private void displayOrderableLots() {
        SymbolInfo cp = cpSelector.getCP();
        if (cp != null) {
            orderableLotsCalculator.updateRate(cp);
        }
        OrderTabs orderTabs = mMainActivity.raptor.tradeEvents.tabState;
        if (orderTabs != null) {
            orderableLotsCalculator.updateFromOrder(orderTabs);
        }
        KaikeiSummary summary = mMainActivity.raptor.loginState.summary;
        if (summary != null) {
            orderableLotsCalculator.updateFromTrade(summary);
        }
        Amount orderableSize = orderableLotsCalculator.calculateOrderSize();
        displayOrderableLots(orderableSize);
    }

    private void displayPositionSummary()
    {
        // All eight cells are blanked first. With no summary they stay empty; a summary with no
        // info for this pair, or a null sell count, shows "0" instead.
        setAllPositionText("");

        KaikeiSummary summary = mMainActivity.raptor.loginState.summary;
        if (summary == null) {
            return;
        }

        // The summary is cast to KaikeiResult, and its orderMap is looked up with the current
        // SymbolInfo object as the key.
        CommodityProfitInfo buyInfo = (CommodityProfitInfo) ((KaikeiResult) summary).orderMap.get(cpSelector.getCP());
        if ((buyInfo == null) || (buyInfo.sellLotCount == null)) {
            setAllPositionText("0");
            return;
        }

        // "%1$,3d" inserts grouping separators and pads to a width of 3. For example, 1234 gives
        // "1,234" and 5 gives "  5". The rate and P/L strings are copied as the info holds them.
        String limitLot   = String.format("%1$,3d", buyInfo.sellLotCount.longValue());
        String rate      = buyInfo.remark;
        String pipPn   = buyInfo.rateDate;
        String limitPn   = buyInfo.startDate;
        mSellPosLotValue.setText(limitLot);
        mSellPosRateValue.setText(rate);
        mSellPosPipPnValue.setText(pipPn);
        mSellPosPnValue.setText(limitPn);

        String sellLot = String.format("%1$,3d", buyInfo.buyLotCount.longValue());
        String sellRate = buyInfo.memo;
        String sellPipPn = buyInfo.rateTime;
        String sellPn = buyInfo.endDate;
        mBuyPosLotValue.setText(sellLot);
        mBuyPosRateValue.setText(sellRate);
        mBuyPosPipPnValue.setText(sellPipPn);
        mBuyPosPnValue.setText(sellPn);
    }

    /**
     * Reads the latest known rate for the selected pair from the connection state.
     * displayRate(Rate) treats null as "no rate" and blanks or hides every rate field.
     */
    private void displayRate()
    {
        SymbolInfo cp = cpSelector.getCP();
        Rate       rate           = mMainActivity.raptor.connectionState.findRate(cp);

        displayRate(rate);
    }

    /**
     * Refuses a new order while the supplied locker's timer is set. Otherwise it validates every
     * input, builds the request and submits it. The locker here is the parameter, not the field of
     * the same name; the caller decides which controller is checked and scheduled.
     */
    private void executeOrder(Side side, Rate rate, FixedDecimal sashine, RateController locker)
    {
        log("tap", (side == Side.BUY) ? "買注文" : "売注文");

        if (locker.timer != null) {
            AppLogger.info("QuickOrder", "executeOrder : locker.isLock");
            return;
        }

        AppSettings appSettings = getFXManager().getAppSettings();

        SymbolInfo cp;
        HedgeFlag  hedgeFlag;
        Amount     lot;
        Amount     slippage;
        AutoDoneFormatter autoDoneOrder;
        OrderBuilder builder;

        try {
            cp = cpSelector.getCP();
            // The straddle switch maps to HedgeFlag.ARI when checked and to HedgeFlag.NASI
            // otherwise.
            hedgeFlag = mCrossSwitch.isChecked() ? HedgeFlag.ARI : HedgeFlag.NASI;
            // Raw text is parsed here and checked by the Validation calls below. Any
            // ValidateException skips building and sending and lands in the catch block at the
            // bottom.
            lot = Amount.parse(mLotText.getText().toString());
            slippage = Amount.parse(mSlippageText.getText().toString());

            Validation.validateCP(cp);
            Validation.validateLot(cp, lot);
            Validation.validateSlippage(slippage);
            Validation.validateRate(rate);

            // The sashine price is checked with the rate message, after the pair, lot, slippage
            // and rate checks have passed.
            Validation.validatePrice(sashine, "レートに正しい値を入れてください");

            autoDoneOrder = null;
            // Auto-done legs apply only while its switch is on. The pair's setting found by
            // ConditionDispatcher(11, cp) is wrapped so that the type and pips of each leg can be
            // read.
            if (mAutoDoneSwitch.isChecked()) {
                OrderSettings orderSettings = CommonUtils.findFirst(appSettings.getCurrencyPairSettings(), new ConditionDispatcher(11, cp));
                autoDoneOrder = new AutoDoneFormatter(orderSettings);
            }

            if (autoDoneOrder != null) {
                // Two legs use FirstOrderBuilder, one leg uses CompositeOrderBuilder, and no legs
                // (or auto-done off) use OrderRequestBuilder. Each builder first gets the entry
                // order from the same pair, flag, side, lot, slippage, price and rate, with lot
                // and slippage narrowed to int.
                if ((autoDoneOrder.firstType != null) && (autoDoneOrder.secondType != null)) {
                    // 決済注文が2つの場合
                    builder = new FirstOrderBuilder();
                    ((FirstOrderBuilder)builder).buildSlippageOrder(cp, hedgeFlag, side, (int)(lot.value), (int)(slippage.value), sashine, rate, appSettings);

                    // 第1決済: 指値
                    switch (autoDoneOrder.firstType.ordinal()) {
                        // First of two legs: only ordinal 1, checked with the limit message, adds
                        // a leg. Any other ordinal adds nothing.
                        case 1:
                            Validation.validatePip(autoDoneOrder.firstPips, "決済指値に正しい値を入れてください");
                            ((FirstOrderBuilder)builder).buildSecondOcoPip((int)(autoDoneOrder.firstPips.value));
                            break;
                        default:
                            break;
                    }

                    // 第2決済: 逆指またはトレール
                    switch (autoDoneOrder.secondType.ordinal()) {
                        // Second leg: ordinal 3 is checked with the trail message and passed as a
                        // FixedDecimal at the pair's decimalDigits. Ordinal 2 is checked with the
                        // stop message and passed as an int pip count.
                        case 3:
                            Validation.validatePip(autoDoneOrder.secondPips, "決済トレールに正しい値を入れてください");
                            ((FirstOrderBuilder)builder).buildThirdAdjOrder(new FixedDecimal(cp.decimalDigits, autoDoneOrder.secondPips.value));
                            break;
                        case 2:
                            Validation.validatePip(autoDoneOrder.secondPips, "決済逆指に正しい値を入れてください");
                            ((FirstOrderBuilder)builder).buildThirdOcoPip((int)(autoDoneOrder.secondPips.value));
                            break;
                        default:
                            break;
                    }
                } else if (autoDoneOrder.firstType != null) {
                    // 決済注文が1つの場合
                    builder = new CompositeOrderBuilder();
                    ((CompositeOrderBuilder)builder).buildStopLimitOrder(cp, hedgeFlag, side, (int)(lot.value), (int)(slippage.value), sashine, rate, appSettings);

                    // Single leg: ordinals 1 and 2 share buildPipSpreadOrder and pick the error
                    // text by ordinal. Ordinal 3 becomes a trail amount. Other ordinals leave just
                    // the entry order.
                    switch (autoDoneOrder.firstType.ordinal()) {
                        case 1:
                        case 2:
                            Validation.validatePip(autoDoneOrder.firstPips, autoDoneOrder.firstType.ordinal() == 1 ? "決済指値に正しい値を入れてください" : "決済逆指に正しい値を入れてください");
                            ((CompositeOrderBuilder)builder).buildPipSpreadOrder(autoDoneOrder.firstType, (int)(autoDoneOrder.firstPips.value));
                            break;
                        case 3:
                            Validation.validatePip(autoDoneOrder.firstPips, "決済トレールに正しい値を入れてください");
                            ((CompositeOrderBuilder)builder).buildAdjustOrder(new FixedDecimal(cp.decimalDigits, (long)(int)(autoDoneOrder.firstPips.value)));
                            break;
                        default:
                            break;
                    }
                } else {
                    // Auto-done is on but the first leg type is null: only the entry order is
                    // built, the same as with auto-done off.
                    builder = new OrderRequestBuilder();
                    ((OrderRequestBuilder)builder).buildSlippageOrder(cp, hedgeFlag, side, (int)(lot.value), (int)(slippage.value), sashine, rate, appSettings);
                }
            } else {
                builder = new OrderRequestBuilder();
                ((OrderRequestBuilder)builder).buildSlippageOrder(cp, hedgeFlag, side, (int)(lot.value), (int)(slippage.value), sashine, rate, appSettings);
            }
        } catch (Validation.ValidateException e) {
            // The dialog shows the message chosen by the failing check. Nothing is locked, no
            // progress dialog appears and no request is sent.
            mMainActivity.getHelper().showErrorDialog(null, e.getMessage(), getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);
            return;
        }

        // The locker is scheduled with the lot count only after a request is fully built. An
        // earlier progress dialog is closed before the new one is stored.
        locker.schedule((int)lot.value);
        hideProgress();
        progressDialog = mMainActivity.showProgress();

        // The outcome comes back through QuickOrderLayoutHandler codes 2 and 3. The progress
        // dialog stays up until a result method calls hideProgress.
        mMainActivity.raptor.orderService.orderWithLabel("クイック注文", builder)
                .then(new QuickOrderLayoutHandler(this, 2)) // showOrderResult
                .receiver = new QuickOrderLayoutHandler(this, 3);
    }

    /**
     * Loads the lot label, lot, slippage, auto-done text and switch from the current pair's saved
     * setting. It returns without changes if the selector is missing or no setting matches
     * ConditionDispatcher(12, cp).
     */
    private void initInputValue()
    {
        if (cpSelector == null) return;

        SymbolInfo cp =cpSelector.getCP();
        OrderSettings orderSettings = CommonUtils.findFirst(getFXManager().getAppSettings().getCurrencyPairSettings(), new ConditionDispatcher(12, cp));
        if (orderSettings == null)
            return;

        // Example: a lotAmount of 10000 is formatted with "#,###" as "10,000" and inserted into
        // the lot label format.
        String formatStr = String.format(getString(R.string.ORDER_LOT_LABEL), new DecimalFormat("#,###").format(cp.lotAmount));
        mLotLabel.setText(formatStr);
        mLotText.setText(Integer.toString(orderSettings.orderQty));
        mSlippageText.setText(Integer.toString(orderSettings.slippage));

        AutoDoneFormatter autoDoneFormatter = new AutoDoneFormatter(orderSettings);
        mAutoDoneLabel.setText(getString(R.string.ORDER_AUTO_DONE_LABEL, autoDoneFormatter.format(cp)));
        mAutoDoneSwitch.setChecked(orderSettings.autoDoneOnQuick);
        // Straddle is a single value read from FXManager, shared by all pairs, unlike the per-pair
        // values above.
        mCrossSwitch.setChecked(getFXManager().getQuickOrderStraddle());
    }

    /**
     * This matcher and the next compare only symbolCode. The public matchesPairOnExecute and
     * matchesCurrencyPair expose them as static predicates.
     */
    private static boolean isSamePairForExecute(SymbolInfo cp, OrderSettings orderSettings)
    {
        if (orderSettings.symbolCode == cp.symbolCode)
            return true;
        return false;
    }

    private static boolean isSameCurrencyPair(SymbolInfo cp, OrderSettings orderSettings)
    {
        if (orderSettings.symbolCode == cp.symbolCode)
            return true;
        return false;
    }

    /**
     * 選択された通貨ペアに基づいて、取引画面の表示を変える。
     **/
    private void applyCurrencyPairChange(CPSelector sender, SymbolInfo newCP) {
        // Saves the new pair's code so that a later launch can default to it, and rebinds both
        // rate buttons to it. reset then reloads the inputs, rate, orderable lots, positions and
        // button states. The pair is read from sender, not from the second parameter.
        logCurrencyPair("tap");
        AppSettings appSetting = getFXManager().getAppSettings();
        appSetting.putInt(sender.getCP().symbolCode, "latest_currency_pair_code");
        sellRateButton.bind(sender.getCP(), getMainActivity().raptor);
        buyRateButton.bind(sender.getCP(), getMainActivity().raptor);
        initInputValue();
        reset();
    }

    /**
     * Closes any earlier progress dialog before showing a new one. The dialog stays up until a
     * result method hides it; outcomes arrive on handler codes 7 and 8.
     */
    private void submitCloseAllBySide(SymbolInfo cp, Side side)
    {
        hideProgress();
        progressDialog = mMainActivity.showProgress();

        getMainActivity().raptor.orderService.settleBySide(cp, side)
                .then(new QuickOrderLayoutHandler(this, 7))
                .receiver = new QuickOrderLayoutHandler(this, 8);
    }

    private void submitCloseAllForPair(SymbolInfo cp) {
        hideProgress();
        progressDialog = mMainActivity.showProgress();

        getMainActivity().raptor.orderService.settleAll(cp)
                .then(new QuickOrderLayoutHandler(this, 4))
                .receiver = new QuickOrderLayoutHandler(this, 5);
    }

    /**
     * Positions follow the item order built in showSettingsPopoverNow: 0 opens order detail for
     * the current pair, 1 opens initial-value settings, and 2 opens this screen's design settings.
     * Any other position does nothing.
     */
    private void openTopBarItem(AdapterView<?> parent, View view, int position, long id, boolean selected) {
        BaseContentGroupLayout nextScreen = null;
        if (position == 0) {
            SymbolInfo cp = cpSelector.getCP();
            Bundle param = new Bundle();
            // The detail screen receives the current pair through these two Bundle keys.
            param.putString("symbol_code_key", cp.symbolCodeText);
            param.putString("symbol_text_key", cp.symbolText);
            nextScreen = new CurrencyPairOrderDetailContentLayout(getMainActivity(), param);
        } else if (position == 1) {
            nextScreen = new OrderInitValueSettingContentLayout(getMainActivity());
        } else if (position == 2){ // 注文画面のデザイン設定
            nextScreen = new DesignOrderSettingContentLayout(getMainActivity(), getScreenId(), true);
            openNextScreen(nextScreen, null);
            return;
        } else {
            return;
        }

        openNextScreen(nextScreen, null);
    }
    /**
     * Writes "action param" to the app log and skips null or empty params. For example, log("tap",
     * "X") logs "tap X".
     */
    private void log(String action, String param) {
        if (param != null && !param.isEmpty()) {
            AppLogger.info("App", action + " " + param);
        }
    }

    /**
     * Inflates the layout for the given orientation into quickOrderLinear, replacing the previous
     * tree. It then re-finds every view field and reattaches listeners, so it serves both the
     * first build and each rotation.
     */
    private void setupView(int mode) {
        AppSettings   appSettings   = getFXManager().getAppSettings();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Any orientation other than portrait, including undefined, gets the landscape layout.
        mView = inflater.inflate(mode == Configuration.ORIENTATION_PORTRAIT ? R.layout.quick_order_layout_port : R.layout.quick_order_layout_land, null);
        quickOrderLinear.removeAllViews();
        quickOrderLinear.addView(mView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        
        // The header text colour is applied to the high, low and diff labels, which sit on the
        // header background.
        int color = mThemeManager.getColorFromKey("ORDER_HEADER_TEXT_COLOR");

        mHighValue = (TextView) mView.findViewById(R.id.high_value);
        mThemeManager.formatNumberLabel(mHighValue, color);

        mLowValue = (TextView) mView.findViewById(R.id.low_value);
        mThemeManager.formatNumberLabel(mLowValue, color);

        mDiffValue = (TextView) mView.findViewById(R.id.diff_value);
        mThemeManager.formatNumberLabel(mDiffValue, color);

        // 銘柄エリア
        mSelectedCurrencyButton = (Button) mView.findViewById(R.id.selected_currency_btn);

        mCrossSwitch= (CheckableText) mView.findViewById(R.id.cross_switcher);
        mCrossSwitch.setTextOff(getString(R.string.SETTING_LABEL_STRADDLE_OFF));
        mCrossSwitch.setTextOn(getString(R.string.SETTING_LABEL_STRADDLE_ON));
        mCrossSwitch.setChecked(getFXManager().getQuickOrderStraddle());

        // [数量]エリア
        mLotLabel = (TextView) mView.findViewById(R.id.order_lot_label);

        if (mLotLabel != null) {
            // The label starts with an empty amount; initInputValue later inserts the pair's lot
            // size.
            String formatStr = String.format(getMainActivity().getString(R.string.ORDER_LOT_LABEL), "");
            mLotLabel.setText(formatStr);
        }
        mLotText = (ImeSwitchableEditText) mView.findViewById(R.id.order_lot_input);
        // Each input restores its saved IME mode; setImeType writes changes back under the
        // matching key.
        mLotText.setup(this, appSettings.getImeOnOrderQty());

        // 発注可能建玉数エリア
        mOrderableLotsLayout = (LinearLayout) mView.findViewById(R.id.orderable_lots_layout);
        mOrderableLotsLayout.setVisibility(appSettings.isDisplayOrderableLots() ? View.VISIBLE : View.GONE);

        mOrderableLotsRemainRatioValue = (TextView) mView.findViewById(R.id.orderable_lots_remain_ratio_value);
        // The saved ratio is shown as a percent; for example, 80 is shown as "80%".
        mOrderableLotsRemainRatioValue.setText(Integer.valueOf(appSettings.getOrderableLotsRemainRatio()).toString() + "%");

        mOrderableLotsValue = (TextView) mView.findViewById(R.id.orderable_lots_value);
        mOrderableLotsValue.setText("");

        // スリッページエリア
        mSlippageText = (ImeSwitchableEditText) mView.findViewById(R.id.slippage_price_input);
        mSlippageText.setup(this, appSettings.getImeOnSlippage());

        RDesign d = getFXManager().getAppSettings().design;
        TradingClient raptor = getMainActivity().raptor;
        // Both rate buttons share this one handler, and each button is set up with its own Side.
        QuickOrderLayoutHandler  executeListener = new QuickOrderLayoutHandler(this, 1); // executeOrderFromRate

        // レートボタンエリア
        sellRateButton = findViewById(R.id.id_order_rate_sell_btn);
        // Both buttons receive the field locker, the display design and the pair binding, so they
        // change together on every rebuild.
        sellRateButton.setup(Side.SELL, d, 1.33, locker);
        sellRateButton.bind(cpSelector.getCP(), raptor);
        sellRateButton.setOnTapListener(executeListener);
        sellRateButton.setLockListener(this);
        buyRateButton = findViewById(R.id.id_order_rate_buy_btn);
        buyRateButton.setup(Side.BUY, d, 1.33, locker);
        buyRateButton.bind(cpSelector.getCP(), raptor);
        buyRateButton.setOnTapListener(executeListener);
        buyRateButton.setLockListener(this);
        spLabel = (TextView) findViewById(R.id.id_order_text_sp);

        // 自動決済注文エリア
        mAutoDoneLabel = (TextView)           mView.findViewById(R.id.auto_done_label);
        mAutoDoneSwitch = (CheckableText) mView.findViewById(R.id.switch_auto_done);

        // 保有ポジションエリア
        mSellPosLotValue = (TextView) mView.findViewById(R.id.sell_pos_lot_value);
        mSellPosRateValue = (TextView) mView.findViewById(R.id.sell_pos_rate);
        mSellPosPipPnValue = (TextView) mView.findViewById(R.id.sell_pos_pip_pn_value);
        mSellPosPnValue = (TextView) mView.findViewById(R.id.sell_pos_pn_value);
        mBuyPosLotValue = (TextView) mView.findViewById(R.id.buy_pos_lot_value);
        mBuyPosRateValue = (TextView) mView.findViewById(R.id.buy_pos_rate_value);
        mBuyPosPipPnValue = (TextView) mView.findViewById(R.id.buy_pos_pip_pn_value);
        mBuyPosPnValue = (TextView) mView.findViewById(R.id.buy_pos_pn_value);

        // 全決済注文
        mSellAllCloseOrderButton = (LockableButton) mView.findViewById(R.id.btn_sell_all_close_order);
        mBuyAllCloseOrderButton = (LockableButton) mView.findViewById(R.id.btn_buy_all_close_order);
        mAllCloseOrderButton = (LockableButton) mView.findViewById(R.id.btn_all_close_order);

        Rect rect = new Rect();
        // Icons are sized to the digit height of the high label's font. For example, a "0" that is
        // 18 px tall yields 18×18 icons for high, low and both diff signs.
        mHighValue.getPaint().getTextBounds("0", 0, 1, rect);
        int textHeight = rect.height();
        rect.set(0, 0, textHeight, textHeight);

        Drawable img = mThemeManager.getImageFromKey("high");
        img.setBounds(rect);
        mHighValue.setCompoundDrawables(img, null, null, null);

        img = mThemeManager.getImageFromKey("low");
        img.setBounds(rect);
        mLowValue.setCompoundDrawables(img, null, null, null);

        mDiffPlus  = mThemeManager.getImageFromKey("diff_plus");
        mDiffPlus.setBounds(rect);
        mDiffMinus = mThemeManager.getImageFromKey("diff_minus");
        mDiffMinus.setBounds(rect);

        // Diff starts with the plus icon, and displayRate switches it by sign once a rate arrives.
        mDiffValue.setCompoundDrawables(mDiffPlus, null, null, null);

        mHighValue.setText("");
        mLowValue.setText("");
        mDiffValue.setText("");

        // Each switch reports check changes to onCheckedChanged, where straddle is saved, and
        // clicks to onClick, where the tap is logged. The close buttons use onClick only.
        mCrossSwitch.setOnCheckedChangeListener(this);
        mCrossSwitch.setOnClickListener(this);
        mAutoDoneSwitch.setOnCheckedChangeListener(this);
        mAutoDoneSwitch.setOnClickListener(this);
        mSellAllCloseOrderButton.setOnClickListener(this);
        mBuyAllCloseOrderButton.setOnClickListener(this);
        mAllCloseOrderButton.setOnClickListener(this);

        // [銘柄選択]のポップアップ表示設定
        cpSelector.setView(getMainActivity(), mSelectedCurrencyButton);

        // ------------------------------
        // setup order-lock-segment group
        // ------------------------------
        CustomSegmentedGroup oldOrderLockGroup = orderLockSegmentedGroup;
        // Index 0 means locked, matching applyOrderLockChange, which locks when the first option
        // is selected. On the first build there is no old group, so the value stays 0 and the
        // screen starts locked. After a rotation the old selection decides; index 1 keeps it
        // unlocked.
        int oldOrderLockValue = 0;
        if (oldOrderLockGroup != null) {
            oldOrderLockValue = orderLockSegmentedGroup.getSelectedIndex();
        }

        orderLockSegmentedGroup = findViewById(R.id.order_lock_segment);
        orderLockSegmentedGroup.setOnCheckedChangeListener(new QuickOrderCheckedListener(4, this));
        orderLockSegmentedGroup.setOnChildClickListener(new QuickOrderClickListener(this, 1));

        orderLockSegmentedGroup.setLock(oldOrderLockValue == 0);

        // Fills the freshly inflated views from current data and re-derives the close-button
        // states.
        displayRate();
        displayOrderableLots();

        updateButtonState();
    }

    private void showOrderResultDialogWithOrderHistoryOrToast(TextValue value)
    {
        // A setting value of 0, also the default, shows a dialog that can jump to order history.
        // Any other value shows a toast.
        if (getFXManager().getAppSettings().getInt(0, "yakujyo_message_quick_type") == 0) {
            showOrderResultDialogWithOrderHistory(value);
        } else {
            showOrderResultToast(value.value);
        }
    }

    /**
     * Every close-all button is disabled first and re-enabled only when there is a summary, the
     * setting allows it, and the pair has position info. Sell follows sellLotCount > 0, buy
     * follows buyLotCount > 0, and all-close is enabled if either is.
     */
    private void updateButtonState() {
        mAllCloseOrderButton.setEnabled(false);
        mBuyAllCloseOrderButton.setEnabled(false);
        mSellAllCloseOrderButton.setEnabled(false);

        KaikeiSummary summary = mMainActivity.raptor.loginState.summary;
        if (summary == null) return;

        boolean isEnabledAllCloseButton = getFXManager().getAppSettings().getBoolean("enable_all_close_button", true);
        if (!isEnabledAllCloseButton) return;

        CommodityProfitInfo buyInfo = (CommodityProfitInfo) ((KaikeiResult) summary).orderMap.get(cpSelector.getCP());
        if (buyInfo == null || buyInfo.sellLotCount == null) return;

        // Example: sell 0 and buy 3 enables the buy and all-close buttons but leaves sell
        // disabled.
        Boolean isEnabledBuyCloseButton = buyInfo.buyLotCount.longValue() > 0;
        Boolean isEnabledSellCloseButton = buyInfo.sellLotCount.longValue() > 0;
        mSellAllCloseOrderButton.setEnabled(isEnabledSellCloseButton);
        mBuyAllCloseOrderButton.setEnabled(isEnabledBuyCloseButton);
        mAllCloseOrderButton.setEnabled(isEnabledBuyCloseButton || isEnabledSellCloseButton);
    }

    @Override
    public String getCurrentCPCode()
    {
        // Dereferences the selected pair, so it throws if the selector holds none.
        return cpSelector.getCP().symbolCodeText;
    }

    @Override
    public void onBackFromNextScreen(Object params)
    {
        // Settings screens opened from the popover can change the design, per-pair defaults,
        // straddle and the orderable-lot options. Each is reapplied here before refresh redraws
        // positions and buttons.
        super.onBackFromNextScreen(params);

        AppSettings appSetting = getMainActivity().getFXManager().getAppSettings();
        RDesign d = appSetting.design;

        sellRateButton.setDesign(d);
        buyRateButton.setDesign(d);
        initInputValue();
        displayRate();
        mCrossSwitch.setChecked(getFXManager().getQuickOrderStraddle());
        mOrderableLotsLayout.setVisibility(appSetting.isDisplayOrderableLots() ? View.VISIBLE : View.GONE);
        mOrderableLotsRemainRatioValue.setText(Integer.valueOf(appSetting.getOrderableLotsRemainRatio()).toString() + "%");
        displayOrderableLots();
        refresh();
    }

    @Override
    public void onClick(View v) {
        // Focus is cleared before any tap is handled, so neither input field keeps focus while a
        // picker or action sheet is open.
        View currentFocus = mMainActivity.getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }

        AppSettings appSettings = getFXManager().getAppSettings();
        // Confirmation defaults to on when the setting has not been saved.
        boolean isConfirmOnAllClose = appSettings.getBoolean("confirm_all_close", true);

        switch (v.getId()) {
            case R.id.cross_switcher:
                logStraddle("tap");
                break;
            case R.id.switch_auto_done:
                logAutoDone("tap");
                break;
            case R.id.btn_sell_all_close_order:
            case R.id.btn_buy_all_close_order:
                log("tap", ((Button)v).getText().toString());

                String title = "";
                Side  side = null;
                switch (v.getId()) {
                    case R.id.btn_sell_all_close_order:
                        // The tap is logged before this check, so a locked button still appears in
                        // the log but opens no sheet and sends nothing.
                        if (mSellAllCloseOrderButton.locked) {
                            return;
                        }
                        title = getString(R.string.CONFIRM_SELL_ALLCLOSE_BUTTON);
                        side = Side.SELL;
                        break;
                    case R.id.btn_buy_all_close_order:
                        if (mBuyAllCloseOrderButton.locked) {
                            return;
                        }
                        title = getString(R.string.CONFIRM_BUY_ALLCLOSE_BUTTON);
                        side = Side.BUY;
                        break;
                }

                SymbolInfo cp = cpSelector.getCP();
                // With confirmation on, the close-by-side task runs only if the action-sheet item
                // is chosen; otherwise it runs at once.
                SwitchTask exeTask = new SwitchTask(this, cp, side, 13/*closeAllBySide*/);
                if (isConfirmOnAllClose) {
                    displayActionSheet(new String[]{title}, new QuickOrderDialogClickListener(this, title, exeTask, 1), mThemeManager);
                } else {
                    exeTask.run();
                }
                break;
            case R.id.btn_all_close_order:
                log("tap", ((Button)v).getText().toString());

                if (mAllCloseOrderButton.locked) {
                    return;
                }
                title = getString(R.string.CONFIRM_ALLCLOSE_BUTTON);
                cp = cpSelector.getCP();

                // The same confirm-or-run rule applies to closing every position of the current
                // pair.
                ChartDispatchTask allCloseTask = new ChartDispatchTask(this, 7 /*closeAllForPair*/, cp);
                if (isConfirmOnAllClose) {
                    displayActionSheet(new String[]{ title }, new QuickOrderDialogClickListener(this, title, allCloseTask, 0), mThemeManager);
                } else {
                    allCloseTask.run();
                }
                break;
            case R.id.order_lot_input: 
                String title1 = getString(R.string.ORDER_ACTIONSHEET_LOT_LABEL);
                // The lot picker caps at 9999 and offers the first three preset quantities, so
                // getPresetQtys must return at least three entries.
                Integer upperBound = 9999;
                Integer current = (int)Amount.parse(mLotText.getValue()).value;
                int[] presets = getFXManager().getAppSettings().getPresetQtys();
                ArrayList<Integer> items = new ArrayList<>();
                for (int i = 0; i < 3; i++) {
                    items.add(boxInt(presets[i]));
                }

                QtyPickerDialog qtyPickerDialog = QtyPickerDialog.create(title1, upperBound, current, items, new PickerListener() {
                    @Override 
                    public void onRespondResultListener(String value) {
                        // The picked value replaces the field text and is logged as an edit;
                        // cancel leaves the text alone.
                        mLotText.setText(value);
                        logLot("edit");
                    }

                    @Override 
                    public void onCancelListener() {
                    }
                }, this.getContext());
                qtyPickerDialog.setOkText(getString(R.string.BUTTON_DONE));
                qtyPickerDialog.setCancelText(getString(R.string.ALERTVIEW_BUTTON_CANCEL));
                qtyPickerDialog.setCancelable(false);
                break;
            case R.id.slippage_price_input: 
                try{
                    // The slippage picker spans 0 to 999. If the current text cannot be parsed,
                    // the NumberFormatException is logged and no picker opens.
                    this.mMainActivity.getHelper().showPicker(getResources().getString(R.string.ORDER_ACTIONSHEET_SLIPPAGE_LABEL), 0, 999, (int)Amount.parse(this.mSlippageText.getValue()).value, new PickerListener() {
                        @Override 
                        public void onRespondResultListener(String value) {
                            mSlippageText.setText(value);
                            logSlippage("edit");
                        }

                        @Override 
                        public void onCancelListener() {
                        }
                    }, getContext());
                }catch (NumberFormatException ex){
                    Log.e(TAG, "slippage_price_input:" + ex.getMessage(),ex);
                }
                break;
            default:
                break;
        }
        return;
    }

    @Override
    public void onResumeScreen() {
        super.onResumeScreen();

        // Saves the current pair as the latest code, then opens four subscriptions for connection,
        // client, login and trade events. handlerList keeps them until pause or destroy.
        logShow();

        getFXManager().getAppSettings().putInt(cpSelector.getCP().symbolCode, "latest_currency_pair_code");
        TradingClient raptor = getMainActivity().raptor;

        Subscription subscription = raptor.connectionState.listeners.subscribe(new QuickOrderCallbackListener(this, 0));
        handlerList.add(subscription);

        subscription = raptor.subscribe(new QuickOrderCallbackListener(this, 1));
        handlerList.add(subscription);

        subscription = mMainActivity.raptor.loginState.eventBus.subscribe(new QuickOrderCallbackListener(this, 2));
        handlerList.add(subscription);

        subscription = mMainActivity.raptor.tradeEvents.eventTracker.subscribe(new QuickOrderCallbackListener(this, 3));
        handlerList.add(subscription);

        // The initial control states are logged after the subscriptions exist, in the order listed
        // in logInit.
        logInit();
    }

    @Override
    public void setImeType(ImeSwitchableEditText sender, InputMode imeMode) {
        // The sender's id chooses the settings key; senders other than the two inputs are ignored.
        AppSettings appSettings = getFXManager().getAppSettings();
        switch (sender.getId()) {
            case R.id.order_lot_input: 
                appSettings.putInt(imeMode.code, "ime_on_order_qty");
                break;
            case R.id.slippage_price_input: 
                appSettings.putInt(imeMode.code, "ime_on_slippage");
                break;
        }
    }

    /**
     * Feeds only the order tabs into the calculator and recalculates. A null input leaves the
     * displayed value as it was.
     */
    private void displayOrderableLots(OrderTabs orderTabs) {
        if (orderTabs == null) return;

        orderableLotsCalculator.updateFromOrder(orderTabs);
        Amount orderableSize = orderableLotsCalculator.calculateOrderSize();

        displayOrderableLots(orderableSize);
    }

    private void displayRate(Rate newRate)
    {
        sellRateButton.setRate(newRate);
        buyRateButton.setRate(newRate);

        // The spread text goes to the SP label, and a null rate blanks it along with high and low.
        spLabel.setText((newRate != null) ? ((RangeSnapshot) newRate).spanText : "");  // SP を表示

        mHighValue.setText((newRate != null) ? ((RangeSnapshot) newRate).highText : "");
        mLowValue.setText((newRate != null) ? ((RangeSnapshot) newRate).lowText : "");


        // A non-null value picks the icon by sign and is shown without its minus sign; for
        // example, -0.15 appears as "0.15" beside the minus icon. A null value makes the label
        // INVISIBLE, so it keeps its space.
        FixedDecimal diff = (newRate != null) ? ((RangeSnapshot) newRate).high : null;

        if (diff != null) {
            mDiffValue.setCompoundDrawables(diff.unscaled >= 0 ? mDiffPlus : mDiffMinus, null, null, null);
            String rep = diff.toString().replace("-", "");

            mDiffValue.setText(rep);
            mDiffValue.setVisibility(View.VISIBLE);
        } else {
            mDiffValue.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Logs "action value1 to value2" only when both values are non-empty. For example, ("tap",
     * "Lot", "5") gives "tap Lot to 5".
     */
    private void log(String action, String value1, String value2) {
        if (value1 == null || value2 == null || value1.isEmpty() || value2.isEmpty()) {
            return;
        }
        log(action, value1 + " to " + value2);
    }

    private void displayOrderableLots(KaikeiSummary summary) {
        if (summary == null) return;

        orderableLotsCalculator.updateFromTrade(summary);
        Amount orderableSize = orderableLotsCalculator.calculateOrderSize();

        displayOrderableLots(orderableSize);
    }

    private void log(String action, String title, CustomSegmentedGroup group) {
        // Logs the selected segment's text. getChildAt returns null for an out-of-range index,
        // which ends this call without logging.
        final TextView child = (Button) group.getChildAt(group.getSelectedIndex());
        if (child == null) {
            return;
        }
        log(action, title, child.getText().toString());
    }

    /**
     * A null size blanks the field rather than showing zero.
     */
    private void displayOrderableLots(Amount orderableLots) {
        if (orderableLots == null) {
            mOrderableLotsValue.setText("");
            return;
        }
        mOrderableLotsValue.setText(orderableLots.formatWithCommas());
    }

    private void log(String action, String title, CheckableText sw) {
        // The switch is logged by its on or off text, not as a boolean.
        final CharSequence status = sw.isChecked() ? sw.getTextOn() : sw.getTextOff();
        log(action, title, status.toString());
    }

    public static boolean isEnabledEntry(OrderSettings setting) {
        return isDisplayEnabled(setting);
    }

    /**
     * Public static bridges like this one let the listener and handler classes reach private
     * members of a given instance by forwarding to the matching private method.
     */
    public static Object onCloseBySideResult(QuickOrderLayout o, Object obj) {
        return o.showOrderResultAndHideObj(obj);
    }

    /**
     * Each theming step looks views up in mView, so this must run after setupView, as both the
     * constructor and onConfigurationChanged do.
     */
    private void doTheming() {
        doThemingForBackground();
        doThemingForExecutionButtons();
        doThemingForCurrencyPairButton();
        doThemingForTextLabels();
        doThemingForNumberLabels();
    }

    private void doThemingForBackground()
    {
        // Ids missing from the current orientation's layout are skipped. Each view gets its own
        // new ShapeDrawable, because a drawable's bounds belong to a single view.
        int[] ids = {R.id.rect_left, R.id.rect_right, R.id.orderable_lots_layout, R.id.id_order_slippage_background, R.id.row_pos_lot, 
                     R.id.row_pos_pip_pn, R.id.row_pos_pn, R.id.row_pos_rate, R.id.auto_done_background, R.id.allow_order_background};

        for (int id : ids) {
            ShapeDrawable backgroundRect = mThemeManager.formatOrderRectBackground();
            if (mView.findViewById(id) != null) {
                ThemeManager.setBackground(mView.findViewById(id), backgroundRect);
            }
        }
        // This lookup has no null check, so both orientation layouts must contain the pair header
        // background.
        mView.findViewById(R.id.id_currency_pair_background).setBackgroundColor(mThemeManager.getColorFromKey("ORDER_HEADER_BACKGROUND_COLOR"));
    }

    private void doThemingForCurrencyPairButton()
    {
        mThemeManager.formatCurrencyPairSelectButton(mSelectedCurrencyButton);
    }

    private void doThemingForExecutionButtons()
    {
        int[] ids = {R.id.btn_sell_all_close_order, R.id.btn_all_close_order, R.id.btn_buy_all_close_order};
        for (int id : ids) {
            if (mView.findViewById(id) != null && mView.findViewById(id) instanceof Button) {
                mThemeManager.formatOrderExecutionButton((Button)mView.findViewById(id));
            }
        }
    }

    private void doThemingForNumberLabels()
    {
        int[] ids = {R.id.buy_pos_pn_value, R.id.sell_pos_pn_value, R.id.buy_pos_pip_pn_value, R.id.sell_pos_pip_pn_value, 
                     R.id.buy_pos_rate_value, R.id.sell_pos_rate, R.id.buy_pos_lot_value, R.id.sell_pos_lot_value};
        for (int id : ids) {
            if (mView.findViewById(id) != null && mView.findViewById(id) instanceof TextView) {
                mThemeManager.formatTextLabel((TextView)mView.findViewById(id));
            }
        }
        // The header numbers reuse the header text colour that setupView also applies.
        ids = new int[]{R.id.high_value, R.id.low_value, R.id.diff_value};
        for (int id : ids) {
            if (mView.findViewById(id) != null && mView.findViewById(id) instanceof TextView) {
                mThemeManager.formatTextLabel((TextView)mView.findViewById(id), mThemeManager.getColorFromKey("ORDER_HEADER_TEXT_COLOR"));
            }
        }
    }

    private void doThemingForTextLabels()
    {
        int[] ids = {R.id.orderable_lots_remain_ratio_value, R.id.orderable_lots_value, R.id.pos_pn_label, R.id.pos_pip_pn_label, 
                     R.id.sell_pos_rate_label, R.id.pos_lot_label, R.id.sell_header_label, R.id.buy_header_label, R.id.slippage_price_title, 
                     R.id.cross_title_label, R.id.order_lot_label, R.id.auto_done_label, R.id.order_lock_label};
        for (int id : ids) {
            if (mView.findViewById(id) != null && mView.findViewById(id) instanceof TextView) {
                mThemeManager.formatTextLabel((TextView)mView.findViewById(id));
            }
        }
    }

    public static void executeOrderFromRate(QuickOrderLayout o, Side side, Rate rate, FixedDecimal sashine, RateController locker) {
        o.executeOrderFromRateNow(side, rate, sashine, locker);
    }


    public static void onRateUpdate(QuickOrderLayout o, Event event) {
        o.updateRateFromEvent(event);
    }

    public static void logTapAndRunConfirm(QuickOrderLayout o, String title, Runnable action, DialogInterface dialog, int which) {
        o.logTapAndRunConfirmAction(title, action, dialog, which);
    }

    public static void onPositionUpdate(QuickOrderLayout o, Event event) {
        o.handlePositionUpdate(event);
    }

    /**
     * Dismisses and forgets the dialog, so a second call with nothing showing does nothing.
     */
    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static Object onOrderResultWithToast(QuickOrderLayout o, Object objectValue) {
        return o.showOrderResultOrToastAndHide(objectValue);
    }

    public static void onOrderableLotsUpdate(QuickOrderLayout o, Event event) {
        o.handleOrderableLotsUpdate(event);
    }
    

    public static void showSettingsPopover(QuickOrderLayout o, View anchor) {
        o.showSettingsPopoverNow(anchor);
    }

    public static void onOrderResult(QuickOrderLayout o, Object obj) {
        o.showOrderResultAndHideVoid(obj);
    }

    /**
     * Each result method shows the dialog or toast first and then closes the progress dialog; the
     * variants returning Object return null.
     */
    private Object showOrderResultOrToastAndHide(Object obj) {
        showOrderResultDialogWithOrderHistoryOrToast((TextValue)obj);
        hideProgress();
        return null;
    }

    private void showOrderResultAndHideVoid(Object obj) {
        showOrderResultDialogWithOrderHistory((TextValue)obj);
        hideProgress();
    }

    private static boolean isDisplayEnabled(OrderSettings setting) {
        return setting.display;
    }

    private void showCloseResultAndHide(Object obj) {
        showOrderResultDialogWithOrderHistory((TextValue)obj);
        hideProgress();
    }

    private void logTapAndRunConfirmAction(String title, Runnable action, DialogInterface dialog, int which) {
        log("tap", title);
        action.run();
    }


    /**
     * Boxes a preset quantity for the picker's Integer list.
     */
    private static Integer boxInt(int i) {
        return i;
    }

    private Object showAllCloseResultAndHide(Object obj) {
        showOrderResultDialogWithOrderHistory((TextValue)obj);
        hideProgress();
        return null;
    }
    private void showSellResultAndHide(Object obj) {
        showOrderResultDialogWithOrderHistory((TextValue)obj);
        hideProgress();
    }

    private void logTapAndRunCancelAction(String title, Runnable action, DialogInterface dialog, int which) {
        log("tap", title);
        action.run();
    }

    private Object showOrderResultAndHideObj(Object obj) {
        showOrderResultDialogWithOrderHistory((TextValue)obj);
        hideProgress();
        return null;
    }

    /**
     * Selects the lock state, the same state a freshly built screen starts in.
     */
    private void lockOrderGroupNow() {
        orderLockSegmentedGroup.setLock(true);
    }

    private void updateRateFromEvent(Event event) {
        // event.source is cast to a map from pair to rate. Only the selected pair's entry updates
        // the display; a missing entry leaves the last shown rate in place instead of clearing it.
        Map<SymbolInfo, Rate> rates = (Map<SymbolInfo, Rate>) event.source;
        SymbolInfo cp = cpSelector.getCP();
        Rate rate = rates.get(cp);
        if (rate != null) {
            displayRate(rate);
        }
    }

    private void handleConnectionState(Event event) {
        // Maps the event name to an index; unknown names stay at -1. Only "connected" refreshes
        // positions, orderable lots and buttons, and the other indexes change nothing.
        int        index     = -1;
        switch (event.name) {
        case "connected":
            index = 0;
            break;
        case "disconnected":
            index = 1;
            break;
        case "reconnecting":
            index = 2;
            break;
        case "cantreconnect":
            index = 3;
            break;
        }
        switch (index) {
            case 0: 
                displayPositionSummary();
                displayOrderableLots();
                updateButtonState();
                break;
            case 1: 
                break;
            case 2: 
                break;
            case 3: 
                break;
        }
    }

    /**
     * The event's content is not read; the summary is fetched again from the login state and
     * drives positions, orderable lots and buttons.
     */
    private void handlePositionUpdate(Event event) {
        displayPositionSummary();
        displayOrderableLots((KaikeiSummary)mMainActivity.raptor.loginState.summary);
        updateButtonState();
    }

    /**
     * Reads the current order tabs from tradeEvents; a null value leaves the orderable figure
     * unchanged.
     */
    private void handleOrderableLotsUpdate(Event event) {
        displayOrderableLots(mMainActivity.raptor.tradeEvents.tabState);
    }
    

    private void showSettingsPopoverNow(View anchor) {
        // Item order must stay in step with the positions that openTopBarItem tests. The third
        // label is a literal string, not a resource.
        displayPopover(getString(R.string.POPOVER_TITLE_SETTINGS), new String[]{getString(R.string.MENUITEM_ORDER_FOR_CURRENCY_PAIR_SETTING), getString(R.string.MENUITEM_ORDER_SETTING), "注文画面のデザイン設定"}, 1, anchor)
                .setOnGridItemClickListener(new QuickOrderLayoutHandler(this, 6)); // openTopBarItem
    }

    private void executeOrderFromRateNow(Side side, Rate rate, FixedDecimal sashine, RateController locker) {
        executeOrder(side, rate, sashine, locker);
    }


    private void applyOrderLockChange(RadioGroup group, int checkedId) {
        // The first option selected means locked. The flag goes to both rate buttons and all three
        // close buttons, and a locked close button makes onClick return early.
        final boolean isLock = orderLockSegmentedGroup.isFirstSelected();

        // ここで注文ボタンをロック
        sellRateButton.setLocked(isLock);
        buyRateButton.setLocked(isLock);

        mSellAllCloseOrderButton.setLocked(isLock);
        mAllCloseOrderButton.setLocked(isLock);
        mBuyAllCloseOrderButton.setLocked(isLock);
    }

    private void logOrderLockTapped(View v) {
        logOrderLock("tap");
    }

    private void logAutoDone(String title) {
        log(title, mAutoDoneLabel.getText().toString(), mAutoDoneSwitch);
    }

    private void logCurrencyPair(String title) {
        log(title, "通貨ペア", mSelectedCurrencyButton.getText().toString());
    }

    private void logHide() {
        log("hide", this.getTitle());
    }

    /**
     * Logs each control's starting value; logLot and logSlippage stay silent while their field or
     * label is empty.
     */
    private void logInit() {
        logCurrencyPair("init");
        logStraddle("init");
        logLot("init");
        logSlippage("init");
        logAutoDone("init");
        logOrderLock("init");
    }

    private void logLot(String title) {
        log(title, mLotLabel.getText().toString(), mLotText.getText().toString());
    }

    private void logOrderLock(String title) {
        TextView label = (TextView) mView.findViewById(R.id.order_lock_label);
        log(title, label.getText().toString(), orderLockSegmentedGroup);
    }

    private void logShow()
    {
        log("show", this.getTitle());
    }

    private void logSlippage(String title) {
        View label = mView.findViewById(R.id.slippage_price_title);
        log(title, ((TextView) label).getText().toString(), mSlippageText.getText().toString());
    }

    private void logStraddle(String title) {
        TextView label = (TextView) mView.findViewById(R.id.cross_title_label);
        log(title, label.getText().toString(), mCrossSwitch);
    }

    public static void logTapAndRunCancel(QuickOrderLayout o, String title, Runnable action, DialogInterface dialog, int which) {
        o.logTapAndRunCancelAction(title, action, dialog, which);
    }

    public static void onConnectionStateChanged(QuickOrderLayout o, Event event) {
        o.handleConnectionState(event);
    }

    public static void closeAllPositionsForPair(QuickOrderLayout o, SymbolInfo cp) {
        o.submitCloseAllForPair(cp);
    }

    public static Object onAllCloseResult(QuickOrderLayout o, Object obj) {
        return o.showAllCloseResultAndHide(obj);
    }

    public static void onCurrencyPairChanged(QuickOrderLayout o, CPSelector sender, SymbolInfo oldCP) {
        o.applyCurrencyPairChange(sender, oldCP);
    }

    public static void closeAllPositionsBySide(QuickOrderLayout o, SymbolInfo cp, Side side) {
        o.submitCloseAllBySide(cp, side);
    }

    /**
     * Recomputes the position cells and the close-button states together, since both depend on the
     * same summary entry.
     */
    private void refresh() {
        displayPositionSummary();
        updateButtonState();
    }

    public static void lockOrderGroup(QuickOrderLayout o) {
        o.lockOrderGroupNow();
    }

    /**
     * Writes one value into all eight position cells, sell and buy.
     */
    private void setAllPositionText(String value) {
        mSellPosLotValue.setText(value);
        mSellPosRateValue.setText(value);
        mSellPosPipPnValue.setText(value);
        mSellPosPnValue.setText(value);
        mBuyPosLotValue.setText(value);
        mBuyPosRateValue.setText(value);
        mBuyPosPipPnValue.setText(value);
        mBuyPosPnValue.setText(value);
    }

    private void setupTopBar()
    {
        setSettingForTopBar(new QuickOrderClickListener(this, 0));
    }

    /**
     * Confirming switches to the order history screen with an empty Bundle; cancelling only closes
     * the dialog.
     */
    private void showOrderResultDialogWithOrderHistory(TextValue result) {
        ConfirmDialogListener listener = new ConfirmDialogListener() {
            @Override
            public void onConfirmAction() {
                Bundle param = new Bundle();
                changeScreen(ScreenId.ORDER_HISTORY, param);
            }

            @Override
            public void onCancelAction() {
            }
        };

        mMainActivity.getHelper().showConfirmDialog(null, result.value, getString(R.string.ALERTVIEW_BUTTON_GO_ORDER_HISTORY), getString(R.string.ALERTVIEW_BUTTON_CLOSE), listener);
    }

    /**
     * Places the toast 25 dp above the slippage field. If that would fall within 45 dp of the top,
     * it goes 25 dp above the auto-done label instead.
     */
    private void showOrderResultToast(String message) {
        int[] location = new int[2];
        mSlippageText.getLocationOnScreen(location);
        int y = location[1];
        float density = getMainActivity().getResources().getDisplayMetrics().density;
        y = y - (int)(25 * density);
        // Example at density 2: a field top of 100 px gives 50 px, which is below 90 px, so the
        // label position is used.
        if (y < 45 * density) {
            int[] location1 = new int[2];
            mAutoDoneLabel.getLocationOnScreen(location1);
            y = location1[1] - (int)(25 * density);
        }
        CustomToast.showToastOrderResult(getContext(), message, y);
    }

    public static void onTopBarItemSelected(QuickOrderLayout o, View v, int which, long flag, boolean arg) {
        o.openTopBarItem(null, v, which, flag, arg);
    }

    public static void onCloseOrderResult(QuickOrderLayout o, Object obj) {
        o.showCloseResultAndHide(obj);
    }

    public static boolean matchesCurrencyPair(SymbolInfo cp, OrderSettings orderSetting) {
        return isSameCurrencyPair(cp, orderSetting);
    }

    public static boolean matchesPairOnExecute(SymbolInfo cp, OrderSettings setting) {
        return isSamePairForExecute(cp, setting);
    }

    public static void onSellOrderResult(QuickOrderLayout o, Object obj) {
        o.showSellResultAndHide(obj);
    }

    public static void onOrderLockTapped(QuickOrderLayout o, View v) {
        o.logOrderLockTapped(v);
    }

    public static void onOrderLockChanged(QuickOrderLayout o, RadioGroup group, int checkedId) {
        o.applyOrderLockChange(group, checkedId);
    }

    @Override
    public String completeEditText(ImeSwitchableEditText sender, String str) {
        // Logs the edit for whichever field finished and returns the text unchanged, so no value
        // is adjusted here.
        if (sender == mLotText) {
            logLot("edit");
        } else if (sender == mSlippageText) {
            logSlippage("edit");
        }
        return str;
    }

    @Override
    public String getSourceText(ImeSwitchableEditText sender) {
        return sender.getText().toString();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        UIUtils.gc();

        switch (buttonView.getId()) {
            case R.id.cross_switcher:
                // Only straddle is saved at once; the auto-done switch is read from the view when
                // an order is built.
                getFXManager().setQuickOrderStraddle(isChecked);
                break;

            case R.id.switch_auto_done:
                break;

            default:
                // Any other CompoundButton is only reported with a warning.
                Log.w(TAG, "Invalid CompoundButton. id=" + buttonView.getId());
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // The open picker is dismissed first, because the views it edits are about to be replaced.
        mMainActivity.getHelper().dismissPicker();
        super.onConfigurationChanged(config);

        // Visible texts and states are captured before setupView rebuilds the views and resets
        // them.
        String mLotLabelText = mLotLabel.getText().toString();
        String highText = mHighValue.getText().toString();
        String lowText = mLowValue.getText().toString();
        String diffText = mDiffValue.getText().toString();
        String lotText = mLotText.getText().toString();
        String slippageText = mSlippageText.getText().toString();
        String autoDoneText = mAutoDoneLabel.getText().toString();
        boolean autoDo = mAutoDoneSwitch.isChecked();
        boolean sellEnabled = sellRateButton.isEnabled();
        boolean buyEnabled = buyRateButton.isEnabled();

        // The rebuild repopulates the views from data, and the lines below then overwrite them
        // with the captured values.
        setupView(config.orientation);
        doTheming();
        mHighValue.setText(highText);
        mLowValue.setText(lowText);
        mDiffValue.setText(diffText);
        mLotLabel.setText(mLotLabelText);
        mLotText.setText(lotText);
        mSlippageText.setText(slippageText);
        mAutoDoneLabel.setText(autoDoneText);
        mAutoDoneSwitch.setChecked(autoDo);
        sellRateButton.setEnabled(sellEnabled);
        buyRateButton.setEnabled(buyEnabled);
        // Positions and buttons are recomputed from the summary instead of being copied from the
        // old views.
        displayPositionSummary();
        updateButtonState();
    }

    @Override
    public View onCreateContentLayout(Object params) {
        // Creates the selector and keeps the empty container that setupView later fills with the
        // orientation layout.
        cpSelector = new CPSelector();
        mThemeManager = getThemeManager();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.quick_order_layout, null);
        this.quickOrderLinear = (LinearLayout) view.findViewById(R.id.quick_order_linear);

        this.setTitle(R.string.MENUITEM_QUICK_ORDER);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logHide();
        // Releases any subscriptions that are still held when the screen is destroyed.
        handlerList.disposeAll();
    }

    @Override
    public void onLock() {
    }

    @Override
    public void onPauseScreen() {
        logHide();

        // Subscriptions end here. The task posted next is labelled lockOrderGroup and runs after
        // 200 ms, which would select the lock state again.
        handlerList.disposeAll();
        // 少し遅らせて注文ロックを掛け直す
        postDelayed(new ArrivalTask(14 /*lockOrderGroup*/, this), 200);
    }

    @Override
    public void onPrepareTopRightPopover(ArrayList<String> items) {
        super.onPrepareTopRightPopover(items);

        // Removes only the first matching item and returns at once, so the loop never continues
        // over shifted indexes.
        for(int i=0; i<items.size(); i++) {
            if (items.get(i).equals(getString(R.string.POPOVER_ITEM_QUICK_ORDER))) {
                items.remove(i);
                return;
            }
        }
    }

    @Override
    public void onUnlock() {
    }

    @Override
    public void reset() {
        // Reloads inputs from the pair's settings, then the rate, orderable lots, positions and
        // close buttons, in that order.
        initInputValue();
        displayRate();
        displayOrderableLots();
        refresh();
    }
}
