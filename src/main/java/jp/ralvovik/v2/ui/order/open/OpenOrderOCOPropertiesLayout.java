/*
 * Drives the OCO (one-cancels-other) new-order and order-change form: a first leg handled by the
 * base-layout fields and a second leg held in this class's own segments and inputs. setupLayout
 * binds the views, keeps earlier selections and text across a configuration change, and wires the
 * pickers and edit listeners. After that, refreshRate, setupRateInputArea and the segment handlers
 * keep the second leg's rate and pip-difference inputs in step with the live rate and the chosen
 * sides. executeOrder validates both legs and builds either a correction or a new composite
 * request. It then opens a confirmation screen that carries the request; the result is shown
 * through the result-dialog methods.
 */
package jp.ralvovik.v2.ui.order.open;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.picker.PickerListener;
import app.settings.AppSettings;
import app.settings.OrderSettings;

import app.trading.Amount;
import app.trading.CorrectOrderBuilder;
import app.trading.ExecutionMode;
import app.trading.ExpireTime;
import app.trading.ExpireType;
import app.trading.FixedDecimal;
import app.trading.HedgeFlag;
import app.trading.InputMode;
import app.trading.JsonBuilder;
import app.trading.OrderBuilder;
import app.trading.OrderGroup;
import app.trading.OrderRequestBuilder;
import app.trading.OrderSubType;
import app.trading.ExecutionType;
import app.trading.RangeSnapshot;
import app.trading.Rate;
import app.trading.Side;
import app.trading.SimpleDate;
import app.trading.SymbolInfo;
import app.trading.TextValue;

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
import jp.ralvovik.v2.util.NumberUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each OCO2 member below must be set by setupLayout before any other method here uses it; the
 * static "...Static" methods only forward to private handlers on the given instance.
 */
public class OpenOrderOCOPropertiesLayout extends OpenOrderPropertiesBaseLayout {
    private static final String TAG = OpenOrderOCOPropertiesLayout.class.getSimpleName();
    /**
     * Second-leg controls; setupLayout reassigns them from the current view, reading the old
     * instances first so their state can be carried over.
     */
    private CustomSegmentedGroup mOco2OrderTypeSeg;
    private CustomSegmentedGroup mOco2RateSeg;
    private ImeSwitchableEditText mOco2RateInput;
    private ImeSwitchableEditText mOco2RateDiffInput;
    private ImeSwitchableEditText mOco2TrailInput;

    /**
     * Leg headers; their text prefixes every log label so log entries say which leg a value
     * belongs to.
     */
    private TextView mOco1OrderTypeLabel;
    private TextView mOco2OrderTypeLabel;
    private TextView mOco2TrailLabel;

    /**
     * Holds no state of its own yet; views and OCO2 fields stay null until setupLayout runs.
     */
    public OpenOrderOCOPropertiesLayout(final MainActivity mainActivity, OrderGroup _orderBundle, OrderUtils.ORDER_CATEGORIES orderCategories) {
        super(mainActivity, _orderBundle, orderCategories);
    }

    /**
     * Returns null until a side is chosen, so callers treat null as "no side yet".
     */
    private Side getOco2Side() {
        if (getSide() == null) {
            return null;
        }
        // Same side when exactly one of the two legs is SASI, otherwise the opposite side.
        // Example: first leg SASI BUY and second leg CSASI gives BUY; both SASI gives SELL. A null
        // second-leg type counts as not SASI.
        return (getOpenOrderType() == ExecutionMode.SASI
                && getOpenOrderTypeOco2() != ExecutionMode.SASI)
                || (getOpenOrderType() != ExecutionMode.SASI
                && getOpenOrderTypeOco2() == ExecutionMode.SASI)
                ? getSide() : Side.opposite(getSide());
    }

    /**
     * Null-safe: yields null while the segment is unbound or nothing is selected; the tag was set
     * to an ExecutionMode in setupLayout.
     */
    private ExecutionMode getOpenOrderTypeOco2() {
        return mOco2OrderTypeSeg != null && mOco2OrderTypeSeg.getSelectedChild() != null
                ? (ExecutionMode) mOco2OrderTypeSeg.getSelectedChild().getTag() : null;
    }

    /**
     * The base call clears the first leg; the null checks let this run before setupLayout has
     * bound the OCO2 inputs.
     */
    @Override
    public void clearFocus() {
        super.clearFocus();
        if (mOco2RateInput != null) {
            mOco2RateInput.clearFocus();
        }
        if (mOco2RateDiffInput != null) {
            mOco2RateDiffInput.clearFocus();
        }
        if (mOco2TrailInput != null) {
            mOco2TrailInput.clearFocus();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.open_order_oco_properties_layout;
    }

    /**
     * Unlike getOpenOrderTypeOco2 this has no null check on the segment itself, so it needs
     * setupLayout to have run.
     */
    @Override
    public ExecutionType getOrderType2nd() {
        if (mOco2OrderTypeSeg.getSelectedChild() == null) {
            return null;
        }

        // The tag holds the ExecutionMode placed on each button in setupLayout; any mode other
        // than these three maps to null.
        switch ((ExecutionMode) mOco2OrderTypeSeg.getSelectedChild().getTag()) {
            case SASI:
                return ExecutionType.SASI;
            case CSASI:
                return ExecutionType.CSASI;
            case TRAIL:
                return ExecutionType.TRAIL;
            default:
                return null;
        }
    }

    /**
     * Views given the rounded background: both legs' rate areas and the shared expiry area.
     */
    @Override
    public int[] getRoundedRectBackgroundResources() {
        return new int[]{R.id.oco1_order_rate_background, R.id.oco2_order_rate_background, R.id.order_expire_background};
    }

    /**
     * Both legs' segment groups are included so shared styling reaches the OCO2 controls too.
     */
    @Override
    public List<CustomSegmentedGroup> getSegmentationControlList() {
        List<CustomSegmentedGroup> list = new ArrayList<>();

        list.add(orderTypeSegment);
        list.add(sellBuySegment);
        list.add(rateSegment);
        list.add(orderExpireTypeSegment);
        list.add(mOco2OrderTypeSeg);
        list.add(mOco2RateSeg);

        return list;
    }

    /**
     * Only the first-leg type label and the expiry label are returned; OCO2 labels are not
     * included.
     */
    @Override
    public int[] getTextLabelResources() {
        return new int[]{R.id.oco1_order_type_label, R.id.expire_label};
    }

    /**
     * Runs the base initialisation first, then fills the second leg only for a fresh layout.
     */
    @Override
    public void initInputValue() {
        super.initInputValue();

        // After a configuration change setupLayout has already copied the previous text back, so
        // recomputing would overwrite what the user typed.
        if (isConfigurationChanged) {
            return;
        }

        initOco2InputValue();
    }

    /**
     * Restores the second-leg type from an existing order; indexes follow the order of
     * openOrderTypes set in setupLayout (SASI 0, CSASI 1, TRAIL 2).
     */
    @Override
    public void initOrderType2nd(ExecutionType orderType2) {
        // Stays -1 for any other type, which returns early and leaves the segment untouched.
        int selectedIndex = -1;
        switch (orderType2) {
            case SASI:
                selectedIndex = 0;
                break;
            case CSASI:
                selectedIndex = 1;
                break;
            case TRAIL:
                selectedIndex = 2;
                break;
        }

        if (selectedIndex < 0) {
            return;
        }

        // Checking the button fires the segment's change listener installed in setupLayout.
        RadioButton radio = (RadioButton) mOco2OrderTypeSeg.getChildAt(selectedIndex);
        radio.setChecked(true);

        // In order-change mode the loop calls setSegmentEnabled once per child, always with the
        // selected index.
        if (mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_OPEN) {
            for (int i = 0; i < mOco2OrderTypeSeg.getChildCount(); i++) {
                mOco2OrderTypeSeg.setSegmentEnabled(false, selectedIndex);
            }
        }

        if (mOco2RateSeg.getSelectedChild() == null) {
            // レート指定方法が未選択なら先頭を選択する
            ((RadioButton) mOco2RateSeg.getChildAt(0)).setChecked(true);
            // Fills the rate, pip difference and trail once a rate method exists, since
            // refreshRate needs one to choose its direction.
            initOco2InputValue();
        }
    }

    /**
     * Prefills the second leg's rate, pip difference and trail: from the existing order when
     * changing one, else from the market rate and the currency-pair settings.
     */
    private void initOco2InputValue() {
        if (getSide() == null) {
            return;
        }

        // Keeps text restored by setupLayout after a configuration change.
        if (isConfigurationChanged) {
            return;
        }

        // Both values come from the currently selected currency pair, so a call after changeCP
        // uses the new pair's digits and defaults.
        OrderSettings currencyPairSetting = getCurrencyPairSetting();
        int decimalDigits = openOrderLayout.getCP().decimalDigits;


        // orderBundle is set only when editing an existing order; getOrder(2) is the second leg,
        // whose limit price wins over its trigger price.
        if (this.orderBundle != null) {
            // 注文変更のときは既存注文の指定レートを設定
            if (this.orderBundle.getOrder(2).getOrderPrice() != null) {
                mOco2RateInput.setText(this.orderBundle.getOrder(2).getOrderPrice().toString());
            } else if (this.orderBundle.getOrder(2).getTriggerPrice() != null) {
                mOco2RateInput.setText(this.orderBundle.getOrder(2).getTriggerPrice().toString());
            }
        } else if (getSide() != null) {
            // The rate input is enabled only when the "rate" method is chosen; then the rate comes
            // from calcOco2RateValue and a null (no live rate) leaves the field as is.
            if (mOco2RateInput.isEnabled()) {
                FixedDecimal price = calcOco2RateValue();
                if (price != null) {
                    mOco2RateInput.setText(price.toString());
                }
            } else if (androidx.activity.SharedHelpers.textEquals(mOco2RateDiffInput, "")) {
                mOco2RateDiffInput.setText(Integer.toString(currencyPairSetting.orderPricePips));
            }
        }

        // setScale fixes the decimal places to the pair's digits before refreshRate reads the
        // value back.
        mOco2RateInput.setScale(decimalDigits);
        // Passing null makes refreshRate look up the current rate, deriving whichever of rate or
        // difference is not being edited.
        refreshRate(null);

        // Trail: an existing order's adjustment price, or for a new order the default adjPrice
        // from settings, applied only when the field is empty.
        if (this.orderBundle != null) {
            if (this.orderBundle.getOrder(2).getAdjPrice() != null) {
                mOco2TrailInput.setText(this.orderBundle.getOrder(2).getAdjPrice().toString());
            }
        } else if (getSide() != null) {
            // Only an empty field is filled, so a value already entered survives repeated calls.
            if (androidx.activity.SharedHelpers.textEquals(mOco2TrailInput, "")) {
                FixedDecimal num = new FixedDecimal(decimalDigits, currencyPairSetting.adjPrice);
                mOco2TrailInput.setText(num.toString());
            }
        }

        mOco2TrailInput.setScale(decimalDigits);
    }

    /**
     * The three expiry log methods prefix the first-leg label because the expiry section belongs
     * to the first leg.
     */
    @Override
    public void logExpireDate(String springId) {
        TextView orderExpireLabel = (TextView) mView.findViewById(R.id.expire_label);
        log(springId, mOco1OrderTypeLabel.getText().toString() + " " + orderExpireLabel.getText().toString(), orderExpireInput.getText().toString());
    }

    @Override
    public void logExpireTime(String springId) {
        TextView orderExpireLabel = (TextView) mView.findViewById(R.id.expire_label);
        log(springId, mOco1OrderTypeLabel.getText().toString() + " " + orderExpireLabel.getText().toString(), orderExpireTimeInput.getText().toString());
    }

    @Override
    public void logExpireType(String springId) {
        TextView orderExpireLabel = (TextView) mView.findViewById(R.id.expire_label);
        log(springId, mOco1OrderTypeLabel.getText().toString() + " " + orderExpireLabel.getText().toString(), orderExpireTypeSegment);
    }

    /**
     * Logs the first leg (side, rate contents, expiry) and then the second leg's type and rate
     * contents, in that order.
     */
    @Override
    public void logOrderProperties(String springId) {
        logSide(springId);
        logRateContents(springId);
        logExpireContents(springId);
        logOco2OrderType(springId);
        logOco2RateContents(springId);
    }

    @Override
    public void logOrderType(String springId) {
        log(springId, mOco1OrderTypeLabel.getText().toString(), orderTypeSegment);
    }

    private void logOco2OrderType(String springId) {
        log(springId, mOco2OrderTypeLabel.getText().toString(), mOco2OrderTypeSeg);
    }

    /**
     * Label is the first-leg header plus the rate button text, joined by a space, paired with the
     * raw input text.
     */
    @Override
    public void logRate(String springId) {
        Button rateBtn = (Button) mView.findViewById(R.id.oco1_btn_rate);
        StringBuilder builder = new StringBuilder();
        log(springId, androidx.activity.SharedHelpers.appendLabelAndButton(mOco1OrderTypeLabel, builder, " ", rateBtn), rateInput.getText().toString());
    }

    @Override
    public void logRateDiff(String springId) {
        Button rateDiffBtn = (Button) mView.findViewById(R.id.oco1_btn_rate_diff);
        StringBuilder builder = new StringBuilder();
        log(springId, androidx.activity.SharedHelpers.appendLabelAndButton(mOco1OrderTypeLabel, builder, " ", rateDiffBtn), rateDiffInput.getText().toString());
    }

    /**
     * The label is the first-leg header followed by a fixed suffix; the segment's selection is
     * what gets logged.
     */
    @Override
    public void logRateType(String springId) {
        log(springId, mOco1OrderTypeLabel.getText().toString() + " 種類", rateSegment);
    }

    private void logOco2RateType(String springId) {
        log(springId, mOco2OrderTypeLabel.getText().toString() + " 種類", mOco2RateSeg);
    }

    private void logOco2Rate(String springId) {
        Button rateBtn = (Button) mView.findViewById(R.id.oco2_btn_rate);
        StringBuilder builder = new StringBuilder();
        log(springId, androidx.activity.SharedHelpers.appendLabelAndButton(mOco2OrderTypeLabel, builder, " ", rateBtn), mOco2RateInput.getText().toString());
    }

    @Override
    public void logSide(String springId) {
        log(springId, mOco1OrderTypeLabel.getText().toString() + " 売買", sellBuySegment);
    }

    @Override
    public void logTrail(String springId) {
        log(springId, mOco1OrderTypeLabel.getText().toString() + " " + trailLabel.getText().toString(), trailInput.getText().toString());
    }

    private void logOco2RateDiff(String springId) {
        Button rateDiffBtn = (Button) mView.findViewById(R.id.oco2_btn_rate_diff);
        StringBuilder builder = new StringBuilder();
        log(springId, androidx.activity.SharedHelpers.appendLabelAndButton(mOco2OrderTypeLabel, builder, " ", rateDiffBtn), mOco2RateDiffInput.getText().toString());

    }

    private void logOco2Trail(String springId) {
        log(springId, mOco2OrderTypeLabel.getText().toString() + " " + mOco2TrailLabel.getText().toString(), mOco2TrailInput.getText().toString());
    }

    /**
     * Each item is logged only if isNeedLog accepts its control, so a call can log none, some or
     * all four.
     */
    private void logOco2RateContents(String springId) {
        if (isNeedLog(mOco2RateSeg)) {
            logOco2RateType(springId);
        }
        if (isNeedLog(mOco2RateInput)) {
            logOco2Rate(springId);
        }
        if (isNeedLog(mOco2RateDiffInput)) {
            logOco2RateDiff(springId);
        }
        if (isNeedLog(mOco2TrailInput)) {
            logOco2Trail(springId);
        }
    }

    /**
     * Returns a default second-leg price: the live bid (start) or ask (end) moved by
     * orderPricePips, in the pair's integer pip scale. A zero FixedDecimal is returned when side
     * or type is missing, null when there is no live rate.
     */
    public FixedDecimal calcOco2RateValue() {
        // A zero value rather than null here, so initOco2InputValue writes "0"-style text instead
        // of skipping.
        if (getSide() == null || getOpenOrderTypeOco2() == null) {
            return new FixedDecimal(0, 0);
        }

        SymbolInfo cp = openOrderLayout.getCP();
        OrderSettings  setting = getCurrencyPairSetting();
        int decimalDigits = cp.decimalDigits;
        int orderPricePips = setting.orderPricePips;

        // A missing rate means no quote for the pair yet; the null return tells the caller to
        // leave the input alone.
        Rate rate = mContext.raptor.connectionState.findRate(cp);

        // Callers must handle this null; only the missing-side case above returns a value.
        if (rate == null) {
            return null;
        }

        // The rate is assumed to be a RangeSnapshot; start is used for a SELL leg and end for a
        // BUY leg.
        RangeSnapshot snapshot = (RangeSnapshot) rate;
        long price;
        long msg;
        // Example for SELL: digits 3, start 150.123 gives price 150123; with SASI and 10 pips msg
        // = 150133, otherwise 150113.
        if (getOco2Side() == Side.SELL) {
            price = snapshot.start
                    .toBigDecimal()
                    .scaleByPowerOfTen(decimalDigits)
                    .longValue();

            // SASI on the sell side places the rate above the bid; other types place it below.
            msg = getOpenOrderTypeOco2() == ExecutionMode.SASI ? price + orderPricePips : price - orderPricePips;
        } else {
            price = snapshot.end
                    .toBigDecimal()
                    .scaleByPowerOfTen(decimalDigits)
                    .longValue();

            // For BUY the direction flips: SASI lands below the ask, other types above it.
            msg = getOpenOrderTypeOco2() == ExecutionMode.SASI ? price - orderPricePips : price + orderPricePips;
        }

        // Clamps at zero so a large pip offset on a small rate cannot give a negative price.
        if (msg < 0) {
            msg = 0;
        }

        return new FixedDecimal(decimalDigits, msg);
    }

    /**
     * Keeps the second leg's rate and pip difference consistent with each other and the market,
     * after the base class refreshes the first leg.
     */
    @Override
    public void refreshRate(Rate rate) {
        super.refreshRate(rate);
        // Null means "use the latest quote", as initOco2InputValue and the picker callbacks pass.
        if (rate == null) {
            rate = mContext.raptor.connectionState.findRate(openOrderLayout.getCP());
        }

        // Trail (or no type) has no rate/difference pair, so nothing to sync.
        if (getOpenOrderTypeOco2() != ExecutionMode.SASI && getOpenOrderTypeOco2() != ExecutionMode.CSASI) {
            return;
        }

        if (getSide() != null && rate != null) {
            int decimalDigits = openOrderLayout.getCP().decimalDigits;
            RangeSnapshot snapshot = (RangeSnapshot) rate;
            int bidPips = OrderUtils.rateToPips(snapshot.start.toString(), decimalDigits);
            int askPips = OrderUtils.rateToPips(snapshot.end.toString(), decimalDigits);
            Side oco2Side = getOco2Side();

            // Direction depends on which input is enabled: editing one input disables the other
            // (see getSourceText), so the enabled one is the source and the other is derived.
            if (mOco2RateInput.isEnabled()) {
                // Non-numeric text that is not empty stops the sync, so a half-typed value is not
                // overwritten.
                if (!NumberUtil.tryParseFloat(mOco2RateInput.getText().toString())
                        && !androidx.activity.SharedHelpers.textEquals(mOco2RateInput, "")) {
                    return;
                }
                // Example SELL SASI: bid 150123 pips, rate 150.200 gives 150200 pips, so diff =
                // 150200 - 150123 = 77.
                int ratePips = OrderUtils.rateToPips(mOco2RateInput.getValue(), decimalDigits);
                int diff;
                // The sign is chosen so the difference is positive when the rate lies on the side
                // the order type expects.
                if (oco2Side == Side.SELL) {
                    diff = getOpenOrderTypeOco2() == ExecutionMode.SASI ? ratePips - bidPips : bidPips - ratePips;
                } else {
                    diff = getOpenOrderTypeOco2() == ExecutionMode.SASI ? askPips - ratePips : ratePips - askPips;
                }
                mOco2RateDiffInput.setText(Integer.toString(diff));
            } else {
                // Neither input enabled means the form is not editable yet, so nothing is written.
                if (!mOco2RateDiffInput.isEnabled()) {
                    return;
                }
                if (!NumberUtil.tryParseInt(mOco2RateDiffInput.getText().toString())
                        && !androidx.activity.SharedHelpers.textEquals(mOco2RateDiffInput, "")) {
                    return;
                }
                // Reverse of the branch above: with SELL SASI, bid 150123 and diff 77, pips =
                // 150200, written back as 150.200.
                int diff = Integer.parseInt(mOco2RateDiffInput.getValue());
                int pips;
                // Mirrors the difference formula above, so converting rate to diff and back
                // returns the same pips.
                if (oco2Side == Side.SELL) {
                    pips = getOpenOrderTypeOco2() == ExecutionMode.SASI ? bidPips + diff : bidPips - diff;
                } else {
                    pips = getOpenOrderTypeOco2() == ExecutionMode.SASI ? askPips - diff : askPips + diff;
                }
                // Non-positive results are clamped to zero before conversion to rate text.
                mOco2RateInput.setText(OrderUtils.pipsToRate(pips <= 0 ? 0 : pips, decimalDigits));
            }
        }
    }

    /**
     * The second leg's rate and trail are cleared first, so old prices from the previous pair are
     * already gone when the base class switches the symbol.
     */
    @Override
    public void changeCP(SymbolInfo symbol) {
        mOco2RateInput.setText("");
        mOco2TrailInput.setText("");
        super.changeCP(symbol);
    }

    /**
     * Binds all views, restores user state on configuration change, installs listeners, then fills
     * values and sets which inputs are active. It is the point from which the OCO2 fields become
     * usable.
     */
    @Override
    public void setupLayout() {
        // This order is the index order that initOrderType2nd relies on.
        openOrderTypes = new ExecutionMode[]{ExecutionMode.SASI, ExecutionMode.CSASI, ExecutionMode.TRAIL};

        orderTypeSegment = (CustomSegmentedGroup) mView.findViewById(R.id.oco1_seg_order_types);
        sellBuySegment = (CustomSegmentedGroup) mView.findViewById(R.id.seg_sell_buy);
        rateSegment = (CustomSegmentedGroup) mView.findViewById(R.id.oco1_seg_rate);

        rateInput = (ImeSwitchableEditText) mView.findViewById(R.id.oco1_rate_input);
        rateDiffInput = (ImeSwitchableEditText) mView.findViewById(R.id.oco1_rate_diff_input);

        trailLabel = (TextView) mView.findViewById(R.id.oco1_trail_label);
        trailInput = (ImeSwitchableEditText) mView.findViewById(R.id.oco1_trail_input);
        orderExpireTypeSegment = (CustomSegmentedGroup) mView.findViewById(R.id.expire_type_segment);
        orderExpireInput = (DateView) mView.findViewById(R.id.expire_input);
        orderExpireTimeInput = (DateTimeView) mView.findViewById(R.id.expire_time_input);

        // The base-class fields above are looked up ahead of super.setupLayout(), so they are
        // already set when it runs.
        super.setupLayout();

        final AppSettings appSettings = mContext.getFXManager().getAppSettings();

        mOco1OrderTypeLabel = (TextView) mView.findViewById(R.id.oco1_order_type_label);
        mOco2OrderTypeLabel = (TextView) mView.findViewById(R.id.oco2_order_type_label);

        // Read from the old segment instance before the field is reassigned below, so the choice
        // survives a view rebuild.
        ExecutionMode oldOrderType = null;
        if (mOco2OrderTypeSeg != null && mOco2OrderTypeSeg.getSelectedChild() != null) {
            oldOrderType = (ExecutionMode) mOco2OrderTypeSeg.getSelectedChild().getTag();
        }
        mOco2OrderTypeSeg = (CustomSegmentedGroup) mView.findViewById(R.id.oco2_seg_order_types);

        // Each button's text and tag come from openOrderTypes; the tag is what
        // getOpenOrderTypeOco2 and the switches read back.
        for (int i = 0; i < openOrderTypes.length; i++) {
            RadioButton b = (RadioButton) mOco2OrderTypeSeg.getChildAt(i);
            b.setText(openOrderTypes[i].label);
            b.setTag(openOrderTypes[i]);
        }
        // The index argument (0 here, 1 for the rate segment) tells the shared listener classes
        // which OCO2 segment fired.
        mOco2OrderTypeSeg.setOnCheckedChangeListener(new OpenOrderOCORadioListener(this, 0));
        mOco2OrderTypeSeg.setOnChildClickListener(new OpenOrderOCOClickListener(this, 0));

        // Tags are enum constants, so identity comparison picks the matching button.
        if (mOco2OrderTypeSeg != null && oldOrderType != null) {
            for (int i = 0; i < mOco2OrderTypeSeg.getChildCount(); i++) {
                RadioButton b = (RadioButton) mOco2OrderTypeSeg.getChildAt(i);
                if (b.getTag() == oldOrderType) {
                    b.setChecked(true);
                    break;
                }
            }
        }

        // Same carry-over for the rate-method segment, tracked by position because its buttons
        // carry no tags.
        int oldIndex = -1;
        if (mOco2RateSeg != null) {
            for (int i = 0; i < mOco2RateSeg.getChildCount(); i++) {
                RadioButton b = (RadioButton) mOco2RateSeg.getChildAt(i);
                if (b.isChecked()) {
                    oldIndex = i;
                    break;
                }
            }
        }
        mOco2RateSeg = (CustomSegmentedGroup) mView.findViewById(R.id.oco2_seg_rate);
        mOco2RateSeg.setOnCheckedChangeListener(new OpenOrderOCORadioListener(this, 1));
        mOco2RateSeg.setOnChildClickListener(new OpenOrderOCOClickListener(this, 1));
        if (oldIndex >= 0) {
            RadioButton b = (RadioButton) mOco2RateSeg.getChildAt(oldIndex);
            b.setChecked(true);
        }

        // Text is carried over only on a configuration change; otherwise initInputValue fills it.
        String oldRate = null;
        if (isConfigurationChanged && mOco2RateInput != null) {
            oldRate = mOco2RateInput.getText().toString();
        }
        mOco2RateInput = (ImeSwitchableEditText) mView.findViewById(R.id.oco2_rate_input);
        // Tapping opens a picker, typing goes through completeEditText; both write the text, log
        // it and call refreshRate so the pip difference follows.
        mOco2RateInput.setup(new ImeSwitchableEditTextListener() {
            @Override
            public void onClick(View v) {
                int decimalDigits = openOrderLayout.getCP().decimalDigits;
                int maxValue = 999999;
                String rateValue = mOco2RateInput.getValue();
                // The picker starts at the current rate in pips, clamped at zero, and is capped at
                // 999999.
                int defaultSelectedValue = OrderUtils.rateToPips(rateValue, decimalDigits);
                defaultSelectedValue = defaultSelectedValue <= 0 ? 0 : defaultSelectedValue;

                mContext.getHelper().showPicker(
                        mContext.getString(R.string.ORDER_ACTIONSHEET_RATE_LABEL),
                        decimalDigits, 
                        maxValue, 
                        defaultSelectedValue,
                        new PickerListener() {
                            @Override
                            public void onRespondResultListener(String actionSheetResult) {
                                mOco2RateInput.setText(actionSheetResult);
                                logOco2Rate("edit");
                                refreshRate(null);
                            }

                            @Override
                            public void onCancelListener() {}
                        }, mContext);
            }

            // All three OCO2 inputs store the chosen input mode under the same settings key, so a
            // switch on one affects the next setup of all.
            @Override
            public void setImeType(ImeSwitchableEditText editText, InputMode inputMode) {
                appSettings.putInt(inputMode.code, "ime_on_order_price");
            }

            @Override
            public String completeEditText(ImeSwitchableEditText editText, String result) {
                mOco2RateInput.setText(result);
                logOco2Rate("edit");
                refreshRate(null);
                return result;
            }

            // Called when typing starts: disabling the difference input marks this input as the
            // source for refreshRate.
            @Override
            public String getSourceText(ImeSwitchableEditText editText) {
                mOco2RateDiffInput.setEnabled(false);
                return editText.getText().toString();
            }
        }, appSettings.getImeOnOrderPrice(), openOrderLayout.getCP().decimalDigits);

        // Restored after setup so the setup call cannot replace the previous text.
        if (oldRate != null) {
            mOco2RateInput.setText(oldRate);
        }

        String oldRateDiff = null;
        if (isConfigurationChanged && mOco2RateDiffInput != null) {
            oldRateDiff = mOco2RateDiffInput.getText().toString();
        }
        mOco2RateDiffInput = (ImeSwitchableEditText) mView.findViewById(R.id.oco2_rate_diff_input);
        // Mirror of the rate input: edits here drive refreshRate to derive the rate from the pip
        // difference.
        mOco2RateDiffInput.setup(new ImeSwitchableEditTextListener() {
            @Override
            public void onClick(View v) {
                Integer maxValue = 9999999;
                // parseInt needs the current value to be an integer string; the picker then starts
                // at it, floored at zero, capped at 9999999.
                Integer oldValue = Integer.parseInt(mOco2RateDiffInput.getValue());
                oldValue = oldValue <= 0 ? 0 : oldValue;

                mContext.getHelper().showPickerLimitValue(
                        mContext.getString(R.string.ORDER_ACTIONSHEET_RATE_DIFF_LABEL),
                        maxValue, 
                        oldValue, 
                        new PickerListener() {
                            @Override
                            public void onRespondResultListener(String actionSheetResult) {
                                mOco2RateDiffInput.setText(actionSheetResult);
                                logOco2RateDiff("edit");
                                refreshRate(null);
                            }

                            @Override
                            public void onCancelListener() {}
                        }, mContext);
            }

            @Override
            public void setImeType(ImeSwitchableEditText editText, InputMode inputMode) {
                appSettings.putInt(inputMode.code, "ime_on_order_price");
            }

            @Override
            public String completeEditText(ImeSwitchableEditText editText, String result) {
                mOco2RateDiffInput.setText(result);
                logOco2RateDiff("edit");
                refreshRate(null);
                return result;
            }

            // Disabling the rate input makes this difference the source that refreshRate converts
            // into a rate.
            @Override
            public String getSourceText(ImeSwitchableEditText editText) {
                mOco2RateInput.setEnabled(false);
                return editText.getText().toString();
            }
        }, appSettings.getImeOnOrderPrice());
        // Typed differences are limited to 6 characters.
        mOco2RateDiffInput.setMaxLength(6);

        if (oldRateDiff != null) {
            mOco2RateDiffInput.setText(oldRateDiff);
        }

        mOco2TrailLabel = (TextView) mView.findViewById(R.id.oco2_trail_label);
        String oldTrail = null;
        if (isConfigurationChanged && mOco2TrailInput != null) {
            oldTrail = mOco2TrailInput.getText().toString();
        }
        mOco2TrailInput = (ImeSwitchableEditText) mView.findViewById(R.id.oco2_trail_input);
        // Trail edits only set text and log; they do not call refreshRate because the trail does
        // not depend on the rate or difference.
        mOco2TrailInput.setup(new ImeSwitchableEditTextListener() {

            @Override
            public void onClick(View v) {
                int decimalDigits = openOrderLayout.getCP().decimalDigits;
                int maxValue = 999999;
                String trailValue = mOco2TrailInput.getText().toString();
                int defaultSelectedValue = OrderUtils.rateToPips(trailValue, decimalDigits);

                mContext.getHelper().showPicker(
                        mContext.getString(R.string.ORDER_ACTIONSHEET_TRAIL_LABEL),
                        decimalDigits, 
                        maxValue, 
                        defaultSelectedValue,
                        new PickerListener() {
                            @Override
                            public void onRespondResultListener(String actionSheetResult) {
                                mOco2TrailInput.setText(actionSheetResult);
                                logOco2Trail("edit");
                            }

                            @Override
                            public void onCancelListener() {}
                        }, mContext);
            }

            @Override
            public void setImeType(ImeSwitchableEditText editText, InputMode inputMode) {
                appSettings.putInt(inputMode.code, "ime_on_order_price");
            }

            // Returns the typed result, which the edit text presumably applies, and logs it.
            @Override
            public String completeEditText(ImeSwitchableEditText editText, String result) {
                logOco2Trail("edit");
                return result;
            }

            @Override
            public String getSourceText(ImeSwitchableEditText editText) {
                return editText.getText().toString();
            }
        }, appSettings.getImeOnOrderPrice(), openOrderLayout.getCP().decimalDigits);

        if (oldTrail != null) {
            mOco2TrailInput.setText(oldTrail);
        }

        // Fills values only after every input is bound, then lets setupRateInputArea decide
        // visibility and enabled state.
        initCommonInputValue();
        initInputValue();
        setupRateInputArea();
    }

    /**
     * Sets visibility, activation and enabled state of the second leg from its type, its rate
     * method and whether a side is chosen.
     */
    @Override
    public void setupRateInputArea() {
        super.setupRateInputArea();
        boolean isTrailMode = getOpenOrderTypeOco2() == ExecutionMode.TRAIL;
        boolean isOco2Rate = ((RadioButton) mOco2RateSeg.getChildAt(0)).isChecked();
        boolean isOco2RateDiff = ((RadioButton) mOco2RateSeg.getChildAt(1)).isChecked();

        // With no side every OCO2 input is disabled and the method stops below; with a side these
        // are overridden at the end.
        mOco2RateInput.setEnabled(getSide() != null);
        mOco2RateDiffInput.setEnabled(getSide() != null);
        mOco2TrailInput.setEnabled(getSide() != null);

        // Activated marks the chosen rate method even while disabled, separate from the enabled
        // state.
        mOco2RateInput.setActivated(isOco2Rate);
        mOco2RateDiffInput.setActivated(isOco2RateDiff);
        // Trail shows only the trail field; other types show the rate method, rate and difference.
        mOco2RateSeg.setVisibility(isTrailMode ? View.GONE : View.VISIBLE);
        mOco2RateInput.setVisibility(isTrailMode ? View.GONE : View.VISIBLE);
        mOco2RateDiffInput.setVisibility(isTrailMode ? View.GONE : View.VISIBLE);
        mOco2TrailLabel.setVisibility(isTrailMode ? View.VISIBLE : View.GONE);
        mOco2TrailInput.setVisibility(isTrailMode ? View.VISIBLE : View.GONE);

        // Button captions need a side, so they are left as set in setupLayout until one is chosen.
        if (getSide() == null) {
            return;
        }

        for (int i = 0; i < mOco2OrderTypeSeg.getChildCount(); i++) {
            RadioButton b = (RadioButton) mOco2OrderTypeSeg.getChildAt(i);
            ExecutionMode orderType = (ExecutionMode) b.getTag();
            // Same side rule as getOco2Side but per button, so each caption shows the side that
            // type would trade. Example: first leg SASI BUY gives captions "SELL・SASI",
            // "BUY・CSASI", "BUY・TRAIL" in label form.
            b.setText((getOpenOrderType() == ExecutionMode.SASI
                    && orderType != ExecutionMode.SASI
                    || getOpenOrderType() != ExecutionMode.SASI
                    && orderType == ExecutionMode.SASI
                    ? getSide() : Side.opposite(getSide())).label
                    + "・" + orderType.label);
        }

        // Only the input of the selected method stays enabled, which is the state refreshRate
        // tests to pick its direction.
        mOco2RateInput.setEnabled(isOco2Rate);
        mOco2RateDiffInput.setEnabled(isOco2RateDiff);
    }

    /**
     * Handler for the first leg's rate-method segment; it rebuilds both legs' input areas and
     * refills the second leg unless state was restored.
     */
    private void onRateSegmentChecked(RadioGroup radioGroup, int i) {
        clearFocus();
        setupRateInputArea();

        if (!isConfigurationChanged) {
            initOco2InputValue();
        }
    }

    /**
     * Static bridge forwarding to the private handler on the given instance.
     */
    public static void onRateSegmentCheckedStatic(OpenOrderOCOPropertiesLayout self, RadioGroup radioGroup, int i) {
        self.onRateSegmentChecked(radioGroup, i);
    }

    /**
     * Replaces any open progress dialog with a new one stored in progressDialog, then sends the
     * request; req is the builder made in executeOrder.
     */
    private void submitOcoOrder(OrderBuilder req, OrderListener.ACTION_TYPES respondAction, final Object param) {
        OpenOrderOCOPropertiesLayout self = this;
        hideProgress();
        progressDialog = mContext.showProgress();
        // The same handler type is attached both as the continuation and as the receiver of the
        // returned object.
        mContext.raptor.orderService.orderWithType("OCO注文", req).then(new OpenOrderOCOActionHandler(self))
                .receiver = new OpenOrderOCOActionHandler(self);
    }

    public static void submitOcoOrderStatic(OpenOrderOCOPropertiesLayout self, OrderBuilder paramJsonBuilder, OrderListener.ACTION_TYPES actionTypes, Object param) {
        self.submitOcoOrder(paramJsonBuilder, actionTypes, param);
    }

    /**
     * Handler for the second leg's rate-method segment: activation follows the selection, and with
     * a side set exactly one of the two inputs is enabled.
     */
    private void onOco2RateSegmentChecked(RadioGroup radioGroup, int i) {
        clearFocus();
        mOco2RateInput.setActivated(((RadioButton) mOco2RateSeg.getChildAt(0)).isChecked());
        mOco2RateDiffInput.setActivated(((RadioButton) mOco2RateSeg.getChildAt(1)).isChecked());

        if (getSide() == null) {
            return;
        }

        // Index 0 is the rate method, index 1 the pip difference, as in setupRateInputArea.
        if (((RadioButton) mOco2RateSeg.getChildAt(0)).isChecked()) {
            mOco2RateInput.setEnabled(true);
            mOco2RateDiffInput.setEnabled(false);
        } else if (((RadioButton) mOco2RateSeg.getChildAt(1)).isChecked()) {
            mOco2RateInput.setEnabled(false);
            mOco2RateDiffInput.setEnabled(true);
        }
    }

    public static void onOco2RateSegmentCheckedStatic(OpenOrderOCOPropertiesLayout self, RadioGroup paramRadioGroup, int paramInt) {
        self.onOco2RateSegmentChecked(paramRadioGroup, paramInt);
    }

    /**
     * Validates both legs, builds a correction request when editing or a new composite request
     * otherwise, then opens a confirmation screen whose listener holds that request.
     */
    @Override
    public void executeOrder() {
        SymbolInfo cp = openOrderLayout.getCP();
        HedgeFlag straddle = openOrderLayout.getStraddle();
        // OCO1
        ExecutionType orderType3Oco1 = null;
        ExecutionType orderType2 = null;
        // First-leg type to request type; any other mode leaves it null, which validation below
        // rejects.
        switch (getOpenOrderType()) {
            case SASI:
                orderType3Oco1 = ExecutionType.SASI;
                break;
            case CSASI:
                orderType3Oco1 = ExecutionType.CSASI;
                break;
            case TRAIL:
                orderType3Oco1 = ExecutionType.TRAIL;
                break;
        }
        // OCO2
        switch (getOpenOrderTypeOco2()) {
            case SASI:
                orderType2 = ExecutionType.SASI;
                break;
            case CSASI:
                orderType2 = ExecutionType.CSASI;
                break;
            case TRAIL:
                orderType2 = ExecutionType.TRAIL;
                break;
        }

        // The amount's value is cast to int for both request bodies below.
        Amount orderQty = openOrderLayout.getQty();
        Side side1 = null, side2 = null;
        FixedDecimal orderPrice1, orderPrice2;

        // The second leg's side is derived from the first, so it exists exactly when side1 does.
        side1 = getSide();
        side2 = side1 != null ? getOco2Side() : null;

        AppSettings appSettings = mContext.getFXManager().getAppSettings();

        // Any failure throws ValidateException, handled by the error dialog below; checks run in
        // order so the first problem found is reported.
        try {
            Validation.validateCP(cp);
            Validation.validateTrue(straddle != null, "両建を指定してください");
            Validation.validateTrue(orderType3Oco1 != null, "執行条件を指定してください");
            Validation.validateLot(cp, orderQty);
            Validation.validateTrue(side1 != null, "売買を指定してください");

            String errorMessage;

            // SASI and CSASI read the rate field, TRAIL reads the trail field; the same price
            // variable then feeds the request and the confirmation rows.
            if (orderType3Oco1 == ExecutionType.SASI
                    || orderType3Oco1 == ExecutionType.CSASI) {
                orderPrice1 = FixedDecimal.parse(rateInput.getText().toString());
                errorMessage = "指定レート（OCO1）に正しい値を入れてください";
                Validation.validatePrice(orderPrice1, errorMessage);
            } else if (orderType3Oco1 == ExecutionType.TRAIL) {
                orderPrice1 = FixedDecimal.parse(trailInput.getText().toString());
                errorMessage = "トレール（OCO1）に正しい値を入れてください";
                Validation.validatePrice(orderPrice1, errorMessage);
            } else {
                orderPrice1 = null;
            }

            // Same rule for the second leg, using the OCO2 inputs.
            if (orderType2 == ExecutionType.SASI
                    || orderType2 == ExecutionType.CSASI) {
                orderPrice2 = FixedDecimal.parse(mOco2RateInput.getText().toString());
                errorMessage = "指定レート（OCO2）に正しい値を入れてください";
                Validation.validatePrice(orderPrice2, errorMessage);
            } else if (orderType2 == ExecutionType.TRAIL) {
                orderPrice2 = FixedDecimal.parse(mOco2TrailInput.getText().toString());
                errorMessage = "トレール（OCO2）に正しい値を入れてください";
                Validation.validatePrice(orderPrice2, errorMessage);
            } else {
                orderPrice2 = null;
            }
        } catch (Validation.ValidateException e) {
            // Shows the failure message with a close button and returns before any request is
            // built.
            mContext.getHelper().showErrorDialog(null, e.getMessage(), mContext.getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);
            return;
        }

        // Correction if this form edits an existing order, otherwise a new order; the confirmation
        // rows after this are built the same way for both.
        OrderBuilder req = null;
        // The correction body has two objects, one per leg, keyed as first and second.
        if (mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_OPEN) {
            req = new CorrectOrderBuilder();
            OrderGroup bundle = this.orderBundle;
            int orderQty2 = (int) orderQty.value;
            ExpireType orderExpireType = this.orderExpireType;
            // An expiry date is sent only for GTDD and GTD, a time only for GTD; the others pass
            // null to the formatters.
            SimpleDate orderExpireDate = orderExpireType == ExpireType.GTDD || orderExpireType == ExpireType.GTD ? this.orderExpireDate : null;
            ExpireTime orderExpireTime = orderExpireType == ExpireType.GTD ? this.orderExpireTime : null;

            // Each leg's price goes into exactly one of limit, trigger or adjustment price by
            // type, leaving the other two null.
            FixedDecimal orderPrice1_2 = orderType3Oco1 == ExecutionType.SASI ? orderPrice1 : null;
            FixedDecimal triggerPrice1 = orderType3Oco1 == ExecutionType.CSASI ? orderPrice1 : null;
            FixedDecimal adjPrice1 = orderType3Oco1 == ExecutionType.TRAIL ? orderPrice1 : null;

            FixedDecimal orderPrice2_2 = orderType2 == ExecutionType.SASI ? orderPrice2 : null;
            FixedDecimal triggerPrice2 = orderType2 == ExecutionType.CSASI ? orderPrice2 : null;
            FixedDecimal adjPrice2 = orderType2 == ExecutionType.TRAIL ? orderPrice2 : null;

            // closeSeq on the request holds the endpoint path for the call.
            req.request.closeSeq = "/condor-server-ws/services/orderCorrectService/correctOrder";
            // build correctOrderDtoOfFirst Object
            JSONObject obj = new JSONObject();
            String orderId = bundle.getFirstOrderId();
            try {
                obj.put("orderId", orderId);
            } catch (JSONException e) {
            }
            try {
                obj.put("orderQty", Integer.toString(orderQty2));
            } catch (JSONException e) {
            }

            // Open/close codes come from the existing order's legs, 1 and 2, not from the form.
            int openClose = (int) bundle.getOrder(1).getOpenClose().value;
            try {
                obj.put("openClose", Integer.toString(openClose));
            } catch (JSONException e) {
            }

            // Expiry type, date and time on the first object come from the form's expiry section.
            int requestType = orderExpireType.code;
            try {
                obj.put("orderExpireType", Integer.toString(requestType));
            } catch (JSONException e) {
            }

            String requestDate = OrderBuilder.formatDate(orderExpireDate);
            try {
                obj.put("orderExpireDate", requestDate);
            } catch (JSONException e) {
            }

            String requestTime = OrderBuilder.formatTime(orderExpireTime);
            try {
                obj.put("orderExpireTime", requestTime);
            } catch (JSONException e) {
            }

            String val = OrderBuilder.formatPrice(orderPrice1_2);
            try {
                obj.put("orderPrice", val);
            } catch (JSONException e) {
            }

            val = OrderBuilder.formatPrice(triggerPrice1);
            try {
                obj.put("triggerPrice", val);
            } catch (JSONException e) {
            }

            val = OrderBuilder.formatPrice(adjPrice1);
            try {
                obj.put("adjPrice", val);
            } catch (JSONException e) {
            }
            // merge into params
            JsonBuilder buffer = (JsonBuilder)req.request.tag;
            // The request's tag is its JSON body builder; both leg objects are put into it.
            try {
                buffer.json.put("correctOrderDtoOfFirst", obj);
            } catch (JSONException e) {
            }

            // build correctOrderDtoOfSecond Object
            obj = new JSONObject();
            String orderId2 = bundle.getFirstOrderId();
            try {
                obj.put("orderId", orderId2);
            } catch (JSONException e) {
            }
            try {
                obj.put("orderQty", Integer.toString(orderQty2));
            } catch (JSONException e) {
            }
            int openClose2 = (int) bundle.getOrder(2).getOpenClose().value;
            try {
                obj.put("openClose", Integer.toString(openClose2));
            } catch (JSONException e) {
            }

            // The second object uses the fixed code 3 rather than the form's expiry type.
            try {
                obj.put("orderExpireType", Integer.toString(3));
            } catch (JSONException e) {
            }

            val = OrderBuilder.formatPrice(orderPrice2_2);
            try {
                obj.put("orderPrice", val);
            } catch (JSONException e) {
            }

            val = OrderBuilder.formatPrice(triggerPrice2);
            try {
                obj.put("triggerPrice", val);
            } catch (JSONException e) {
            }

            val = OrderBuilder.formatPrice(adjPrice2);
            try {
                obj.put("adjPrice", val);
            } catch (JSONException e) {
            }

            try {
                buffer.json.put("correctOrderDtoOfSecond", obj);
            } catch (JSONException e) {
            }
        } else {
            // New order: a composite request whose first leg carries quantity, symbol, straddle,
            // expiry and close settings, and whose second leg carries type, side, open/close and
            // prices.
            req = new OrderRequestBuilder();
            int orderQty2 = (int) orderQty.value;
            ExpireType orderExpireType = this.orderExpireType;
            SimpleDate orderExpireDate = orderExpireType == ExpireType.GTDD || orderExpireType == ExpireType.GTD ? this.orderExpireDate : null;
            ExpireTime orderExpireTime = orderExpireType == ExpireType.GTD ? this.orderExpireTime : null;

            FixedDecimal orderPrice1_2 = orderType3Oco1 == ExecutionType.SASI ? orderPrice1 : null;
            FixedDecimal triggerPrice1 = orderType3Oco1 == ExecutionType.CSASI ? orderPrice1 : null;
            FixedDecimal adjPrice1 = orderType3Oco1 == ExecutionType.TRAIL ? orderPrice1 : null;

            FixedDecimal orderPrice2_2 = orderType2 == ExecutionType.SASI ? orderPrice2 : null;
            FixedDecimal triggerPrice2 = orderType2 == ExecutionType.CSASI ? orderPrice2 : null;
            FixedDecimal adjPrice2 = orderType2 == ExecutionType.TRAIL ? orderPrice2 : null;

            // The composite endpoint path for a new order.
            req.request.closeSeq = "/condor-server-ws/services/compositOrderService/executeCompositOrder";
            JsonBuilder dto = new JsonBuilder();
            // The sub-id values are fixed, 11 for the first leg and 12 for the second.
            dto.putInt("orderSubId", 11);
            dto.putInt("symbolCode", cp.symbolCode);
            dto.putInt("orderQty", orderQty2);
            dto.putInt("orderType", orderType3Oco1.code);
            dto.putInt("side", side1.code);
            dto.putString("openClose", OrderBuilder.openCloseCode(straddle));
            dto.putInt("straddle", straddle.code);
            dto.putInt("orderExpireType", orderExpireType.code);
            dto.putString("orderExpireDate", OrderBuilder.formatDate(orderExpireDate));
            dto.putString("orderExpireTime", OrderBuilder.formatTime(orderExpireTime));
            dto.putString("price", OrderBuilder.formatPrice(orderPrice1_2));
            dto.putString("triggerPrice", OrderBuilder.formatPrice(triggerPrice1));
            dto.putString("adjPrice", OrderBuilder.formatPrice(adjPrice1));
            // Close sequence and close option come from app settings, not the form.
            dto.putString("closeSeq", Integer.toString(appSettings.getCloseSeq()));
            dto.putString("closeOption", Integer.toString(appSettings.getCloseOption()));
            JsonBuilder buffer = (JsonBuilder)req.request.tag;
            // putObject adds the first-leg builder; the second leg is put as a plain JSONObject
            // below.
            buffer.putObject("inputOrderDtoOfFirst",  dto);
            JSONObject obj = new JSONObject();
            try {
                obj.put("orderSubId", Integer.toString(12));
            } catch (JSONException e) {
            }

            int orderType4 = orderType2.code;
            try {
                obj.put("orderType", Integer.toString(orderType4));
            } catch (JSONException e) {
            }

            // Despite the name, this holds the second leg's side code.
            int closeSeq = side2.code;
            try {
                obj.put("side", Integer.toString(closeSeq));
            } catch (JSONException e) {
            }

            String closeOption = OrderBuilder.openCloseCode(straddle);
            try {
                obj.put("openClose", closeOption);
            } catch (JSONException e) {
            }

            String str = OrderBuilder.formatPrice(orderPrice2_2);
            try {
                obj.put("price", str);
            } catch (JSONException e) {
            }

            str = OrderBuilder.formatPrice(triggerPrice2);
            try {
                obj.put("triggerPrice", str);
            } catch (JSONException e) {
            }

            str = OrderBuilder.formatPrice(adjPrice2);
            try {
                obj.put("adjPrice", str);
            } catch (JSONException e) {
            }
            try {
                buffer.json.put("inputOrderDtoOfSecond", obj);
            } catch (JSONException e) {
            }
        }

        // Nine confirmation rows: six for the first leg (symbol, straddle, close option, side and
        // type, price, expiry), then three for the second.
        ArrayList<OrderConfirmDataInfo> dataList = new ArrayList<>();

        OrderConfirmDataInfo dataInfo1 = new OrderConfirmDataInfo(
                mContext.getString(R.string.DETAILVIEW_SYMBOL_TEXT),
                cp.symbolText,
                mContext.getString(R.string.DETAILVIEW_ORDER_METHOD),
                "OCO1",
                0,
                true, false, false);
        dataList.add(dataInfo1);

        OrderConfirmDataInfo dataInfo2 = new OrderConfirmDataInfo(
                mContext.getString(R.string.DETAILVIEW_STRADDLE),
                straddle.shortLabel,
                mContext.getString(R.string.DETAILVIEW_ORDER_QTY),
                orderQty.formatWithCommas(),
                0,
                true, false, false);
        dataList.add(dataInfo2);

        // This row's flags differ from its neighbours and it has no second column.
        OrderConfirmDataInfo dataInfo3 = new OrderConfirmDataInfo(
                mContext.getString(R.string.DETAILVIEW_STRADDLE_CLOSE_OPTION),
                OrderForm.getCloseOptionText(straddle, appSettings, orderBundle),
                null,
                null,
                0,
                false, true, false);
        dataList.add(dataInfo3);

        OrderConfirmDataInfo dataInfo4 = new OrderConfirmDataInfo(
                mContext.getString(R.string.DETAILVIEW_BUY_OR_SELL),
                side1.label,
                mContext.getString(R.string.DETAILVIEW_ORDER_TYPE),
                ExecutionType.detailLabel(OrderSubType.OCOA, orderType3Oco1, side1),
                0,
                true, false, false);
        dataList.add(dataInfo4);

        // Price column: the rate for SASI or CSASI, "-" for TRAIL, whose value goes in the
        // adjustment-price column instead.
        String positionValue = "-";
        String positionLabelStr = "";

        // orderPrice1 is non-null on both branches it is read in, since validation required a type
        // and set a price for it.
        positionValue = orderType3Oco1 == ExecutionType.SASI || orderType3Oco1 == ExecutionType.CSASI
                ? orderPrice1.toString() : "-";
        positionLabelStr = orderType3Oco1 == ExecutionType.TRAIL
                ? mContext.getString(R.string.DETAILVIEW_ADJ_PRICE) : "";
        String adjPrice1Str = orderType3Oco1 == ExecutionType.TRAIL ? orderPrice1.toString() : "";

        OrderConfirmDataInfo dataInfo5 = new OrderConfirmDataInfo(
                mContext.getString(R.string.DETAILVIEW_ORDER_PRICE),
                positionValue,
                positionLabelStr,
                adjPrice1Str,
                0,
                true, false, false);
        dataList.add(dataInfo5);

        // Expiry text comes from the form's expiry type, date and time.
        OrderConfirmDataInfo dataInfo6 = new OrderConfirmDataInfo(
                mContext.getString(R.string.DETAILVIEW_ORDER_EXPIRE),
                orderType3Oco1 == ExecutionType.NARI ? "-" :
                        OrderForm.getOrderExpireDateTimeText(orderExpireType, orderExpireDate, orderExpireTime),
                null,
                null,
                0,
                false, false, false);
        dataList.add(dataInfo6);

        // Second leg rows reuse the symbol and method row layout, then its side with an OCOB type
        // label and its price.
        OrderConfirmDataInfo dataInfo7 = new OrderConfirmDataInfo(
                mContext.getString(R.string.DETAILVIEW_SYMBOL_TEXT),
                cp.symbolText,
                mContext.getString(R.string.DETAILVIEW_ORDER_METHOD),
                "OCO2".replace("IF-", ""),
                0,
                true, false, false);
        dataList.add(dataInfo7);

        OrderConfirmDataInfo dataInfo8 = new OrderConfirmDataInfo(
                mContext.getString(R.string.DETAILVIEW_BUY_OR_SELL),
                side2.label,
                mContext.getString(R.string.DETAILVIEW_ORDER_TYPE),
                ExecutionType.detailLabel(OrderSubType.OCOB, orderType2, side2),
                0,
                true, false, false);
        dataList.add(dataInfo8);

        // Same price and adjustment split as the first leg, reusing the two variables.
        positionValue = orderType2 == ExecutionType.SASI || orderType2 == ExecutionType.CSASI
                ? orderPrice2.toString() : "-";
        positionLabelStr = orderType2 == ExecutionType.TRAIL ? mContext.getString(R.string.DETAILVIEW_ADJ_PRICE) : "";
        adjPrice1Str = orderType2 == ExecutionType.TRAIL ? orderPrice2.toString() : "";

        OrderConfirmDataInfo dataInfo9 = new OrderConfirmDataInfo(
                mContext.getString(R.string.DETAILVIEW_ORDER_PRICE),
                positionValue,
                positionLabelStr,
                adjPrice1Str,
                0,
                true, false, false);
        dataList.add(dataInfo9);

        // The confirmation screen is set up for this form's order category before it is shown.
        OrderConfirmLayout orderConfirmView = new OrderConfirmLayout(mContext, dataList);
        orderConfirmView.setupLayoutWithOrderCategories(mOrderCategories);
        // The dispatch listener receives the built request, so nothing is sent until the user
        // confirms.
        orderConfirmView.setOrderListener(new OpenOrderDispatchListener(1, this, req));
        openNextScreen(orderConfirmView);
    }

    /**
     * Shows the order result with history, then closes the progress dialog opened by
     * submitOcoOrder; the object must be a TextValue.
     */
    private Object showOrderResultWithHistory(Object object) {
        showOrderResultDialogWithOrderHistory((TextValue)object);
        hideProgress();
        return null;
    }

    public static Object showOrderResultWithHistoryStatic(OpenOrderOCOPropertiesLayout self, Object object) {
        return self.showOrderResultWithHistory(object);
    }

    /**
     * Same as above without history; the cast fails on any object that is not a TextValue.
     */
    private void showOrderResultDialog(Object object) {
        showOrderResultDialog((TextValue)object);
        hideProgress();
    }

    public static void showOrderResultDialogStatic(OpenOrderOCOPropertiesLayout self, Object object) {
        self.showOrderResultDialog(object);
    }

    /**
     * A tap on the second-leg type logs the tap, then the current rate contents with the "init"
     * tag.
     */
    private void onOco2OrderTypeTap(View view) {
        logOco2OrderType("tap");
        logOco2RateContents("init");
    }

    public static void onOco2OrderTypeTapStatic(OpenOrderOCOPropertiesLayout self, View view) {
        self.onOco2OrderTypeTap(view);
    }

    /**
     * A tap on the second-leg rate method logs the tap, then the current rate contents with the
     * "init" tag.
     */
    private void onOco2RateTypeTap(View view) {
        logOco2RateType("tap");
        logOco2RateContents("init");
    }

    public static void onOco2RateTypeTapStatic(OpenOrderOCOPropertiesLayout self, View view) {
        self.onOco2RateTypeTap(view);
    }
}
