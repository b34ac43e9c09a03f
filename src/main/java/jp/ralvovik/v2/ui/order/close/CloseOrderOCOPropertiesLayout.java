/*
 * Builds and runs the close-order form for an OCO exit, where the first leg (OCO1) uses the
 * inherited base-layout fields and the second leg (OCO2) uses this class's own fields. setupLayout
 * binds the OCO1 views, runs the base setup, then rebuilds the OCO2 order-type and rate-type
 * segments, three linked OCO2 price inputs (rate, profit/loss, rate difference) and a trail input.
 * Typed text is carried over when the layout is rebuilt after a configuration change. Editing a
 * linked input, or a rate tick through refreshRate, recalculates the other two via
 * calcRateInputOco2. executeOrder validates both legs, fills a JSON request whose shape depends on
 * the order category, and opens a confirmation screen whose listener sends the order through
 * sendOcoOrder.
 */
package jp.ralvovik.v2.ui.order.close;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.picker.PickerListener;

import app.settings.AppSettings;
import app.settings.OrderSettings;

import app.trading.Amount;
import app.trading.OrderLog;
import app.trading.PositionItem;
import app.trading.ExpireTime;
import app.trading.ExpireType;
import app.trading.FixedDecimal;
import app.trading.InputMode;
import app.trading.JsonBuilder;
import app.trading.OrderBuilder;
import app.trading.OrderCondition;
import app.trading.OrderGroup;
import app.trading.OrderSubType;
import app.trading.OrderRequestBuilder;
import app.trading.TextValue;
import app.trading.ExecutionType;
import app.trading.Rate;
import app.trading.Side;
import app.trading.SimpleDate;
import app.trading.SymbolInfo;

import java.util.ArrayList;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.CheckableImageView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inherited fields such as rateInput, rateSegment and orderExpireInput describe OCO1, and the
 * mOco2 fields describe OCO2. setupLayout can run more than once. Each time it reads the old
 * views' state before replacing the fields with fresh lookups from mView, so the fields always
 * point at the current view tree.
 */
public class CloseOrderOCOPropertiesLayout extends CloseOrderPropertiesBaseLayout {
    private static final String TAG = CloseOrderOCOPropertiesLayout.class
            .getSimpleName();

    /**
     * Text of the OCO1 and OCO2 order-type labels. It is used only as a prefix in log entries, so
     * entries from the two legs can be told apart.
     */
    private TextView mOco1OrderTypeLabel;
    private TextView mOco2OrderTypeLabel;
    /**
     * Its checked state is mirrored into the inherited mIsCancelOther, which executeOrder sends as
     * "cancelOtherOrder" with the value "1" or "0".
     */
    private CheckableImageView mCancelOtherCheckBox;
    /**
     * These three inputs are linked: applyOco2RateType and setupRateInputArea enable at most one
     * of them. calcRateInputOco2 treats the first enabled one, in rate, profit/loss, rate-diff
     * order, as the source, and recalculates the other two from it.
     */
    private ImeSwitchableEditText mOco2RateInput;
    private ImeSwitchableEditText mOco2ProfitLossInput;
    private ImeSwitchableEditText mOco2RateDiffInput;
    /**
     * Child 0 is tagged CSASI and child 1 TRAIL by setupLayout. The tag of the selected child is
     * the OCO2 order type returned by getCloseOrderType2nd.
     */
    private CustomSegmentedGroup mOco2OrderTypeSeg;
    /**
     * Children 0, 1 and 2 pick the rate, profit/loss and rate-diff input as the editable one. The
     * code relies on these indexes rather than on tags.
     */
    private CustomSegmentedGroup mOco2RateSeg;
    /**
     * Shown only when OCO2 is TRAIL. Its text is sent as adjPrice and is not linked to the three
     * rate inputs.
     */
    private ImeSwitchableEditText mOco2TrailInput;
    private TextView mOco2TrailLabel;

    public CloseOrderOCOPropertiesLayout(MainActivity context,
            CloseOrderLayout base, OrderGroup orderBundle,
            OrderUtils.ORDER_CATEGORIES orderCategories, boolean isRestoring) {
        super(context, base, orderBundle, orderCategories, isRestoring);
    }

    /**
     * Runs in a fixed order. It binds the OCO1 views into the inherited fields, runs the base
     * setup, builds the OCO2 controls and the cancel-other check box, and then fills the initial
     * values. Each OCO2 block first snapshots the old widget's selection or text, then rebinds and
     * restores it, so a rebuild keeps the user's choices.
     */
    @Override
    public void setupLayout() {
        // Only SASI is offered as the OCO1 order type. The inherited OCO1 fields are bound to the
        // oco1 views here, before super.setupLayout() runs.
        closeOrderTypes = new OrderCondition[] { OrderCondition.SASI };
        orderTypeSegment = (CustomSegmentedGroup) mView
                .findViewById(R.id.seg_order_types_oco1);
        sellBuySegment = (CustomSegmentedGroup) mView
                .findViewById(R.id.seg_sell_buy_oco1);
        rateSegment = (CustomSegmentedGroup) mView
                .findViewById(R.id.seg_oco1_rate);
        rateInput = (ImeSwitchableEditText) mView
                .findViewById(R.id.oco1_rate_input);
        profitLossInput = (ImeSwitchableEditText) mView
                .findViewById(R.id.oco1_profit_loss_input);
        rateDiffInput = (ImeSwitchableEditText) mView
                .findViewById(R.id.oco1_rate_diff_input);
        orderExpireTypeSegment = (CustomSegmentedGroup) mView
                .findViewById(R.id.expire_type_segment);
        orderExpireInput = (DateView) mView.findViewById(R.id.expire_input);
        orderExpireTimeInput = (DateTimeView) mView.findViewById(R.id.expire_time_input);

        super.setupLayout();

        final AppSettings settings = mContext.getFXManager().getAppSettings();
        // The symbol's decimal digits set the scale of the OCO2 rate and trail inputs and their
        // pickers. For a symbol with 3 digits, a rate is entered and shown with three decimals.
        final int digits = closeOrderLayout.getCP().decimalDigits;

        // The array order fixes the segment indexes: CSASI is child 0 and TRAIL is child 1.
        // initCloseOrderType2nd uses the same mapping.
        OrderCondition[] secondOrderTypes = {OrderCondition.CSASI, OrderCondition.TRAIL};
        mOco1OrderTypeLabel = (TextView) mView
                .findViewById(R.id.order_type_label_oco1);
        mOco2OrderTypeLabel = (TextView) mView
                .findViewById(R.id.order_type_label_oco2);

        // OCO2
        OrderCondition closeSasiOrderType = null;
        // On a rebuild, the old segment still holds the previous selection. Its tag is read here
        // so the same OCO2 type can be rechecked on the new view. On the first run the field is
        // null and nothing is restored.
        if (mOco2OrderTypeSeg != null) {
            View child = mOco2OrderTypeSeg.getSelectedChild();
            if (child != null) {
                closeSasiOrderType = (OrderCondition) child.getTag();
            }
        }
        mOco2OrderTypeSeg = (CustomSegmentedGroup) mView
                .findViewById(R.id.seg_order_types_oco2);
        // Only the first two children get a label and a tag, so the segment layout must hold at
        // least two RadioButtons.
        for (int i = 0; i < 2; i++) {
            RadioButton button = (RadioButton)mOco2OrderTypeSeg.getChildAt(i);
            button.setText(secondOrderTypes[i].label);
            button.setTag(secondOrderTypes[i]);
        }

        // Both listeners are attached before the saved selection is rechecked. Checked changes go
        // to refreshOco2OrderType, while only child clicks write a "tap" log entry.
        mOco2OrderTypeSeg.setOnCheckedChangeListener((group, checkId) -> refreshOco2OrderType(group, checkId));
        mOco2OrderTypeSeg.setOnChildClickListener(view -> logOco2OrderTypeTap(view));

        if (mOco2OrderTypeSeg != null && closeSasiOrderType != null) {
            for (int index = 0; index < mOco2OrderTypeSeg.getChildCount(); index++) {
                RadioButton button = (RadioButton) mOco2OrderTypeSeg.getChildAt(index);

                // Tags are enum constants, so comparing them by identity is enough to find the
                // matching button.
                if (button.getTag() == closeSasiOrderType) {
                    button.setChecked(true);
                    break;
                }
            }
        }

        // OCO2 Rate Seg
        int oldRateSegIndex = -1;
        // The rate-type children carry no tags, so the checked one is remembered by its index and
        // rechecked on the new segment by that index.
        if (mOco2RateSeg != null) {
            // Remember the checked segment.
            for (int j = 0; j < mOco2RateSeg.getChildCount(); j++) {
                RadioButton button = (RadioButton)mOco2RateSeg.getChildAt(j);
                if (button.isChecked()) {
                    oldRateSegIndex = j;
                    break;
                }
            }
        }

        mOco2RateSeg = (CustomSegmentedGroup) mView
                .findViewById(R.id.seg_oco2_rate);
        mOco2RateSeg
                .setOnCheckedChangeListener((group, checkId) -> applyOco2RateType(group, checkId));
        mOco2RateSeg
                .setOnChildClickListener(view -> logOco2RateTypeTap(view));

        // This recheck happens after the listener is attached, so applyOco2RateType runs and sets
        // the activated and enabled state for the restored choice.
        if (oldRateSegIndex >= 0) {
            ((RadioButton) mOco2RateSeg.getChildAt(oldRateSegIndex))
                    .setChecked(true);
        }

        // OCO2 Rate Input
        String oldRateInputAmount = null;
        // Text is carried over only on a configuration change. Otherwise the new input starts
        // empty and initOco2InputValue fills it later.
        if (isConfigurationChanged && mOco2RateInput != null) {
            oldRateInputAmount = mOco2RateInput.getText().toString();
        }
        mOco2RateInput = (ImeSwitchableEditText) mView.findViewById(R.id.oco2_rate_input);
        // In each input's listener, getSourceText disables the sibling inputs, so the edited one
        // becomes the source that calcRateInputOco2 picks. completeEditText writes the final text
        // back and then triggers that recalculation.
        mOco2RateInput.setup(new ImeSwitchableEditTextListener() {
            @Override
            public void setImeType(ImeSwitchableEditText editText, InputMode type) {
                // All four OCO2 inputs store the chosen IME mode under the same
                // "ime_on_order_price" key and read their initial mode from getImeOnOrderPrice, so
                // the choice is shared.
                settings.putInt(type.code, "ime_on_order_price");
            }

            @Override
            public String completeEditText(ImeSwitchableEditText editText, String fromString) {
                mOco2RateInput.setText(fromString);
                logOco2Rate("edit");
                calcRateInputOco2();
                return fromString;
            }

            @Override
            public String getSourceText(ImeSwitchableEditText editText) {
                mOco2ProfitLossInput.setEnabled(false);
                mOco2RateDiffInput.setEnabled(false);

                return editText.getText().toString();
            }

            @Override
            public void onClick(View v) {
                // The current rate is converted to pips at the symbol's scale and passed to the
                // picker, with negative results replaced by 0. The picker's upper bound is derived
                // from the digits, this value and the current ask rate.
                int minPips = OrderUtils.rateToPips(mOco2RateInput.getValue(), digits);

                mContext.getHelper().showPicker(
                        mContext.getResources().getString(
                                R.string.ORDER_ACTIONSHEET_RATE_LABEL),
                        digits,
                        OrderUtils.pickerMaxPipsWithDigits(digits, minPips, mCurrentAskRateValue),
                        minPips > 0 ? minPips : 0, new PickerListener() {
                            // Cancelling the picker leaves the input and the derived values
                            // unchanged.
                            public void onCancelListener() {
                            };

                            @Override
                            public void onRespondResultListener(String body) {
                                mOco2RateInput.setText(body);
                                logOco2Rate("edit");
                                calcRateInputOco2();
                            }
                        }, mContext);
            }
        }, settings.getImeOnOrderPrice(), digits);
        // The maximum lengths are 7 characters for the OCO2 rate, 10 for profit/loss, 6 for rate
        // diff and 7 for trail.
        mOco2RateInput.setMaxLength(7);

        if (oldRateInputAmount != null) {
            mOco2RateInput.setText(oldRateInputAmount);
        }


        // OCO2 Profit Loss Input
        String oldProfitLossInputAmount = null;
        if (isConfigurationChanged && mOco2ProfitLossInput != null) {
            oldProfitLossInputAmount = mOco2ProfitLossInput.getText().toString();
        }
        mOco2ProfitLossInput = (ImeSwitchableEditText) mView.findViewById(R.id.oco2_profit_loss_input);
        mOco2ProfitLossInput.setup(new ImeSwitchableEditTextListener() {
            @Override
            public void setImeType(ImeSwitchableEditText editText, InputMode type) {
                settings.putInt(type.code, "ime_on_order_price");
            }

            @Override
            public String completeEditText(ImeSwitchableEditText editText, String fromString) {
                // fromString is expected to hold a whole number. It is formatted by
                // getProfitLossText, and that formatted text is both shown and returned.
                String result = getProfitLossText(Long.parseLong(fromString));
                mOco2ProfitLossInput.setText(result);
                logOco2ProfitLoss("edit");
                calcRateInputOco2();
                return result;
            }

            @Override
            public String getSourceText(ImeSwitchableEditText editText) {
                mOco2RateInput.setEnabled(false);
                mOco2RateDiffInput.setEnabled(false);
                // The editor is given the plain numeric long from getProfitLossValue rather than
                // the formatted display text, so the user edits bare digits.
                long value = getProfitLossValue(mOco2ProfitLossInput);
                return Long.toString(value);
            }

            @Override
            public void onClick(View v) {
                // The picker is capped at 9999999 and starts from the current profit/loss value
                // narrowed to an int.
                mContext.getHelper().showPickerLimitValue(
                        mContext.getString(R.string.ORDER_ACTIONSHEET_PROFIT_LOSS_LABEL),
                        9999999,
                        true,
                        (int) getProfitLossValue(mOco2ProfitLossInput),
                        new PickerListener() {
                            public void onCancelListener() {}

                            @Override
                            public void onRespondResultListener(String body) {
                                // The picker returns decimal text. It is parsed and scaled to a
                                // long before formatting, the same route the keyboard path takes
                                // through getProfitLossText.
                                String result = getProfitLossText(FixedDecimal.parse(body).toScaledLong());
                                mOco2ProfitLossInput.setText(result);
                                logOco2ProfitLoss("edit");
                                calcRateInputOco2();
                            }
                        }, mContext);
            }
        }, settings.getImeOnOrderPrice(), true);
        mOco2ProfitLossInput.setMaxLength(10);

        if (oldProfitLossInputAmount != null) {
            mOco2ProfitLossInput.setText(oldProfitLossInputAmount);
        }


        // OCO2 Rate Diff Input
        String oldRateDiffInputAmount = null;
        if (isConfigurationChanged && mOco2RateDiffInput != null) {
            oldRateDiffInputAmount = mOco2RateDiffInput.getText().toString();
        }
        mOco2RateDiffInput = (ImeSwitchableEditText) mView.findViewById(R.id.oco2_rate_diff_input);
        mOco2RateDiffInput.setup(new ImeSwitchableEditTextListener() {
            @Override
            public void setImeType(ImeSwitchableEditText editText, InputMode type) {
                settings.putInt(type.code, "ime_on_order_price");
            }

            @Override
            public String completeEditText(ImeSwitchableEditText editText, String fromString) {
                mOco2RateDiffInput.setText(fromString);
                logOco2RateDiff("edit");
                calcRateInputOco2();
                return fromString;
            }

            @Override
            public String getSourceText(ImeSwitchableEditText editText) {
                mOco2RateInput.setEnabled(false);
                mOco2ProfitLossInput.setEnabled(false);

                String realValueString = editText.getText().toString();
                Amount realValue = Amount.parse(realValueString);

                // A negative rate difference is replaced with 0 before editing starts. For
                // example, a field showing "-3" opens the editor with "0".
                if ((int) realValue.value < 0) {
                    realValue = new Amount(0L);
                }

                return realValue.toString();
            }

            @Override
            public void onClick(View v) {
                // getValue must hold an integer string here. The picker starts from that value, or
                // from 0 when it is zero or negative, and is capped at 9999999.
                int minValue = Integer.parseInt(mOco2RateDiffInput.getValue());
                mContext.getHelper().showPickerLimitValue(
                        mContext.getString(R.string.ORDER_ACTIONSHEET_RATE_DIFF_LABEL),
                        9999999,
                        minValue <= 0 ? 0 : minValue,
                        new PickerListener() {
                            public void onCancelListener() {}

                            @Override
                            public void onRespondResultListener(String body) {
                                mOco2RateDiffInput.setText(body);
                                logOco2RateDiff("edit");
                                calcRateInputOco2();
                            }
                        }, mContext);
            }
        }, settings.getImeOnOrderPrice());
        mOco2RateDiffInput.setMaxLength(6);

        if (oldRateDiffInputAmount != null) {
            mOco2RateDiffInput.setText(oldRateDiffInputAmount);
        }


        // Oco2TrailLabel
        mOco2TrailLabel = (TextView) mView.findViewById(R.id.oco2_trail_label);

        // Oco2Trail
        // Save temp value
        String tempOco2TrialInput = null;
        // The trail value is saved and restored across a configuration change in the same way as
        // the other inputs.
        if (isConfigurationChanged && mOco2TrailInput != null) {
            tempOco2TrialInput = mOco2TrailInput.getText().toString();
        }
        mOco2TrailInput = (ImeSwitchableEditText) mView.findViewById(R.id.oco2_trail_input);
        mOco2TrailInput.setup(new ImeSwitchableEditTextListener() {
            @Override
            public void setImeType(ImeSwitchableEditText editText, InputMode type) {
                settings.putInt(type.code, "ime_on_order_price");
            }

            @Override
            public String completeEditText(ImeSwitchableEditText editText,
                    String fromString) {
                // Trail edits only log. They do not call calcRateInputOco2, because the trail
                // value does not feed the linked rate inputs.
                logOco2Trail("edit");
                return fromString;
            }

            @Override
            public String getSourceText(ImeSwitchableEditText editText) {
                return editText.getText().toString();
            }

            @Override
            public void onClick(View v) {
                // The picker for the trail is capped at 999999 and starts from the current trail
                // value converted to pips at the symbol's scale.
                mContext.getHelper().showPicker(
                        mContext.getString(R.string.ORDER_ACTIONSHEET_TRAIL_LABEL),
                        digits,
                        999999,
                        OrderUtils.rateToPips(mOco2TrailInput.getValue(), digits),
                        new PickerListener() {
                            public void onCancelListener() {};

                            @Override
                            public void onRespondResultListener(String body) {
                                mOco2TrailInput.setText(body);
                                logOco2Trail("edit");
                            }
                        }, mContext);
            }
        }, settings.getImeOnOrderPrice(), digits);
        mOco2TrailInput.setMaxLength(7);
        if (tempOco2TrialInput != null) {
            mOco2TrailInput.setText(tempOco2TrialInput);
        }


        // Cancel other orders
        mCancelOtherCheckBox = (CheckableImageView) mView
                .findViewById(R.id.cancel_other_check_box);
        mCancelOtherCheckBox.setCheckedImage(R.drawable.checked_red);
        mCancelOtherCheckBox.setUncheckedImage(R.drawable.unchecked_red);
        mCancelOtherCheckBox
                .setOnCheckedChangeListener((view, checked) -> setCancelOther(view, checked));

        // For bulk settlement and order-change closes the cancel-other option is hidden and
        // mIsCancelOther keeps whatever value it already had. Bulk settlement still sends that
        // value, while an order-change request has no cancelOtherOrder field.
        if (mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_BULK_SETTLEMENT_ORDER ||
                mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_CLOSE) {
            mView.findViewById(R.id.cancel_other_layout).setVisibility(View.GONE);
        } else {
            // The saved preference defaults to checked. The next line copies the check box state
            // into mIsCancelOther directly rather than waiting for the listener.
            mCancelOtherCheckBox.setChecked(settings.getBoolean(
                    "close_order_cancel_other", true));
            mIsCancelOther = mCancelOtherCheckBox.getChecked();
        }

        // Common values come first, then initInputValue, which includes the OCO2 defaults.
        // setupRateInputArea runs last so visibility and enabled state match the final segment
        // selections.
        initCommonInputValue();
        initInputValue();
        setupRateInputArea();
    }

    /**
     * Nothing is sent from here. The method validates input, builds the request and a list of
     * confirmation rows, and opens the confirmation screen. Sending happens only when that
     * screen's listener calls sendOcoOrder with this requestBuilder. Each validation failure shows
     * an error dialog and returns before any request is built.
     */
    @Override
    public void executeOrder() {
        SymbolInfo cp = closeOrderLayout.getCP();
        // orderType2nd stays null when no OCO2 type is selected.
        ExecutionType orderType2nd = null;
        if (getCloseOrderType2nd() != null) {
            orderType2nd = getCloseOrderType2nd().orderType;
        }
        Amount qty = closeOrderLayout.getQty();
        Side side = getSide();

        FixedDecimal price;
        try {
            Validation.validateCP(cp);
            Validation.validateLotForClose(cp, closeOrderLayout.position, qty);
            // The OCO1 rate text is parsed before validatePrice checks it. The message passed in
            // is the text shown in the error dialog.
            price = FixedDecimal.parse(rateInput.getText().toString());
            Validation.validatePrice(price, "指定レート（OCO1）に正しい値を入れてください");
        } catch (Validation.ValidateException e) {
            mContext.getHelper().showErrorDialog(null, e.getMessage(),
                    mContext.getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);
            return;
        }

        FixedDecimal triggerPrice = null;
        FixedDecimal adjPrice = null;
        try {
            // Only the price for the chosen OCO2 type is parsed and validated: the trigger price
            // for CSASI, or the adjusted price for TRAIL. The other one stays null and is passed
            // to formatPrice as null.
            if (orderType2nd == ExecutionType.CSASI) {
                triggerPrice = FixedDecimal.parse(mOco2RateInput.getText().toString());
                Validation.validatePrice(triggerPrice, "指定レート（OCO2）に正しい値を入れてください");
            } else if (orderType2nd == ExecutionType.TRAIL) {
                adjPrice = FixedDecimal.parse(mOco2TrailInput.getText().toString());
                Validation.validatePrice(adjPrice, "トレール（OCO2）に正しい値を入れてください");
            }
        } catch (Validation.ValidateException e) {
            mContext.getHelper().showErrorDialog(null, e.getMessage(),
                    mContext.getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);
            return;
        }

        SimpleDate expireDate = null;
        ExpireTime expireTime = null;
        // GTDD sends only the expiry date, GTD sends the date and time, and any other expire type
        // sends neither, so both stay null for formatDate and formatTime.
        if (orderExpireType == ExpireType.GTDD || orderExpireType == ExpireType.GTD) {
            expireDate = orderExpireDate;
        }
        if (orderExpireType == ExpireType.GTD) {
            expireTime = orderExpireTime;
        }

        // Each branch below expects request.tag to be a JsonBuilder. The branch sets the endpoint
        // in closeSeq and writes its own body into that builder.
        OrderBuilder requestBuilder = new OrderRequestBuilder();
        OrderLog request = requestBuilder.request;
        // Bulk settlement sends one exitOrder per PositionItem, each with that position's
        // own quantity. An empty list sends an empty exitOrderDtos array.
        if (mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_BULK_SETTLEMENT_ORDER) {
            List<PositionItem> paramList = closeOrderLayout.position.getBulkSettlementParamList();
            request.closeSeq = "/condor-server-ws/services/positionExitOrderService/executePositionExitOrder";
            JsonBuilder params = (JsonBuilder) request.tag;
            params.putString("cancelOtherOrder", mIsCancelOther ? "1" : "0");

            JSONArray exitOrders = new JSONArray();
            for (PositionItem param : paramList) {
                JSONObject exitOrder = new JSONObject();
                JSONObject firstOrder = new JSONObject();
                JSONObject secondOrder = new JSONObject();
                try {
                    exitOrder.put("positionId", param.positionId);
                    // In exit orders the first leg has orderSubId 11 and the fixed orderType code
                    // 2, and the second leg has orderSubId 12 and the code of the selected OCO2
                    // type.
                    firstOrder.put("orderSubId", Integer.toString(11));
                    firstOrder.put("orderQty", param.price.toString());
                    firstOrder.put("orderType", Integer.toString(2));
                    firstOrder.put("orderExpireType", Integer.toString(orderExpireType.code));
                    firstOrder.put("orderExpireDate", OrderBuilder.formatDate(expireDate));
                    firstOrder.put("orderExpireTime", OrderBuilder.formatTime(expireTime));
                    firstOrder.put("price", OrderBuilder.formatPrice(price));
                    exitOrder.put("inputOrderDtoOfFirst", firstOrder);
                    secondOrder.put("orderSubId", Integer.toString(12));
                    secondOrder.put("orderType", Integer.toString(orderType2nd.code));
                    secondOrder.put("triggerPrice", OrderBuilder.formatPrice(triggerPrice));
                    secondOrder.put("adjPrice", OrderBuilder.formatPrice(adjPrice));
                    exitOrder.put("inputOrderDtoOfSecond", secondOrder);
                } catch (JSONException e) {
                    // keys are fixed, so this is never thrown
                }
                exitOrders.put(exitOrder);
            }
            try {
                params.json.put("exitOrderDtos", exitOrders);
            } catch (JSONException e) {
                // keys are fixed, so this is never thrown
            }
        } else if (mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_CLOSE) {
            // An order change corrects an existing order instead of exiting a position. Both legs
            // carry the first order's id and the same quantity, openClose is the fixed code 3, and
            // the OCO1 price goes under "orderPrice" rather than "price".
            String orderId = orderBundle.getFirstOrderId();
            // The quantity's value is narrowed to an int before it is written as text.
            int orderQty = (int) qty.value;
            request.closeSeq = "/condor-server-ws/services/orderCorrectService/correctOrder";
            JsonBuilder params = (JsonBuilder) request.tag;

            JSONObject firstOrder = new JSONObject();
            try {
                firstOrder.put("orderId", orderId);
                firstOrder.put("orderQty", Integer.toString(orderQty));
                firstOrder.put("openClose", Integer.toString(3));
                firstOrder.put("orderExpireType", Integer.toString(orderExpireType.code));
                firstOrder.put("orderExpireDate", OrderBuilder.formatDate(expireDate));
                firstOrder.put("orderExpireTime", OrderBuilder.formatTime(expireTime));
                firstOrder.put("orderPrice", OrderBuilder.formatPrice(price));
                params.json.put("correctOrderDtoOfFirst", firstOrder);
            } catch (JSONException e) {
                // keys are fixed, so this is never thrown
            }

            JSONObject secondOrder = new JSONObject();
            try {
                secondOrder.put("orderId", orderId);
                secondOrder.put("orderQty", Integer.toString(orderQty));
                secondOrder.put("openClose", Integer.toString(3));
                secondOrder.put("triggerPrice", OrderBuilder.formatPrice(triggerPrice));
                secondOrder.put("adjPrice", OrderBuilder.formatPrice(adjPrice));
                params.json.put("correctOrderDtoOfSecond", secondOrder);
            } catch (JSONException e) {
                // keys are fixed, so this is never thrown
            }
        } else {
            // A single-position close sends the same exit-order shape as bulk settlement, but with
            // one element whose quantity comes from the form instead of from each position item.
            String positionId = closeOrderLayout.position.getPositionId();
            int orderQty = (int) qty.value;
            request.closeSeq = "/condor-server-ws/services/positionExitOrderService/executePositionExitOrder";
            JsonBuilder params = (JsonBuilder) request.tag;
            params.putString("cancelOtherOrder", mIsCancelOther ? "1" : "0");

            JSONObject exitOrder = new JSONObject();
            JSONObject firstOrder = new JSONObject();
            JSONObject secondOrder = new JSONObject();
            try {
                exitOrder.put("positionId", positionId);
                firstOrder.put("orderSubId", Integer.toString(11));
                firstOrder.put("orderQty", Integer.toString(orderQty));
                firstOrder.put("orderType", Integer.toString(2));
                firstOrder.put("orderExpireType", Integer.toString(orderExpireType.code));
                firstOrder.put("orderExpireDate", OrderBuilder.formatDate(expireDate));
                firstOrder.put("orderExpireTime", OrderBuilder.formatTime(expireTime));
                firstOrder.put("price", OrderBuilder.formatPrice(price));
                exitOrder.put("inputOrderDtoOfFirst", firstOrder);
                secondOrder.put("orderSubId", Integer.toString(12));
                secondOrder.put("orderType", Integer.toString(orderType2nd.code));
                secondOrder.put("triggerPrice", OrderBuilder.formatPrice(triggerPrice));
                secondOrder.put("adjPrice", OrderBuilder.formatPrice(adjPrice));
                exitOrder.put("inputOrderDtoOfSecond", secondOrder);
            } catch (JSONException e) {
                // keys are fixed, so this is never thrown
            }
            JSONArray exitOrders = new JSONArray();
            exitOrders.put(exitOrder);
            try {
                params.json.put("exitOrderDtos", exitOrders);
            } catch (JSONException e) {
                // keys are fixed, so this is never thrown
            }
        }

        // Each OrderConfirmDataInfo fills one row with up to two label/value pairs. The rows are:
        // the OCO1 symbol and method; position count or straddle with quantity; side and order
        // type; price; expiry. Then come the OCO2 symbol and method, side and type, and the price
        // row.
        ArrayList<OrderConfirmDataInfo> dataList = new ArrayList<>();
        dataList.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_SYMBOL_TEXT), cp.symbolText,
                mContext.getString(R.string.DETAILVIEW_ORDER_METHOD), "OCO1", 0, true, false, false));
        if (mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_BULK_SETTLEMENT_ORDER) {
            // For bulk settlement the second row shows the number of positions being closed next
            // to the total quantity. Other categories show the straddle label with no value.
            dataList.add(new OrderConfirmDataInfo("決済ポジション数",
                    closeOrderLayout.position.getPositionCount().formatWithCommas(),
                    mContext.getString(R.string.DETAILVIEW_ORDER_QTY), qty.formatWithCommas(), 0, true, false, false));
        } else {
            dataList.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_STRADDLE), null,
                    mContext.getString(R.string.DETAILVIEW_ORDER_QTY), qty.formatWithCommas(), 0, true, false, false));
        }
        dataList.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_BUY_OR_SELL), side.label,
                mContext.getString(R.string.DETAILVIEW_ORDER_TYPE),
                ExecutionType.detailLabel(OrderSubType.OCOA, ExecutionType.SASI, side), 0, true, false, false));
        dataList.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_ORDER_PRICE), price.toString(),
                null, null, 0, true, false, false));
        dataList.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_ORDER_EXPIRE),
                OrderForm.getOrderExpireDateTimeText(orderExpireType, orderExpireDate, orderExpireTime), null,
                null, 0, false, false, false));
        dataList.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_SYMBOL_TEXT), cp.symbolText,
                mContext.getString(R.string.DETAILVIEW_ORDER_METHOD), "OCO2".replace("IF-", ""), 0, true, false,
                false));
        dataList.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_BUY_OR_SELL), side.label,
                mContext.getString(R.string.DETAILVIEW_ORDER_TYPE),
                ExecutionType.detailLabel(OrderSubType.OCOB, orderType2nd, side), 0, true, false, false));

        // The OCO2 price row shows the trigger price for CSASI and "-" otherwise. Only TRAIL fills
        // the second pair with the adjusted price, and otherwise that pair stays blank.
        String price2Text = orderType2nd == ExecutionType.CSASI ? triggerPrice.toString() : "-";
        String adjPriceLabel;
        String adjPriceText;
        if (orderType2nd == ExecutionType.TRAIL) {
            adjPriceLabel = mContext.getString(R.string.DETAILVIEW_ADJ_PRICE);
            adjPriceText = adjPrice.toString();
        } else {
            adjPriceLabel = "";
            adjPriceText = "";
        }
        dataList.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_ORDER_PRICE), price2Text,
                adjPriceLabel, adjPriceText, 0, true, false, false));

        // The lambda captures requestBuilder, so the request built above is the one sent when the
        // user confirms. The confirmation screen is configured for the current order category.
        OrderConfirmLayout confirmLayout = new OrderConfirmLayout(mContext, dataList);
        confirmLayout.setupLayoutWithOrderCategories(mOrderCategories);
        confirmLayout.setOrderListener(
                (actionType, userParams) -> sendOcoOrder(requestBuilder, actionType, userParams));
        openNextScreen(confirmLayout);
    }

    /**
     * Logs the OCO1 side, rate and expiry, then the OCO2 order type and rate contents. The OCO1
     * order type is not part of this sequence.
     */
    @Override
    public void logOrderProperties(String action) {
        logSide(action);
        logRateContents(action);
        logExpireContents(action);
        logOco2OrderType(action);
        logOco2RateContents(action);
    }

    /**
     * Each OCO1 log entry is labelled with the OCO1 order-type label text, plus the text of the
     * matching button or label where there is one.
     */
    @Override
    public void logOrderType(String action) {
        log(
                action,
                mOco1OrderTypeLabel.getText().toString(),
                orderTypeSegment);
    }

    @Override
    public void logSide(String action) {
        log(
                action,
                mOco1OrderTypeLabel.getText().toString()
                        + " 売買",
                sellBuySegment);
    }


    @Override
    public void logRateType(String action) {
        log(action,
                mOco1OrderTypeLabel.getText().toString()
                        + " 種類",rateSegment);
    }

    @Override
    public void logProfitLoss(String action) {
        // The button's current text becomes part of the log label, so the entry names whichever
        // caption the view shows.
        Button button = (Button) mView.findViewById(R.id.btn_oco1_profit_loss);
        log(action,
                mOco1OrderTypeLabel.getText().toString()
                        + " "
                        + button.getText().toString(),
                profitLossInput.getText().toString());
    }

    @Override
    public void logRateDiff(String action) {
        Button button = (Button) mView.findViewById(R.id.btn_oco1_rate_diff);
       log(action,
                mOco1OrderTypeLabel.getText().toString()
                        + " "
                        + button.getText().toString(),
                rateDiffInput.getText().toString());
    }

    @Override
    public void logRate(String action) {
        Button button = (Button) mView.findViewById(R.id.btn_oco1_rate);
        log(action,
                mOco1OrderTypeLabel.getText().toString()
                + " "
                + button.getText().toString(),
            rateInput.getText().toString());
    }

    /**
     * Only stores the flag. executeOrder reads it when it builds the request.
     */
    void setCancelOther(View view, boolean checked) {
        mIsCancelOther = checked;
    }

    /**
     * Uses the inherited trail label and input, which belong to the OCO1 side.
     */
    @Override
    public void logTrail(String action) {
        log(action,
                mOco1OrderTypeLabel.getText().toString() + " "
                        + trailLabel.getText().toString(),
                trailInput.getText().toString());
    }

    /**
     * The OCO2 log helpers mirror the OCO1 ones but are labelled with the OCO2 order-type label
     * text.
     */
    private void logOco2OrderType(String action) {
        log(action,
                mOco2OrderTypeLabel.getText().toString(),
                mOco2OrderTypeSeg);
    }

    private void logOco2RateType(String action) {
        log(action,
                mOco2OrderTypeLabel.getText().toString() + " 種類",
                mOco2RateSeg);
    }

    private void logOco2Rate(String action) {
        Button button = (Button) mView.findViewById(R.id.btn_oco2_rate);
        log(action,
                mOco2OrderTypeLabel.getText().toString()
                        + " "
                        + button.getText().toString(),
                mOco2RateInput.getText().toString());
    }

    public void logOco2ProfitLoss(String action) {
        Button button = (Button) mView
                .findViewById(R.id.btn_oco2_profit_loss);
        log(action,
                mOco2OrderTypeLabel.getText().toString()
                        + " "
                        + button.getText().toString(),
                mOco2ProfitLossInput.getText().toString());
    }

    private void logOco2RateDiff(String action) {
        Button button = (Button) mView.findViewById(R.id.btn_oco2_rate_diff);
        log(action,
                mOco2OrderTypeLabel.getText().toString()
                        + " "
                        + button.getText().toString(),
                mOco2RateDiffInput.getText().toString());
    }

    private void logOco2Trail(String action) {
        log(action,
                mOco2OrderTypeLabel.getText().toString() + " "
                        + mOco2TrailLabel.getText().toString(),
                mOco2TrailInput.getText().toString());
    }

    /**
     * Logs only the controls that isNeedLog accepts, in this order: rate type, rate, profit/loss,
     * rate diff, trail.
     */
    private void logOco2RateContents(String action) {
        if (isNeedLog(mOco2RateSeg)) {
            logOco2RateType(action);
        }

        if (isNeedLog(mOco2RateInput)) {
            logOco2Rate(action);
        }

        if (isNeedLog(mOco2ProfitLossInput)) {
            logOco2ProfitLoss(action);
        }

        if (isNeedLog(mOco2RateDiffInput)) {
            logOco2RateDiff(action);
        }

        if (isNeedLog(mOco2TrailInput)) {
            logOco2Trail(action);
        }
    }

    @Override
    public void logExpireType(String action) {
        // The expiry label is looked up from the view on each call and used as part of the log
        // label.
        final TextView orderExpireLabel = (TextView) mView
                .findViewById(R.id.expire_label);
        log(action,
                mOco1OrderTypeLabel.getText().toString()
                + " " + orderExpireLabel.getText().toString(), orderExpireTypeSegment);
    }

    @Override
    public void logExpireDate(String action) {
        final TextView orderExpireLabel = (TextView) mView
                .findViewById(R.id.expire_label);
        log(action,
                mOco1OrderTypeLabel.getText().toString()
                + " " + orderExpireLabel.getText().toString(), orderExpireInput.getText().toString());
    }

    @Override
    public void logExpireTime(String action) {
        final TextView orderExpireLabel = (TextView) mView
                .findViewById(R.id.expire_label);
        log(action,
                mOco1OrderTypeLabel.getText().toString()
                + " " + orderExpireLabel.getText().toString(), orderExpireTimeInput.getText().toString());
    }

    /**
     * After the base refresh, the OCO2 derived fields are recalculated, so a new rate also updates
     * the second leg. initOco2InputValue calls this with null to force that recalculation.
     */
    @Override
    public void refreshRate(Rate currency) {
        super.refreshRate(currency);

        calcRateInputOco2();
    }

    /**
     * Handler for the order call's then step. It shows the result dialog with order history,
     * clears the progress dialog and returns null.
     */
    Object finishOrderResultWithHistory(Object require_builder) {
        TextValue result = (TextValue)require_builder;
        showOrderResultDialogWithOrderHistory(result);
        hideProgress();
        return null;
    }

    /**
     * Handler set as the order call's receiver. It shows the plain result dialog and clears the
     * progress dialog.
     */
    void finishOrderResult(Object result) {
        showOrderResultDialog((TextValue)result);
        hideProgress();
    }

    /**
     * Switching between CSASI and TRAIL changes which inputs are visible and enabled. Default
     * values are refilled only when the layout is not being restored after a configuration change,
     * so restored text is not overwritten.
     */
    void refreshOco2OrderType(RadioGroup group, int checkId) {
        clearFocus();
        setupRateInputArea();

        if (!isConfigurationChanged){
            initOco2InputValue();
        }
    }

    /**
     * A tap logs the new order type, then logs the now-current OCO2 rate contents with action
     * "init".
     */
    void logOco2OrderTypeTap(View view) {
        logOco2OrderType("tap");
        logOco2RateContents("init");

    }

    /**
     * Any earlier progress dialog is hidden before a new one is stored in progressDialog.
     * action_type and user_params are not used. The then step and the receiver both end by hiding
     * the progress dialog.
     */
    public void sendOcoOrder(OrderBuilder requestBuilder, OrderListener.ACTION_TYPES action_type, Object user_params) {
        hideProgress();
        progressDialog = mContext.showProgress();

        mContext.raptor.orderService.orderWithMessage("OCO決済注文", requestBuilder)
                .then(result -> finishOrderResultWithHistory(result))
                .receiver = result -> finishOrderResult(result);
    }

    /**
     * Marks the input for the checked rate-type child as activated and enables only that input. If
     * no child is checked, the enabled states are left as they were. It then calls the inherited
     * calcRateInput with null.
     */
    void applyOco2RateType(RadioGroup group, int checkId) {
        clearFocus();
        mOco2RateInput.setActivated(((RadioButton)mOco2RateSeg.getChildAt(0)).isChecked());
        mOco2ProfitLossInput.setActivated(((RadioButton)mOco2RateSeg.getChildAt(1)).isChecked());
        mOco2RateDiffInput.setActivated(((RadioButton)mOco2RateSeg.getChildAt(2)).isChecked());

        if (((RadioButton)mOco2RateSeg.getChildAt(0)).isChecked()) {
            mOco2RateInput.setEnabled(true);
            mOco2ProfitLossInput.setEnabled(false);
            mOco2RateDiffInput.setEnabled(false);
        } else if (((RadioButton)mOco2RateSeg.getChildAt(1)).isChecked()) {
            mOco2RateInput.setEnabled(false);
            mOco2ProfitLossInput.setEnabled(true);
            mOco2RateDiffInput.setEnabled(false);
        } else if (((RadioButton)mOco2RateSeg.getChildAt(2)).isChecked()) {
            mOco2RateInput.setEnabled(false);
            mOco2ProfitLossInput.setEnabled(false);
            mOco2RateDiffInput.setEnabled(true);
        }

        calcRateInput(null);
    }

    void logOco2RateTypeTap(View view) {
        logOco2RateType("tap");
        logOco2RateContents("init");
    }

    /**
     * Returns the tag of the checked OCO2 order-type child, either CSASI or TRAIL, or null when
     * the segment is not bound yet or nothing is checked.
     */
    @Override
    public OrderCondition getCloseOrderType2nd() {
        OrderCondition closeOrderType2nd = null;
        if (mOco2OrderTypeSeg != null
                && mOco2OrderTypeSeg.getSelectedChild() != null) {
            closeOrderType2nd = (OrderCondition)mOco2OrderTypeSeg.getSelectedChild().getTag();
        }
        return closeOrderType2nd;
    }

    /**
     * Recalculates the linked inputs only for CSASI. The enabled input is the source, so an
     * enabled rate yields profit/loss and rate diff, an enabled profit/loss yields rate and rate
     * diff, and an enabled rate diff yields rate and profit/loss. With no enabled input nothing
     * changes.
     */
    private void calcRateInputOco2() {
        Rate origCalcRate = mContext.raptor.connectionState.findRate(closeOrderLayout.getCP());
        OrderCondition closeSasiOrderType = getCloseOrderType2nd();

        if (closeSasiOrderType != OrderCondition.CSASI) {
            return;
        }
        if (origCalcRate == null && isCloseOrderPriceOriginRate()) return; // 基準レートが未取得なら処理しない

        if (mOco2RateInput.isEnabled()) {
            calcProfitLossAndRateDiff(origCalcRate, closeSasiOrderType,
                    mOco2RateInput, mOco2ProfitLossInput, mOco2RateDiffInput);
        } else if (mOco2ProfitLossInput.isEnabled()) {
            calcRateAndRateDiff(origCalcRate, closeSasiOrderType,
                    mOco2RateInput, mOco2ProfitLossInput, mOco2RateDiffInput);
        } else if (mOco2RateDiffInput.isEnabled()) {
            calcRateAndProfitLoss(origCalcRate, closeSasiOrderType,
                    mOco2RateInput, mOco2ProfitLossInput, mOco2RateDiffInput);
        }
    }

    /**
     * Fills OCO2 defaults only when a side is chosen and the layout is not being restored. When
     * editing an existing order group, the values come from order 2. For a new close they come
     * from the symbol's settings.
     */
    private void initOco2InputValue() {
        if (getSide() == null) {
            return;
        }

        if (isConfigurationChanged) {
            return;
        }
        final OrderSettings settings = getCurrencyPairSetting();
        int finalDigit = closeOrderLayout.getCP().decimalDigits;

        if (orderBundle != null) {
            // Order 2's order price is preferred, and its trigger price is the fallback, so either
            // kind of existing second leg fills the rate input.
            if (orderBundle.getOrder(2).getOrderPrice() != null) {
                mOco2RateInput.setText(orderBundle.getOrder(2).getOrderPrice().toString());
            } else if (orderBundle.getOrder(2).getTriggerPrice() != null) {
                mOco2RateInput.setText(orderBundle.getOrder(2).getTriggerPrice().toString());
            }
        } else if (mOco2RateInput.isEnabled()) {
            // A default rate is computed from the configured pip offset only when the rate input
            // is the enabled source. A null result leaves the field untouched.
            FixedDecimal price = calcRateValue(getCloseOrderType2nd(), settings.orderPricePips);
            if (price != null) {
                mOco2RateInput.setText(price.toString());
            }
        }

        mOco2RateInput.setScale(finalDigit);

        // Recomputes the profit/loss and rate-diff inputs from the rate just set.
        refreshRate(null);

        if (orderBundle != null) {
            if (orderBundle.getOrder(2).getAdjPrice() != null) {
                mOco2TrailInput.setText(orderBundle.getOrder(2).getAdjPrice().toString());
            }
        } else if (mOco2TrailInput.getText().toString().equals("")) {
            mOco2TrailInput.setText(new FixedDecimal(finalDigit, settings.adjPrice).toString());
        }

        mOco2TrailInput.setScale(finalDigit);
    }

    /**
     * Maps CSASI to child 0 and TRAIL to child 1, and ignores any other type. For an order change
     * every segment is disabled so the second leg's type cannot be changed. If no rate type is
     * checked yet, rate is chosen and the defaults are filled.
     */
    @Override
    public void initCloseOrderType2nd(OrderCondition type) {
        int index = -1;
        switch (type) {
        case CSASI:
            index = 0;
            break;
        case TRAIL:
            index = 1;
            break;
        }

        if (index < 0) return;

        ((RadioButton)mOco2OrderTypeSeg.getChildAt(index)).setChecked(true);
        if (mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_CLOSE) {
            for (int i = 0; i < mOco2OrderTypeSeg.getChildCount(); i++) {
                mOco2OrderTypeSeg.setSegmentEnabled(false, i);
            }
        }

        if (mOco2RateSeg.getSelectedChild() == null) {
            ((RadioButton)mOco2RateSeg.getChildAt(0)).setChecked(true);
            initOco2InputValue();
        }
    }

    /**
     * set up rate input area for profit loss, rate diff, and trail.
     */
    @Override
    public void setupRateInputArea() {
        super.setupRateInputArea();

        // TRAIL hides the rate-type segment and the three linked inputs and shows the trail label
        // and input; any other type, including none, does the reverse. The enabled state follows
        // the checked rate-type child, so with no child checked all three inputs are disabled.
        OrderCondition closeOrderType2nd = getCloseOrderType2nd();
        boolean isOco2Trail = closeOrderType2nd == OrderCondition.TRAIL;

        final boolean rateFlag = ((RadioButton) mOco2RateSeg.getChildAt(0)).isChecked();
        final boolean profitLossFlag = ((RadioButton) mOco2RateSeg.getChildAt(1)).isChecked();
        final boolean rateDiffFlag = ((RadioButton) mOco2RateSeg.getChildAt(2)).isChecked();

        mOco2RateInput.setActivated(rateFlag);
        mOco2ProfitLossInput.setActivated(profitLossFlag);
        mOco2RateDiffInput.setActivated(rateDiffFlag);
        mOco2RateSeg.setVisibility(isOco2Trail ? View.GONE : View.VISIBLE);
        mOco2RateInput.setVisibility(isOco2Trail ? View.GONE : View.VISIBLE);
        mOco2ProfitLossInput.setVisibility(isOco2Trail ? View.GONE : View.VISIBLE);
        mOco2RateDiffInput.setVisibility(isOco2Trail ? View.GONE : View.VISIBLE);
        mOco2TrailLabel.setVisibility(isOco2Trail ? View.VISIBLE : View.GONE);
        mOco2TrailInput.setVisibility(isOco2Trail ? View.VISIBLE : View.GONE);
        mOco2RateInput.setEnabled(rateFlag);
        mOco2ProfitLossInput.setEnabled(profitLossFlag);
        mOco2RateDiffInput.setEnabled(rateDiffFlag);
    }

    /**
     * The base values are always initialized. The OCO2 defaults are skipped when restoring after a
     * configuration change, so carried-over text is kept.
     */
    @Override
    public void initInputValue() {
        super.initInputValue();

        if (isConfigurationChanged) {
        	return;
        }

        initOco2InputValue();
    }

    /**
     * Lists every segmented control on this form, both OCO1 and OCO2, in a fixed order with the
     * OCO2 rate segment last.
     */
    @Override
    public List<CustomSegmentedGroup> getSegmentationControlList() {
        final List<CustomSegmentedGroup> segmentationControlList = new ArrayList<CustomSegmentedGroup>();

        segmentationControlList.add(orderTypeSegment);
        segmentationControlList.add(sellBuySegment);
        segmentationControlList.add(rateSegment);
        segmentationControlList.add(mOco2OrderTypeSeg);
        segmentationControlList.add(orderExpireTypeSegment);
        segmentationControlList.add(mOco2RateSeg);

        return segmentationControlList;
    }

    @Override
    public int getLayoutId() {
        return R.layout.close_order_oco_properties_layout;
    }

    @Override
    public int[] getTextLabelResources() {
        // The label ids cover the OCO1 order type and rate, the shared expiry, and the OCO2 rate.
        return new int[] { R.id.order_type_label_oco1, R.id.rate_label_oco1,
                R.id.expire_label, R.id.rate_label_oco2 };
    }

    @Override
    public int[] getRoundedRectBackgroundResources() {
        // The background ids cover the OCO1 rate area, the expiry area and the OCO2 rate area.
        return new int[] { R.id.order_rate_oco1_background, R.id.order_expire_background, R.id.order_rate_oco2_background };
    }
}
