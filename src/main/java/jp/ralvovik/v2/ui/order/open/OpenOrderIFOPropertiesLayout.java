/*
 * Builds the property panel for an IF-OCO new or amended order: one IF entry leg followed by two
 * opposite-side exit legs, OCO1 and OCO2. Setup binds the views. Each OCO leg has a rate field and
 * a pip-spread field, kept in step with each other and with the IF rate, plus a profit/loss
 * preview. Some state is shared with openOrderLayout: the rate-input mode, which both OCO rate
 * segments mirror, and the two stored pip spreads. When the order is placed, executeOrder
 * validates the inputs and feeds a FirstOrderBuilder or a CorrectOrderBuilder in IF, OCO1, OCO2
 * order. It then opens a confirmation screen whose dispatcher later reaches submitIfOrder, and
 * results come back through the static invoke methods.
 */
package jp.ralvovik.v2.ui.order.open;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.settings.AppSettings;
import app.settings.OrderSettings;

import app.trading.Amount;
import app.trading.RangeSnapshot;
import app.trading.SimpleDate;
import app.trading.CorrectOrderBuilder;
import app.trading.ExecutionMode;
import app.trading.ExpireTime;
import app.trading.ExpireType;
import app.trading.FirstOrderBuilder;
import app.trading.FixedDecimal;
import app.trading.HedgeFlag;
import app.trading.InputMode;
import app.trading.OrderBuilder;
import app.trading.OrderCondition;
import app.trading.OrderGroup;
import app.trading.OrderSubType;
import app.trading.ExecutionType;
import app.trading.Rate;
import app.trading.Side;
import app.trading.SymbolInfo;
import app.trading.TextValue;
import app.trading.TradingClient;

import app.picker.PickerListener;
import app.dispatch.TaskDispatcher;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.DateTimeView;
import jp.ralvovik.ui.DateView;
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

/**
 * Holds the OCO1 and OCO2 widgets on top of the IF-leg widgets inherited from the base layout.
 * getOrder(2) of orderBundle is read as the OCO1 leg and getOrder(3) as the OCO2 leg throughout.
 */
public class OpenOrderIFOPropertiesLayout extends OpenOrderPropertiesBaseLayout {

    private static final String TAG = "OpenOrderIFOPropertiesLayout";

    /**
     * OCO1 execution-type segment; only its first child is given text and the OrderCondition.SASI
     * tag in setupLayout, and its change listener does nothing.
     */
    private CustomSegmentedGroup mOrderTypeSegOco1;
    /**
     * Selects how OCO1 is entered: index 0 for a rate, index 1 for a pip spread. It is kept equal
     * to rateOco2Segment by the two segment-checked handlers.
     */
    private CustomSegmentedGroup rateOco1Segment;
    private ImeSwitchableEditText mRateInputOco1;
    private ImeSwitchableEditText mPipInputOco1;
    private TextView mOrderTypeLabelOco1;
    private TextView mRateLabelOco1;
    private TextView mPipLabelOco1;
    private TextView profitLossLabelOco1;
    private TextView profitLossOco1;
    /**
     * Tags for the OCO2 order-type buttons, filled in setupLayout as CSASI then TRAIL, so button
     * index 0 maps to CSASI and 1 to TRAIL in getOrderType2nd and initOrderType2nd.
     */
    private OrderCondition[] closeOrderTypes;
    private TextView mOrderTypeLabelOco2;
    private CustomSegmentedGroup mOrderTypeSegOco2;
    private CustomSegmentedGroup rateOco2Segment;
    private TextView mRateLabelOco2;
    private ImeSwitchableEditText mRateInputOco2;
    private TextView mTrailLabelOco2;
    private ImeSwitchableEditText mTrailInputOco2;
    private TextView mPipLabelOco2;
    private ImeSwitchableEditText mPipInputOco2;
    private TextView profitLossLabelOco2;
    private TextView profitLossOco2;
    /**
     * Text of this label prefixes every IF-leg log entry and is not changed in this class.
     */
    private TextView mOrderTypeLabelIf;

    /**
     * Shows the result dialog that links to order history, then hides the progress indicator; it
     * always returns null, reached through invokeOrderResultWithHistory.
     */
    private Object handleOrderResultWithHistory(Object result) {
        showOrderResultDialogWithOrderHistory((TextValue) result);
        hideProgress();
        return null;
    }

    /**
     * Casts the result to TextValue for the plain result dialog, then hides the progress shown by
     * submitIfOrder.
     */
    private void handleOrderResult(Object result) {
        showOrderResultDialog((TextValue) result);
        hideProgress();
    }

    /**
     * Reads the symbol, hedge flag, quantity, side, live rate and settings, then validates and
     * builds all three legs inside one try block. Any ValidateException shows its message in an
     * error dialog and returns before the confirmation screen opens. Each leg goes to
     * correctBuilder when the category is E_ORDER_CHANGE_OPEN and to firstBuilder otherwise, so
     * only one builder ends up filled and that one is handed on. The same values then become rows
     * of OrderConfirmDataInfo for the confirmation screen.
     */
    @Override
    public void executeOrder() {

        // SymbolInfo取得
        SymbolInfo cp = openOrderLayout.getCP();

        // 両建取得
        HedgeFlag straddle = openOrderLayout.getStraddle();

        // IF注文種類取得
        ExecutionType ifOrderType = null;
        // Maps the IF segment's ExecutionMode to an ExecutionType; a mode outside NARI, SASI,
        // CSASI and TRAIL leaves ifOrderType null.
        switch(getOpenOrderType()){
            case NARI :
                ifOrderType = ExecutionType.NARI;
                break;
            case SASI :
                ifOrderType = ExecutionType.SASI;
                break;
            case CSASI :
                ifOrderType = ExecutionType.CSASI;
                break;
            case TRAIL :
                ifOrderType = ExecutionType.TRAIL;
                break;
            default:
                break;
        }

        // OCO2注文種類取得
        ExecutionType oco2OrderType = null;
        // OCO2 can only be CSASI or TRAIL, matching closeOrderTypes; when no OCO2 button is
        // selected getOrderType2nd returns null, which falls to the default here.
        switch (getOrderType2nd()) {
            case CSASI :
                oco2OrderType = ExecutionType.CSASI;
                break;
            case TRAIL :
                oco2OrderType = ExecutionType.TRAIL;
                break;
            default:
                break;
        }

        // 数量取得
        Amount qty = openOrderLayout.getQty();

        // 売買取得
        Side sd = getSide();

        // 現在レート取得
        Rate rt = mContext.raptor.connectionState.findRate(cp);

        // 設定値取得
        AppSettings settings = mContext.getFXManager().getAppSettings();

        // 注文ビルド（一反目）
        FirstOrderBuilder firstBuilder = new FirstOrderBuilder();
        // 注文訂正
        CorrectOrderBuilder correctBuilder = new CorrectOrderBuilder();

        // These are assigned on every path inside the try block; the catch returns, so they are
        // definitely assigned when the confirmation rows read them.
        FixedDecimal orderPrice;
        FixedDecimal rateDiffPrice;
        FixedDecimal orderPrice_oco1;
        FixedDecimal orderPrice_oco2;
        FixedDecimal rateDiffPrice_oco2;

        // 有効期限：使用しない場合はnull
        SimpleDate daydiff = null;
        // Expiry values stay null unless the expire type needs them: GTDD and GTD carry a date,
        // and only GTD also carries a time.
        ExpireTime timediff = null;

        // Validation order decides which message the user sees first: symbol, then hedge flag,
        // then lot size, then side, then the leg-specific prices below.
        try {
            Validation.validateCP(cp);
            Validation.validateTrue(straddle != null, "両建を指定してください");
            Validation.validateTrue(true, "執行条件を指定してください");
            Validation.validateLot(cp, qty);
            Validation.validateTrue(sd != null, "売買を指定してください");

            if (orderExpireType == ExpireType.GTDD || orderExpireType == ExpireType.GTD) {
                daydiff = orderExpireDate;
            }
            if (orderExpireType == ExpireType.GTD) {
                timediff = orderExpireTime;
            }

            // 発注値取得
            switch (ifOrderType) {
                // A NARI IF leg has no typed price: the price comes from the live rate, with start
                // used for SELL and end for BUY. In amend mode nothing is built for this leg.
                case NARI:
                    // 成行タイプのIF注文での発注レートは、現在レートから取得
                    orderPrice = null;
                    if (rt != null) {
                        // The cast to RangeSnapshot assumes findRate returns that subtype, as
                        // getIfRate and calcProfitLoss also do.
                        orderPrice = sd == Side.SELL ? ((RangeSnapshot) rt).start : ((RangeSnapshot) rt).end;
                    }
                    // 発注レートチェック
                    Validation.validateRate(rt);
                    // validateRate runs after the null-guarded read above, so a missing live rate
                    // raises a ValidateException and the error dialog.
                    Validation.validatePrice(orderPrice, "レートに正しい値を入れてください");
                    // 新規注文の場合
                    if ( mOrderCategories != OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_OPEN) {
                        // The quantity value is narrowed to int for every builder call in this
                        // method.
                        firstBuilder.buildFirstOrderJson(cp, straddle, sd, (int) qty.value, rt, settings);
                    }
                    break;
                // The value passes through FixedDecimal.parse before validatePrice checks it. The
                // amend call puts this price in the first of its three price slots, while CSASI
                // and TRAIL use the second and third.
                case SASI:
                    //指値入力欄から取得
                    orderPrice = FixedDecimal.parse(rateInput.getText().toString());
                    // 発注レートチェック
                    Validation.validatePrice(orderPrice, "指定レート（IF）に正しい値を入れてください");
                    // 注文訂正の場合
                    if ( mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_OPEN) {
                        correctBuilder.correctFirstOrder(orderBundle, (int) qty.value, orderExpireType, daydiff, timediff, orderPrice, null, null);
                    } else {
                        firstBuilder.buildFirstMarketOrder(cp, straddle, sd, (int) qty.value, orderExpireType, daydiff, timediff, orderPrice, settings);
                    }
                    break;
                // Reads the same rate field as SASI; only the correctFirstOrder slot and the
                // builder method differ.
                case CSASI:
                    //指値入力欄から取得
                    orderPrice = FixedDecimal.parse(rateInput.getText().toString());
                    // 発注レートチェック
                    Validation.validatePrice(orderPrice, "指定レート（IF）に正しい値を入れてください");
                    // 注文訂正の場合
                    if ( mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_OPEN) {
                        correctBuilder.correctFirstOrder(orderBundle, (int) qty.value, orderExpireType, daydiff, timediff, null, orderPrice, null);
                    } else {
                        firstBuilder.buildFirstOrder(cp, straddle, sd, (int) qty.value, orderExpireType, daydiff, timediff, orderPrice, settings);
                    }
                    break;
                // For TRAIL the IF value is read from trailInput rather than rateInput and goes
                // into the third price slot.
                case TRAIL:
                    //トレール入力欄から取得
                    orderPrice = FixedDecimal.parse(trailInput.getText().toString());
                    // 発注レートチェック
                    Validation.validatePrice(orderPrice, "トレール（IF）に正しい値を入れてください");
                    // 注文訂正の場合
                    if ( mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_OPEN) {
                        correctBuilder.correctFirstOrder(orderBundle, (int) qty.value, orderExpireType, daydiff, timediff, null, null, orderPrice);
                    } else {
                        firstBuilder.buildFirstAdjOrder(cp, straddle, sd, (int) qty.value, orderExpireType, daydiff, timediff, orderPrice, settings);
                    }
                    break;
                default:
                    orderPrice = null;
                    break;
            }

            // OCO1の値取得
            if (ifOrderType == ExecutionType.TRAIL || rateOco1Segment.getSelectedIndex() == 1) { // pip差指定
                // The pip path is forced whenever the IF leg is TRAIL, whatever the OCO1 segment
                // shows; setupRateInputArea hides the OCO1 rate field in that case.
                rateDiffPrice = FixedDecimal.parse(mPipInputOco1.getText().toString());
                Validation.validatePrice(rateDiffPrice, "pip差（OCO1）に正しい値を入れてください");

                // 注文訂正の場合
                if (mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_OPEN) {
                    // toScaledLong of the typed spread is narrowed to int for both builders.
                    correctBuilder.correctSecondWithPipSpreadOnly((int) rateDiffPrice.toScaledLong());
                } else {
                    firstBuilder.buildSecondOcoPip((int) rateDiffPrice.toScaledLong());
                }
                // Exactly one of orderPrice_oco1 and rateDiffPrice is non-null afterwards; the
                // OCO1 confirmation row uses that to decide between a price and a pip spread.
                orderPrice_oco1 = null;
            } else { // 指値レート指定でのOCO1
                // Rate mode: the typed OCO1 rate is sent as the second leg's price.
                orderPrice_oco1 = FixedDecimal.parse(mRateInputOco1.getText().toString());
                Validation.validatePrice(orderPrice_oco1, "指定レート（OCO1）に正しい値を入れてください");
                // 注文訂正の場合
                if ( mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_OPEN) {
                    correctBuilder.correctSecondWithPrice(orderPrice_oco1);
                } else {
                    firstBuilder.buildSecondOrder(orderPrice_oco1);
                }
                rateDiffPrice = null;
            }

            // OCO2の値取得
            switch (oco2OrderType) {
                // CSASI on OCO2 follows the same pip-or-rate choice as OCO1, again forced to pips
                // when the IF leg is TRAIL.
                case CSASI:
                    // Uses rateOco2Segment, which the segment handlers keep at the same index as
                    // rateOco1Segment, so both OCO legs normally use the same entry mode.
                    if (ifOrderType == ExecutionType.TRAIL || rateOco2Segment.getSelectedIndex() == 1) { // pip差指定
                        // Worked case: a typed spread of "25" is parsed, validated and passed on
                        // as the int from toScaledLong.
                        rateDiffPrice_oco2 = FixedDecimal.parse(mPipInputOco2.getText().toString());
                        Validation.validatePrice(rateDiffPrice_oco2, "pip差（OCO2）に正しい値を入れてください");
                        // 注文訂正の場合
                        if ( mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_OPEN) {
                            correctBuilder.correctThirdWithPipSpread((int) rateDiffPrice_oco2.toScaledLong());
                        } else {
                            firstBuilder.buildThirdOcoPip((int) rateDiffPrice_oco2.toScaledLong());
                        }
                        orderPrice_oco2 = null;
                    } else { // 指値レート指定でのOCO2
                        orderPrice_oco2 = FixedDecimal.parse(mRateInputOco2.getText().toString());
                        Validation.validatePrice(orderPrice_oco2, "指定レート（OCO2）に正しい値を入れてください");
                        // 注文訂正の場合
                        if ( mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_OPEN) {
                            correctBuilder.correctThirdWithTrigger(orderPrice_oco2);
                        } else {
                            firstBuilder.buildThirdOrder(orderPrice_oco2);
                        }
                        rateDiffPrice_oco2 = null;
                    }
                    break;
                // A TRAIL OCO2 leg sends the trail amount as the third leg's adj price and never
                // uses a pip spread.
                case TRAIL: // トレール
                    orderPrice_oco2 = FixedDecimal.parse(mTrailInputOco2.getText().toString());
                    Validation.validatePrice(orderPrice_oco2, "トレール（OCO2）に正しい値を入れてください");
                    // 注文訂正の場合
                    if ( mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_OPEN) {
                        correctBuilder.correctThirdWithAdjPrice(orderPrice_oco2);
                    } else {
                        firstBuilder.buildThirdAdjOrder(orderPrice_oco2);
                    }
                    rateDiffPrice_oco2 = null;
                    break;
                // With no OCO2 type both values stay null, so the OCO2 price row shows "-".
                default:
                    orderPrice_oco2 = null;
                    rateDiffPrice_oco2 = null;
                    break;
            }
        } catch (Validation.ValidateException e) {
            // Only the validation exception is caught here; the dialog uses the exception message
            // and the close-button string.
            mContext.getHelper().showErrorDialog(null,e.getMessage(), mContext.getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);
            return;
        }

        // 注文ビルドオブジェクト定義
        OrderBuilder builder;
        // The category decides which builder the confirmation screen's dispatcher carries.
        if ( mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_OPEN) {
            builder = correctBuilder;
        } else {
            builder = firstBuilder;
        }

        // 注文情報の生成
        ArrayList<OrderConfirmDataInfo> dataList = new ArrayList<>();
        // 一反目注文
        dataList.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_SYMBOL_TEXT), cp.symbolText,
                mContext.getString(R.string.DETAILVIEW_ORDER_METHOD),"IF", 0, true, false, false));
        // Rows are added in display order: symbol and method, hedge flag and quantity, close
        // option, side and order type, price, then expiry for the IF leg.
        dataList.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_STRADDLE), straddle.shortLabel,
                mContext.getString(R.string.DETAILVIEW_ORDER_QTY), qty.formatWithCommas(), 0, true, false, false));
        // The close-option text takes settings and orderBundle as well, so an amended order can
        // show its existing choice.
        dataList.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_STRADDLE_CLOSE_OPTION),
                OrderForm.getCloseOptionText(straddle, settings, orderBundle),null, null,0,false,true,false));
        // The order-type label is built for subtype IFO1 from the IF execution type and side.
        dataList.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_BUY_OR_SELL), sd.label,
                mContext.getString(R.string.DETAILVIEW_ORDER_TYPE),ExecutionType.detailLabel(OrderSubType.IFO1, ifOrderType, sd),0,true,false,false));
        // Only SASI and CSASI show a price here; NARI and TRAIL show "-". orderPrice is non-null
        // on those paths because validatePrice has already passed.
        String sasiOrderPrice1  = (ifOrderType == ExecutionType.SASI || ifOrderType == ExecutionType.CSASI) ? orderPrice.toString() : "-";
        String sasiAdjPrice1 = "";
        String sasiAdjPriceText1 = "";
        // A TRAIL IF leg fills the second column pair with the adj-price label and the trail
        // value; other types leave both empty strings.
        if (ifOrderType == ExecutionType.TRAIL) {
            sasiAdjPrice1 = mContext.getString(R.string.DETAILVIEW_ADJ_PRICE);
            sasiAdjPriceText1 = orderPrice.toString();
        }
        // The first column pair holds the price or "-" and the second holds the trail label and
        // value.
        dataList.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_ORDER_PRICE), sasiOrderPrice1,
                sasiAdjPrice1, sasiAdjPriceText1,0,true,false,false));
        // NARI has no expiry, so "-" replaces the formatted expire date and time.
        String orderExpType1 = ifOrderType == ExecutionType.NARI ? "-" : OrderForm.getOrderExpireDateTimeText(orderExpireType, orderExpireDate, orderExpireTime);
        dataList.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_ORDER_EXPIRE), orderExpType1,
                null, null,0,false,false,false));
        // OCO1注文
        dataList.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_SYMBOL_TEXT), cp.symbolText,
                mContext.getString(R.string.DETAILVIEW_ORDER_METHOD),"IF-OCO1".replace("IF-", ""), 0,true,false,false));
        // OCO legs always take the opposite side of the IF leg; OCO1's label is always built from
        // ExecutionType.SASI with subtype IFO2A.
        dataList.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_BUY_OR_SELL), Side.opposite(sd).label,
                mContext.getString(R.string.DETAILVIEW_ORDER_TYPE),ExecutionType.detailLabel(OrderSubType.IFO2A, ExecutionType.SASI, Side.opposite(sd)),0,true,false,false));
        // Defaults are "-" for the price and empty pip columns; a rate-mode OCO1 fills the price,
        // and a pip-mode OCO1 fills the pip label and value.
        String orderPrice1 = "-";
        String orderPipSpread1 = "";
        String orderPipSpread1Text = "";
        // For example, rate mode with 110.530 typed gives the row "110.530" and empty pip columns,
        // while pip mode with 30 gives "-" plus the pip label and "30".
        if (orderPrice_oco1 != null) {
            orderPrice1 = orderPrice_oco1.toString();
        } else if (rateDiffPrice != null) {
            orderPipSpread1 = mContext.getString(R.string.DETAILVIEW_PIP_SPREAD);
            orderPipSpread1Text = rateDiffPrice.toString();
        }
        // OCO1 price row built from the strings chosen above.
        dataList.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_ORDER_PRICE), orderPrice1,
                orderPipSpread1, orderPipSpread1Text,0,true,false,false));
        // OCO2注文
        dataList.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_SYMBOL_TEXT), cp.symbolText,
                mContext.getString(R.string.DETAILVIEW_ORDER_METHOD),"IF-OCO2".replace("IF-", ""), 0,true,false,false));
        // The OCO2 label uses subtype IFO2B and the selected OCO2 type with the opposite side.
        dataList.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_BUY_OR_SELL), Side.opposite(sd).label,
                mContext.getString(R.string.DETAILVIEW_ORDER_TYPE), ExecutionType.detailLabel(OrderSubType.IFO2B, oco2OrderType, Side.opposite(sd)),0,true,false,false));
        // OCO2 has three shapes: TRAIL shows the adj-price label and trail value, rate mode shows
        // the trigger price, and pip mode shows the pip label and spread.
        String triggerPrice2   = "-";
        String pipSpread2 = "";
        String sasiAdjPriceText2 = "";
        // TRAIL is tested first because its value also lives in orderPrice_oco2; the next branch
        // would otherwise show it as a trigger price.
        if (oco2OrderType == ExecutionType.TRAIL) {
            pipSpread2 = mContext.getString(R.string.DETAILVIEW_ADJ_PRICE);
            sasiAdjPriceText2 = orderPrice_oco2.toString();
        } else if (orderPrice_oco2 != null) {
            triggerPrice2 = orderPrice_oco2.toString();
        } else if (rateDiffPrice_oco2 != null) {
            pipSpread2 = mContext.getString(R.string.DETAILVIEW_PIP_SPREAD);
            sasiAdjPriceText2 = rateDiffPrice_oco2.toString();
        }
        // OCO2 price row built from the strings chosen above.
        dataList.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_ORDER_PRICE), triggerPrice2,
                pipSpread2, sasiAdjPriceText2,0,true,false,false));
        // The confirmation layout is given the same category, so it can show new-order or amend
        // wording.
        OrderConfirmLayout orderConfirmLayout = new OrderConfirmLayout(mContext, dataList);
        orderConfirmLayout.setupLayoutWithOrderCategories(mOrderCategories);
        // The dispatcher carries this layout and the chosen builder; its first argument is passed
        // as it stands.
        orderConfirmLayout.setOrderListener(new TaskDispatcher(28, this, builder));

        // 注文確認画面へ
        openNextScreen(orderConfirmLayout);
    }

    /**
     * Replaces any progress indicator with a new one stored in progressDialog, then sends the
     * builder through orderService.orderWithType under the IF-OCO label. Handling of the result is
     * left to IfoOrderResultHandler instances created with this layout.
     */
    private void submitIfOrder(OrderBuilder builder, OrderListener.ACTION_TYPES action, Object value) {
        hideProgress();
        // The earlier dialog is hidden first, so the field does not drop a visible dialog it can
        // no longer close.
        progressDialog = mContext.showProgress();
        // Both the then callback and the receiver field get their own IfoOrderResultHandler bound
        // to this layout.
        mContext.raptor.orderService.orderWithType("IF-OCO注文", builder)
                .then(new IfoOrderResultHandler(this)).receiver = new IfoOrderResultHandler(this);
    }

    /**
     * Logs the IF rate as "<IF label> <rate button text>" with the current rate-field text.
     */
    @Override
    public void logRate(String suffix) {
        Button button = (Button) mView.findViewById(R.id.btn_rate_if);
        StringBuilder sb = new StringBuilder();
        sb.append(mOrderTypeLabelIf.getText().toString()).append(" ").append(button.getText().toString());
        log(suffix, sb.toString(), rateInput.getText().toString());
    }

    /**
     * Same format as logRate, but uses the rate-diff button and the rateDiffInput value.
     */
    @Override
    public void logRateDiff(String suffix) {
        Button button = (Button) mView.findViewById(R.id.btn_rate_diff_if);
        StringBuilder sb = new StringBuilder();
        sb.append(mOrderTypeLabelIf.getText().toString()).append(" ").append(button.getText().toString());
        log(suffix, sb.toString(), rateDiffInput.getText().toString());
    }

    /**
     * Binds the inherited IF-leg views to this layout's ids, runs the base setup, then builds OCO1
     * and OCO2. On a configuration change the text of each OCO field is read from the old view
     * before the field is rebound and is written back once the new view is set up. The last three
     * calls fill the shared inputs, the IF and OCO values, and then visibility and enabled states.
     */
    @Override
    public void setupLayout() {
        // Order here must match the IF segment's buttons, which the base setup reads against these
        // modes.
        openOrderTypes = new ExecutionMode[]{ExecutionMode.NARI, ExecutionMode.SASI, ExecutionMode.CSASI, ExecutionMode.TRAIL};

        // These base-class fields are set before super.setupLayout() so that the super call
        // already sees this layout's views; moving them after it would leave the base setup
        // working on the old references.
        orderTypeSegment = (CustomSegmentedGroup) mView.findViewById(R.id.seg_order_types_if);
        sellBuySegment = (CustomSegmentedGroup) mView.findViewById(R.id.seg_sell_buy);
        rateSegment = (CustomSegmentedGroup) mView.findViewById(R.id.seg_rate_if);
        rateInput = (ImeSwitchableEditText) mView.findViewById(R.id.rate_input_if);
        rateDiffInput = (ImeSwitchableEditText) mView.findViewById(R.id.rate_diff_input_if);
        trailLabel = (TextView) mView.findViewById(R.id.trail_label_if);
        trailInput = (ImeSwitchableEditText) mView.findViewById(R.id.trail_input_if);
        orderExpireTypeSegment = (CustomSegmentedGroup) mView.findViewById(R.id.expire_type_segment);
        orderExpireInput = (DateView) mView.findViewById(R.id.expire_input);
        orderExpireTimeInput = (DateTimeView) mView.findViewById(R.id.expire_time_input);

        super.setupLayout();

        // Held final so the listener classes below can write the IME preference under the key
        // "ime_on_order_price".
        final AppSettings settings = mContext.getFXManager().getAppSettings();

        // The IF order-type segment is routed through IfoRadioCheckListener with its own integer,
        // like the other segments below.
        orderTypeSegment.setOnCheckedChangeListener(new IfoRadioCheckListener(this, 0));

        // Fetched after super.setupLayout(), which the logging methods rely on for the IF label.
        mOrderTypeLabelIf = (TextView) mView.findViewById(R.id.order_type_label_if);

        mOrderTypeLabelOco1 = (TextView) mView.findViewById(R.id.order_type_label_oco1);
        mOrderTypeSegOco1 = (CustomSegmentedGroup) mView.findViewById(R.id.seg_order_types_oco1);
        // OCO1 has a single fixed type: the first child gets its label and the SASI tag directly.
        RadioButton button = (RadioButton) this.mOrderTypeSegOco1.getChildAt(0);
        button.setText("指値");
        button.setTag(OrderCondition.SASI);
        // The empty listener leaves OCO1 type changes without side effects.
        mOrderTypeSegOco1.setOnCheckedChangeListener((group, checkedId) -> {
        });

        // Gets both a checked-change listener and a child-click listener, each built with this
        // layout and an integer.
        rateOco1Segment = (CustomSegmentedGroup) mView.findViewById(R.id.seg_rate_oco1);
        rateOco1Segment.setOnCheckedChangeListener(new IfoRadioCheckListener(this, 1));
        rateOco1Segment.setOnChildClickListener(new IfoClickListener(this, 0));

        mRateLabelOco1 = (TextView) mView.findViewById(R.id.rate_label_oco1);

        // Reads the text of the previous view, if any, before mRateInputOco1 is rebound below;
        // reading after findViewById would get the new view's empty text.
        String rateOco1BackupText = null;
        if (isConfigurationChanged && mRateInputOco1 != null) {
            rateOco1BackupText = mRateInputOco1.getText().toString();
        }

        // Each OCO rate field uses one listener for tap-to-pick and for typed edits; both paths
        // log, rederive the pip spread, store it in openOrderLayout and refresh profit/loss.
        mRateInputOco1 = (ImeSwitchableEditText) mView.findViewById(R.id.rate_input_oco1);
        mRateInputOco1.setup(new ImeSwitchableEditTextListener() {
            @Override
            public void onClick(View v) {

                // The picker works in pips: the rate text is turned into a pip count for the start
                // value, and the upper bound comes from pickerMaxPipsWithDigits using the current
                // ask rate.
                int digits = openOrderLayout.getCP().decimalDigits;
                // エディットテキストから値をPip数に変換
                int initialValuePips = OrderUtils.rateToPips(mRateInputOco1.getValue(), digits);
                // プロパティ画面のPickerを表示する
                mContext.getHelper().showPicker(
                        mContext.getResources().getString(R.string.ORDER_ACTIONSHEET_RATE_LABEL),
                        digits,
                        OrderUtils.pickerMaxPipsWithDigits(digits, initialValuePips, mCurrentAskRateValue),
                        initialValuePips <= 0 ? 0 : initialValuePips, new PickerListener() {

                            // Writes the picked rate, then recomputes the OCO1 spread from it and
                            // the IF rate, keeping the pip field and the stored second spread in
                            // line.
                            @Override
                            public void onRespondResultListener(String result) {
                                // エディットテキストに選択された値をセットし、PIP差に換算
                                mRateInputOco1.setText(result);
                                logOco1Rate("edit");

                                // pip幅再計算
                                FixedDecimal pipSpread = calcOco1PipSpread();
                                // A null spread, which occurs when either rate cannot be parsed,
                                // clears the pip field instead of writing "null".
                                mPipInputOco1.setText(pipSpread != null ? pipSpread.toString() : "");

                                // Stores the derived spread in the shared layout so
                                // calcOco1RateValue and later reinitialisation reuse it.
                                openOrderLayout.setPipSpread2nd(pipSpread);

                                // The profit/loss preview is taken from the picked text, not
                                // re-read from the field.
                                FixedDecimal diff = calcProfitLoss(getIfRate(), FixedDecimal.parse(result));
                                profitLossOco1.setText(diff != null ? diff.formatGrouped() : "");
                            }

                            @Override
                            public void onCancelListener() {

                            }
                        }, mContext);

            }

            @Override
            public void setImeType(ImeSwitchableEditText bindEditText, InputMode imeType) {
                // Both the IME switch on this field and the switch on every other OCO field write
                // the same setting key.
                settings.putInt(imeType.code, "ime_on_order_price");
            }

            @Override
            public String completeEditText(ImeSwitchableEditText bindEditText, String text) {
                // Runs when typing finishes and returns the text unchanged; the derived spread and
                // profit/loss follow the same steps as the picker path.
                logOco1Rate("edit");

                // pip幅再計算
                FixedDecimal pipSpread = calcOco1PipSpread();
                mPipInputOco1.setText(pipSpread != null ? pipSpread.toString() : "");

                openOrderLayout.setPipSpread2nd(pipSpread);

                FixedDecimal diff = calcProfitLoss(getIfRate(), FixedDecimal.parse(text));
                profitLossOco1.setText(diff != null ? diff.formatGrouped() : "");

                return text;
            }

            @Override
            public String getSourceText(ImeSwitchableEditText bindEditText) {
                return bindEditText.getText().toString();
            }
        }, settings.getImeOnOrderPrice(), openOrderLayout.getCP().decimalDigits);

        // Restored after setup so the rebound view shows what the user had typed before the
        // configuration change.
        if (rateOco1BackupText != null) {
            mRateInputOco1.setText(rateOco1BackupText);
        }

        mPipLabelOco1 = (TextView) mView.findViewById(R.id.pip_label_oco1);

        // Same backup pattern for the OCO1 pip field.
        String pipOco1BackupText = null;
        if (isConfigurationChanged && mPipInputOco1 != null) {
            pipOco1BackupText  = mPipInputOco1.getText().toString();
        }

        // The pip field drives the reverse direction: a new spread is stored first and then the
        // rate is recomputed from it.
        mPipInputOco1 = (ImeSwitchableEditText) mView.findViewById(R.id.pip_input_oco1);
        mPipInputOco1.setup(new ImeSwitchableEditTextListener() {
            @Override
            public void setImeType(ImeSwitchableEditText bindEditText, InputMode imeType) {
                settings.putInt(imeType.code, "ime_on_order_price");
            }

            @Override
            public String completeEditText(ImeSwitchableEditText bindEditText, String text) {
                // The typed spread is stored before calcOco1RateValue runs, because that method
                // reads the spread from openOrderLayout rather than from the field.
                logOco1Pip("edit");

                // An unparseable text stores whatever FixedDecimal.parse returns for it;
                // calcOco1RateValue then falls back to autoDonePips[0] if that stored value is
                // null.
                openOrderLayout.setPipSpread2nd(FixedDecimal.parse(text));

                // 指値レート
                FixedDecimal rate = calcOco1RateValue();
                mRateInputOco1.setText(rate != null ? rate.toString() : "");

                FixedDecimal diff = calcProfitLoss(getIfRate(), FixedDecimal.parse(mRateInputOco1.getText().toString()));
                profitLossOco1.setText(diff != null ? diff.formatGrouped() : "");

                return text;
            }

            @Override
            public String getSourceText(ImeSwitchableEditText bindEditText) {
                return bindEditText.getText().toString();
            }

            @Override
            public void onClick(View v) {
                // The pip picker spans 0 to 99999 whole pips, and its start value comes from
                // pipPickerInitialValue applied to the current field text.
                mContext.getHelper().showPicker(mContext.getString(R.string.ORDER_ACTIONSHEET_PIP_LABEL),
                        0, 99999, pipPickerInitialValue(mPipInputOco1.getText().toString()),
                        new PickerListener() {
                    @Override
                    public void onRespondResultListener(String result) {
                        // 選択された値をPip欄にセットし、rate換算
                        mPipInputOco1.setText(result);
                        logOco1Pip("edit");

                        openOrderLayout.setPipSpread2nd(FixedDecimal.parse(result));

                        // 入力UI更新
                        FixedDecimal rate = calcOco1RateValue();
                        mRateInputOco1.setText(rate != null ? rate.toString() : "");

                        FixedDecimal diff = calcProfitLoss(getIfRate(), FixedDecimal.parse(mRateInputOco1.getText().toString()));
                        profitLossOco1.setText(diff != null ? diff.formatGrouped() : "");
                    }

                    @Override
                    public void onCancelListener() {

                    }
                }, mContext);
            }
        }, settings.getImeOnOrderPrice());
        // Five characters matches the picker ceiling of 99999.
        mPipInputOco1.setMaxLength(5);
        if (pipOco1BackupText != null) {
            mPipInputOco1.setText(pipOco1BackupText);
        }

        profitLossLabelOco1 =  (TextView) mView.findViewById(R.id.profit_loss_label_oco1);
        profitLossOco1 =  (TextView) mView.findViewById(R.id.profit_loss_oco1);

        // Only CSASI and TRAIL are offered for OCO2; the loop labels and tags one button per entry
        // in the same order.
        closeOrderTypes = new OrderCondition[]{OrderCondition.CSASI, OrderCondition.TRAIL};

        mOrderTypeLabelOco2 = (TextView) mView.findViewById(R.id.order_type_label_oco2);
        mOrderTypeSegOco2 = (CustomSegmentedGroup) mView.findViewById(R.id.seg_order_types_oco2);
        // Assumes the OCO2 segment has at least as many children as closeOrderTypes has entries.
        for (int i = 0; i < this.closeOrderTypes.length; ++i) {
            RadioButton button2 = (RadioButton) this.mOrderTypeSegOco2.getChildAt(i);
            button2.setText(closeOrderTypes[i].label);
            button2.setTag(closeOrderTypes[i]);
        }
        // Changes of OCO2 type reach onOco2InputChecked through the listener, which rearranges the
        // fields and reinitialises OCO2.
        mOrderTypeSegOco2.setOnCheckedChangeListener(new IfoRadioCheckListener(this, 2));
        mOrderTypeSegOco2.setOnChildClickListener(new IfoClickListener(this, 1));

        // Mirrors the OCO1 rate segment wiring with its own integers.
        rateOco2Segment = (CustomSegmentedGroup) mView.findViewById(R.id.seg_rate_oco2);
        rateOco2Segment.setOnCheckedChangeListener(new IfoRadioCheckListener(this, 3));
        rateOco2Segment.setOnChildClickListener(new IfoClickListener(this, 2));

        mRateLabelOco2 = (TextView) mView.findViewById(R.id.rate_label_oco2);

        // Same backup pattern for the OCO2 rate field.
        String rateOco2BackupText = null;
        if (isConfigurationChanged && mRateInputOco2 != null) {
            rateOco2BackupText = mRateInputOco2.getText().toString();
        }

        mRateInputOco2 = (ImeSwitchableEditText) mView.findViewById(R.id.rate_input_oco2);
        // Mirror of the OCO1 rate listener, but the spread goes to setPipSpread3rd and the preview
        // to profitLossOco2.
        mRateInputOco2.setup(new ImeSwitchableEditTextListener() {
            @Override
            public void onClick(View v) {

                int digits = openOrderLayout.getCP().decimalDigits;
                // エディットテキストから値をPip数に変換
                int initialValuePips = OrderUtils.rateToPips(mRateInputOco2.getValue(), digits);
                // プロパティ画面のPickerを表示する
                mContext.getHelper().showPicker(
                        mContext.getResources().getString(R.string.ORDER_ACTIONSHEET_RATE_LABEL),
                        digits, OrderUtils.pickerMaxPipsWithDigits(digits, initialValuePips, mCurrentAskRateValue), initialValuePips <= 0 ? 0 : initialValuePips, new PickerListener() {

                            @Override
                            public void onRespondResultListener(String result) {
                                // エディットテキストに選択された値をセットし、PIP差に換算
                                mRateInputOco2.setText(result);
                                logOco2Rate("edit");

                                // pip幅再計算
                                FixedDecimal pipSpread = calcOco2PipSpread();
                                mPipInputOco2.setText(pipSpread != null ? pipSpread.toString() : "");

                                openOrderLayout.setPipSpread3rd(pipSpread);

                                FixedDecimal diff = calcProfitLoss(getIfRate(), FixedDecimal.parse(result));
                                profitLossOco2.setText(diff != null ? diff.formatGrouped() : "");
                            }

                            @Override
                            public void onCancelListener() {

                            }
                        }, mContext);

            }

            @Override
            public void setImeType(ImeSwitchableEditText bindEditText, InputMode imeType) {
                settings.putInt(imeType.code, "ime_on_order_price");
            }

            @Override
            public String completeEditText(ImeSwitchableEditText bindEditText, String text) {
                logOco2Rate("edit");

                // pip幅再計算
                FixedDecimal pipSpread = calcOco2PipSpread();
                mPipInputOco2.setText(pipSpread != null ? pipSpread.toString() : "");

                openOrderLayout.setPipSpread3rd(pipSpread);

                FixedDecimal diff = calcProfitLoss(getIfRate(), FixedDecimal.parse(text));
                profitLossOco2.setText(diff != null ? diff.formatGrouped() : "");

                return text;
            }

            @Override
            public String getSourceText(ImeSwitchableEditText bindEditText) {
                return bindEditText.getText().toString();
            }
        }, settings.getImeOnOrderPrice(), openOrderLayout.getCP().decimalDigits);

        // Unlike the other restores, this one checks the field rather than the backup, so the
        // rebound view is always given rateOco2BackupText.
        if(mRateInputOco2 != null){
            mRateInputOco2.setText(rateOco2BackupText);
        }

        mTrailLabelOco2 = (TextView) mView.findViewById(R.id.trail_label_oco2);

        // Same backup pattern for the OCO2 trail field.
        String trailOco2BackupText = null;
        if (isConfigurationChanged && mTrailInputOco2 != null) {
            trailOco2BackupText = mTrailInputOco2.getText().toString();
        }

        mTrailInputOco2 = (ImeSwitchableEditText) mView.findViewById(R.id.trail_input_oco2);
        mTrailInputOco2.setup(new ImeSwitchableEditTextListener() {
            @Override
            public void onClick(View v) {
                int digits = openOrderLayout.getCP().decimalDigits;
                // The trail picker uses the symbol's digits and a ceiling of 999999, and the trail
                // text is turned into pips for the start value. Picking or typing a trail only
                // writes and logs it, with no derived fields.
                mContext.getHelper().showPicker(
                        mContext.getString(R.string.ORDER_ACTIONSHEET_TRAIL_LABEL),
                        digits, 999999, OrderUtils.rateToPips(mTrailInputOco2.getText().toString(), digits),
                        new PickerListener() {
                            @Override
                            public void onRespondResultListener(String result) {
                                mTrailInputOco2.setText(result);
                                logOco2Trail("edit");
                            }

                            @Override
                            public void onCancelListener() {

                            }
                        }, mContext);
            }

            @Override
            public void setImeType(ImeSwitchableEditText bindEditText, InputMode imeType) {
                settings.putInt(imeType.code, "ime_on_order_price");
            }

            @Override
            public String completeEditText(ImeSwitchableEditText bindEditText, String text) {
                logOco2Trail("edit");
                return text;
            }

            @Override
            public String getSourceText(ImeSwitchableEditText bindEditText) {
                return bindEditText.getText().toString();
            }
        }, settings.getImeOnOrderPrice(), openOrderLayout.getCP().decimalDigits);
        // Restores the trail text only when a backup was taken.
        if (trailOco2BackupText != null) {
            mTrailInputOco2.setText(trailOco2BackupText);
        }

        mPipLabelOco2 = (TextView) mView.findViewById(R.id.pip_label_oco2);

        // Same backup pattern for the OCO2 pip field.
        String pipOco2BackupText = null;
        if (this.isConfigurationChanged && this.mPipInputOco2 != null) {
            pipOco2BackupText = this.mPipInputOco2.getText().toString();
        }

        this.mPipInputOco2 = (ImeSwitchableEditText) mView.findViewById(R.id.pip_input_oco2);
        mPipInputOco2.setup(new ImeSwitchableEditTextListener() {
            @Override
            public void setImeType(ImeSwitchableEditText bindEditText, InputMode imeType) {
                settings.putInt(imeType.code, "ime_on_order_price");
            }

            @Override
            public String completeEditText(ImeSwitchableEditText bindEditText, String text) {
                logOco2Pip("edit");

                // Stores the typed spread as the third spread before calcOco2RateValue reads it
                // back from openOrderLayout.
                openOrderLayout.setPipSpread3rd(FixedDecimal.parse(text));

                // 指値レート
                FixedDecimal rate = calcOco2RateValue();
                mRateInputOco2.setText(rate != null ? rate.toString() : "");

                FixedDecimal diff = calcProfitLoss(getIfRate(), FixedDecimal.parse(mRateInputOco2.getText().toString()));
                profitLossOco2.setText(diff != null ? diff.formatGrouped() : "");

                return text;
            }

            @Override
            public String getSourceText(ImeSwitchableEditText bindEditText) {
                return bindEditText.getText().toString();
            }

            @Override
            public void onClick(View v) {
                // Same 0 to 99999 range as the OCO1 pip picker.
                mContext.getHelper().showPicker(mContext.getString(R.string.ORDER_ACTIONSHEET_PIP_LABEL),
                        0, 99999, pipPickerInitialValue(mPipInputOco2.getText().toString()),
                        new PickerListener() {
                            @Override
                            public void onRespondResultListener(String result) {
                                // 選択された値をPip欄にセットし、rate換算
                                mPipInputOco2.setText(result);
                                logOco2Pip("edit");

                                openOrderLayout.setPipSpread3rd(FixedDecimal.parse(result));

                                // 入力UI更新
                                FixedDecimal rate = calcOco2RateValue();
                                mRateInputOco2.setText(rate != null ? rate.toString() : "");

                                FixedDecimal diff = calcProfitLoss(getIfRate(), FixedDecimal.parse(mRateInputOco2.getText().toString()));
                                profitLossOco2.setText(diff != null ? diff.formatGrouped() : "");
                            }

                            @Override
                            public void onCancelListener() {

                            }
                        }, mContext);
            }
        }, settings.getImeOnOrderPrice());
        // Five characters matches the pip picker range.
        mPipInputOco2.setMaxLength(5);
        if (pipOco2BackupText != null) {
            mPipInputOco2.setText(pipOco2BackupText);
        }

        profitLossLabelOco2 =  (TextView) mView.findViewById(R.id.profit_loss_label_oco2);
        profitLossOco2 =  (TextView) mView.findViewById(R.id.profit_loss_oco2);

        // Order matters: shared inputs first, then the IF and OCO values that depend on them, and
        // only then visibility and enabled states.
        initCommonInputValue();
        initInputValue();
        setupRateInputArea();
    }

    /**
     * Shows, hides and enables the IF and OCO fields for the current IF type, OCO2 type, side and
     * amend state. A TRAIL IF leg forces both OCO legs into pip mode by setting the shared
     * rate-input type to 1. For an existing order, the field holding the entry mode it was not
     * placed with gets transparent text and a disabled segment.
     */
    @Override
    public void setupRateInputArea() {
        // IFが成行か判定し、使用する部分のみ表示
        boolean isNari = getOpenOrderType() == ExecutionMode.NARI;
        // A NARI IF leg has no typed rate and no expiry, so both backgrounds are hidden;
        // logOrderProperties later skips whatever is not visible.
        mView.findViewById(R.id.order_ifo_rate_if_background).setVisibility(isNari ? View.GONE : View.VISIBLE);
        mView.findViewById(R.id.order_expire_background).setVisibility(isNari ? View.GONE : View.VISIBLE);
        super.setupRateInputArea();
        // OCO1入力欄の表示切替
        if (getOpenOrderType() == ExecutionMode.TRAIL) {
            // A TRAIL IF leg has no fixed IF rate to measure against, so only the pip spread is
            // shown and the rate and profit/loss views are hidden.
            mPipLabelOco1.setVisibility(View.VISIBLE);
            mPipInputOco1.setVisibility(View.VISIBLE);
            rateOco1Segment.setVisibility(View.GONE);
            mRateLabelOco1.setVisibility(View.GONE);
            mRateInputOco1.setVisibility(View.GONE);
            profitLossLabelOco1.setVisibility(View.GONE);
            profitLossOco1.setVisibility(View.GONE);
            // Forcing the shared type to 1 also makes the setSelectedIndex call below pick the pip
            // segment.
            openOrderLayout.setRateInputType2nd(1);
        } else {
            rateOco1Segment.setVisibility(View.VISIBLE);
            mRateLabelOco1.setVisibility(View.GONE);
            mRateInputOco1.setVisibility(View.VISIBLE);
            mPipLabelOco1.setVisibility(View.GONE);
            mPipInputOco1.setVisibility(View.VISIBLE);
            profitLossLabelOco1.setVisibility(View.VISIBLE);
            profitLossOco1.setVisibility(View.VISIBLE);
        }
        // The segment follows the shared mode, which may just have been changed above.
        rateOco1Segment.setSelectedIndex(openOrderLayout.getRateInputType2nd(), true);
        // 売買
        if (getSide() != null) {
            // The tag of the selected IF button is compared by identity with ExecutionMode.TRAIL.
            if(this.orderTypeSegment.getSelectedChild().getTag() == ExecutionMode.TRAIL){
                mPipInputOco1.setEnabled(true);
            } else {
                mRateInputOco1.setEnabled(rateOco1Segment.getSelectedIndex() == 0);
                mPipInputOco1.setEnabled(rateOco1Segment.getSelectedIndex() == 1);
            }
            // OCO1は一反目の逆の売買
            String orderOco1Text = String.format("OCO1（%s）", Side.opposite(getSide()).label);
            // Worked case: a BUY IF leg gives an OCO1 label of "OCO1（" plus the SELL label plus
            // "）".
            mOrderTypeLabelOco1.setText(orderOco1Text);
        } else {
            // Without a side neither OCO1 field can be edited, since every derived value needs the
            // side.
            mRateInputOco1.setEnabled(false);
            mPipInputOco1.setEnabled(false);
        }
        // オーダー方式
        if(orderBundle != null) {
            // An existing OCO1 leg with an order price was entered by rate. The pip text is given
            // colour 0x00000000, whose alpha byte is zero, so it is not drawn.
            if (orderBundle.getOrder(2).getOrderPrice() != null) {
                // 指値レート
                mPipInputOco1.setTextColor(0x00000000);
                // Segment index 0 is passed here and 1 in the pip branch below, matching the mode
                // that the leg holds.
                rateOco1Segment.setSegmentEnabled(false, 0);
            } else if (orderBundle.getOrder(2).getPipSpread() != null) {
                // pip幅
                mRateInputOco1.setTextColor(0x00000000);
                // Pip-based existing leg: the rate text is made transparent instead.
                rateOco1Segment.setSegmentEnabled(false, 1);
            }
        }

        // オーダー方式
        if (getOrderType2nd() == ExecutionType.TRAIL) {
            // トレール
            mTrailLabelOco2.setVisibility(View.VISIBLE);
            // A TRAIL OCO2 leg uses only the trail field, so the rate, pip and profit/loss views
            // are hidden.
            mTrailInputOco2.setVisibility(View.VISIBLE);
            rateOco2Segment.setVisibility(View.GONE);
            mRateLabelOco2.setVisibility(View.GONE);
            mRateInputOco2.setVisibility(View.GONE);
            mPipLabelOco2.setVisibility(View.GONE);
            mPipInputOco2.setVisibility(View.GONE);
            profitLossLabelOco2.setVisibility(View.GONE);
            profitLossOco2.setVisibility(View.GONE);
        } else {
            // A TRAIL IF leg forces OCO2 to pip-only, the same way as OCO1 above.
            if (getOpenOrderType() == ExecutionMode.TRAIL) {
                mPipLabelOco2.setVisibility(View.VISIBLE);
                mPipInputOco2.setVisibility(View.VISIBLE);
                rateOco2Segment.setVisibility(View.GONE);
                mRateLabelOco2.setVisibility(View.GONE);
                mRateInputOco2.setVisibility(View.GONE);
                mTrailLabelOco2.setVisibility(View.GONE);
                mTrailInputOco2.setVisibility(View.GONE);
                profitLossLabelOco2.setVisibility(View.GONE);
                profitLossOco2.setVisibility(View.GONE);
                // The shared mode is set to pip here too, because both OCO legs read the same
                // rate-input type.
                openOrderLayout.setRateInputType2nd(1);
            } else {
                rateOco2Segment.setVisibility(View.VISIBLE);
                mRateLabelOco2.setVisibility(View.GONE);
                mRateInputOco2.setVisibility(View.VISIBLE);
                mPipLabelOco2.setVisibility(View.GONE);
                mPipInputOco2.setVisibility(View.VISIBLE);
                mTrailLabelOco2.setVisibility(View.GONE);
                mTrailInputOco2.setVisibility(View.GONE);
                profitLossLabelOco2.setVisibility(View.VISIBLE);
                profitLossOco2.setVisibility(View.VISIBLE);
            }
            // Not run for a TRAIL OCO2 leg, where the rate segment is hidden.
            rateOco2Segment.setSelectedIndex(openOrderLayout.getRateInputType2nd(), true);
        }

        // 売買
        if (getSide() != null) {
            // The enabled state follows the OCO2 type first, then whether the IF leg is TRAIL,
            // then the rate segment's index.
            if(getOrderType2nd() == ExecutionType.TRAIL){ // トレール
                mTrailInputOco2.setEnabled(true);
            } else if(orderTypeSegment.getSelectedChild().getTag() != ExecutionMode.TRAIL){
                mRateInputOco2.setEnabled(rateOco2Segment.getSelectedIndex() == 0);
                mPipInputOco2.setEnabled(rateOco2Segment.getSelectedIndex() == 1);
            } else {
                // A TRAIL IF leg leaves only the pip field enabled on OCO2.
                mPipInputOco2.setEnabled(true);
            }
            // 一反目の逆のみ有効
            String orderOco2Text = String.format("OCO2（%s）", Side.opposite(getSide()).label);
            mOrderTypeLabelOco2.setText(orderOco2Text);
        } else {
            // With no side, all three OCO2 inputs are disabled.
            mRateInputOco2.setEnabled(false);
            mTrailInputOco2.setEnabled(false);
            mPipInputOco2.setEnabled(false);
        }
        if (orderBundle != null) {
            // For OCO2 the existing leg's trigger price, not its order price, marks rate entry.
            if(orderBundle.getOrder(3).getTriggerPrice() != null){
                // 指値レート
                mPipInputOco2.setTextColor(0x00000000);
                // The pip text is made transparent and segment 0 is passed to setSegmentEnabled,
                // as for OCO1.
                rateOco2Segment.setSegmentEnabled(false, 0);
            } else if (orderBundle.getOrder(3).getPipSpread() != null) {
                // pip幅
                mRateInputOco2.setTextColor(0x00000000);
                rateOco2Segment.setSegmentEnabled(false, 1);
            }
        }
    }

    /**
     * The order group is null for a new order; the category decides between building a new order
     * and amending one.
     */
    public OpenOrderIFOPropertiesLayout(MainActivity context, OrderGroup orderBundle, OrderUtils.ORDER_CATEGORIES category) {
        super(context, orderBundle, category);
    }

    /**
     * Layout resource inflated by the base class for this panel.
     */
    @Override
    public int getLayoutId() {
        return R.layout.open_order_ifo_properties_layout;
    }

    /**
     * The seven segmented controls in a fixed order: the IF type, side and rate segments, then the
     * OCO1 type and rate segments, then the OCO2 type and rate segments.
     */
    @Override
    public List<CustomSegmentedGroup> getSegmentationControlList() {
        List<CustomSegmentedGroup> segmentationList = new ArrayList<>();
        segmentationList.add(this.orderTypeSegment);
        segmentationList.add(this.sellBuySegment);
        segmentationList.add(this.rateSegment);
        segmentationList.add(this.mOrderTypeSegOco1);
        segmentationList.add(this.rateOco1Segment);
        segmentationList.add(this.mOrderTypeSegOco2);
        segmentationList.add(this.rateOco2Segment);

        return segmentationList;
    }

    /**
     * View ids of the text labels on this panel, returned for the base class.
     */
    @Override
    public int[] getTextLabelResources() {
        return new int[]{R.id.order_type_label_if,R.id.expire_label, R.id.order_type_label_oco1,
                R.id.rate_label_oco1,
                R.id.profit_loss_label_oco1,
                R.id.order_type_label_oco2,
                R.id.rate_label_oco2,
                R.id.profit_loss_label_oco2};
    }

    /**
     * Ids of the four rounded background panels: expiry, IF rate, OCO1 rate and OCO2 rate.
     */
    @Override
    public int[] getRoundedRectBackgroundResources() {
        return new int[]{R.id.order_expire_background, R.id.order_ifo_rate_if_background,
                R.id.order_ifo_rate_oco1_background,
                R.id.order_ifo_rate_oco2_background};
    }

    /**
     * Reads the OCO2 type from the selected button's tag as set in setupLayout; with no selection
     * it returns null.
     */
    @Override
    public ExecutionType getOrderType2nd() {
        if(mOrderTypeSegOco2.getSelectedChild() == null){
            return null;
        }

        // The cast assumes every OCO2 button carries an OrderCondition tag, which the
        // closeOrderTypes loop sets.
        switch ((OrderCondition) mOrderTypeSegOco2.getSelectedChild().getTag()) {
            case CSASI:
                return ExecutionType.CSASI;
            case TRAIL:
                return ExecutionType.TRAIL;
            default:
                return null;
        }
    }

    /**
     * Checks the OCO2 button for the given type, using index 0 for CSASI and 1 for TRAIL, in the
     * order of closeOrderTypes. In amend mode that segment is then disabled.
     */
    @Override
    public void initOrderType2nd(ExecutionType orderType) {

        // -1 marks a type with no OCO2 button; the method returns early and leaves the selection
        // as it was.
        int index = -1;
        switch(orderType){
            case CSASI:
                index = 0;
                break;
            case TRAIL:
                index = 1;
                break;
            default:
                break;
        }

        if (index < 0) {
            return;
        }
        // Checking the button fires the segment's checked-change listener.
        RadioButton button = (RadioButton) mOrderTypeSegOco2.getChildAt(index);
        button.setChecked(true);
        if( mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_OPEN) {
            for (int i = 0; i < mOrderTypeSegOco2.getChildCount(); i++) {
                mOrderTypeSegOco2.setSegmentEnabled(false, index);
            }
        }
    }

    /**
     * Runs the base initialisation and then fills both OCO legs, except after a configuration
     * change, when the restored texts must survive.
     */
    @Override
    public void initInputValue() {
        super.initInputValue();

        // Returning here keeps the text restored in setupLayout from being overwritten by
        // defaults.
        if(isConfigurationChanged){
            return;
        }

        // OCO1のレート設定
        initOco1InputValue();

        // OCO2のレート設定
        initOco2InputValue();
    }

    /**
     * Fills OCO1 from the existing order if there is one, otherwise from the stored or default
     * spread. It does nothing until a side is chosen, because the rate and spread derivations need
     * the side.
     */
    private void initOco1InputValue() {
        if (getSide() == null) {
            return;
        }
        // Sets the segment first so the new-order branch below reads the current shared mode.
        rateOco1Segment.setSelectedIndex(openOrderLayout.getRateInputType2nd(), true);
        FixedDecimal orderPrice = null;
        FixedDecimal pipDiff = null;
        int digits = openOrderLayout.getCP().decimalDigits;
        // Per-pair settings supply the default OCO spreads (autoDonePips[0] for OCO1, [1] for
        // OCO2).
        OrderSettings orderSettings = getCurrencyPairSetting();

        // すでに注文情報がある場合
        if(orderBundle != null){
            // Existing rate-based leg: the mode becomes 0, the stored price is written, and the
            // spread is derived from it and the IF rate.
            if(orderBundle.getOrder(2).getOrderPrice() != null) {
                openOrderLayout.setRateInputType2nd(0);
                orderPrice = orderBundle.getOrder(2).getOrderPrice();
                mRateInputOco1.setText(orderPrice.toString());
                pipDiff = calcOco1PipSpread();
                mPipInputOco1.setText(pipDiff == null ? "" : pipDiff.toString());
            } else if (orderBundle.getOrder(2).getPipSpread() != null){
                // Existing pip-based leg: the mode becomes 1 and the spread comes from the order's
                // pip value at scale 0.
                openOrderLayout.setRateInputType2nd(1);
                // For example, a stored pip value of 30 gives FixedDecimal(0, 30), which is stored
                // as the second spread and shown as the pip text.
                pipDiff = new FixedDecimal(0, orderBundle.getOrder(2).getPipSpread().value);
                openOrderLayout.setPipSpread2nd(pipDiff);
                mPipInputOco1.setText(openOrderLayout.getPipSpread2nd().toString());
                orderPrice = calcOco1RateValue();
                mRateInputOco1.setText(orderPrice == null ? "" : orderPrice.toString());
            }
            // Set again because one of the branches above may have changed the shared mode.
            rateOco1Segment.setSelectedIndex(openOrderLayout.getRateInputType2nd(), true);
        } else {
            // ラジオボタン状態がかわったかチェック
            if(rateOco1Segment.getSelectedIndex() == 0 || openOrderLayout.getPipSpread2nd() == null)
            {
                // pip差に初期値を設定
                openOrderLayout.setPipSpread2nd(new FixedDecimal(0, orderSettings.autoDonePips[0]));
            }
            // The default spread is written when the segment is on rate mode or no spread is
            // stored. A spread entered in pip mode therefore survives re-initialisation, for
            // example when the IF type changes.
            orderPrice = calcOco1RateValue();
            // 指値レート
            mRateInputOco1.setText(orderPrice != null? orderPrice.toString() : "");
            // pip差
            mPipInputOco1.setText(openOrderLayout.getPipSpread2nd().toString());
        }

        // 損益額
        FixedDecimal diff = calcProfitLoss(getIfRate(), FixedDecimal.parse(mRateInputOco1.getText().toString()));
        // The profit/loss preview is computed from the rate text just written, so it reflects the
        // spread as well.
        profitLossOco1.setText(diff != null ? diff.formatGrouped() : "");
        // Rate precision follows the current symbol's decimal digits.
        mRateInputOco1.setScale(digits);
    }

    /**
     * OCO2 counterpart of initOco1InputValue. It uses the existing leg's trigger price, its pip
     * spread or its adj price, the default spread autoDonePips[1], and a default trail amount.
     */
    private void initOco2InputValue() {
        if (getSide() == null) {
            return;
        }
        // As for OCO1, the segment takes the shared mode before anything is derived.
        rateOco2Segment.setSelectedIndex(openOrderLayout.getRateInputType2nd(), true);
        FixedDecimal orderPrice = null;
        FixedDecimal pipDiff = null;
        int digits = openOrderLayout.getCP().decimalDigits;
        OrderSettings orderSettings = getCurrencyPairSetting();

        // すでに注文情報がある場合
        if(orderBundle != null){
            // OCO2 is matched on the trigger price, not the order price used for OCO1.
            if(orderBundle.getOrder(3).getTriggerPrice() != null) {
                openOrderLayout.setRateInputType2nd(0);
                orderPrice = orderBundle.getOrder(3).getTriggerPrice();
                mRateInputOco2.setText(orderPrice.toString());

                pipDiff = calcOco2PipSpread();
                mPipInputOco2.setText(pipDiff != null ? pipDiff.toString() : "");
            } else if(orderBundle.getOrder(3).getPipSpread() != null) {
                // Mirrors the OCO1 pip case but stores the value as the third spread.
                openOrderLayout.setRateInputType2nd(1);
                pipDiff = new FixedDecimal(0, orderBundle.getOrder(3).getPipSpread().value);
                openOrderLayout.setPipSpread3rd(pipDiff);
                mPipInputOco2.setText(openOrderLayout.getPipSpread3rd().toString());
                orderPrice = calcOco2RateValue();
                mRateInputOco2.setText(orderPrice != null ? orderPrice.toString() : "");
            } else if (orderBundle.getOrder(3).getAdjPrice() != null) {
                // TRAIL
                mTrailInputOco2.setText(orderBundle.getOrder(3).getAdjPrice().toString());
            }
            // Re-applied because a branch above may have switched the shared mode.
            rateOco2Segment.setSelectedIndex(openOrderLayout.getRateInputType2nd(), true);
        } else {
            // Same rule as OCO1: the default is used on rate mode or when no third spread is
            // stored.
            if(rateOco2Segment.getSelectedIndex() == 0 || openOrderLayout.getPipSpread3rd() == null)
            {
                openOrderLayout.setPipSpread3rd(new FixedDecimal(0, orderSettings.autoDonePips[1]));
            }
            // calcOco2RateValue moves against the OCO1 direction, so for a BUY IF leg OCO2 sits
            // below the IF rate.
            orderPrice = calcOco2RateValue();
            // レート
            mRateInputOco2.setText(orderPrice != null ? orderPrice.toString() : "");
            // pip差
            mPipInputOco2.setText(openOrderLayout.getPipSpread3rd().toString());
            // Trail用
            if(mTrailInputOco2.getText().toString().equals("")){
                // The default trail is filled only into an empty field, so an entered trail
                // survives; orderSettings.adjPrice is read as an unscaled value at the symbol's
                // digits.
                FixedDecimal adjPrice = new FixedDecimal(digits, orderSettings.adjPrice);
                mTrailInputOco2.setText(adjPrice.toString());
            }
        }
        // Profit/loss preview for OCO2 from the rate text just written.
        FixedDecimal diff = calcProfitLoss(getIfRate(), FixedDecimal.parse(mRateInputOco2.getText().toString()));
        profitLossOco2.setText(diff != null ? diff.formatGrouped() : "");
        // The rate and trail fields take the symbol's decimal digits.
        mRateInputOco2.setScale(digits);
        mTrailInputOco2.setScale(digits);
    }

    /**
     * After the base setup, an amendment locks each OCO type group by disabling its checked
     * segment, so the execution type of an existing leg cannot change.
     */
    @Override
    public void setupLayoutWithOrderCategories(OrderUtils.ORDER_CATEGORIES category) {
        // The base class applies its own category setup first, and the OCO type groups are locked
        // afterwards.
        super.setupLayoutWithOrderCategories(category);

        //注文訂正モードの場合
        if( mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_OPEN ) {
            //オーダー方式を変更不可
            for (int i = 0; i < mOrderTypeSegOco1.getChildCount(); i++) {
                // Stops at the first checked button; a group with none checked is left as it is.
                RadioButton btn = (RadioButton) mOrderTypeSegOco1.getChildAt(i);
                if (btn.isChecked()) {
                    mOrderTypeSegOco1.setSegmentEnabled(false, i);
                    break;
                }
            }
            // Same lock for OCO2, whose checked button is normally set through initOrderType2nd.
            for (int i = 0; i < mOrderTypeSegOco2.getChildCount(); i++) {
                RadioButton btn = (RadioButton) mOrderTypeSegOco2.getChildAt(i);
                if (btn.isChecked()) {
                    mOrderTypeSegOco2.setSegmentEnabled(false, i);
                    break;
                }
            }
        }
    }


    /**
     * Logs the OCO1 label together with the state of the OCO1 type segment.
     */
    private void logOco1OrderType(String suffix) {
        // OCO1注文執行方法
        log(suffix, mOrderTypeLabelOco1.getText().toString(),
                mOrderTypeSegOco1);

    }

    /**
     * Each part is logged only when isNeedLog accepts its view, so hidden or unused fields add no
     * entries.
     */
    private void logOco1RateContents(String suffix) {
        // レート種類
        if(isNeedLog(rateOco1Segment)) {
            logOco1RateType(suffix);
        }
        // 指値
        if(isNeedLog(mRateInputOco1)) {
            logOco1Rate(suffix);
        }
        // PIP
        if (isNeedLog(mPipInputOco1)) {
            logOco1Pip(suffix);
        }
    }

    /**
     * Log entry format is "<OCO1 label> <pip button text>" followed by the pip text.
     */
    private void logOco1Pip(String suffix) {
        Button button = (Button) mView.findViewById(R.id.btn_pips_oco1);
        StringBuilder sb = new StringBuilder();
        sb.append(mOrderTypeLabelOco1.getText().toString()).append(" ").append(button.getText().toString());
        log(suffix, sb.toString(), mPipInputOco1.getText().toString());
    }

    private void logOco1Rate(String suffix) {
        Button button = (Button) mView.findViewById(R.id.btn_rate_oco1);
        StringBuilder sb = new StringBuilder();
        sb.append(mOrderTypeLabelOco1.getText().toString()).append(" ").append(button.getText().toString());
        log(suffix, sb.toString(), mRateInputOco1.getText().toString());
    }

    /**
     * Logs the OCO1 rate segment under the OCO1 label plus the word meaning type.
     */
    private void logOco1RateType(String suffix) {
        StringBuilder sb = new StringBuilder();
        sb.append(mOrderTypeLabelOco1.getText().toString()).append(" 種類");
        log(suffix, sb.toString(), rateOco1Segment);
    }

    /**
     * Logs the OCO2 label together with the state of the OCO2 type segment.
     */
    private void logOco2OrderType(String suffix) {
        // OCO2注文執行方法
        log(suffix, mOrderTypeLabelOco2.getText().toString(),
                mOrderTypeSegOco2);
    }

    /**
     * Same filter as OCO1, with a trail entry added for OCO2.
     */
    private void logOco2RateContents(String suffix) {
        // レート種類
        if(isNeedLog(rateOco2Segment)) {
            logOco2RateType(suffix);
        }
        // 指値
        if(isNeedLog(mRateInputOco2)) {
            logOco2Rate(suffix);
        }
        if(isNeedLog(mPipInputOco2)) {
            logOco2Pip(suffix);
        }
        // トレール
        if(isNeedLog(mTrailInputOco2)) {
            logOco2Trail(suffix);
        }
    }

    /**
     * Logs the OCO2 rate segment under the OCO2 label plus the word meaning type.
     */
    private void logOco2RateType(String suffix) {
        StringBuilder sb = new StringBuilder();
        sb.append(mOrderTypeLabelOco2.getText().toString()).append(" 種類");
        log(suffix, sb.toString(), rateOco2Segment);
    }

    private void logOco2Rate(String suffix) {
        Button button = (Button) mView.findViewById(R.id.btn_rate_oco2);
        StringBuilder sb = new StringBuilder();
        sb.append(mOrderTypeLabelOco2.getText().toString()).append(" ").append(button.getText().toString());
        log(suffix, sb.toString(), mRateInputOco2.getText().toString());
    }

    private void logOco2Pip(String suffix) {
        Button button = (Button) mView.findViewById(R.id.btn_pips_oco2);
        StringBuilder sb = new StringBuilder();
        sb.append(mOrderTypeLabelOco2.getText().toString()).append(" ").append(button.getText().toString());
        log(suffix, sb.toString(), mPipInputOco2.getText().toString());
    }

    /**
     * The trail label text is used here where the other loggers use button text.
     */
    private void logOco2Trail(String suffix) {
        StringBuilder sb = new StringBuilder();
        sb.append(mOrderTypeLabelOco2.getText().toString()).append(" ").append(mTrailLabelOco2.getText().toString());
        log(suffix, sb.toString(), mTrailInputOco2.getText().toString());
    }

    /**
     * The expiry loggers prefix the shared expire label with the IF label, since expiry belongs to
     * the IF leg.
     */
    @Override
    public void logExpireDate(String suffix) {
        TextView label = (TextView) mView.findViewById(R.id.expire_label);
        log(suffix, mOrderTypeLabelIf.getText().toString() + " " + label.getText().toString(),
                orderExpireInput.getText().toString());
    }

    @Override
    public void logExpireTime(String suffix) {
        TextView label = (TextView) mView.findViewById(R.id.expire_label);
        log(suffix, mOrderTypeLabelIf.getText().toString() + " " + label.getText().toString(),
                orderExpireTimeInput.getText().toString());
    }

    @Override
    public void logExpireType(String suffix) {
        TextView label = (TextView) mView.findViewById(R.id.expire_label);
        log(suffix, mOrderTypeLabelIf.getText().toString() + " " + label.getText().toString(), orderExpireTypeSegment);
    }

    /**
     * The IF-leg loggers use mOrderTypeLabelIf as the section prefix.
     */
    @Override
    public void logOrderType(String suffix) {
        log(suffix, mOrderTypeLabelIf.getText().toString(), orderTypeSegment);
    }

    @Override
    public void logRateType(String suffix) {
        log(suffix, mOrderTypeLabelIf.getText().toString() + " 種類", rateSegment);
    }

    @Override
    public void logSide(String suffix) {
        log(suffix, mOrderTypeLabelIf.getText().toString() + " 売買", sellBuySegment);
    }

    @Override
    public void logTrail(String suffix) {
        log(suffix, mOrderTypeLabelIf.getText().toString() + " " + trailLabel.getText().toString(),
                trailInput.getText().toString());
    }

    /**
     * Logs the panel top to bottom, skipping any section whose background panel is not visible,
     * such as the rate and expiry panels for a NARI IF leg.
     */
    @Override
    public void logOrderProperties(String suffix) {
        // 売買
        logSide(suffix);
        // レートコンテンツ
        if (mView.findViewById(R.id.order_ifo_rate_if_background).getVisibility() == View.VISIBLE) {
            logRateContents(suffix);
        }

        // Hidden for NARI by setupRateInputArea, so expiry is logged only for the other IF types.
        if (mView.findViewById(R.id.order_expire_background).getVisibility() == View.VISIBLE) {
            logExpireContents(suffix);
        }

        // OCO1
        logOco1OrderType(suffix);
        // OCO type entries are always logged, and their rate contents only when the panel is
        // visible.
        if (mView.findViewById(R.id.order_ifo_rate_oco1_background).getVisibility() == View.VISIBLE) {
            logOco1RateContents(suffix);
        }

        // OCO2
        logOco2OrderType(suffix);
        if (mView.findViewById(R.id.order_ifo_rate_oco2_background).getVisibility() == View.VISIBLE) {
            logOco2RateContents(suffix);
        }
    }

    /**
     * Clears the OCO pip and trail texts before the base class switches the symbol; the old values
     * are in the previous symbol's units.
     */
    @Override
    public void changeCP(SymbolInfo newCP) {
        // 通貨ペア変更時に入力欄をクリア
        mPipInputOco1.setText("");
        mPipInputOco2.setText("");
        mTrailInputOco2.setText("");
        super.changeCP(newCP);
    }

    /**
     * After the base refresh, updates whichever OCO value is derived under the shared mode. In
     * rate mode the spread follows the fixed rate, and in pip mode the rate follows the fixed
     * spread. Both profit/loss previews are then redrawn, which matters most for a NARI IF leg
     * whose IF rate is the live rate.
     */
    @Override
    public void refreshRate(Rate rate) {
        super.refreshRate(rate);
        // No side means no direction for any derivation, so the OCO fields are left alone.
        if (getSide() == null) {
            return;
        }

        // PIP差OCO1のpip幅更新
        if(rateOco1Segment.getSelectedIndex() == 0){
            // Rate mode: the rate stays and the spread is measured from the current IF rate.
            FixedDecimal pipDiff1 = calcOco1PipSpread();
            mPipInputOco1.setText(pipDiff1 != null ? pipDiff1.toString() : "");
        }else if (rateOco1Segment.getSelectedIndex() == 1) {
            // 指値レートのみ更新
            FixedDecimal orderRate1 = calcOco1RateValue();
            // Pip mode: the stored spread stays and the rate moves with the IF rate.
            mRateInputOco1.setText(orderRate1 != null ? orderRate1.toString() : "");
        }

        // Recomputed on every tick because both the IF rate and the conversion rate used in
        // calcProfitLoss can change.
        FixedDecimal diff1 = calcProfitLoss(getIfRate(), FixedDecimal.parse(mRateInputOco1.getText().toString()));
        profitLossOco1.setText(diff1 != null ? diff1.formatGrouped() : "");

        // OCO2 repeats the same choice from its own segment.
        if(rateOco2Segment.getSelectedIndex() == 0){
            FixedDecimal pipDiff2 = calcOco2PipSpread();
            mPipInputOco2.setText(pipDiff2 != null ? pipDiff2.toString() : "");
        }else if (rateOco2Segment.getSelectedIndex() == 1)  {
            // 指値レートのみ更新
            FixedDecimal orderRate2 = calcOco2RateValue();
            mRateInputOco2.setText(orderRate2 != null ? orderRate2.toString() : "");
        }

        FixedDecimal diff2 = calcProfitLoss(getIfRate(), FixedDecimal.parse(mRateInputOco2.getText().toString()));
        profitLossOco2.setText(diff2 != null ? diff2.formatGrouped() : "");
    }

    /**
     * The null checks cover calls made before setupLayout has bound the OCO fields.
     */
    @Override
    public void clearFocus() {
        super.clearFocus();
        if(mRateInputOco1 != null){
            mRateInputOco1.clearFocus();
        }

        if(mPipInputOco1 != null){
            mPipInputOco1.clearFocus();
        }

        if(mRateInputOco2 != null){
            mRateInputOco2.clearFocus();
        }

        if(mTrailInputOco2 != null){
            mTrailInputOco2.clearFocus();
        }

        if(mPipInputOco2 != null){
            mPipInputOco2.clearFocus();
        }
    }


    /**
     * Called when the IF type changes: clears focus so pending edits are finished, rearranges the
     * fields, and re-initialises values unless a configuration change is being restored.
     */
    private void onOrderTypeIfChecked(RadioGroup group, int checkedId) {
        clearFocus();
        setupRateInputArea();
        // Skipped during configuration restore so the restored text stays.
        if (!isConfigurationChanged) {
            initInputValue();
        }
    }

    /**
     * OCO2 type change: the layout is rearranged and only OCO2 is re-initialised.
     */
    private void onOco2InputChecked(RadioGroup group, int checkedId) {
        setupRateInputArea();
        if (!isConfigurationChanged) {
            initOco2InputValue();
        }
    }

    /**
     * Keeps both OCO rate segments and the shared mode on the same choice. The activated flag on
     * each field records which input is live; the enabled state copies it only once a side is
     * chosen.
     */
    private void onOco1RateSegmentChecked(RadioGroup group, int checkedId) {
        clearFocus();
        // Checked-state is read from the children directly, so a group with neither child checked
        // changes nothing above the side check.
        if (((RadioButton) rateOco1Segment.getChildAt(0)).isChecked()) {
            // レート指定
            rateOco2Segment.setSelectedIndex(0, false);
            // Writes the shared mode that setupRateInputArea, refreshRate and the init methods
            // read back.
            openOrderLayout.setRateInputType2nd(0);
            mRateInputOco1.setActivated(true);
            mPipInputOco1.setActivated(false);

            mRateInputOco2.setActivated(true);
            mPipInputOco2.setActivated(false);
        } else if (((RadioButton) rateOco1Segment.getChildAt(1)).isChecked()) {
            // PIP差
            rateOco2Segment.setSelectedIndex(1, false);
            openOrderLayout.setRateInputType2nd(1);
            mRateInputOco1.setActivated(false);
            mPipInputOco1.setActivated(true);

            mRateInputOco2.setActivated(false);
            mPipInputOco2.setActivated(true);

            // When switching to pip mode, the spreads on screen become the stored spreads;
            // unparseable text keeps the stored value.
            FixedDecimal pip1Spread = FixedDecimal.parse(mPipInputOco1.getText().toString());
            if(pip1Spread != null) {
                openOrderLayout.setPipSpread2nd(pip1Spread);
            }

            FixedDecimal pip2Spread = FixedDecimal.parse(mPipInputOco2.getText().toString());
            if(pip2Spread != null){
                openOrderLayout.setPipSpread3rd(pip2Spread);
            }
        }

        // With no side the fields stay disabled, as set by setupRateInputArea.
        if (getSide() == null) {
            return;
        }

        // Enabled follows activated, so only the live input of each leg accepts edits.
        mRateInputOco1.setEnabled(mRateInputOco1.isActivated());
        mPipInputOco1.setEnabled(mPipInputOco1.isActivated());

        mRateInputOco2.setEnabled(mRateInputOco2.isActivated());
        mPipInputOco2.setEnabled(mPipInputOco2.isActivated());
    }

    /**
     * Mirror of onOco1RateSegmentChecked starting from the OCO2 segment; it writes the same shared
     * mode and the same activated flags.
     */
    private void onOco2RateSegmentChecked(RadioGroup group, int checkedId) {
        clearFocus();
        if (((RadioButton) rateOco2Segment.getChildAt(0)).isChecked()) {
            // レート指定
            rateOco1Segment.setSelectedIndex(0, false);
            openOrderLayout.setRateInputType2nd(0);
            mRateInputOco1.setActivated(true);
            mPipInputOco1.setActivated(false);

            mRateInputOco2.setActivated(true);
            mPipInputOco2.setActivated(false);
          } else if (((RadioButton) rateOco2Segment.getChildAt(1)).isChecked()) {
            // PIP差
            rateOco1Segment.setSelectedIndex(1, false);
            openOrderLayout.setRateInputType2nd(1);
            mRateInputOco1.setActivated(false);
            mPipInputOco1.setActivated(true);

            mRateInputOco2.setActivated(false);
            mPipInputOco2.setActivated(true);
            FixedDecimal pip1Spread = FixedDecimal.parse(mPipInputOco1.getText().toString());
            if(pip1Spread != null) {
                openOrderLayout.setPipSpread2nd(pip1Spread);
            }

            FixedDecimal pip2Spread = FixedDecimal.parse(mPipInputOco2.getText().toString());
            if(pip2Spread != null){
                openOrderLayout.setPipSpread3rd(pip2Spread);
            }
        }

        if (getSide() == null) {
            return;
        }

        mRateInputOco1.setEnabled(mRateInputOco1.isActivated());
        mPipInputOco1.setEnabled(mPipInputOco1.isActivated());

        mRateInputOco2.setEnabled(mRateInputOco2.isActivated());
        mPipInputOco2.setEnabled(mPipInputOco2.isActivated());
    }

    /**
     * Tap on the OCO1 rate segment: logs the tap, then the current rate contents under "init".
     */
    private void onOco1RateTap(View v) {
        logOco1RateType("tap");
        logOco1RateContents("init");
    }

    /**
     * Tap on the OCO2 type segment: logs the type, then the rate contents under "init".
     */
    private void onOco2OrderTypeTap(View v) {
        logOco2OrderType("tap");
        logOco2RateContents("init");
    }

    private void onOco2RateTypeTap(View v) {
        logOco2RateType("tap");
        logOco2RateContents("init");
    }

    /**
     * Gives the reference rate for all OCO derivations: the live rate for a NARI IF leg, otherwise
     * the parsed IF rate text. Returns null without a side, without a live rate, or when the text
     * does not parse.
     */
    private FixedDecimal getIfRate() {
        if (getSide() == null) {
            return null;
        }
        // 成行の場合は現在レートをIFレートとする
        if (getOpenOrderType() == ExecutionMode.NARI) {
            // Looked up fresh on each call, so a NARI preview follows the market.
            Rate rate = mContext.raptor.connectionState.findRate(openOrderLayout.getCP());
            if (rate == null) {
                return null;
            }
            RangeSnapshot bidAskRate = (RangeSnapshot) rate;
            // SELL takes start and BUY takes end, matching the NARI price chosen in executeOrder.
            return getSide() == Side.SELL ? bidAskRate.start : bidAskRate.end;
        }
        // TRAIL and the limit types both parse rateInput here.
        return FixedDecimal.parse(rateInput.getText().toString());
    }

    /**
     * Measures the distance in points between the IF rate and the OCO1 rate text, returning null
     * when either is missing. Worked case: 3 digits, IF at 110.500 and OCO1 at 110.530 scale to
     * 110500 and 110530, and 110500 - 110530 = -30 gives "30" after abs.
     */
    private FixedDecimal calcOco1PipSpread() {
        FixedDecimal rate = getIfRate();
        FixedDecimal rateDiff = FixedDecimal.parse(mRateInputOco1.getText().toString());
        if (rate == null || rateDiff == null) {
            return null;
        }
        int digits = openOrderLayout.getCP().decimalDigits;
        // Scaling by 10^digits turns each rate into whole smallest units.
        BigDecimal ifRate = rate.toBigDecimal().scaleByPowerOfTen(digits);
        BigDecimal oco1Rate = rateDiff.toBigDecimal().scaleByPowerOfTen(digits);

        // The sign depends on the OCO side but is dropped by abs below, so only the size of the
        // gap is kept.
        BigDecimal bigValue = Side.opposite(getSide()) == Side.SELL ? ifRate.subtract(oco1Rate)
                : oco1Rate.subtract(ifRate);
        bigValue = bigValue.abs();

        // Parsed from the BigDecimal string, so the spread carries the scale of the scaled
        // difference.
        return FixedDecimal.parse(bigValue.toString());
    }

    /**
     * Moves the IF rate by the stored second spread, adding for a SELL OCO1 (BUY IF) and
     * subtracting for a BUY OCO1. Worked case: 3 digits, IF at 110.500 and a spread whose
     * toScaledLong is 30 give 110500 + 30 = 110530, returned as FixedDecimal(3, 110530), that is
     * 110.530.
     */
    private FixedDecimal calcOco1RateValue() {
        if (getSide() == null) {
            return null;
        }
        SymbolInfo cp = openOrderLayout.getCP();
        OrderSettings orderSettings = getCurrencyPairSetting();
        FixedDecimal ifRate = getIfRate();
        if(ifRate == null) {
            return null;
        }
        // longValue drops any fraction below the symbol's digits.
        long rateValue = ifRate.toBigDecimal().scaleByPowerOfTen(cp.decimalDigits).longValue();
        // With no stored spread, the pair default autoDonePips[0] is stored first, so this call
        // can change shared state.
        if(openOrderLayout.getPipSpread2nd() == null){
            openOrderLayout.setPipSpread2nd(new FixedDecimal(0, orderSettings.autoDonePips[0]));
        }
        // The spread's scaled long is added to the rate's integer units as they stand.
        long pipDiff = openOrderLayout.getPipSpread2nd().toScaledLong();
        //  IF 買 OCO1 売の場合、IFレートに <pip差> 加算
        // IF 売 OCO1 買の場合、IFレートから <pip差> 減算
        if (Side.opposite(getSide()) == Side.SELL) {
            rateValue += pipDiff;
        } else if (Side.opposite(getSide()) == Side.BUY) {
            rateValue -= pipDiff;
        }
        // Rebuilt at the symbol's digits from the shifted unit count.
        return new FixedDecimal(cp.decimalDigits, rateValue);
    }

    /**
     * Same distance calculation as calcOco1PipSpread, using the OCO2 rate text.
     */
    private FixedDecimal calcOco2PipSpread() {
        FixedDecimal rate = getIfRate();
        FixedDecimal rateDiff = FixedDecimal.parse(mRateInputOco2.getText().toString());
        if (rate == null || rateDiff == null) {
            return null;
        }
        int digits = openOrderLayout.getCP().decimalDigits;
        BigDecimal ifRate = rate.toBigDecimal().scaleByPowerOfTen(digits);
        BigDecimal oco2Rate = rateDiff.toBigDecimal().scaleByPowerOfTen(digits);

        BigDecimal bigValue = Side.opposite(getSide()) == Side.SELL ? ifRate.subtract(oco2Rate)
                : oco2Rate.subtract(ifRate);
        bigValue = bigValue.abs();

        return FixedDecimal.parse(bigValue.toString());
    }

    /**
     * Like calcOco1RateValue but in the other direction with the third spread. Worked case: BUY IF
     * at 110.500 with 3 digits and a spread of 20 gives 110500 - 20 = 110480, that is 110.480.
     */
    private FixedDecimal calcOco2RateValue() {
        if (getSide() == null) {
            return null;
        }
        SymbolInfo cp = openOrderLayout.getCP();
        OrderSettings orderSettings = getCurrencyPairSetting();
        FixedDecimal ifRate = getIfRate();
        if(ifRate == null) {
            return null;
        }
        long rateValue = ifRate.toBigDecimal().scaleByPowerOfTen(cp.decimalDigits).longValue();

        // With no stored third spread, autoDonePips[1] is stored first.
        if(openOrderLayout.getPipSpread3rd() == null){
            openOrderLayout.setPipSpread3rd(new FixedDecimal(0, orderSettings.autoDonePips[1]));
        }

        long pipDiff = openOrderLayout.getPipSpread3rd().toScaledLong();
        //  IF 買 OCO2 売の場合、IFレートから <pip差> 減算
        // IF 売 OCO2 買の場合、IFレートに <pip差> 加算
        if (Side.opposite(getSide()) == Side.SELL) {
            // The signs are reversed from calcOco1RateValue, so OCO1 and OCO2 sit on opposite
            // sides of the IF rate.
            rateValue -= pipDiff;
        } else if (Side.opposite(getSide()) == Side.BUY) {
            rateValue += pipDiff;
        }
        // Returned at the symbol's digits.
        return new FixedDecimal(cp.decimalDigits, rateValue);
    }

    /**
     * Estimates the gain or loss from closing at the OCO rate. The rate gap is multiplied by
     * quantity and lotAmount, then by the conversion pair's rate when the symbol has one, and
     * truncated to a whole number. Returns null if an input or the needed conversion rate is
     * missing. Worked case: BUY, IF 110.500, OCO 110.530, quantity 2, lotAmount 10000 gives 0.030
     * × 2 × 10000 = 600.
     */
    private FixedDecimal calcProfitLoss(FixedDecimal ifRate, FixedDecimal ocoRate) {
        Amount qty = openOrderLayout.getQty();
        if (ifRate == null || ocoRate == null || qty == null) {
            return null;
        }
        SymbolInfo cp = openOrderLayout.getCP();
        // The lot amount and the quantity are each narrowed to int before the multiplication.
        int lotAmount = (int) cp.lotAmount;
        // A SELL entry gains when the exit is lower, so the subtraction order is flipped by side.
        BigDecimal diff = getSide() == Side.SELL ? ifRate.toBigDecimal().subtract(ocoRate.toBigDecimal())
                : ocoRate.toBigDecimal().subtract(ifRate.toBigDecimal());
        // BigDecimal keeps the product exact until the final truncation.
        BigDecimal amount = diff.multiply(new BigDecimal((int) qty.value)).multiply(new BigDecimal(lotAmount));

        // 円換算用の通貨ペアがある場合はそのレートを掛ける
        Amount symbolCode = cp.yenEvaluationSymbolCode;
        // A conversion symbol code means the gap is in another currency; it is looked up by id in
        // symbolTable.
        if (symbolCode != null) {
            TradingClient client = mContext.raptor;
            Rate rate = client.connectionState.findRate(client.symbolTable.getById((int) symbolCode.value));
            if (rate == null) {
                return null;
            }
            // A loss multiplies by the conversion rate's end and a gain by its start.
            boolean isMinus = diff.signum() < 0;
            RangeSnapshot bidAskRate = (RangeSnapshot) rate;
            BigDecimal rate_value = isMinus ? bidAskRate.end.toBigDecimal() : bidAskRate.start.toBigDecimal();
            amount = amount.multiply(rate_value);
        }

        // longValue truncates toward zero, so 600.9 becomes 600 and -600.9 becomes -600, stored at
        // scale 0.
        return new FixedDecimal(0, amount.longValue());
    }

    // 以下はリスナークラスから呼び出される中継メソッド
    public static void invokeOrderResult(OpenOrderIFOPropertiesLayout layout, Object result) {
        // Static forwarders let the listener and handler classes reach the private handlers of a
        // given layout instance.
        layout.handleOrderResult(result);
    }

    public static void invokeOco1RateTap(OpenOrderIFOPropertiesLayout layout, View v) {
        layout.onOco1RateTap(v);
    }

    /**
     * The action and value are passed through to submitIfOrder as received.
     */
    public static void invokeSubmitIfOrder(OpenOrderIFOPropertiesLayout layout, OrderBuilder builder,
            OrderListener.ACTION_TYPES action, Object value) {
        layout.submitIfOrder(builder, action, value);
    }

    public static void invokeOco2RateSegmentChecked(OpenOrderIFOPropertiesLayout layout, RadioGroup group, int checkedId) {
        layout.onOco2RateSegmentChecked(group, checkedId);
    }

    public static void invokeOco2InputChecked(OpenOrderIFOPropertiesLayout layout, RadioGroup group, int checkedId) {
        layout.onOco2InputChecked(group, checkedId);
    }

    public static void invokeOco2RateTypeTap(OpenOrderIFOPropertiesLayout layout, View v) {
        layout.onOco2RateTypeTap(v);
    }

    public static void invokeOco2OrderTypeTap(OpenOrderIFOPropertiesLayout layout, View v) {
        layout.onOco2OrderTypeTap(v);
    }

    public static void invokeOrderTypeIfChecked(OpenOrderIFOPropertiesLayout layout, RadioGroup group, int checkedId) {
        layout.onOrderTypeIfChecked(group, checkedId);
    }

    /**
     * Returns whatever handleOrderResultWithHistory returns, which is always null.
     */
    public static Object invokeOrderResultWithHistory(OpenOrderIFOPropertiesLayout layout, Object result) {
        return layout.handleOrderResultWithHistory(result);
    }

    /**
     * Entry point for the OCO1 rate-segment listener.
     */
    public static void invokeOco1RateSegmentChecked(OpenOrderIFOPropertiesLayout layout, RadioGroup group, int checkedId) {
        layout.onOco1RateSegmentChecked(group, checkedId);
    }
}
