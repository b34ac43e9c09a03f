/*
 * Builds the new-order properties panel for the NARI, STREAM, SASI, CSASI and TRAIL execution
 * modes on top of OpenOrderPropertiesBaseLayout, wiring sell/buy rate buttons, a slippage input,
 * two automatic-settlement switches, a confirm switch and an order-lock segment. setupLayout must
 * run first because it looks up every view the other methods touch, and setupRateInputArea then
 * shows only the sections that belong to the selected mode. SASI, CSASI and TRAIL orders go
 * through executeOrder, which validates the form, builds a new or correcting OrderBuilder and
 * opens OrderConfirmLayout with no request sent yet. NARI and STREAM orders go through onOrderTap
 * into executeOrderForNariStream, which picks one of three builder kinds depending on the
 * auto-settlement settings and either sends at once or opens the confirm screen. Public static
 * forwarders expose the private instance methods to handler objects created here, and one
 * RateController is shared by both rate buttons.
 */
package jp.ralvovik.v2.ui.order.open;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.format.AutoDoneFormatter;
import app.callback.CallbackDispatcher;
import app.check.CommonUtils;
import app.logging.AppLogger;
import app.logging.RateController;
import app.picker.PickerListener;
import app.settings.AppSettings;
import app.settings.OrderSettings;
import app.trading.Amount;
import app.trading.SimpleDate;
import app.trading.CompositeOrderBuilder;
import app.trading.CorrectOrderBuilder;
import app.trading.ExecutionMode;
import app.trading.ExpireTime;
import app.trading.ExpireType;
import app.trading.FirstOrderBuilder;
import app.trading.FixedDecimal;
import app.trading.HedgeFlag;
import app.trading.InputMode;
import app.trading.JsonBuilder;
import app.trading.Listener;
import app.trading.OrderBuilder;
import app.trading.OrderGroup;
import app.trading.OrderLog;
import app.trading.OrderRequestBuilder;
import app.trading.TextValue;
import app.trading.OrderSubType;
import app.trading.ExecutionType;
import app.trading.RangeSnapshot;
import app.trading.Rate;
import app.trading.Side;
import app.trading.SymbolInfo;
import app.trading.Transformer;
import app.widget.CheckableText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.DateTimeView;
import jp.ralvovik.ui.DateView;
import jp.ralvovik.ui.LockListener;
import jp.ralvovik.ui.OrderLockSegmentedGroup;
import jp.ralvovik.ui.RateButtonView;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.orderform.Validation;
import jp.ralvovik.v2.ui.common.CustomSegmentedGroup;
import jp.ralvovik.v2.ui.common.ImeSwitchableEditText;
import jp.ralvovik.v2.ui.common.ImeSwitchableEditTextListener;
import jp.ralvovik.v2.ui.newchart.technical.ConditionDispatcher;
import jp.ralvovik.v2.ui.order.OrderForm;
import jp.ralvovik.v2.ui.order.common.OrderListener;
import jp.ralvovik.v2.ui.order.common.OrderUtils;
import jp.ralvovik.v2.ui.order.confirm.OrderConfirmDataInfo;
import jp.ralvovik.v2.ui.order.confirm.OrderConfirmLayout;

/**
 * Fills the protected view fields of the base layout in setupLayout before delegating to it, and
 * implements LockListener so each rate button can be given this layout as its lock listener.
 */
public class OpenOrderNMOPropertiesLayout extends OpenOrderPropertiesBaseLayout implements LockListener
{
    //############################################################
    // Private variables
    //############################################################
    private static final String TAG = "OpenOrderNMOPropertiesLayout";

    /**
     * Automatic-settlement label and switch for NARI; view_setVisibility shows this pair only in
     * that mode, and initInputValue gives it the same hint text as the STREAM pair.
     */
    private TextView mAutoDoneMarketLabel = null;
    private CheckableText mAutoDoneMarketSwitch = null;
    /**
     * Automatic-settlement label and switch for STREAM, shown only in that mode;
     * executeOrderForNariStream reads this switch only when the mode is STREAM.
     */
    private TextView mAutoDoneStreamingLabel = null;
    private CheckableText mAutoDoneStreamingSwitch = null;

    /**
     * Slippage entry, parsed as an Amount on every NARI/STREAM order but validated only for
     * STREAM; an empty field is filled with the currency-pair default in initInputValue.
     */
    private ImeSwitchableEditText mSlippageInput = null;
    /**
     * Switch for confirm-before-send on NARI orders; its starting state is taken from
     * openOrderLayout.isMarketOrderConfirm().
     */
    private CheckableText mConfirmSwitcher = null;

    /**
     * One instance is handed to both the sell and the buy button in setupLayout, so a lock
     * scheduled through it spans both sides.
     */
    private final RateController locker = new RateController();

    //############################################################
    // Public methods
    //############################################################
    public OpenOrderNMOPropertiesLayout (MainActivity context, OrderGroup bundles, OrderUtils.ORDER_CATEGORIES orderCategories)
    {
        super(context, bundles, orderCategories);
    }

    @Override
    public int getLayoutId()
    {
        // Layout resource holding every view id looked up in setupLayout, view_setVisibility and
        // logOrderProperties.
        return R.layout.open_order_nmo_properties_layout;
    }

    @Override
    public int[] getRoundedRectBackgroundResources()
    {
        // Container ids returned to the base layout; all except the expire and rate ones are also
        // toggled in view_setVisibility and checked in logOrderProperties.
        return new int[] { R.id.slippage_price_background,
                R.id.order_confirm_background,
                R.id.order_expire_background,
                R.id.order_rate_background,
                R.id.auto_done_market_background,
                R.id.auto_done_streaming_background,
                R.id.allow_order_background };
    }

    @Override
    public List<CustomSegmentedGroup> getSegmentationControlList()
    {
        // A new list is built on each call, holding the order type, sell/buy and rate segments in
        // that order.
        List<CustomSegmentedGroup> segList = new ArrayList<>();
        segList.add(orderTypeSegment);
        segList.add(sellBuySegment);
        segList.add(rateSegment);
        return segList;
    }

    @Override
    public int[] getTextLabelResources()
    {
        return new int[] { R.id.order_type_label, R.id.order_confirm_label, R.id.slippage_price_label,
                R.id.expire_label, R.id.order_lock_label };
    }

    @Override
    public void setupLayout()
    {
        // The enabled state of the current buttons is read before the fields are re-pointed at the
        // newly inflated views, so a repeated setup keeps a disabled button disabled; on the first
        // setup the fields are null and both sides default to enabled.
        boolean enabledSell = true;
        if (sellRateButton != null)
            enabledSell = sellRateButton.isEnabled();

        boolean enabledBuy = true;
        if (buyRateButton != null)
            enabledBuy = buyRateButton.isEnabled();

        sellRateButton = mView.findViewById(R.id.id_order_rate_sell_btn);
        buyRateButton = mView.findViewById(R.id.id_order_rate_buy_btn);
        spLabel = mView.findViewById(R.id.id_order_text_sp);

        // The five modes offered here; only NARI and STREAM are placed through rate-button taps,
        // while the switch in executeOrderForSasiCSasiTrail fills a price only for SASI, CSASI and
        // TRAIL.
        openOrderTypes = new ExecutionMode []{ ExecutionMode.NARI, ExecutionMode.STREAM,
                ExecutionMode.SASI, ExecutionMode.CSASI, ExecutionMode.TRAIL,
        };

        orderTypeSegment = mView.findViewById(R.id.seg_order_types);
        sellBuySegment = mView.findViewById(R.id.seg_sell_buy);
        rateSegment = mView.findViewById(R.id.seg_rate);

        rateInput = mView.findViewById(R.id.rate_input);
        rateDiffInput = mView.findViewById(R.id.rate_diff_input);
        trailLabel = mView.findViewById(R.id.trail_label);
        trailInput = mView.findViewById(R.id.trail_input);
        orderExpireTypeSegment = mView.findViewById(R.id.expire_type_segment);
        orderExpireInput = mView.findViewById(R.id.expire_input);
        orderExpireTimeInput = mView.findViewById(R.id.expire_time_input);

        // Every shared view field above is assigned before this call.
        super.setupLayout();

        AppSettings setting = mContext.getFXManager().getAppSettings();
        OrderSettings currencyPairSetting = getCurrencyPairSetting();

        // 売買
        NmoCallbackHandler rateTap = new NmoCallbackHandler(this, 0);
        // Sell and buy buttons are set up the same way apart from the Side: one tap handler, the
        // shared locker, binding to the current symbol, this layout as lock listener, and the
        // enabled state captured at the top.
        sellRateButton.setup(Side.SELL, setting.design, 1.33, locker);
        sellRateButton.bind(openOrderLayout.getCP(), mContext.raptor);
        sellRateButton.setOnTapListener(rateTap);
        sellRateButton.setLockListener(this);
        sellRateButton.setEnabled(enabledSell);

        buyRateButton.setup(Side.BUY, setting.design, 1.33, locker);
        buyRateButton.bind(openOrderLayout.getCP(), mContext.raptor);
        buyRateButton.setOnTapListener(rateTap);
        buyRateButton.setLockListener(this);
        buyRateButton.setEnabled(enabledBuy);

        // マーケット・ストリーミング 発注確認画面
        mConfirmSwitcher = mView.findViewById(R.id.confirm_switcher);
        // The listeners are attached before setChecked loads the stored confirm flag.
        mConfirmSwitcher.setOnCheckedChangeListener(new OpenOrderNMOCheckedChangeListener(this, 0));
        mConfirmSwitcher.setOnClickListener(new OpenOrderNMOClickListener(this, 0));
        mConfirmSwitcher.setChecked(openOrderLayout.isMarketOrderConfirm());

        // On a configuration change the text typed into the old slippage view is kept here and
        // written into the new view after setup, because the field is about to be pointed at a
        // freshly inflated view.
        String slippageBack = null;
        if (isConfigurationChanged && mSlippageInput != null) {
            slippageBack = mSlippageInput.getText().toString();
        }
        mSlippageInput = mView.findViewById(R.id.slippage_price_input);
        // Tapping opens a picker bounded 0 to 999 that starts at the current value, so the field's
        // text must parse as an int at that moment.
        mSlippageInput.setup(new ImeSwitchableEditTextListener() {        // listener
            @Override
            public void onClick(View v) {
                mContext.getHelper().showPicker(mContext.getResources().getString(R.string.ORDER_ACTIONSHEET_SLIPPAGE_LABEL),
                        0, 999, Integer.parseInt(mSlippageInput.getText().toString()),
                        new PickerListener() {
                            @Override
                            public void onCancelListener() {
                            }

                            @Override
                            public void onRespondResultListener(String index) {
                                // The picked value replaces the field text and is logged with the
                                // op "edit", the same op used when typing is completed.
                                mSlippageInput.setText(index);

                                logSlippage("edit");
                            }
                        }, mContext);
            }

            @Override
            public String getSourceText(ImeSwitchableEditText editText) {
                return editText.getText().toString();
            }

            @Override
            public String completeEditText(ImeSwitchableEditText editText, String text) {
                // Logs the edit and hands the typed text back unchanged.
                logSlippage("edit");

                return text;
            }

            @Override
            public void setImeType(ImeSwitchableEditText edit, InputMode mode) {
                // The chosen input mode code is stored under "ime_on_slippage"; the setup call
                // itself takes its starting mode from setting.getImeOnSlippage().
                AppSettings mAppSetting = setting;
                mAppSetting.putInt(mode.code, "ime_on_slippage");
            }

        }, setting.getImeOnSlippage());  // ime_on_slippage

        // Restores the value saved above; when it is null the field is left for initInputValue to
        // fill with the default.
        if (slippageBack != null) {
            mSlippageInput.setText(slippageBack);
        }

        // 自動決済（マーケット）
        mAutoDoneMarketLabel = mView.findViewById(R.id.auto_done_market_label);
        // Defaults come from the currency-pair settings, but after a configuration change the old
        // switch state wins; for example, a user who turned the switch off keeps it off even if
        // the setting is on.
        boolean autoDoneMarketOn = currencyPairSetting.autoDoneOnOpenMarket;
        if (isConfigurationChanged && mAutoDoneMarketSwitch != null) {
            autoDoneMarketOn = mAutoDoneMarketSwitch.isChecked();
        }
        mAutoDoneMarketSwitch = mView.findViewById(R.id.switch_auto_done_market);
        mAutoDoneMarketSwitch.setOnCheckedChangeListener(new OpenOrderNMOCheckedChangeListener(this, 1));
        mAutoDoneMarketSwitch.setOnClickListener(new OpenOrderNMOClickListener(this, 1));

        // 自動決済(ストリーミング)
        mAutoDoneStreamingLabel = mView.findViewById(R.id.auto_done_streaming_label);
        boolean autoDoneStreamingOn = currencyPairSetting.autoDoneOnOpenStreaming;
        if (isConfigurationChanged && mAutoDoneStreamingSwitch != null) {
            autoDoneStreamingOn = mAutoDoneStreamingSwitch.isChecked();
        }
        mAutoDoneStreamingSwitch = mView.findViewById(R.id.switch_auto_done_streaming);
        mAutoDoneStreamingSwitch.setOnCheckedChangeListener(new OpenOrderNMOCheckedChangeListener(this, 2));
        mAutoDoneStreamingSwitch.setOnClickListener(new OpenOrderNMOClickListener(this, 2));

        // The saved auto-settlement states are applied only after initCommonInputValue() has run.
        initCommonInputValue();
        mAutoDoneMarketSwitch.setChecked(autoDoneMarketOn);
        mAutoDoneStreamingSwitch.setChecked(autoDoneStreamingOn);

        // lock
        int lockIndex = 0;
        // lockIndex 0 means locked: a fresh setup passes setLock(true), while after a
        // configuration change with the second segment selected (index 1) it passes
        // setLock(false).
        if (isConfigurationChanged && orderLockSegmentedGroup != null)
            lockIndex =  orderLockSegmentedGroup.getSelectedIndex();

        orderLockSegmentedGroup = mView.findViewById(R.id.order_lock_segment);
        orderLockSegmentedGroup.setOnCheckedChangeListener(this::onOrderLockChangedInternal);
        orderLockSegmentedGroup.setLock(lockIndex == 0);

        // Sets the auto-settlement hints and, when the field is empty, the default slippage.
        initInputValue();

        // ボタンの状態
        setupRateInputArea();
    }

    @Override
    public void initInputValue()
    {
        super.initInputValue();

        OrderSettings currencyPairSetting = getCurrencyPairSetting();

        // Auto done hint
        String autoDoneHint = new AutoDoneFormatter(currencyPairSetting).format(openOrderLayout.getCP());
        // Both auto-settlement labels get one hint built from the current symbol's settings, so
        // the NARI and STREAM rows always read the same.
        String hint = mContext.getString(R.string.ORDER_AUTO_DONE_LABEL, autoDoneHint);
        mAutoDoneMarketLabel.setText(hint);
        mAutoDoneStreamingLabel.setText(hint);
        // After a configuration change the slippage text restored in setupLayout must not be
        // replaced, so the method stops after the hints.
        if (isConfigurationChanged)
            return;

        // 勝手に更新されないように設定する
        if (androidx.activity.SharedHelpers.textEquals(mSlippageInput, "")) {
            // Only an empty field receives the default, so a value the user typed survives; for
            // example, a slippage setting of 3 and an empty field give the text "3".
            mSlippageInput.setText(Integer.toString(currencyPairSetting.slippage));
        }
    }

    /**
     * 銘柄変更
     */
    @Override
    public void changeCP(SymbolInfo cp)
    {
        // Emptying the slippage field means the next initInputValue run loads the default for the
        // new symbol.
        mSlippageInput.setText("");

        // The null checks cover a call before setupLayout has assigned the buttons.
        if (sellRateButton != null)
            sellRateButton.bind(cp, mContext.raptor);

        if (buyRateButton != null)
            buyRateButton.bind(cp, mContext.raptor);

        // Auto-settlement switches are reset to the stored defaults for the new symbol, dropping
        // any on-screen change.
        OrderSettings currencyPairSettings = super.getCurrencyPairSetting();
        mAutoDoneMarketSwitch.setChecked(currencyPairSettings.autoDoneOnOpenMarket);
        mAutoDoneStreamingSwitch.setChecked(currencyPairSettings.autoDoneOnOpenStreaming);

        super.changeCP(cp);
    }

    /**
     * Logs only the sections that view_setVisibility currently shows: confirm and NARI
     * auto-settlement for NARI; slippage, STREAM auto-settlement and order lock for STREAM; side,
     * rate and expiry for the other modes.
     */
    @Override
    public void logOrderProperties(String op)
    {
        // スリッページ
        if (mView.findViewById(R.id.slippage_price_background).getVisibility() == View.VISIBLE)
            logSlippage(op);

        // 発注方法
        if (mView.findViewById(R.id.order_confirm_background).getVisibility() == View.VISIBLE)
            logConfirm(op);

        // 自動決済(マーケット)
        if (mView.findViewById(R.id.auto_done_market_background).getVisibility() == View.VISIBLE)
            logAutoDoneMarket(op);

        // 自動決済(ストリーミング)
        if (mView.findViewById(R.id.auto_done_streaming_background).getVisibility() == View.VISIBLE)
            logAutoDoneStreaming(op);

        // 注文抑制
        if (mView.findViewById(R.id.allow_order_background).getVisibility() == View.VISIBLE)
            logOrderLock(op);

        if (mView.findViewById(R.id.limit_stoploss_content).getVisibility() == View.VISIBLE) {
            logSide(op);
            logRateContents(op);
            logExpireContents(op);
        }
    }

    @Override
    public void executeOrder()
    {
        // The work is done in executeOrderForSasiCSasiTrail, which reads the execution mode for
        // itself.
        getOpenOrderType();

        executeOrderForSasiCSasiTrail();
    }

    @Override
    public void onLock()
    {

    }

    @Override
    public void onUnlock()
    {

    }

    private static boolean isSameSymbol(SymbolInfo cp, OrderSettings currencyPairSettings)
    {
        // Two settings match a symbol when their symbolCode values are equal.
        return currencyPairSettings.symbolCode == cp.symbolCode;
    }

    /**
     * SASI / CSASI / TRAIL の発注
     */
    private void executeOrderForSasiCSasiTrail()
    {
        SymbolInfo cp = openOrderLayout.getCP();
        HedgeFlag straddle = openOrderLayout.getStraddle();
        ExecutionMode openOrderType = getOpenOrderType();
        Amount qty = openOrderLayout.getQty();
        Side sell_or_buy = getSide();
        AppSettings setting = mContext.getFXManager().getAppSettings();
        OrderBuilder builder = null;
        OrderConfirmDataInfo confirmDataInfo = null;
        // A ValidateException from any check below shows its message in an error dialog and
        // returns, so no confirm screen opens for invalid input.
        try {
            Validation.validateCP(cp);
            Validation.validateTrue(straddle != null, "両建を指定してください");
            Validation.validateTrue(openOrderType != null, "執行条件を指定してください");
            Validation.validateLot(cp, qty);
            Validation.validateTrue(sell_or_buy != null, "売買を指定してください");

            SimpleDate gtd = null;
            ExpireTime gtdTime = null;

            // GTDD sends the expiry date only, GTD sends date and time, and any other expiry type
            // leaves both null.
            if (this.orderExpireType == ExpireType.GTDD || this.orderExpireType == ExpireType.GTD)
                gtd = this.orderExpireDate;
            if (this.orderExpireType == ExpireType.GTD)
                gtdTime = this.orderExpireTime;

            // At most one of the three prices is set, chosen by the mode; the others go to the
            // builder as null.
            FixedDecimal neraiNe = null;
            FixedDecimal neraiGyakuNe = null;
            FixedDecimal trailNe = null;

            switch (openOrderType) {
                case SASI:
                {
                    // SASI and CSASI both read rateInput but fill different builder arguments, and
                    // CSASI reuses the SASI confirm row.
                    neraiNe = FixedDecimal.parse(rateInput.getText().toString());

                    Validation.validatePrice(neraiNe, "指定レートに正しい値を入れてください");

                    confirmDataInfo = createConfirmOrderTypeSASI(mContext, neraiNe);
                }
                break;
            case CSASI:
                {
                    neraiGyakuNe = FixedDecimal.parse(rateInput.getText().toString());
                    Validation.validatePrice(neraiGyakuNe, "指定レートに正しい値を入れてください");

                    confirmDataInfo = createConfirmOrderTypeSASI(mContext, neraiGyakuNe);
                }
                break;

                case TRAIL:
                {
                    // TRAIL reads trailInput rather than rateInput, and its confirm row shows the
                    // value as the adjustment price.
                    trailNe = FixedDecimal.parse(trailInput.getText().toString());
                    Validation.validatePrice(trailNe, "トレールに正しい値を入れてください");

                    confirmDataInfo = createConfirmOrderTypeTRAIL(mContext, trailNe);
                }
                break;
            }

            // 発注
            if (mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_OPEN) {
                // When changing an existing order, the stored orderBundle is corrected with the
                // new quantity, expiry and price, and the symbol, straddle and side are not
                // passed.
                builder = new CorrectOrderBuilder();
                ((CorrectOrderBuilder) builder).correctFirstOrder(orderBundle, (int) qty.value,
                        this.orderExpireType, gtd, gtdTime, neraiNe, neraiGyakuNe, trailNe);
            } else {
                // A new order passes the symbol, straddle, side, quantity truncated to int, the
                // mode's orderType, expiry, the prices and the app settings.
                builder = new OrderRequestBuilder();   // Builder for execute API
                ((OrderRequestBuilder) builder).buildNormalOrder(cp, straddle, sell_or_buy, (int) qty.value,
                        openOrderType.orderType,
                        this.orderExpireType, gtd, gtdTime, neraiNe, neraiGyakuNe, trailNe,
                        setting);
            }

        } catch (Validation.ValidateException e) {
            mContext.getHelper().showErrorDialog(null, e.getMessage(), mContext.getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);
            return;
        }

        // Confirm rows are added in display order: symbol and method, straddle and quantity, close
        // option, side and order type, the mode's price row, then expiry.
        ArrayList<OrderConfirmDataInfo> arrOrderConfirmDataInfo = new ArrayList<OrderConfirmDataInfo>();
        arrOrderConfirmDataInfo.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_SYMBOL_TEXT),
                cp.symbolText,
                mContext.getString(R.string.DETAILVIEW_ORDER_METHOD),
                "通常", 0, true, false, false));
        arrOrderConfirmDataInfo.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_STRADDLE),
                straddle.shortLabel,
                mContext.getString(R.string.DETAILVIEW_ORDER_QTY),
                qty.formatWithCommas(), 0, true, false, false));

        // order send for open.
        String closeOption = OrderForm.getCloseOptionText(straddle, setting, orderBundle);
        arrOrderConfirmDataInfo.add(new OrderConfirmDataInfo(
                mContext.getString(R.string.DETAILVIEW_STRADDLE_CLOSE_OPTION), closeOption, null, null, 0, false, true, false));

        arrOrderConfirmDataInfo.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_BUY_OR_SELL),
                sell_or_buy.label, mContext.getString(R.string.DETAILVIEW_ORDER_TYPE),
                ExecutionType.detailLabel(OrderSubType.NORMAL, openOrderType.orderType, sell_or_buy), 0, true, false, false));

        arrOrderConfirmDataInfo.add(confirmDataInfo);

        arrOrderConfirmDataInfo.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_ORDER_EXPIRE),
                OrderForm.getOrderExpireDateTimeText(this.orderExpireType, this.orderExpireDate, this.orderExpireTime),
                null, null, 0, false, false, false));

        OrderConfirmLayout next = new OrderConfirmLayout(mContext, arrOrderConfirmDataInfo);
        next.setupLayoutWithOrderCategories(mOrderCategories);
        // Nothing is sent from this method; the builder is handed to the dispatch listener so the
        // request goes out only when the confirm screen acts.
        next.setOrderListener(new OpenOrderDispatchListener(0, this, builder));
        openNextScreen(next);
    }

    /**
     * 通常注文
     */
    private void sendSasiOrderInternal(OrderBuilder builder, OrderListener.ACTION_TYPES actionType,
            Object extra)
    {
        // Any open progress dialog is closed before a new one is stored in progressDialog, so only
        // one dialog is tracked at a time.
        hideProgress();
        progressDialog = mContext.showProgress();

        // Sends with orderWithType, chaining one NmoCallbackHandler as the transformer and another
        // as the receiver.
        mContext.raptor.orderService.orderWithType("通常注文", builder)
                .then(new NmoCallbackHandler(this, 3))
                .receiver = new NmoCallbackHandler(this, 4);
    }

    private Object handleSasiOrderResultWithHistoryInternal(Object is)
    {
        // The result must be a TextValue; the dialog offers the order history and the progress
        // dialog is closed afterwards.
        TextValue result = (TextValue) is;
        showOrderResultDialogWithOrderHistory(result);
        hideProgress();

        // As a transformer step it passes null on down the chain.
        return null;
    }

    private void handleSasiOrderResultDialogInternal(Object is)
    {
        // Shows the plain result dialog without the order history, then closes the progress
        // dialog.
        showOrderResultDialog((TextValue) is);
        hideProgress();
    }

    /**
     * 単一通常注文送信
     */
    private void sendNormalOrderInternal(
            OrderBuilder builder,
            Transformer transformer,
            Listener listener,
            OrderListener.ACTION_TYPES actionType,
            Object extra) {
        // Same pattern as sendSasiOrderInternal, but through orderWithLabel with a transformer and
        // listener supplied by the caller.
        hideProgress();
        progressDialog = mContext.showProgress();

        mContext.raptor.orderService.orderWithLabel("通常注文", builder)
                .then(transformer)
                .receiver = listener;
    }

    /**
     * Public static forwarders like this one give handler and listener objects a way to call the
     * private instance methods of the given layout.
     */
    public static void sendNormalOrder(OpenOrderNMOPropertiesLayout layout,
                                       OrderBuilder builder,
                                       Transformer transformer,
                                       Listener listener,
                                       OrderListener.ACTION_TYPES actionType,
                                       Object extra) {
        layout.sendNormalOrderInternal(builder, transformer, listener, actionType, extra);
    }

    public static void setMarketOrderConfirmChanged(OpenOrderNMOPropertiesLayout layout, CompoundButton button, boolean checked)
    {
        layout.setMarketOrderConfirmChangedInternal(button, checked);
    }

    public static void logConfirmTap(OpenOrderNMOPropertiesLayout layout, View v) {
        layout.logConfirmTapInternal(v);
    }

    public static void logAutoDoneMarketTap(OpenOrderNMOPropertiesLayout layout, View v) {
        layout.logAutoDoneMarketTapInternal(v);
    }

    public static void logAutoDoneStreamingTap(OpenOrderNMOPropertiesLayout layout, View v) {
        layout.logAutoDoneStreamingTapInternal(v);
    }

    public static void clearFocusOnAutoDoneMarketChanged(OpenOrderNMOPropertiesLayout layout, CompoundButton button, boolean checked)
    {
        layout.clearFocusOnAutoDoneMarketChangedInternal(button, checked);
    }

    public static void clearFocusOnAutoDoneStreamingChanged(OpenOrderNMOPropertiesLayout layout, CompoundButton button, boolean checked)
    {
        layout.clearFocusOnAutoDoneStreamingChangedInternal(button, checked);
    }

    public static void sendSasiOrder(OpenOrderNMOPropertiesLayout me, OrderBuilder builder, OrderListener.ACTION_TYPES actionType, Object extra)
    {
        me.sendSasiOrderInternal(builder, actionType, extra);
    }

    public static Object handleSasiOrderResultWithHistory(OpenOrderNMOPropertiesLayout me, Object is)
    {
        return me.handleSasiOrderResultWithHistoryInternal(is);
    }

    public static Object handleNariOrderResultOrToast(OpenOrderNMOPropertiesLayout me, Object is)
    {
        return me.handleNariOrderResultOrToastInternal(is);
    }

    public static void handleNariOrderResultWithHistory(OpenOrderNMOPropertiesLayout me, Object is)
    {
        me.handleNariOrderResultWithHistoryInternal(is);
    }

    public static boolean matchesCurrencyPair(SymbolInfo cp, OrderSettings currencyPairSettings)
    {
        return isSameSymbol(cp, currencyPairSettings);
    }

    public static void onOrderLockChanged(OpenOrderNMOPropertiesLayout me, RadioGroup group, int checkedId)
    {
        me.onOrderLockChangedInternal(group, checkedId);
    }

    private void handleNariOrderResultWithHistoryInternal(Object is)
    {
        // The result must be a TextValue; progress is hidden only after the dialog has been
        // requested.
        TextValue result = (TextValue) is;
        showOrderResultDialogWithOrderHistory(result);

        hideProgress();
    }

    private Object handleNariOrderResultOrToastInternal(Object is)
    {
        TextValue result = (TextValue) is;
        // Unlike the method above, this variant can show a toast instead of the dialog, and it
        // returns null as the transformed value.
        showOrderResultDialogWithOrderHistoryOrToast(result);

        hideProgress();

        return null;
    }

    public static void handleSasiOrderResultDialog(OpenOrderNMOPropertiesLayout me, Object is)
    {
        me.handleSasiOrderResultDialogInternal(is);
    }

    public static void onOrderTap(OpenOrderNMOPropertiesLayout me, Side sell_or_buy, Rate marketRate, FixedDecimal trailNe, RateController orderLocker)
    {
        me.onOrderTapInternal(sell_or_buy, marketRate, trailNe, orderLocker);
    }

    private void onOrderTapInternal(Side sell_or_buy, Rate marketRate, FixedDecimal trailNe, RateController orderLocker)
    {
        // The tap is logged before the lock check, so taps ignored while locked still appear in
        // the log.
        String label = (sell_or_buy == Side.BUY) ? "買注文" : "売注文";
        log("tap", label);

        // A non-null timer means an earlier order is still holding the lock, and the tap places
        // nothing.
        if (orderLocker.timer != null) {
            AppLogger.info("OpenOrder RateButton", "onTap : locker.isLock");
            return;
        }

        // executionType = NARI or STREAM
        try {
            // Validation failures inside the NARI/STREAM path are shown in an error dialog instead
            // of being thrown further.
            executeOrderForNariStream(sell_or_buy, marketRate, trailNe, orderLocker);
        } catch (Validation.ValidateException e) {
            mContext.getHelper().showErrorDialog(null, e.getMessage(), mContext.getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);
        }
    }

    private void executeOrderForNariStream(
            Side sell_or_buy,
            Rate marketRate,
            FixedDecimal trailNe,
            RateController orderLocker) throws Validation.ValidateException
    {
        SymbolInfo cp = openOrderLayout.getCP();
        HedgeFlag straddle = openOrderLayout.getStraddle();
        ExecutionMode openOrderType = getOpenOrderType();
        Amount orderVolume = openOrderLayout.getQty();
        // Parsed for every NARI/STREAM order, but only STREAM validates the value and uses it as
        // the slippage in pips.
        Amount slippagePrice = Amount.parse(mSlippageInput.getText().toString());
        AppSettings appSettings = mContext.getFXManager().getAppSettings();

        boolean executeAutoDone= false;
        // Auto-settlement is taken from the switch that belongs to the mode, and any other mode
        // leaves it off.
        switch (openOrderType) {
            case NARI:
                executeAutoDone = mAutoDoneMarketSwitch.isChecked();
                break;
            case STREAM:
                executeAutoDone = mAutoDoneStreamingSwitch.isChecked();
                break;
        }
        AutoDoneFormatter autoDone = null;
        if (executeAutoDone) {
            // The formatter is built from the settings entry found in the app's currency-pair
            // settings list for this symbol, not from getCurrencyPairSetting().
            OrderSettings currencyPairSetting = (OrderSettings) CommonUtils.findFirst(appSettings.getCurrencyPairSettings(), new ConditionDispatcher(9, cp));
            autoDone = new AutoDoneFormatter(currencyPairSetting);
        }

        // All checks run before any builder is created, so a failure leaves nothing half built;
        // the exception reaches onOrderTapInternal.
        Validation.validateCP(cp);
        Validation.validateTrue(straddle != null, "両建を指定してください");
        Validation.validateTrue(true, "執行条件を指定してください");
        Validation.validateLot(cp, orderVolume);
        Validation.validateTrue(sell_or_buy != null, "売買を指定してください");
        if (openOrderType == ExecutionMode.STREAM) {
            Validation.validateSlippage(slippagePrice);
        }
        Validation.validateRate(marketRate);
        Validation.validatePrice(trailNe, "レートに正しい値を入れてください");

        // 発注
        OrderBuilder builder = null;
        // With no auto-settlement, NARI builds its request body by hand and STREAM uses
        // buildSlippageOrder.
        if (autoDone == null) {
            OrderRequestBuilder orb = new OrderRequestBuilder();
            switch (openOrderType) {
                case NARI:
                    // Labels describe the order, e.g. a quantity of 5 gives "5Lot" after the
                    // symbol, straddle and side labels.
                    orb.labels.addAll(Arrays.asList("NR", cp.symbolText, straddle.label, sell_or_buy.label, String.format("%dLot", (int) orderVolume.value)));
                    OrderLog orderLog = orb.request;
                    orderLog.closeSeq = "/condor-server-ws/services/normalOrderService/executeNormalOrder";
                    JsonBuilder jobj = new JsonBuilder();
                    // orderSubId and orderType are fixed at 1, fields unused by this order are
                    // sent as empty strings, and closeSeq and closeOption come from the app
                    // settings as decimal strings.
                    jobj.putInt("orderSubId", 1);
                    jobj.putInt("symbolCode", cp.symbolCode);
                    jobj.putString("orderQty", Integer.toString((int) orderVolume.value));
                    jobj.putInt("orderType", 1);
                    jobj.putString("slippagePrice", "");
                    jobj.putInt("side", sell_or_buy.code);
                    jobj.putString("openClose", OrderBuilder.openCloseCode(straddle));
                    jobj.putInt("straddle", straddle.code);
                    jobj.putString("price", "");
                    jobj.putString("acceptSpread", "");
                    jobj.putString("orderExpireType", "");
                    jobj.putString("orderExpireDate", "");
                    jobj.putString("orderExpireTime", "");
                    jobj.putString("triggerPrice", "");
                    jobj.putString("adjPrice", "");
                    jobj.putString("closeSeq", Integer.toString(appSettings.getCloseSeq()));
                    jobj.putString("closeOption", Integer.toString(appSettings.getCloseOption()));
                    jobj.putString("activatePrice", "");
                    if (marketRate != null)
                    {
                        // marketRate must be a RangeSnapshot here; BUY reports its end value and
                        // SELL its start value as the client tick price, with the snapshot
                        // timestamp as the tick id.
                        RangeSnapshot rto = (RangeSnapshot) marketRate;
                        jobj.putString("clientTickPrice", ((sell_or_buy == Side.BUY) ? rto.end : rto.start).toString());
                        jobj.putString("clientTickId", Long.toString(rto.timestamp));
                    }
                    ((JsonBuilder) orderLog.tag).putObject("inputOrderDto", jobj);
                    break;
                case STREAM:
                    orb.buildSlippageOrder(cp, straddle, sell_or_buy, (int) orderVolume.value,
                            (int) slippagePrice.value,
                            trailNe, marketRate, appSettings);
                    break;
            }
            builder = orb;
        }
        else {
            ExecutionType annaiType1 = (ExecutionType) autoDone.firstType;
            ExecutionType annaiType2 = (ExecutionType) autoDone.secondType;

            // A single settlement leg uses CompositeOrderBuilder, whose base leg is a market order
            // for NARI and a stop-limit order with slippage for STREAM.
            if ((annaiType1 != null) && (annaiType2 == null)) {
                CompositeOrderBuilder orb = new CompositeOrderBuilder();
                if (openOrderType == ExecutionMode.NARI)
                    orb.buildMarketOrder(cp, straddle, sell_or_buy, (int) orderVolume.value,
                            marketRate, appSettings);
                else
                    orb.buildStopLimitOrder(cp, straddle, sell_or_buy, (int) orderVolume.value, (int) slippagePrice.value,
                            trailNe, marketRate, appSettings);

                // Cases match on ordinal(), not on enum constants, so this mapping (1 limit, 2
                // stop, 3 trail) depends on the declaration order of ExecutionType. Reordering that
                // enum silently changes which settlement leg is built.
                switch (annaiType1.ordinal()) {
                    case 1:    // 決済指値
                        // Each leg checks its pip amount before building, so an invalid value
                        // raises a ValidateException with the matching message.
                        Validation.validatePip((Amount) autoDone.firstPips, "決済指値に正しい値を入れてください");
                        orb.buildPipSpreadOrder(annaiType1, (int) ((Amount) autoDone.firstPips).value);
                        break;
                    case 2:    // 決済逆指
                        Validation.validatePip((Amount) autoDone.firstPips, "決済逆指に正しい値を入れてください");
                        orb.buildPipSpreadOrder(annaiType1, (int) ((Amount) autoDone.firstPips).value);
                        break;
                    case 3:   // 決済トレール
                        Validation.validatePip((Amount) autoDone.firstPips, "決済トレールに正しい値を入れてください");
                        // The trail pips become a FixedDecimal at the symbol's decimal digits,
                        // e.g. 50 pips with 3 digits gives FixedDecimal(3, 50).
                        orb.buildAdjustOrder(new FixedDecimal(cp.decimalDigits, (long) (int) ((Amount) autoDone.firstPips).value));
                        break;
                }
                builder = orb;
            }
            else if ((annaiType1 != null) && (annaiType2 != null)) {
                // Two settlement legs use FirstOrderBuilder; the first leg is added only when it
                // is a limit (ordinal 1), and the second becomes a stop (2) or trail (3) leg.
                FirstOrderBuilder orb = new FirstOrderBuilder();
                if (openOrderType == ExecutionMode.NARI)
                    orb.buildFirstOrderJson(cp, straddle, sell_or_buy, (int) orderVolume.value,
                            marketRate, appSettings);
                else
                    orb.buildSlippageOrder(cp, straddle, sell_or_buy, (int) orderVolume.value, (int) slippagePrice.value,
                            trailNe, marketRate, appSettings);

                if (annaiType1.ordinal() == 1) {    // 決済指値
                    Validation.validatePip((Amount) autoDone.firstPips, "決済指値に正しい値を入れてください");
                    orb.buildSecondOcoPip((int) ((Amount) autoDone.firstPips).value);
                }

                switch (annaiType2.ordinal()) {
                    case 2:    // 決済逆指
                        Validation.validatePip((Amount) autoDone.secondPips, "決済逆指に正しい値を入れてください");
                        orb.buildThirdOcoPip((int) ((Amount) autoDone.secondPips).value);
                        break;
                    case 3:    // 決済トレール
                        Validation.validatePip((Amount) autoDone.secondPips, "決済トレールに正しい値を入れてください");
                        orb.buildThirdAdjOrder(new FixedDecimal(cp.decimalDigits, ((Amount) autoDone.secondPips).value));
                        break;
                }
                builder = orb;
            }
        }

        // Confirm rows mirror the SASI path, but price and expiry show "-" and an auto-settlement
        // row is added only when a formatter exists.
        ArrayList<OrderConfirmDataInfo> arrOrderConfirmDataInfo = new ArrayList<OrderConfirmDataInfo>();
        arrOrderConfirmDataInfo.add (new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_SYMBOL_TEXT),
                cp.symbolText,
                mContext.getString(R.string.DETAILVIEW_ORDER_METHOD),
                "通常", 0, true, false, false));
        arrOrderConfirmDataInfo.add (new OrderConfirmDataInfo (mContext.getString(R.string.DETAILVIEW_STRADDLE),
                straddle.shortLabel,
                mContext.getString(R.string.DETAILVIEW_ORDER_QTY),
                orderVolume.formatWithCommas(), 0, true, false, false));

        // order send for open.
        String closeOption = OrderForm.getCloseOptionText(straddle, appSettings, null);
        arrOrderConfirmDataInfo.add (new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_STRADDLE_CLOSE_OPTION), closeOption, null, null, 0, false, true, false));

        OrderConfirmDataInfo orderTypeInfo = null;
        // The order type label uses OrderSubType.NORMAL for NARI and OrderSubType.STREAM for
        // STREAM.
        switch (openOrderType) {
            case NARI:    //    成行
                orderTypeInfo = new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_BUY_OR_SELL),
                        sell_or_buy.label,
                        mContext.getString(R.string.DETAILVIEW_ORDER_TYPE),
                        ExecutionType.detailLabel(OrderSubType.NORMAL, openOrderType.orderType, sell_or_buy), 0, true, false, false);
                break;
            case STREAM:    //  ストリーミング
                orderTypeInfo = new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_BUY_OR_SELL),
                        sell_or_buy.label,
                        mContext.getString(R.string.DETAILVIEW_ORDER_TYPE),
                        ExecutionType.detailLabel(OrderSubType.STREAM, openOrderType.orderType, sell_or_buy), 0, true, false, false);
                break;
        }
        arrOrderConfirmDataInfo.add(orderTypeInfo);

        arrOrderConfirmDataInfo.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_ORDER_PRICE),
                "-", "", "-", 0, true, false, false));

        arrOrderConfirmDataInfo.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_ORDER_EXPIRE),
                "-", null, null, 0, false, false, false));

        if (autoDone != null) {
            arrOrderConfirmDataInfo.add(new OrderConfirmDataInfo(mContext.getString(R.string.ORDER_CONFIRM_AUTO_DONE_LABEL),
                    autoDone.format(cp), null, null, 0, false, false, false));
        }

        // The same pair of handlers serves both the immediate send and the confirm-screen send:
        // the first as transformer, the second as receiver.
        NmoCallbackHandler jj = new NmoCallbackHandler(this, 1);
        NmoCallbackHandler ff = new NmoCallbackHandler(this, 2);

        // マーケットで発注チェックを行うかどうかを選択
        boolean showDialog    = (openOrderType == ExecutionMode.NARI) && openOrderLayout.isMarketOrderConfirm();
        if (!showDialog) {
            // The shared locker is scheduled before sending, with the quantity truncated to int,
            // which makes further taps return early while its timer is set.
            orderLocker.schedule((int) orderVolume.value);
            hideProgress();
            progressDialog = mContext.showProgress();
            mContext.raptor.orderService.orderWithLabel("通常注文", builder)
                    .then(jj)
                    .receiver = ff;
        }
        else {
            OrderConfirmLayout next = new OrderConfirmLayout(mContext, arrOrderConfirmDataInfo);
            next.setupLayoutWithOrderCategories(mOrderCategories);
            // CallbackDispatcher is given the builder and both handlers, so the confirm screen
            // sends the same request the immediate path would.
            next.setOrderListener(new CallbackDispatcher(this, builder, jj, ff, 6));
            openNextScreen(next);
        }
    }

    @Override
    public void clearFocus()
    {
        super.clearFocus();

        // Guarded because the slippage field is null until setupLayout has run.
        if (mSlippageInput != null) {
            mSlippageInput.clearFocus();
        }
    }


    //############################################################
    // Confirm data helpers
    //############################################################
    public OrderConfirmDataInfo createConfirmOrderTypeSASI(Context context, FixedDecimal neraiNe)
    {
        // Price row showing the entered rate, with empty second label and value.
        OrderConfirmDataInfo next = new OrderConfirmDataInfo(
                context.getString(R.string.DETAILVIEW_ORDER_PRICE),            // 発注指値
                neraiNe.toString(), "", "", 0, true, false, false);

        return next;
    }

    public OrderConfirmDataInfo createConfirmOrderTypeTRAIL (Context context, FixedDecimal trailPrice)
    {
        // Price row showing "-", with the trail value shown under the adjustment price label.
        OrderConfirmDataInfo next = new OrderConfirmDataInfo (
                context.getString(R.string.DETAILVIEW_ORDER_PRICE),
                "-",
                mContext.getString(R.string.DETAILVIEW_ADJ_PRICE),
                trailPrice.toString(), 0, true, false, false);

        return next;
    }

    private void logConfirmTapInternal(View v)
    {
        logConfirm("tap");
    }

    private void logConfirm(String op)
    {
        TextView label = mView.findViewById(R.id.order_confirm_label);
        // Logs the confirm label text together with the switch.
        log(op, label.getText().toString(), mConfirmSwitcher);
    }

    private void logAutoDoneMarket(String op)
    {
        log(op, mAutoDoneMarketLabel.getText().toString(), mAutoDoneMarketSwitch);
    }

    private void logAutoDoneStreaming(String op)
    {
        log(op, mAutoDoneStreamingLabel.getText().toString(), mAutoDoneStreamingSwitch);
    }

    private void logSlippage(String op)
    {
        TextView label = mView.findViewById(R.id.slippage_price_label);
        // Logs the slippage label text with the current field text, so "edit" entries record the
        // new value.
        log(op, label.getText().toString(), mSlippageInput.getText().toString());
    }

    private void logAutoDoneStreamingTapInternal(View v)
    {
        logAutoDoneStreaming("tap");
    }

    private void logAutoDoneMarketTapInternal(View v)
    {
        logAutoDoneMarket("tap");
    }

    private void setMarketOrderConfirmChangedInternal(CompoundButton button, boolean checked)
    {
        // Focus is cleared first, then the flag is stored on openOrderLayout, whose
        // isMarketOrderConfirm() decides in executeOrderForNariStream whether NARI orders show the
        // confirm screen.
        clearFocus();
        openOrderLayout.setMarketOrderConfirm(checked);
    }

    private void clearFocusOnAutoDoneMarketChangedInternal(CompoundButton button, boolean checked)
    {
        clearFocus();
    }

    private void clearFocusOnAutoDoneStreamingChangedInternal(CompoundButton button, boolean checked)
    {
        clearFocus();
    }

    private void onOrderLockChangedInternal(RadioGroup group, int checkedId)
    {
        // Selecting the first segment locks both rate buttons and any other segment unlocks them,
        // matching lockIndex 0 meaning locked in setupLayout.
        boolean locked = orderLockSegmentedGroup.isFirstSelected();
        sellRateButton.setLocked(locked);
        buyRateButton.setLocked(locked);
    }

    @Override
    public void setupRateInputArea()
    {
        super.setupRateInputArea();

        // The mode is read after the base update so the flags match the current selection.
        boolean nari = (getOpenOrderType() == ExecutionMode.NARI);
        boolean stream = (getOpenOrderType() == ExecutionMode.STREAM);

        view_setVisibility(nari, stream);
    }

    private void view_setVisibility(boolean nari, boolean stream)
    {
        // NARI shows the shared market/streaming block, confirm and NARI auto-settlement; STREAM
        // shows that block, slippage, STREAM auto-settlement and order lock; every other mode
        // hides all of these and shows limit_stoploss_content.
        mView.findViewById(R.id.market_streaming_content).setVisibility((nari || stream) ? View.VISIBLE : View.GONE);

        mView.findViewById(R.id.order_confirm_background).setVisibility(nari ? View.VISIBLE : View.GONE);

        mView.findViewById(R.id.slippage_price_background).setVisibility(stream ? View.VISIBLE : View.GONE);

        mView.findViewById(R.id.auto_done_market_background).setVisibility(nari ? View.VISIBLE : View.GONE);
        mView.findViewById(R.id.auto_done_streaming_background).setVisibility(stream ? View.VISIBLE : View.GONE);

        mView.findViewById(R.id.limit_stoploss_content).setVisibility(nari || stream ? View.GONE : View.VISIBLE);
        mView.findViewById(R.id.allow_order_background).setVisibility(stream ? View.VISIBLE : View.GONE);
    }
}
