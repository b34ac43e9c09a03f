/*
 * Builds the close-order panel that lets a user settle an open position, or a bulk set of
 * positions, with one of five execution conditions: NARI, STREAM, SASI, CSASI or TRAIL.
 * setupLayout must run first, because it looks up every view, binds the two rate buttons to the
 * symbol from closeOrderLayout, and seeds the slippage, confirm toggle, cancel-other box and order
 * lock. A tap on a rate button goes through onRateTap to executeOrderForNariStream, which either
 * sends at once or opens a confirm screen. SASI, CSASI and TRAIL go through executeOrder to a
 * confirm screen and then placeSasiOrder. Slippage, quantity, position and the market-confirm flag
 * live in closeOrderLayout, while the cancel-other choice is kept in mIsCancelOther.
 */
package jp.ralvovik.v2.ui.order.close;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.settings.AppSettings;

import app.trading.Amount;
import app.trading.OrderLog;
import app.trading.DateTime;
import app.trading.ExpireTime;
import app.trading.ExpireType;
import app.trading.FixedDecimal;
import app.trading.InputMode;
import app.trading.JsonBuilder;
import app.trading.Listener;
import app.trading.OrderBuilder;
import app.trading.OrderCondition;
import app.trading.OrderGroup;
import app.trading.OrderSubType;
import app.trading.OrderRequestBuilder;
import app.trading.ExecutionType;
import app.trading.PositionItem;
import app.trading.Rate;
import app.trading.RangeSnapshot;
import app.trading.Side;
import app.trading.SimpleDate;
import app.trading.SymbolInfo;
import app.trading.TextValue;
import app.trading.Transformer;

import app.logging.AppLogger;
import app.logging.RateController;
import app.picker.PickerListener;

import app.widget.CheckableText;

import java.util.ArrayList;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.CheckableImageView;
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
import jp.ralvovik.v2.ui.order.OrderForm;
import jp.ralvovik.v2.ui.order.common.OrderListener;
import jp.ralvovik.v2.ui.order.common.OrderUtils;
import jp.ralvovik.v2.ui.order.confirm.OrderConfirmDataInfo;
import jp.ralvovik.v2.ui.order.confirm.OrderConfirmLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloseOrderNMOPropertiesLayout extends CloseOrderPropertiesBaseLayout implements LockListener {
    private static final String TAG = "CloseOrderNMOPropertiesLayout";

    /**
     * The sell and buy rate buttons share this one controller. onRateTap refuses every tap while
     * its timer is non-null, and executeOrderForNariStream schedules it before an immediate send.
     */
    private RateController locker = new RateController();

    /**
     * Holds the slippage entry for STREAM orders. Its text is parsed at send time and written back
     * to closeOrderLayout on each edit.
     */
    private ImeSwitchableEditText mSlippageInput;
    /**
     * Toggle whose checked state mirrors closeOrderLayout.isMarketOrderConfirm. With it on, a NARI
     * order first shows a confirm screen.
     */
    private CheckableText mConfirmSwitcher;
    /**
     * Checkbox that drives mIsCancelOther. It is hidden for bulk settlement and change-close
     * orders.
     */
    private CheckableImageView mCancelOtherCheckBox;

    public CloseOrderNMOPropertiesLayout(MainActivity parent, CloseOrderLayout closeOrderLayout, OrderGroup orderGroup, OrderUtils.ORDER_CATEGORIES mOrderCategories, boolean isConfigurationChanged) {
        super(parent, closeOrderLayout, orderGroup, mOrderCategories, isConfigurationChanged);
    }

    @Override
    public int getLayoutId() {
        return R.layout.close_order_nmo_properties_layout;
    }

    @Override
    public void setupLayout() {
        // NARI and STREAM are sent from the rate buttons, while SASI, CSASI and TRAIL are sent
        // through executeOrder after a confirm screen.
        closeOrderTypes = new OrderCondition[]{
                OrderCondition.NARI,
                OrderCondition.STREAM,
                OrderCondition.SASI,
                OrderCondition.CSASI,
                OrderCondition.TRAIL
        };
        orderTypeSegment = (CustomSegmentedGroup) mView.findViewById(R.id.seg_order_types);
        sellBuySegment = (CustomSegmentedGroup) mView.findViewById(R.id.seg_sell_buy);
        rateSegment = (CustomSegmentedGroup) mView.findViewById(R.id.seg_rate);
        rateInput = (ImeSwitchableEditText) mView.findViewById(R.id.rate_input);
        profitLossInput = (ImeSwitchableEditText) mView.findViewById(R.id.profit_loss_input);
        rateDiffInput = (ImeSwitchableEditText) mView.findViewById(R.id.rate_diff_input);
        trailLabel = (TextView) mView.findViewById(R.id.trail_label);
        trailInput = (ImeSwitchableEditText) mView.findViewById(R.id.trail_input);
        orderExpireTypeSegment = (CustomSegmentedGroup) mView.findViewById(R.id.expire_type_segment);
        orderExpireInput = (DateView) mView.findViewById(R.id.expire_input);
        orderExpireTimeInput = (DateTimeView) mView.findViewById(R.id.expire_time_input);

        // Runs only after the shared fields above have been assigned from the inflated view.
        super.setupLayout();

        AppSettings appSettingsManager = mContext.getFXManager().getAppSettings();

        sellRateButton = (RateButtonView) mView.findViewById(R.id.id_order_rate_sell_btn);
        // Both buttons take the same locker, so a lock started by a tap on one side also blocks
        // taps on the other.
        sellRateButton.setup(Side.SELL, appSettingsManager.design, 1.33, locker);
        sellRateButton.bind(closeOrderLayout.getCP(), mContext.raptor);
        // Both buttons route taps to onRateTap, which receives the tapped side, the rate snapshot
        // and the range rate.
        sellRateButton.setOnTapListener(this::onRateTap);
        sellRateButton.setLockListener(this);

        buyRateButton = (RateButtonView) mView.findViewById(R.id.id_order_rate_buy_btn);
        buyRateButton.setup(Side.BUY, appSettingsManager.design, 1.33, locker);
        buyRateButton.bind(closeOrderLayout.getCP(), mContext.raptor);
        buyRateButton.setOnTapListener(this::onRateTap);
        buyRateButton.setLockListener(this);

        spLabel = (TextView)mView.findViewById(R.id.id_order_text_sp);

        mConfirmSwitcher = (CheckableText) mView.findViewById(R.id.confirm_switcher);
        mConfirmSwitcher.setOnCheckedChangeListener(this::onMarketOrderConfirmChanged);
        mConfirmSwitcher.setOnClickListener(this::onConfirmTap);
        // Restores the toggle from closeOrderLayout, so the panel shows the state kept there when
        // it is rebuilt.
        mConfirmSwitcher.setChecked(closeOrderLayout.isMarketOrderConfirm());

        mSlippageInput = (ImeSwitchableEditText) mView.findViewById(R.id.slippage_price_input);
        mSlippageInput.setup(new ImeSwitchableEditTextListener() {
            @Override
            public void onClick(View inputView) {
                // Opens a numeric picker limited to 0 through 999 and starts it at the value
                // currently in the field.
                mContext.getHelper().showPicker(
                        mContext.getResources().getString(R.string.ORDER_ACTIONSHEET_SLIPPAGE_LABEL),
                        0,
                        999,
                        (int) Amount.parse(mSlippageInput.getText().toString()).value,
                        new PickerListener() {
                            @Override
                            public void onCancelListener() {

                            }

                            @Override
                            public void onRespondResultListener(String result) {
                                // A result that parses to null is stored as slippage 0. The field
                                // then shows the stored value's text, so field and model stay
                                // equal.
                                Amount amount = Amount.parse(result);
                                closeOrderLayout.setSlippage(amount == null ? new Amount(0L) : amount);
                                mSlippageInput.setText(closeOrderLayout.getSlippage().toString());
                                logSlippage("edit");
                            }
                        },
                        mContext
                );
            }

            @Override
            public void setImeType(ImeSwitchableEditText e, InputMode ime) {
                // Saves the chosen input mode code in app settings under ime_on_slippage.
                appSettingsManager.putInt(ime.code, "ime_on_slippage");
            }

            @Override
            public String completeEditText(ImeSwitchableEditText e, String v) {
                // Logs the field first, then parses the typed value. A null parse stores 0, and
                // the returned text is the stored slippage as a string.
                logSlippage("edit");
                Amount amount = Amount.parse(v);
                closeOrderLayout.setSlippage(amount == null ? new Amount(0L) : amount);
                return closeOrderLayout.getSlippage().toString();
            }

            @Override
            public String getSourceText(ImeSwitchableEditText e) {
                return e.getText().toString();
            }
        }, appSettingsManager.getImeOnSlippage());
        // Three characters match the picker's upper bound of 999.
        mSlippageInput.setMaxLength(3);
        // Shows any slippage already kept in closeOrderLayout. An empty field is filled from the
        // currency pair default later, in initInputValue.
        if (closeOrderLayout.getSlippage() != null) {
            mSlippageInput.setText(closeOrderLayout.getSlippage().toString());
        }

        mCancelOtherCheckBox = (CheckableImageView) mView.findViewById(R.id.cancel_other_check_box);
        mCancelOtherCheckBox.setCheckedImage(R.drawable.checked_red);
        mCancelOtherCheckBox.setUncheckedImage(R.drawable.unchecked_red);
        mCancelOtherCheckBox.setOnCheckedChangeListener(this::onCancelOtherChanged);

        // 一括決済・訂正の場合は非表示
        if (mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_BULK_SETTLEMENT_ORDER || mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_CLOSE) {
            mView.findViewById(R.id.cancel_other_layout).setVisibility(View.GONE);
        } else {
            // The initial state comes from the close_order_cancel_other setting, which defaults to
            // checked. mIsCancelOther is then copied from the box, because the checked-change
            // listener may not have run for this initial value.
            mCancelOtherCheckBox.setChecked(appSettingsManager.getBoolean("close_order_cancel_other", true));
            mIsCancelOther = mCancelOtherCheckBox.getChecked();
        }

        // The old group's selection is read before the field is reassigned on the next line. It is
        // kept only on a configuration change with an existing group; otherwise index 0 is used,
        // and setLock then receives true.
        int initSelected = this.isConfigurationChanged && this.orderLockSegmentedGroup != null ? this.orderLockSegmentedGroup.getSelectedIndex() : 0;
        orderLockSegmentedGroup = (OrderLockSegmentedGroup) mView.findViewById(R.id.order_lock_segment);
        orderLockSegmentedGroup.setOnCheckedChangeListener(this::onOrderLockTap);
        orderLockSegmentedGroup.setLock(initSelected == 0);

        // The common values are initialised before the subclass values, and setupRateInputArea
        // runs last so visibility follows the selected order type.
        initCommonInputValue();
        initInputValue();

        setupRateInputArea();
    }

    @Override
    public void initInputValue() {
        super.initInputValue();

        // After a configuration change the restored field values are kept untouched.
        if (isConfigurationChanged) return;

        // スリッページが未入力なら通貨ペア設定の既定値をセット
        if (mSlippageInput.getText().toString().equals("")) {
            // The default comes from the currency pair setting and is written both to the field
            // and to closeOrderLayout, so a later send and the picker read the same value.
            Amount slippage = new Amount(getCurrencyPairSetting().slippage);
            mSlippageInput.setText(slippage.toString());
            closeOrderLayout.setSlippage(slippage);
        }
    }

    /**
     * Entry point for NARI and STREAM. A validation failure is reported in an error dialog with a
     * close button, and nothing is sent.
     */
    void onRateTap(Side side, Rate rate, FixedDecimal rangeRate, RateController rateLocker) {
        log("tap", side == Side.BUY ? "買注文" : "売注文");

        // A non-null timer means an earlier immediate order still holds the lock, so the tap is
        // only logged and dropped.
        if (rateLocker.timer != null) {
            AppLogger.info("CloseOrderRateButton", "onTap : locker.isLock");
            return;
        }

        try {
            executeOrderForNariStream(side, rate, rangeRate, rateLocker);
        } catch (Validation.ValidateException e) {
            mContext.getHelper().showErrorDialog(null, e.getMessage(), mContext.getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);
        }
    }

    /**
     * Validates the inputs, builds an OrderRequestBuilder, and then either sends it at once or
     * shows a confirm screen. Slippage is validated only for STREAM, while the rate and range rate
     * are validated for both types.
     */
    private void executeOrderForNariStream(Side side, Rate rate, FixedDecimal rangeRate, RateController lockController) throws Validation.ValidateException {
        SymbolInfo cp = closeOrderLayout.getCP();
        OrderCondition type = getCloseOrderType();
        Amount lot = closeOrderLayout.getQty();
        // Parsed from the field text rather than read from closeOrderLayout. The STREAM branches
        // use its value as an int.
        Amount slippage = Amount.parse(mSlippageInput.getText().toString());

        Validation.validateCP(cp);
        Validation.validateLotForClose(cp, closeOrderLayout.position, lot);

        Validation.validateTrue(side != null, "売買を指定してください");

        if (type == OrderCondition.STREAM) {
            Validation.validateSlippage(slippage);
        }

        Validation.validateRate(rate);
        Validation.validatePrice(rangeRate, "レートに正しい値を入れてください");

        OrderBuilder orderBuilder;

        // In bulk settlement each position from getBulkSettlementParamList becomes one entry of
        // exitOrderDtos. For example, three listed positions produce an array of three exit orders
        // under one request.
        if (mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_BULK_SETTLEMENT_ORDER) {
            // 一括決済の注文

            OrderRequestBuilder builder = new OrderRequestBuilder();
            OrderLog request = builder.request;

            switch (type) {
                case NARI: {
                    // 成行
                    List<PositionItem> nariPositions = closeOrderLayout.position.getBulkSettlementParamList();
                    // The bulk NARI request carries cancelOtherOrder as 1 when mIsCancelOther is
                    // true and 0 otherwise.
                    boolean nariIsCancelOther = mIsCancelOther;
                    request.closeSeq = "/condor-server-ws/services/positionExitOrderService/executePositionExitOrder";
                    JsonBuilder params = (JsonBuilder) request.tag;
                    params.putString("cancelOtherOrder", nariIsCancelOther ? "1" : "0");
                    JSONArray exitOrders = new JSONArray();
                    for (PositionItem item : nariPositions) {
                        JSONObject exitOrder = new JSONObject();
                        try { exitOrder.put("positionId", item.positionId); } catch (JSONException ignored) { }
                        JSONObject firstOrder = new JSONObject();
                        // The NARI branch writes 1 for both orderSubId and orderType, where the
                        // STREAM branches write 2.
                        try { firstOrder.put("orderSubId", Integer.toString(1)); } catch (JSONException ignored) { }
                        String orderQty = item.price.toString();
                        try { firstOrder.put("orderQty", orderQty); } catch (JSONException ignored) { }
                        try { firstOrder.put("orderType", Integer.toString(1)); } catch (JSONException ignored) { }
                        // A non-null rate must be a RangeSnapshot. The ask price is sent for BUY and
                        // the bid price for SELL, together with the tick id.
                        if (rate != null) {
                            String tickPrice = (side == Side.BUY ? ((RangeSnapshot) rate).end : ((RangeSnapshot) rate).start).toString();
                            try { firstOrder.put("clientTickPrice", tickPrice); } catch (JSONException ignored) { }
                            String tickId = Long.toString(((RangeSnapshot) rate).timestamp);
                            try { firstOrder.put("clientTickId", tickId); } catch (JSONException ignored) { }
                        }
                        try { exitOrder.put("inputOrderDtoOfFirst", firstOrder); } catch (JSONException ignored) { }
                        exitOrders.put(exitOrder);
                    }
                    try { params.json.put("exitOrderDtos", exitOrders); } catch (JSONException ignored) { }
                    break;
                }

                case STREAM: {
                    // ストリーム
                    List<PositionItem> streamPositions = closeOrderLayout.position.getBulkSettlementParamList();
                    // The slippage value is cast to int once and shared by every position's entry.
                    int currentSlippage = (int)slippage.value;
                    boolean isCancelOther = mIsCancelOther;
                    request.closeSeq = "/condor-server-ws/services/positionExitOrderService/executePositionExitOrder";
                    JsonBuilder params = (JsonBuilder) request.tag;
                    params.putString("cancelOtherOrder", isCancelOther ? "1" : "0");
                    JSONArray exitOrders = new JSONArray();
                    for (PositionItem item : streamPositions) {
                        JSONObject exitOrder = new JSONObject();
                        try { exitOrder.put("positionId", item.positionId); } catch (JSONException ignored) { }
                        JSONObject firstOrder = new JSONObject();
                        try { firstOrder.put("orderSubId", Integer.toString(2)); } catch (JSONException ignored) { }
                        String orderQty = item.price.toString();
                        try { firstOrder.put("orderQty", orderQty); } catch (JSONException ignored) { }
                        try { firstOrder.put("orderType", Integer.toString(2)); } catch (JSONException ignored) { }
                        String slippagePrice = Integer.toString(currentSlippage);
                        try { firstOrder.put("slippagePrice", slippagePrice); } catch (JSONException ignored) { }
                        // STREAM entries carry the formatted range rate as price and no
                        // clientTickPrice. When a snapshot is present they also send its timestamp
                        // and its range date-time in dot format, or an empty string when the range
                        // is null.
                        String price = OrderBuilder.formatPrice(rangeRate);
                        try { firstOrder.put("price", price); } catch (JSONException ignored) { }
                        if (rate != null) {
                            RangeSnapshot tick = (RangeSnapshot) rate;
                            String tickId = Long.toString(tick.timestamp);
                            try { firstOrder.put("clientTickId", tickId); } catch (JSONException ignored) { }
                            DateTime calcDateTime = tick.range;
                            String calcText = calcDateTime != null ? calcDateTime.toDotString() : "";
                            try { firstOrder.put("clientTickCalcDateTime", calcText); } catch (JSONException ignored) { }
                        }
                        try { exitOrder.put("inputOrderDtoOfFirst", firstOrder); } catch (JSONException ignored) { }
                        exitOrders.put(exitOrder);
                    }
                    try { params.json.put("exitOrderDtos", exitOrders); } catch (JSONException ignored) { }
                    break;
                }

            }

            orderBuilder = builder;

        } else {

            OrderRequestBuilder builder = new OrderRequestBuilder();

            switch (type) {
                // A single NARI close is built by exitPosition from the position id, side, integer
                // lot and raw rate, rather than by hand-built JSON.
                case NARI:
                    // 成行
                    builder.exitPosition(closeOrderLayout.position.getPositionId(), side, (int) lot.value, rate);
                    break;

                // A single STREAM close is sent as a one-entry exitOrderDtos array.
                case STREAM: {
                    // ストリーム
                    String positionId = closeOrderLayout.position.getPositionId();
                    int currentQty = (int) lot.value;
                    int currentSlippage = (int) slippage.value;
                    OrderLog request = builder.request;
                    request.closeSeq = "/condor-server-ws/services/positionExitOrderService/executePositionExitOrder";
                    JsonBuilder params = (JsonBuilder) request.tag;
                    // Unlike the bulk branches, the single STREAM request always sends 0 here,
                    // whatever the cancel-other box shows.
                    params.putString("cancelOtherOrder", "0");
                    JSONObject exitOrder = new JSONObject();
                    try { exitOrder.put("positionId", positionId); } catch (JSONException ignored) { }
                    JSONObject firstOrder = new JSONObject();
                    try { firstOrder.put("orderSubId", Integer.toString(2)); } catch (JSONException ignored) { }
                    String orderQty = Integer.toString(currentQty);
                    try { firstOrder.put("orderQty", orderQty); } catch (JSONException ignored) { }
                    try { firstOrder.put("orderType", Integer.toString(2)); } catch (JSONException ignored) { }
                    String slippagePrice = Integer.toString(currentSlippage);
                    try { firstOrder.put("slippagePrice", slippagePrice); } catch (JSONException ignored) { }
                    String price = OrderBuilder.formatPrice(rangeRate);
                    try { firstOrder.put("price", price); } catch (JSONException ignored) { }
                    if (rate != null) {
                        RangeSnapshot tick = (RangeSnapshot) rate;
                        String tickId = Long.toString(tick.timestamp);
                        try { firstOrder.put("clientTickId", tickId); } catch (JSONException ignored) { }
                        DateTime calcDateTime = tick.range;
                        String calcText = calcDateTime != null ? calcDateTime.toDotString() : "";
                        try { firstOrder.put("clientTickCalcDateTime", calcText); } catch (JSONException ignored) { }
                    }
                    try { exitOrder.put("inputOrderDtoOfFirst", firstOrder); } catch (JSONException ignored) { }
                    JSONArray exitOrders = new JSONArray();
                    exitOrders.put(exitOrder);
                    try { params.json.put("exitOrderDtos", exitOrders); } catch (JSONException ignored) { }
                    break;
                }
            }

            orderBuilder = builder;
        }

        ArrayList<OrderConfirmDataInfo> dataList = new ArrayList<OrderConfirmDataInfo>();
        // These rows feed the confirm screen. The method is always shown as 通常, and bulk orders
        // show the position count where single orders show the straddle row.
        dataList.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_SYMBOL_TEXT), cp.symbolText, mContext.getString(R.string.DETAILVIEW_ORDER_METHOD), "通常", 0, true, false, false));
        if (mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_BULK_SETTLEMENT_ORDER) {
            dataList.add(new OrderConfirmDataInfo("決済ポジション数", closeOrderLayout.position.getPositionCount().formatWithCommas(), mContext.getString(R.string.DETAILVIEW_ORDER_QTY), lot.formatWithCommas(), 0, true, false, false));
        } else {
            dataList.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_STRADDLE), null, mContext.getString(R.string.DETAILVIEW_ORDER_QTY), lot.formatWithCommas(), 0, true, false, false));
        }
        // Stays null when the type is neither STREAM nor NARI.
        OrderConfirmDataInfo orderSettingInfo = null;
        // Only STREAM and NARI produce a row. STREAM is labelled with OrderSubType.STREAM and NARI
        // with OrderSubType.NORMAL.
        switch (type) {
            case STREAM: {
                orderSettingInfo = new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_BUY_OR_SELL), side.label, mContext.getString(R.string.DETAILVIEW_ORDER_TYPE), ExecutionType.detailLabel(OrderSubType.STREAM, type.orderType, side), 0, true, false, false);
            }
            break;
            case NARI: {
                orderSettingInfo = new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_BUY_OR_SELL), side.label, mContext.getString(R.string.DETAILVIEW_ORDER_TYPE), ExecutionType.detailLabel(OrderSubType.NORMAL, type.orderType, side), 0, true, false, false);
            }
            break;
        }

        dataList.add(orderSettingInfo);
        // Price and expiry are shown as dashes, because these orders carry no limit price or
        // expiry.
        dataList.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_ORDER_PRICE), "-", "", "-", 0, true, false, false));
        dataList.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_ORDER_EXPIRE), "-", null, null, 0, false, false, false));

        // On success the result dialog or toast with order history is shown. On error the receiver
        // shows the dialog without going back. Each handler then hides the progress dialog.
        Transformer orderResultSuccessListener = this::handleNariResultWithHistory;
        Listener orderResultErrListener = this::handleNariResultNoBack;

        // Sends at once in every case except NARI with the confirm toggle on. For example, STREAM
        // always sends at once, while NARI with the toggle on opens the confirm screen.
        if (type != OrderCondition.NARI || (type == OrderCondition.NARI && !closeOrderLayout.isMarketOrderConfirm())) {
            // 成行で且つトグルがONの場合のみ確認画面を表示し、それ以外は即時に発注する
            lockController.schedule((int) lot.value);
            hideProgress();
            progressDialog = mContext.showProgress();
            // The transformer handles a successful result, and the receiver is attached for the
            // error path.
            mContext.raptor.orderService.settleOrder(orderBuilder).then(orderResultSuccessListener).receiver = orderResultErrListener;
        } else {
            OrderConfirmLayout orderConfirmLayout = new OrderConfirmLayout(mContext, dataList);
            orderConfirmLayout.setupLayoutWithOrderCategories(mOrderCategories);
            // The built request is captured, and the same success and error handlers are used when
            // the user confirms.
            orderConfirmLayout.setOrderListener((actionType, result) -> placeNariStreamOrder(orderBuilder, orderResultSuccessListener, orderResultErrListener, actionType, result));

            openNextScreen(orderConfirmLayout);
        }
    }

    /**
     * Returns null because the Transformer contract needs a return value. The result is expected
     * to be a TextValue.
     */
    Object handleNariResultWithHistory(Object result) {
        showOrderResultDialogWithOrderHistoryOrToast((TextValue) result);
        hideProgress();
        return null;
    }

    /**
     * Error path for NARI and STREAM sends, which does not go back from the form.
     */
    void handleNariResultNoBack(Object result) {
        showOrderResultDialogWithOrderHistoryDontBack((TextValue) result);
        hideProgress();
    }

    @Override
    public void executeOrder() {
        getCloseOrderType();
        executeOrderForSasiCSasiTrail();
    }

    /**
     * Reads the order type, quantity and side, validates them, and parses the single rate field
     * for the chosen type. It then builds one of three request kinds and opens a confirm screen
     * that places the order through placeSasiOrder.
     */
    private void executeOrderForSasiCSasiTrail() {
        SymbolInfo cp = closeOrderLayout.getCP();
        OrderCondition type = getCloseOrderType();
        Amount qty = closeOrderLayout.getQty();
        Side side = getSide();
        FixedDecimal sasiRate = null;
        FixedDecimal cLossRate = null;
        FixedDecimal trailStep = null;
        OrderConfirmDataInfo orderConfirmDataInfo = null;

        try {
            Validation.validateCP(cp);
            Validation.validateTrue(type != null, "執行条件を指定してください");
            Validation.validateLotForClose(cp, closeOrderLayout.position, qty);
            Validation.validateTrue(side != null, "売買を指定してください");

            // 有効期限の日付・時刻を取り出す
            boolean displayGtd = orderExpireType == ExpireType.GTDD || orderExpireType == ExpireType.GTD;
            final SimpleDate orderExpireDateString = displayGtd ? orderExpireDate : null;
            final ExpireTime orderExpireTimeString = orderExpireType == ExpireType.GTD ? orderExpireTime : null;

            switch (type) {
                case SASI:
                    // SASI and CSASI both read rateInput but fill different variables. As a result
                    // the builder receives exactly one non-null value among sasiRate, cLossRate
                    // and trailStep.
                    sasiRate = FixedDecimal.parse(rateInput.getText().toString());
                    Validation.validatePrice(sasiRate, "指定レートに正しい値を入れてください");
                    orderConfirmDataInfo = createConfirmOrderTypeSASI(mContext, sasiRate);
                    break;
                case CSASI:
                    cLossRate = FixedDecimal.parse(rateInput.getText().toString());
                    Validation.validatePrice(cLossRate, "指定レートに正しい値を入れてください");
                    orderConfirmDataInfo = createConfirmOrderTypeSASI(mContext, cLossRate);
                    break;
                case TRAIL:
                    trailStep = FixedDecimal.parse(trailInput.getText().toString());
                    Validation.validatePrice(trailStep, "トレールに正しい値を入れてください");
                    orderConfirmDataInfo = createConfirmOrderTypeTRAIL(mContext, trailStep);
                    break;
            }

            OrderBuilder orderBuilder;

            // Bulk settlement builds exit orders for every listed position, change-close corrects
            // the first order of orderBundle, and any other category exits the single position.
            if (mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_BULK_SETTLEMENT_ORDER) {
                OrderRequestBuilder builder = new OrderRequestBuilder();
                List<PositionItem> positions = closeOrderLayout.position.getBulkSettlementParamList();
                ExecutionType orderType = type.orderType;
                builder.exitPositions(positions, orderExpireDateString, sasiRate, cLossRate, trailStep, orderExpireType, orderType, orderExpireTimeString, mIsCancelOther);

                orderBuilder = builder;
            } else if (mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_CLOSE) {
                // 訂正注文
                OrderRequestBuilder builder = new OrderRequestBuilder();
                // A correction carries no position id or cancel-other flag, only the first order
                // id, quantity, expiry and the rate values.
                builder.correctOrder(orderBundle.getFirstOrderId(), (int) qty.value, orderExpireType, orderExpireDateString, orderExpireTimeString, sasiRate, cLossRate, trailStep);

                orderBuilder = builder;
            } else {

                OrderRequestBuilder builder = new OrderRequestBuilder();
                String positionId = closeOrderLayout.position.getPositionId();
                int currentQty = (int) qty.value;
                ExecutionType orderType = type.orderType;
                builder.exitPositionDetailed(currentQty, positionId, orderExpireDateString, sasiRate, cLossRate, trailStep, orderExpireType, orderType, orderExpireTimeString, mIsCancelOther);
                orderBuilder = builder;
            }

            ArrayList<OrderConfirmDataInfo> dataList = new ArrayList<OrderConfirmDataInfo>();
            dataList.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_SYMBOL_TEXT), cp.symbolText, mContext.getString(R.string.DETAILVIEW_ORDER_METHOD), "通常", 0, true, false, false));
            if (mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_BULK_SETTLEMENT_ORDER) {
                dataList.add(new OrderConfirmDataInfo("決済ポジション数", closeOrderLayout.position.getPositionCount().formatWithCommas(), mContext.getString(R.string.DETAILVIEW_ORDER_QTY), qty.formatWithCommas(), 0, true, false, false));
            } else {
                dataList.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_STRADDLE), null, mContext.getString(R.string.DETAILVIEW_ORDER_QTY), qty.formatWithCommas(), 0, true, false, false));
            }
            // These orders are labelled with OrderSubType.NORMAL, whichever of the three
            // conditions was chosen.
            dataList.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_BUY_OR_SELL), side.label, mContext.getString(R.string.DETAILVIEW_ORDER_TYPE), ExecutionType.detailLabel(OrderSubType.NORMAL, type.orderType, side), 0, true, false, false));
            dataList.add(orderConfirmDataInfo);
            // The displayed expiry uses the unfiltered orderExpireDate and orderExpireTime
            // together with the expiry type, and not the nulled copies sent in the request.
            final String expire = OrderForm.getOrderExpireDateTimeText(orderExpireType, orderExpireDate, orderExpireTime);
            dataList.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_ORDER_EXPIRE), expire, null, null, 0, false, false, false));

            OrderConfirmLayout orderConfirmLayout = new OrderConfirmLayout(mContext, dataList);
            orderConfirmLayout.setupLayoutWithOrderCategories(mOrderCategories);
            orderConfirmLayout.setOrderListener((actionType, result) -> placeSasiOrder(orderBuilder, actionType, result));

            openNextScreen(orderConfirmLayout);

        } catch (Validation.ValidateException e) {
            mContext.getHelper().showErrorDialog(null, e.getMessage(), mContext.getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);
        }
    }

    /**
     * Success handler for confirmed SASI, CSASI and TRAIL orders. It shows the result with order
     * history and hides the progress dialog.
     */
    Object handleSasiResultWithHistory(Object result) {
        showOrderResultDialogWithOrderHistory((TextValue) result);
        hideProgress();
        return null;
    }

    /**
     * Error receiver for those orders. It shows the plain result dialog and hides the progress
     * dialog.
     */
    void handleSasiResult(Object result) {
        showOrderResultDialog((TextValue) result);
        hideProgress();
    }

    /**
     * Called from the confirm screen for NARI and STREAM. hideProgress runs before the new dialog
     * is stored in progressDialog, which the result handlers later hide.
     */
    private void placeNariStreamOrder(OrderBuilder orderBuilder, Transformer transformer, Listener listener, OrderListener.ACTION_TYPES actionType, Object result) {
        hideProgress();
        progressDialog = mContext.showProgress();
        mContext.raptor.orderService.settleOrder(orderBuilder).then(transformer).receiver = listener;
    }

    public void placeSasiOrder(OrderBuilder orderBuilder, OrderListener.ACTION_TYPES actionType, Object result) {
        hideProgress();
        progressDialog = mContext.showProgress();
        // Sends through orderWithMessage with the 決済注文 label, unlike NARI and STREAM, which use
        // settleOrder.
        mContext.raptor.orderService.orderWithMessage("決済注文", orderBuilder).then(this::handleSasiResultWithHistory).receiver = this::handleSasiResult;
    }

    /**
     * 即時注文確認ボタンが変更された時
     */
    public void onMarketOrderConfirmChanged(CompoundButton buttonView, boolean isChecked) {
        // Focus is cleared before the flag is stored, so an open text edit is ended first.
        clearFocus();

        // This flag is read at send time in executeOrderForNariStream to decide between an
        // immediate send and a confirm screen.
        closeOrderLayout.setMarketOrderConfirm(isChecked);
    }

    @Override
    public List<CustomSegmentedGroup> getSegmentationControlList() {
        // Returns the order type, side and rate segments; the expiry type segment is not included.
        ArrayList<CustomSegmentedGroup> list = new ArrayList<CustomSegmentedGroup>();
        list.add(orderTypeSegment);
        list.add(sellBuySegment);
        list.add(rateSegment);
        return list;
    }

    @Override
    public int[] getTextLabelResources() {
        // Label view ids of this layout, returned as a fixed array.
        return new int[] {
                R.id.order_type_label,
                R.id.order_confirm_label,
                R.id.slippage_price_label,
                R.id.trail_label,
                R.id.expire_label,
                R.id.order_lock_label
        };
    }

    @Override
    public int[] getRoundedRectBackgroundResources() {
        // Background view ids of this layout, including the three whose visibility
        // setupRateInputArea switches.
        return new int[]{
                R.id.slippage_price_background,
                R.id.order_confirm_background,
                R.id.order_expire_background,
                R.id.order_rate_background,
                R.id.allow_order_background
        };
    }

    @Override
    public void onLock() {

    }

    @Override
    public void onUnlock() {

    }

    /**
     * 執行条件に応じて表示する入力欄を切り替える
     */
    @Override
    public void setupRateInputArea() {
        // NARI shows the market area and confirm toggle, and STREAM shows the market area,
        // slippage and order lock. SASI, CSASI and TRAIL hide those and show the limit and
        // stop-loss area instead.
        super.setupRateInputArea();

        // getCloseOrderType is read twice, and the result is the same for both flags within one
        // call.
        boolean isConfirm = getCloseOrderType() == OrderCondition.NARI;
        boolean isStream = getCloseOrderType() == OrderCondition.STREAM;

        mView.findViewById(R.id.market_streaming_content).setVisibility(isConfirm || isStream ? View.VISIBLE : View.GONE);
        mView.findViewById(R.id.order_confirm_background).setVisibility(isConfirm? View.VISIBLE : View.GONE);                  // 注文確認
        mView.findViewById(R.id.slippage_price_background).setVisibility(isStream? View.VISIBLE : View.GONE);                  // スリッページ
        mView.findViewById(R.id.limit_stoploss_content).setVisibility((isConfirm || isStream)? View.GONE : View.VISIBLE);      // 指定系のレートに関わるUI群
        mView.findViewById(R.id.allow_order_background).setVisibility((isStream) ? View.VISIBLE : View.GONE);                  // 注文ロック
    }

    @Override
    public void logOrderProperties(String action) {
        // Each group is logged only while it is visible, so the log matches the inputs
        // setupRateInputArea currently shows.
        View slippageBackgroundLayout = mView.findViewById(R.id.slippage_price_background);
        if (slippageBackgroundLayout.getVisibility() == View.VISIBLE) {
            logSlippage(action);
        }

        View confirmBackgroundLayout = mView.findViewById(R.id.order_confirm_background);
        if (confirmBackgroundLayout.getVisibility() == View.VISIBLE) {
            logConfirm(action);
        }

        View orderLockLayout = mView.findViewById(R.id.allow_order_background);
        if (orderLockLayout.getVisibility() == View.VISIBLE) {
            logOrderLock(action);
        }

        View limitLayout = mView.findViewById(R.id.limit_stoploss_content);
        if (limitLayout.getVisibility() == View.VISIBLE) {
            logSide(action);
            logRateContents(action);
            logExpireContents(action);
        }
    }

    /**
     * Logs the label text with the field's current, unparsed text.
     */
    private void logSlippage(String action) {
        String label = ((TextView) mView.findViewById(R.id.slippage_price_label)).getText().toString();
        String value = mSlippageInput.getText().toString();
        log(action, label, value);
    }

    private void logConfirm(String action) {
        String label = ((TextView) mView.findViewById(R.id.order_confirm_label)).getText().toString();
        log(action, label, mConfirmSwitcher);
    }

    void onCancelOtherChanged(View view, boolean isChecked) {
        // The flag is read at send time by the NARI and STREAM bulk branches and by the SASI,
        // CSASI and TRAIL builders.
        mIsCancelOther = isChecked;
    }

    public void onConfirmTap(View view) {
        logConfirm("tap");
    }

    public void onOrderLockTap(RadioGroup radioGroup, int optionIds) {
        // Selecting the first segment locks both rate buttons, which matches setupLayout calling
        // setLock with true for index 0.
        boolean isLocked = orderLockSegmentedGroup.isFirstSelected();
        sellRateButton.setLocked(isLocked);
        buyRateButton.setLocked(isLocked);
    }

    private OrderConfirmDataInfo createConfirmOrderTypeSASI(Context context, FixedDecimal sasiRate) {
        // Puts the given rate in the price row. SASI passes the limit rate and CSASI passes the
        // stop rate.
        return new OrderConfirmDataInfo(context.getString(R.string.DETAILVIEW_ORDER_PRICE), sasiRate.toString(), "", "", 0, true, false, false);
    }

    private OrderConfirmDataInfo createConfirmOrderTypeTRAIL(Context context, FixedDecimal trailStep) {
        // TRAIL has no fixed price, so the price shows a dash and the trail step appears in the
        // adjustment column.
        return new OrderConfirmDataInfo(context.getString(R.string.DETAILVIEW_ORDER_PRICE), "-", mContext.getString(R.string.DETAILVIEW_ADJ_PRICE), trailStep.toString(), 0, true, false, false);
    }
}
