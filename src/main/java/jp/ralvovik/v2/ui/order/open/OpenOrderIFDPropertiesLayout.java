/*
 * Drives an IF-DONE order form with two legs. The IF leg is an open order of four types with side,
 * rate or trail, and expiry, and its views are held in base-class fields. The DONE leg takes one
 * of three conditions, priced by a rate, a pip spread or a trail value. Editing the DONE rate
 * recomputes the pip spread and editing the spread recomputes the rate; the spread is kept on the
 * shared openOrderLayout, and each change refreshes an estimated profit/loss. setupLayout must run
 * first because it looks up every view, and setupRateInputArea then decides which DONE controls
 * show and accept input. executeOrder validates the inputs, builds a new composite order or a
 * correction of the existing bundle, and opens a confirmation screen whose listener submits the
 * order.
 */
package jp.ralvovik.v2.ui.order.open;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import app.picker.PickerListener;
import app.settings.AppSettings;
import app.settings.OrderSettings;

import app.trading.Amount;
import app.trading.CompositeOrderBuilder;
import app.trading.CorrectOrderBuilder;
import app.trading.ExpireTime;
import app.trading.ExpireType;
import app.trading.FixedDecimal;
import app.trading.HedgeFlag;
import app.trading.InputMode;
import app.trading.ExecutionMode;
import app.trading.OrderBuilder;
import app.trading.OrderCondition;
import app.trading.OrderGroup;
import app.trading.OrderData;
import app.trading.ExecutionType;
import app.trading.OrderSubType;
import app.trading.RangeSnapshot;
import app.trading.Rate;
import app.trading.Side;
import app.trading.SimpleDate;
import app.trading.SymbolInfo;
import app.trading.TextValue;
import app.trading.TradingClient;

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
 * IF-DONE variant of the open-order form. The IF-leg widgets (orderTypeSegment, rateInput,
 * trailInput, expiry views) are base-class fields filled in by setupLayout, and the DONE rate mode
 * and pip spread live on openOrderLayout so both legs read the same values.
 */
public class OpenOrderIFDPropertiesLayout extends OpenOrderPropertiesBaseLayout {

	private static final String TAG = "OpenOrderIFDPropertiesLayout";

	/**
	 * constructor
	 */
	public OpenOrderIFDPropertiesLayout(MainActivity context, OrderGroup orderBundle, OrderUtils.ORDER_CATEGORIES orderCategory) {
		// orderBundle is the existing order group when one is given; its order 2 seeds and locks
		// the DONE inputs in initDoneInputValue and setupRateInputArea.
		super(context, orderBundle,orderCategory);
	}

	/**
	 * layout id
	 */
	@Override
	public int getLayoutId() {
		return R.layout.open_order_ifd_properties_layout;
	}

	/**
	 * close order types
	 */
	private OrderCondition closeOrderTypes[];

	/**
	 * done order type segment
	 */
	private CustomSegmentedGroup orderTypeDoneSegment;

	/**
	 * done rate segment
	 */
	private CustomSegmentedGroup rateDoneSegment;

	/**
	 * order type label
	 */
	private TextView orderTypeIfLabel;
	/**
	 * The text of this label is rewritten in setupRateInputArea to include the DONE side, and
	 * every DONE log entry uses it as its prefix.
	 */
	private TextView orderTypeDoneLabel;

	/**
	 * rate label done
	 */
	private TextView mRateLabelDone;
	/**
	 * rate input done
	 */
	private ImeSwitchableEditText mRateInputDone;

	/**
	 * pip label done
	 */
	private TextView mPipLabelDone;
	/**
	 * pip input done
	 */
	private ImeSwitchableEditText mPipInputDone;

	/**
	 * trail label done
	 */
	private TextView mTrailLabelDone;
	/**
	 * trail input done
	 */
	private ImeSwitchableEditText mTrailInputDone;

	/**
	 * profit loss label done
	 */
	private TextView profitLossLabelDone;
	/**
	 * profit loss done
	 */
	private TextView profitLossDone;

	/**
	 * Looks up the IF views into the base fields before calling super.setupLayout(), then wires
	 * the DONE controls. Each DONE input saves the old view's text before its field is pointed at
	 * the new view, so entered values survive a configuration change. Initial values and
	 * visibility are set last, once every field is assigned.
	 */
	@Override
	public void setupLayout() {
		// Array order matches the order of the children in the IF type segment.
		openOrderTypes = new ExecutionMode[] {
				ExecutionMode.NARI, ExecutionMode.SASI, ExecutionMode.CSASI, ExecutionMode.TRAIL };

		// These base-class fields are assigned before super.setupLayout() is called, so they are
		// already set when it runs.
		orderTypeSegment = (CustomSegmentedGroup)mView.findViewById(R.id.seg_order_types_if);
		sellBuySegment = (CustomSegmentedGroup)mView.findViewById(R.id.seg_sell_buy);
		rateSegment = (CustomSegmentedGroup)mView.findViewById(R.id.seg_rate_if);
		rateInput = (ImeSwitchableEditText) mView.findViewById(R.id.rate_input_if);
		rateDiffInput = (ImeSwitchableEditText) mView.findViewById(R.id.rate_diff_input_if);
		trailLabel = (TextView) mView.findViewById(R.id.trail_label_if);
		trailInput = (ImeSwitchableEditText) mView.findViewById(R.id.trail_input_if);

		// The expiry views are read later through orderExpireType, orderExpireDate and
		// orderExpireTime when the order is built.
		orderExpireTypeSegment = (CustomSegmentedGroup) mView.findViewById(R.id.expire_type_segment);
		orderExpireInput = (DateView) mView.findViewById(R.id.expire_input);
		orderExpireTimeInput = (DateTimeView) mView.findViewById(R.id.expire_time_input);

		super.setupLayout();
		// Captured as final so the anonymous input listeners below can store the chosen IME mode.
		final AppSettings appSettings = mContext.getFXManager().getAppSettings();

		// The same listener class is built with indices 0, 1 and 2 for the IF type, DONE type and
		// DONE rate-mode segments.
		orderTypeSegment.setOnCheckedChangeListener(new IfdRadioCheckListener(this, 0));

		// done order type segment listener
		closeOrderTypes = new OrderCondition[] {
				OrderCondition.SASI, OrderCondition.CSASI, OrderCondition.TRAIL };

		orderTypeIfLabel = (TextView)mView.findViewById(R.id.order_type_label_if);
		orderTypeDoneLabel = (TextView)mView.findViewById(R.id.order_type_label_done);
		orderTypeDoneSegment = (CustomSegmentedGroup)mView.findViewById(R.id.seg_order_types_done);
		// Gives the first three children their label and their OrderCondition tag in
		// closeOrderTypes order (SASI at 0, CSASI at 1, TRAIL at 2). getCloseOrderTypeDone,
		// getOrderType2nd and initOrderType2nd all depend on this index-to-condition mapping, so
		// the segment needs at least three RadioButton children.
		for (int i = 0; i < closeOrderTypes.length; i++) {
			RadioButton button = (RadioButton)orderTypeDoneSegment.getChildAt(i);
			button.setText(closeOrderTypes[i].label);
			button.setTag(closeOrderTypes[i]);
		}
		orderTypeDoneSegment.setOnCheckedChangeListener(new IfdRadioCheckListener(this, 1));

		// Click listeners are used only for logging taps; index 0 is the DONE type segment and
		// index 1 is the rate-mode segment.
		orderTypeDoneSegment.setOnChildClickListener(new IfdClickListener(this, 0));

		// ---- rate done segment
		rateDoneSegment = (CustomSegmentedGroup) mView.findViewById(R.id.seg_rate_done);
		rateDoneSegment.setOnCheckedChangeListener(new IfdRadioCheckListener(this, 2));
		rateDoneSegment.setOnChildClickListener(new IfdClickListener(this, 1));

		// ---- rate done input
		// label
		mRateLabelDone = (TextView) mView.findViewById(R.id.rate_label_done);
        // input, keeping the entered text over a configuration change
        String rateDoneEditText = null;
        if (isConfigurationChanged && mRateInputDone != null) {
            rateDoneEditText = mRateInputDone.getText().toString();
        }
		mRateInputDone = (ImeSwitchableEditText) mView.findViewById(R.id.rate_input_done);

        // After the DONE rate is edited, the pip spread is derived from the IF and DONE rates and
        // stored as the shared spread, and the profit/loss is recomputed from the new text. The
        // text is returned unchanged.
        mRateInputDone.setup(new ImeSwitchableEditTextListener() {
            @Override
            public String getSourceText(ImeSwitchableEditText edittext) {
                return mRateInputDone.getText().toString();
            }
            @Override
            public String completeEditText(ImeSwitchableEditText edittext, String text) {
                logDoneRate("edit");

                // calcDonePipSpread returns null when either rate is missing or unparseable, and
                // the pip field is then cleared.
                FixedDecimal pip = calcDonePipSpread();
                mPipInputDone.setText(pip==null?"":pip.toString());
                openOrderLayout.setPipSpread2nd(pip);

                FixedDecimal ifRate = getIfRate();
                FixedDecimal doneRate = FixedDecimal.parse(text);
                FixedDecimal pl = calcProfitLoss(ifRate, doneRate);
                profitLossDone.setText(pl==null?"":pl.formatGrouped());
                return text;
            }
            @Override
            public void setImeType(ImeSwitchableEditText edittext, InputMode mode) {
                // All three DONE inputs store the chosen input mode under the same settings key.
                appSettings.putInt(mode.code, "ime_on_order_price");
            }
            @Override
            public void onClick(View v) {
                // The picker works in pips. The current rate text is converted at the symbol's
                // decimal digits, the upper limit comes from OrderUtils using the current ask
                // rate, and the starting value is the current pips when positive, otherwise 0.
                int decimalDigits = openOrderLayout.getCP().decimalDigits;
                int currentPipSpreads =
                        OrderUtils.rateToPips(mRateInputDone.getText().toString(), decimalDigits);
                int maxPipSpreads = OrderUtils.pickerMaxPipsWithDigits(
                        decimalDigits, currentPipSpreads, mCurrentAskRateValue);
                int initialValue = currentPipSpreads > 0 ? currentPipSpreads : 0;
                mContext.getHelper().showPicker(
                        mContext.getResources().getString(R.string.ORDER_ACTIONSHEET_RATE_LABEL),
                        decimalDigits, maxPipSpreads, initialValue, new PickerListener(){
                            // Repeats the same recomputation as completeEditText, so the two
                            // rate-entry paths stay in step; a change to one needs the same change
                            // in the other.
                            @Override public void onRespondResultListener(String selectedRate) {
                                mRateInputDone.setText(selectedRate);

                                logDoneRate("edit");

                                FixedDecimal pip = calcDonePipSpread();
                                mPipInputDone.setText(pip==null?"":pip.toString());
                                openOrderLayout.setPipSpread2nd(pip);

                                FixedDecimal ifRate = getIfRate();
                                FixedDecimal doneRate = FixedDecimal.parse(selectedRate);
                                FixedDecimal pl = calcProfitLoss(ifRate, doneRate);
                                profitLossDone.setText(pl==null?"":pl.formatGrouped());
                            }
                            @Override public void onCancelListener() {}
                        }, mContext);
            }
        }, appSettings.getImeOnOrderPrice(), openOrderLayout.getCP().decimalDigits);
        // The restored text is set after setup() has been called on the new view.
        if (rateDoneEditText != null) {
            mRateInputDone.setText(rateDoneEditText);
        }

		// ---- pip input
        mPipLabelDone = (TextView) mView.findViewById(R.id.pip_label_done);
        String pipDoneEditText = null;
        if (isConfigurationChanged && mPipInputDone != null) {
            pipDoneEditText = mPipInputDone.getText().toString();
        }
        mPipInputDone = (ImeSwitchableEditText)mView.findViewById(R.id.pip_input_done);
        // Works in the reverse direction from the rate input: the typed spread is stored first,
        // and the DONE rate is then derived from it. setPipSpread2nd must come before
        // calcDoneRateValue, which reads the stored spread.
        mPipInputDone.setup(new ImeSwitchableEditTextListener() {
            @Override
            public String getSourceText(ImeSwitchableEditText edittext) {
                return mPipInputDone.getText().toString();
            }
            @Override
            public String completeEditText(ImeSwitchableEditText edittext, String text) {
                logDonePip("edit");

                // store pip spread
                FixedDecimal pip = FixedDecimal.parse(text);
                openOrderLayout.setPipSpread2nd(pip);

                FixedDecimal rate = calcDoneRateValue();
                mRateInputDone.setText(rate==null?"":rate.toString());

                FixedDecimal ifRate = getIfRate();
                FixedDecimal doneRate = FixedDecimal.parse(mRateInputDone.getText().toString());
                FixedDecimal pl = calcProfitLoss(ifRate, doneRate);
                profitLossDone.setText(pl==null?"":pl.formatGrouped());
                return text;
            }
            @Override
            public void setImeType(ImeSwitchableEditText edittext, InputMode mode) {
                appSettings.putInt(mode.code, "ime_on_order_price");
            }
            @Override
            public void onClick(View v) {
                // Pips are whole numbers (zero decimal digits) from 0 to 99999, matching the
                // five-character limit set below.
                mContext.getHelper().showPicker(
                        mContext.getString(R.string.ORDER_ACTIONSHEET_PIP_LABEL),
                        0, 99999, pipPickerInitialValue(mPipInputDone.getText().toString()),
                        new PickerListener(){
                            @Override public void onRespondResultListener(String selectedPip) {
                                mPipInputDone.setText(selectedPip);

                                logDonePip("edit");

                                // store pip spread
                                FixedDecimal pip = FixedDecimal.parse(selectedPip);
                                openOrderLayout.setPipSpread2nd(pip);

                                FixedDecimal rate = calcDoneRateValue();
                                mRateInputDone.setText(rate==null?"":rate.toString());

                                FixedDecimal ifRate = getIfRate();
                                FixedDecimal doneRate = FixedDecimal.parse(mRateInputDone.getText().toString());
                                FixedDecimal pl = calcProfitLoss(ifRate, doneRate);
                                profitLossDone.setText(pl==null?"":pl.formatGrouped());
                            }
                            @Override public void onCancelListener() {}
                        }, mContext);
            }
        }, appSettings.getImeOnOrderPrice());
        // Five characters allow at most 99999, the picker's upper bound.
        mPipInputDone.setMaxLength(5);
        if (pipDoneEditText != null) {
            mPipInputDone.setText(pipDoneEditText);
        }

		// ---- trail done input
        mTrailLabelDone = (TextView) mView.findViewById(R.id.trail_label_done);
        String trailDoneEditText = null;
        if (isConfigurationChanged && mTrailInputDone != null) {
            trailDoneEditText = mTrailInputDone.getText().toString();
        }
		mTrailInputDone = (ImeSwitchableEditText) mView.findViewById(R.id.trail_input_done);
        // The trail value feeds no derived field; editing it only writes a log entry.
        mTrailInputDone.setup(new ImeSwitchableEditTextListener() {
            @Override
            public String getSourceText(ImeSwitchableEditText edittext) {
                return mTrailInputDone.getText().toString();
            }
            @Override
            public String completeEditText(ImeSwitchableEditText edittext, String text) {
                logDoneTrail("edit");
                return text;
            }
            @Override
            public void setImeType(ImeSwitchableEditText edittext, InputMode mode) {
                appSettings.putInt(mode.code, "ime_on_order_price");
            }
            @Override
            public void onClick(View v) {
                int decimalDigits = openOrderLayout.getCP().decimalDigits;
                // The trail picker uses the symbol's decimal digits with an upper bound of 999999
                // and starts from the current text converted to pips.
                mContext.getHelper().showPicker(
                        mContext.getString(R.string.ORDER_ACTIONSHEET_TRAIL_LABEL),
                        decimalDigits, 999999,
                        OrderUtils.rateToPips(mTrailInputDone.getText().toString(), decimalDigits),
                        new PickerListener(){
                            @Override public void onRespondResultListener(String selectedTrail) {
                                mTrailInputDone.setText(selectedTrail);

                                logDoneTrail("edit");
                            }
                            @Override public void onCancelListener() {}
                        }, mContext);
            }
        }, appSettings.getImeOnOrderPrice(), openOrderLayout.getCP().decimalDigits);
        if (trailDoneEditText != null) {
            mTrailInputDone.setText(trailDoneEditText);
        }

		// ---- profit loss
        profitLossLabelDone = (TextView) mView.findViewById(R.id.profit_loss_label_done);
		profitLossDone = (TextView) mView.findViewById(R.id.profit_loss_done);

		// init value
		initCommonInputValue();

        // init when screen initialized
		initInputValue();

		// valid input area
		setupRateInputArea();
    }

	// handler actual implementations
	void handleRateDoneSegmentChecked(RadioGroup view, int checkedId) {
		// activated mirrors the selected child even before a side is chosen, while enabling and
		// the stored mode change only once a side exists. Child 0 is rate mode and child 1 is pip
		// mode.
		clearFocus();

		mRateInputDone.setActivated(((RadioButton)rateDoneSegment.getChildAt(0)).isChecked());
		mPipInputDone.setActivated(((RadioButton)rateDoneSegment.getChildAt(1)).isChecked());
		if (getSide() == null) {
			return;
		}

		if (((RadioButton)rateDoneSegment.getChildAt(0)).isChecked()) {
			// The mode stored on openOrderLayout is read back by setupRateInputArea and
			// initDoneInputValue.
			openOrderLayout.setRateInputType2nd(0);
			mRateInputDone.setEnabled(true);
			mPipInputDone.setEnabled(false);
		} else if (((RadioButton)rateDoneSegment.getChildAt(1)).isChecked()) {
			openOrderLayout.setRateInputType2nd(1);
			mRateInputDone.setEnabled(false);
			mPipInputDone.setEnabled(true);

			// On a switch to pip mode the stored spread is taken from the pip field when it
			// parses, so a later calcDoneRateValue uses the value on screen.
			FixedDecimal pip = FixedDecimal.parse(mPipInputDone.getText().toString());
			if( pip != null )
				openOrderLayout.setPipSpread2nd(pip);
		}
	}

	/**
	 * After the IF type changes, visibility is recomputed. Values are reset only when not
	 * restoring after a configuration change, so restored texts are kept.
	 */
	void onOrderTypeSegmentChecked(RadioGroup group, int checkedId) {
				clearFocus();

				// setup rate
				setupRateInputArea();

				if( ! isConfigurationChanged )
					initInputValue();
	}

	/**
	 * Like the IF handler, but only the DONE values are reset.
	 */
	void onDoneOrderTypeSegmentChecked(RadioGroup group, int checkedId) {
				clearFocus();

				// setup rate
				setupRateInputArea();

				if( ! isConfigurationChanged )
					initDoneInputValue();
	}

	/**
	 * Taps only log the rate-mode tap, then the DONE controls that are currently loggable.
	 */
	void handleRateDoneSegmentTapped(View view) {
		logDoneRateType("tap");
		logDoneRateContents("init");
	}

	void handleDoneOrderTypeTapped(View view) {
		logDoneOrderType("tap");
		logDoneRateContents("init");
	}

	/**
	 * Used as the then-callback of the order request. It shows the result together with order
	 * history and then hides the progress dialog; returning null ends the chain.
	 */
	Object handleOrderResultWithHistory(Object obj) {
		showOrderResultDialogWithOrderHistory((TextValue) obj);
		hideProgress();

		return null;
	}

	/**
	 * Any earlier progress dialog is hidden before a new one is stored in progressDialog, so only
	 * one is tracked. Both callbacks on the request show a result dialog (with or without history)
	 * and hide the progress.
	 */
	public void handleOrderSubmitted(final OrderBuilder orderBuilder, OrderListener.ACTION_TYPES action_type, Object obj) {
		hideProgress();
		progressDialog = mContext.showProgress();

		// send order to system
		mContext.raptor.orderService.orderWithType("IF-DONE注文", orderBuilder)
				.then(result -> handleOrderResultWithHistory(result))
				.receiver = result -> handleOrderResultDialog(result);
	}

	void handleOrderResultDialog(Object obj) {
		showOrderResultDialog((TextValue) obj);
		hideProgress();
	}

	/**
	 * Returns the distance between the IF rate and the DONE rate in pips at the symbol's digits.
	 * For example, with 3 digits, IF 150.000 and DONE 150.250 scale to 150000 and 150250, giving
	 * 250. The absolute value is taken, so the result is never negative. It is null when either
	 * rate is missing.
	 */
	private FixedDecimal calcDonePipSpread() {
		FixedDecimal ifRate = getIfRate();
		FixedDecimal doneRate = FixedDecimal.parse(mRateInputDone.getText().toString());
		if( ifRate == null
				|| doneRate == null) {
			return null;
		}

	    int decimalDigits = openOrderLayout.getCP().decimalDigits;

	    BigDecimal ifValue = ifRate.toBigDecimal().scaleByPowerOfTen(decimalDigits);
		BigDecimal doneValue = doneRate.toBigDecimal().scaleByPowerOfTen(decimalDigits);
		BigDecimal diff;

		if( Side.opposite(getSide()) == Side.SELL)
			diff = ifValue.subtract(doneValue);
		else
			diff = doneValue.subtract(ifValue);
		diff = diff.abs();

		return FixedDecimal.parse(diff.toString());
	} // calcDonePipSpread

	/**
	 * Derives the DONE rate from the IF rate and the stored pip spread. When the DONE side is
	 * SELL, SASI adds the spread and CSASI subtracts it; when it is BUY, the directions swap. For
	 * example, a BUY IF at 150.000 (3 digits, so 150000) with 250 pips gives a SELL SASI at
	 * 150.250 or a CSASI at 149.750. TRAIL leaves the IF rate unchanged. It is null without a
	 * side, a DONE type or an IF rate.
	 */
	private FixedDecimal calcDoneRateValue() {
		Side side = getSide();
		if( side == null || getOrderType2nd() == null )
			return null;

		SymbolInfo cp = openOrderLayout.getCP();
	    OrderSettings cpSetting = getCurrencyPairSetting();
	    FixedDecimal ifRate = getIfRate();
		if( ifRate == null )
			return null;

		long ifValue = ifRate.toBigDecimal().scaleByPowerOfTen(cp.decimalDigits).longValue();
		// With no stored spread yet, the first auto-DONE pip setting is stored as the spread, so
		// this calculation also has a side effect on openOrderLayout.
		if( openOrderLayout.getPipSpread2nd() == null )
			openOrderLayout.setPipSpread2nd(new FixedDecimal( 0, cpSetting.autoDonePips[0] ) );

		// The spread's unscaled value is used as whole pips, and any sign is dropped.
		long pipSpread = Math.abs(openOrderLayout.getPipSpread2nd().unscaled);

		if( Side.opposite(getSide()) == Side.SELL ) {
			if(      getOrderType2nd() == ExecutionType.SASI)
				ifValue += pipSpread;
			else if( getOrderType2nd() == ExecutionType.CSASI)
				ifValue -= pipSpread;
		}
		else if( Side.opposite(getSide()) == Side.BUY) {
			if(      getOrderType2nd() == ExecutionType.SASI)
				ifValue -= pipSpread;
			else if( getOrderType2nd() == ExecutionType.CSASI)
				ifValue += pipSpread;
		}
		return new FixedDecimal( cp.decimalDigits, ifValue );
	}

	/**
	 * For NARI the IF rate is the live snapshot, start for SELL and end otherwise. All other types
	 * parse the IF rate input. The result is null without a side, without a live rate, or when the
	 * text does not parse.
	 */
	private FixedDecimal getIfRate() {
		if (getSide() == null)
			return null;

		if (getOpenOrderType() == ExecutionMode.NARI) {
			Rate rate = mContext.raptor.connectionState.findRate(openOrderLayout.getCP());
			if (rate == null)
				return null;

			RangeSnapshot snapshot = (RangeSnapshot) rate;
			return getSide() == Side.SELL ? snapshot.start : snapshot.end;
		}
		return FixedDecimal.parse(rateInput.getText().toString());
	}

	/**
	 * Maps the selections to order types, then validates in a fixed order: symbol, straddle, both
	 * types, lot, side, then the prices of each leg. The first failure shows an error dialog and
	 * stops, and no confirmation screen opens. On success it builds the confirmation rows and
	 * opens the confirmation screen.
	 */
	@Override
	public void executeOrder() {
		SymbolInfo cp = openOrderLayout.getCP();
		HedgeFlag straddle = openOrderLayout.getStraddle();

		// IF order type
		ExecutionType openType;
		switch (getOpenOrderType()) {
		case NARI:		openType = ExecutionType.NARI; break;
		case SASI:		openType = ExecutionType.SASI; break;
		case CSASI:		openType = ExecutionType.CSASI; break;
		case TRAIL:		openType = ExecutionType.TRAIL; break;
		default:		openType = null; break;
		}

		// DONE order type (null while none is selected, caught by the check below)
		ExecutionType closeType = null;
		// closeType stays null when no DONE type is selected, and the validation below rejects
		// that case.
		if (getCloseOrderTypeDone() != null) {
			switch (getCloseOrderTypeDone()) {
			case SASI:		closeType = ExecutionType.SASI; break;
			case CSASI:		closeType = ExecutionType.CSASI; break;
			case TRAIL:		closeType = ExecutionType.TRAIL; break;
			default:		closeType = null; break;
			}
		}

		Amount qty = openOrderLayout.getQty();
		Side side = getSide();
		Rate rate = mContext.raptor.connectionState.findRate(cp);
		AppSettings appSettings = mContext.getFXManager().getAppSettings();
		CompositeOrderBuilder newOrder = new CompositeOrderBuilder();
		CorrectOrderBuilder changeOrder = new CorrectOrderBuilder();
		// Both builders are created, but only one is used: corrections apply to orderBundle in
		// E_ORDER_CHANGE_OPEN, and a new composite order is built otherwise.
		boolean isChange = this.mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_OPEN;

		FixedDecimal openPrice;
		FixedDecimal donePips = null;
		FixedDecimal donePrice = null;
		try {
			Validation.validateCP(cp);
			Validation.validateTrue(straddle != null,
					"\u4e21\u5efa\u3092\u6307\u5b9a\u3057\u3066\u304f\u3060\u3055\u3044");
			Validation.validateTrue(openType != null && closeType != null,
					"\u57f7\u884c\u6761\u4ef6\u3092\u6307\u5b9a\u3057\u3066\u304f\u3060\u3055\u3044");
			Validation.validateLot(cp, qty);
			Validation.validateTrue(side != null, "\u58f2\u8cb7\u3092\u6307\u5b9a\u3057\u3066\u304f\u3060\u3055\u3044");

			// An expiry date is passed only for GTDD and GTD, and a time only for GTD.
			ExpireType expireType = this.orderExpireType;
			SimpleDate expireDate = (expireType == ExpireType.GTDD || expireType == ExpireType.GTD) ? orderExpireDate : null;
			ExpireTime expireTime = expireType == ExpireType.GTD ? this.orderExpireTime : null;

			// IF
			switch (openType) {
			// The price is read from the snapshot before validateRate, so a missing rate leaves
			// openPrice null and fails validation. In change mode NARI adds nothing to the
			// correction.
			case NARI:
				if (rate != null)
					openPrice = side == Side.SELL ? ((RangeSnapshot) rate).start : ((RangeSnapshot) rate).end;
				else
					openPrice = null;
				Validation.validateRate(rate);
				Validation.validatePrice(openPrice,
						"\u30ec\u30fc\u30c8\u306b\u6b63\u3057\u3044\u5024\u3092\u5165\u308c\u3066\u304f\u3060\u3055\u3044");
				if (!isChange)
					newOrder.buildMarketOrder(cp, straddle, side, (int) qty.value, rate, appSettings);
				break;
			case SASI:
				openPrice = FixedDecimal.parse(rateInput.getText().toString());
				Validation.validatePrice(openPrice,
						"\u6307\u5b9a\u30ec\u30fc\u30c8\uff08IF\uff09\u306b\u6b63\u3057\u3044\u5024\u3092\u5165\u308c\u3066\u304f\u3060\u3055\u3044");
				// The three trailing arguments of correctFirstOrder are positional slots: SASI
				// fills the first, CSASI the second and TRAIL the third.
				if (isChange)
					changeOrder.correctFirstOrder(orderBundle, (int) qty.value, this.orderExpireType, expireDate, expireTime, openPrice, null, null);
				else
					newOrder.buildLimitOrder(cp, straddle, side, (int) qty.value, this.orderExpireType, expireDate, expireTime, openPrice, appSettings);
				break;
			case CSASI:
				openPrice = FixedDecimal.parse(rateInput.getText().toString());
				Validation.validatePrice(openPrice,
						"\u6307\u5b9a\u30ec\u30fc\u30c8\uff08IF\uff09\u306b\u6b63\u3057\u3044\u5024\u3092\u5165\u308c\u3066\u304f\u3060\u3055\u3044");
				if (isChange)
					changeOrder.correctFirstOrder(orderBundle, (int) qty.value, this.orderExpireType, expireDate, expireTime, null, openPrice, null);
				else
					newOrder.buildExpiringFirstOrder(cp, straddle, side, (int) qty.value, this.orderExpireType, expireDate, expireTime, openPrice, appSettings);
				break;
			case TRAIL:
				// A TRAIL IF takes its value from the trail input, not the rate input.
				openPrice = FixedDecimal.parse(trailInput.getText().toString());
				Validation.validatePrice(openPrice,
						"\u30c8\u30ec\u30fc\u30eb\uff08IF\uff09\u306b\u6b63\u3057\u3044\u5024\u3092\u5165\u308c\u3066\u304f\u3060\u3055\u3044");
				if (isChange)
					changeOrder.correctFirstOrder(orderBundle, (int) qty.value, this.orderExpireType, expireDate, expireTime, null, null, openPrice);
				else
					newOrder.buildExpiringAdjustOrder(cp, straddle, side, (int) qty.value, this.orderExpireType, expireDate, expireTime, openPrice, appSettings);
				break;
			default:
				openPrice = null;
				break;
			}

			// DONE
			switch (closeType) {
			case SASI:
			case CSASI:
				// Pip mode is used when the IF is TRAIL, where only the pip input is shown, or
				// when child 1 of the rate-mode segment is selected. The spread's unscaled value
				// is sent as an int.
				if (openType == ExecutionType.TRAIL || rateDoneSegment.getSelectedIndex() == 1) {
					donePips = FixedDecimal.parse(mPipInputDone.getText().toString());
					Validation.validatePrice(donePips,
							"pip\u5dee\uff08DONE\uff09\u306b\u6b63\u3057\u3044\u5024\u3092\u5165\u308c\u3066\u304f\u3060\u3055\u3044");
					if (isChange)
						changeOrder.correctSecondWithPipSpread((int) donePips.unscaled);
					else
						newOrder.buildPipSpreadOrder(closeType, (int) donePips.unscaled);
				} else {
					// In rate mode, SASI builds a limit order and CSASI a trigger order;
					// corrections use the same slot positions as the IF leg.
					donePrice = FixedDecimal.parse(mRateInputDone.getText().toString());
					Validation.validatePrice(donePrice,
							"\u6307\u5b9a\u30ec\u30fc\u30c8\uff08DONE\uff09\u306b\u6b63\u3057\u3044\u5024\u3092\u5165\u308c\u3066\u304f\u3060\u3055\u3044");
					if (closeType == ExecutionType.SASI) {
						if (isChange)
							changeOrder.correctSecondWithPrices(donePrice, null, null);
						else
							newOrder.buildLimitOrder(donePrice);
					} else {
						if (isChange)
							changeOrder.correctSecondWithPrices(null, donePrice, null);
						else
							newOrder.buildTriggerOrder(donePrice);
					}
				}
				break;
			// A TRAIL DONE uses the trail input and the third correction slot.
			case TRAIL:
				donePrice = FixedDecimal.parse(mTrailInputDone.getText().toString());
				Validation.validatePrice(donePrice,
						"\u30c8\u30ec\u30fc\u30eb\uff08DONE\uff09\u306b\u6b63\u3057\u3044\u5024\u3092\u5165\u308c\u3066\u304f\u3060\u3055\u3044");
				if (isChange)
					changeOrder.correctSecondWithPrices(null, null, donePrice);
				else
					newOrder.buildAdjustOrder(donePrice);
				break;
			default:
				break;
			}
		} catch (Validation.ValidateException e) {
			mContext.getHelper()
					.showErrorDialog(null, e.getMessage(), mContext.getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);
			return;
		}

		final OrderBuilder orderBuilder = isChange ? changeOrder : newOrder;

		// confirm screen contents
		ArrayList<OrderConfirmDataInfo> list = new ArrayList<>();
		// Rows are added in display order: the IF leg, then the DONE leg. Each row pairs up to two
		// label/value cells.
		list.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_SYMBOL_TEXT), cp.symbolText,
				mContext.getString(R.string.DETAILVIEW_ORDER_METHOD), "IF", 0, true, false, false));
		list.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_STRADDLE), straddle.label,
				mContext.getString(R.string.DETAILVIEW_ORDER_QTY), qty.formatWithCommas(), 0, true, false, false));
		list.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_STRADDLE_CLOSE_OPTION),
				OrderForm.getCloseOptionText(straddle, appSettings, orderBundle), null, null, 0, false, true, false));
		list.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_BUY_OR_SELL), side.label,
				mContext.getString(R.string.DETAILVIEW_ORDER_TYPE), ExecutionType.detailLabel(OrderSubType.IFD1, openType, side), 0, true, false,
				false));

		String donePriceText = "-";
		// A price is shown only for SASI and CSASI IF orders; the other types show "-".
		String openPriceText = openType != ExecutionType.SASI && openType != ExecutionType.CSASI ? "-" : openPrice.toString();
		String adjPriceText;
		String adjPriceLabel;
		// A TRAIL IF shows its trail value in the second cell of the price row.
		if (openType == ExecutionType.TRAIL) {
			adjPriceLabel = mContext.getString(R.string.DETAILVIEW_ADJ_PRICE);
			adjPriceText = openPrice.toString();
		} else {
			adjPriceLabel = "";
			adjPriceText = "";
		}
		list.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_ORDER_PRICE), openPriceText, adjPriceLabel, adjPriceText, 0, true,
				false, false));

		// A NARI IF has no expiry inputs, so "-" is shown.
		String expireText = openType == ExecutionType.NARI ? "-"
				: OrderForm.getOrderExpireDateTimeText(this.orderExpireType, orderExpireDate, this.orderExpireTime);
		list.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_ORDER_EXPIRE), expireText, null, null, 0,
				false, false, false));
		list.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_SYMBOL_TEXT), cp.symbolText,
				mContext.getString(R.string.DETAILVIEW_ORDER_METHOD), "DONE".replace("IF-", ""), 0, true, false, false));

		// The DONE leg always trades the opposite side of the IF leg.
		Side doneSide = Side.opposite(side);
		list.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_BUY_OR_SELL), doneSide.label,
				mContext.getString(R.string.DETAILVIEW_ORDER_TYPE), ExecutionType.detailLabel(OrderSubType.IFD2, closeType, doneSide), 0, true, false, false));

		String doneSubText;
		String doneSubLabel;
		// A TRAIL DONE shows "-" as the price and the trail value in the side cell. Otherwise the
		// price appears in rate mode and the pip spread in pip mode; only one of donePrice and
		// donePips is set.
		if (closeType == ExecutionType.TRAIL) {
			doneSubLabel = mContext.getString(R.string.DETAILVIEW_ADJ_PRICE);
			doneSubText = donePrice.toString();
		} else {
			if (donePrice != null) {
				donePriceText = donePrice.toString();
			}
			if (donePips != null) {
				doneSubLabel = mContext.getString(R.string.DETAILVIEW_PIP_SPREAD);
				doneSubText = donePips.toString();
			} else {
				doneSubLabel = "";
				doneSubText = "";
			}
		}
		list.add(new OrderConfirmDataInfo(mContext.getString(R.string.DETAILVIEW_ORDER_PRICE), donePriceText, doneSubLabel, doneSubText, 0, true,
				false, false));

		// The builder is captured in the final local, so the listener submits exactly the order
		// that was validated here.
		OrderConfirmLayout layout = new OrderConfirmLayout(mContext, list);
		layout.setupLayoutWithOrderCategories(this.mOrderCategories);
		layout.setOrderListener((actionType, obj) -> handleOrderSubmitted(orderBuilder, actionType, obj));
		openNextScreen(layout);
	}

    /**
     * logging
     */

	@Override
	public void logRate(String mode) {
		// The log key joins the IF label text and the button's current text, both read at call
		// time.
		Button button = (Button)mView.findViewById(R.id.btn_rate_if);
		log(mode, orderTypeIfLabel.getText().toString() + " " + button.getText().toString(), rateInput.getText().toString());
	}

	@Override
	public void logRateDiff(String mode) {
		Button button = (Button)mView.findViewById(R.id.btn_rate_diff_if);
		log(mode, orderTypeIfLabel.getText().toString() + " " + button.getText().toString(), rateDiffInput.getText().toString());
	}
	
	@Override
	public void logOrderType(String mode) {
		log(mode, orderTypeIfLabel.getText().toString(), orderTypeSegment);
	}

	@Override
	public void logRateType(String mode) {
		log(mode, orderTypeIfLabel.getText().toString() + " 種類", rateSegment);
	}

	/**
	 * DONE log keys start with the DONE label, which includes the opposite side once a side is
	 * chosen.
	 */
	private void logDonePip(String mode) {
		Button button = (Button)mView.findViewById(R.id.btn_pips_done);
		log(mode, orderTypeDoneLabel.getText().toString() + " " + button.getText().toString(), mPipInputDone.getText().toString());
	}

	private void logDoneRate(String mode) {
		Button button = (Button)mView.findViewById(R.id.btn_rate_done);
		log(mode, orderTypeDoneLabel.getText().toString() + " " + button.getText().toString(), mRateInputDone.getText().toString());
	}

	@Override
	public void logSide(String mode) {
		log(mode, orderTypeIfLabel.getText().toString() + " 売買", sellBuySegment);
	}
	
	@Override
	public void logExpireType(String mode) {
		TextView expireLabel = (TextView) mView.findViewById(R.id.expire_label);
		log(mode, orderTypeIfLabel.getText().toString() + " " + expireLabel.getText().toString(), orderExpireTypeSegment);
	}

	@Override
	public void logExpireDate(String mode) {
		TextView expireLabel = (TextView) mView.findViewById(R.id.expire_label);
		log(mode, orderTypeIfLabel.getText().toString() + " " + expireLabel.getText().toString(), orderExpireInput.getText().toString());
	}

	@Override
	public void logExpireTime(String mode) {
		TextView expireLabel = (TextView) mView.findViewById(R.id.expire_label);
		log(mode, orderTypeIfLabel.getText().toString() + " " + expireLabel.getText().toString(), orderExpireTimeInput.getText().toString());
	}

	private void logDoneOrderType(String mode) {
		log(mode, orderTypeDoneLabel.getText().toString(), orderTypeDoneSegment);
	}

	/**
	 * Each DONE control is logged only when isNeedLog returns true for it.
	 */
	private void logDoneRateContents(String mode) {
		if( isNeedLog(rateDoneSegment   ) ) logDoneRateType   (mode);
		if( isNeedLog(mRateInputDone ) ) logDoneRate(mode);
		if( isNeedLog(mPipInputDone ) ) logDonePip(mode);
		if( isNeedLog(mTrailInputDone) ) logDoneTrail(mode);
	}

	@Override
	public void logTrail(String mode) {
		log(mode, orderTypeIfLabel.getText().toString() + " " + trailLabel.getText().toString(), trailInput.getText().toString());
	}
	
	private void logDoneRateType(String mode) {
		log(mode, orderTypeDoneLabel.getText().toString() + " 種類", rateDoneSegment);
	}

	private void logDoneTrail(String mode) {
		log(mode, orderTypeDoneLabel.getText().toString() + " " + mTrailLabelDone.getText().toString(), mTrailInputDone.getText().toString());
	}

	/**
	 * The IF rate and expiry are logged only when their panels are visible; setupRateInputArea
	 * hides those panels for NARI.
	 */
	@Override
	public void logOrderProperties(String mode) {
		// side
		logSide(mode);

		// rate
		if( mView.findViewById(R.id.order_ifd_rate_if_background).getVisibility() == View.VISIBLE )
			logRateContents(mode);

		// expire
		if( mView.findViewById(R.id.order_expire_background).getVisibility() == View.VISIBLE )
			logExpireContents(mode);

		// done
		logDoneOrderType(mode);
		logDoneRateContents(mode);
	}
	
	/**
	 * Shows one of three DONE layouts. A TRAIL DONE shows only the trail input. A TRAIL IF shows
	 * only the pip input and forces pip mode. Every other case shows the rate-mode segment, the
	 * rate and pip inputs and the profit/loss. Enabling then depends on the side, and an existing
	 * bundle can lock one price mode.
	 */
	@Override
	public void setupRateInputArea() {
		boolean isHidden = getOpenOrderType() == ExecutionMode.NARI;

		mView.findViewById(R.id.order_ifd_rate_if_background).setVisibility(isHidden ? View.GONE : View.VISIBLE);
		mView.findViewById(R.id.order_expire_background).setVisibility(isHidden ? View.GONE : View.VISIBLE);

		super.setupRateInputArea();

		OrderCondition closeOrderType = getCloseOrderTypeDone();
		if (closeOrderType == OrderCondition.TRAIL) {
			mTrailLabelDone.setVisibility(View.VISIBLE);
			mTrailInputDone.setVisibility(View.VISIBLE);

			rateDoneSegment.setVisibility(View.GONE);
			mRateLabelDone.setVisibility(View.GONE);
			mRateInputDone.setVisibility(View.GONE);
			mPipLabelDone.setVisibility(View.GONE);
			mPipInputDone.setVisibility(View.GONE);
			profitLossLabelDone.setVisibility(View.GONE);
			profitLossDone.setVisibility(View.GONE);
		} else if (orderTypeSegment.getSelectedChild() != null
				&& orderTypeSegment.getSelectedChild().getTag() == ExecutionMode.TRAIL) {
			mPipLabelDone.setVisibility(View.VISIBLE);
			mPipInputDone.setVisibility(View.VISIBLE);

			rateDoneSegment.setVisibility(View.GONE);
			mRateLabelDone.setVisibility(View.GONE);
			mRateInputDone.setVisibility(View.GONE);
			mTrailLabelDone.setVisibility(View.GONE);
			mTrailInputDone.setVisibility(View.GONE);
			profitLossLabelDone.setVisibility(View.GONE);
			profitLossDone.setVisibility(View.GONE);

			// Forcing mode 1 makes refreshRate and the other readers of the rate-mode segment
			// treat the DONE leg as pip-based even though the segment is hidden.
			openOrderLayout.setRateInputType2nd(1);

			rateDoneSegment.setSelectedIndex(openOrderLayout.getRateInputType2nd(), true);
		} else {
			rateDoneSegment.setVisibility(View.VISIBLE);
			mRateLabelDone.setVisibility(View.GONE);
			mRateInputDone.setVisibility(View.VISIBLE);
			mPipLabelDone.setVisibility(View.GONE);
			mPipInputDone.setVisibility(View.VISIBLE);
			mTrailLabelDone.setVisibility(View.GONE);
			mTrailInputDone.setVisibility(View.GONE);
			profitLossLabelDone.setVisibility(View.VISIBLE);
			profitLossDone.setVisibility(View.VISIBLE);

			// initial value
			rateDoneSegment.setSelectedIndex(openOrderLayout.getRateInputType2nd(), true);
		}

		// With no side chosen, all three DONE inputs are disabled, since no derived rate can be
		// computed.
		if (getSide() != null) {
			if (getCloseOrderTypeDone() == OrderCondition.TRAIL) {
				mTrailInputDone.setEnabled(true);
			} else {
				if (orderTypeSegment.getSelectedChild() != null
						&& orderTypeSegment.getSelectedChild().getTag() == ExecutionMode.TRAIL) {
					mPipInputDone.setEnabled(true);
				} else {
					mRateInputDone.setEnabled(rateDoneSegment.getSelectedIndex() == 0);
					mPipInputDone.setEnabled(rateDoneSegment.getSelectedIndex() == 1);
				}
			}

			// For example, with a side chosen the label reads DONE followed by the opposite side's
			// label in full-width parentheses.
			String label = String.format("DONE（%s）", Side.opposite(getSide()).label);
			orderTypeDoneLabel.setText(label);
		} else {
			mRateInputDone.setEnabled(false);
			mTrailInputDone.setEnabled(false);
			mPipInputDone.setEnabled(false);
		}

		// getOrder(2) is read as the bundle's DONE order. When it carries an order or trigger
		// price, the pip text is drawn transparent and setSegmentEnabled(false, 0) is applied. A
		// pip-spread order does the mirror with the rate text and index 1, and a trail price
		// changes nothing.
		if (orderBundle != null) {
			// DONE order of the bundle
			OrderData secondaryOrder = orderBundle.getOrder(2);
			if (secondaryOrder.getOrderPrice() != null || secondaryOrder.getTriggerPrice() != null) {
				mPipInputDone.setTextColor(Color.TRANSPARENT);
				rateDoneSegment.setSegmentEnabled(false, 0);
			} else if (secondaryOrder.getPipSpread() != null) {
				mRateInputDone.setTextColor(Color.TRANSPARENT);
				rateDoneSegment.setSegmentEnabled(false, 1);
			} else if (secondaryOrder.getAdjPrice() != null) {
				// nothing to lock for a trail price
			}
		}
    }

	/**
	 * Maps the selected DONE tag to an ExecutionType, or returns null when nothing is selected.
	 */
	@Override
	public ExecutionType getOrderType2nd() {
		if( orderTypeDoneSegment.getSelectedChild() == null )
			return null;

		switch( (OrderCondition) orderTypeDoneSegment.getSelectedChild().getTag() ) {
		case SASI:		return ExecutionType.SASI;
		case CSASI:		return ExecutionType.CSASI;
		case TRAIL:		return ExecutionType.TRAIL;
		default:		return null;
		}
	}

	/**
	 * The indices follow the closeOrderTypes order. Types outside the three leave the selection
	 * untouched. When changing an open order, every DONE type child is disabled so the type cannot
	 * be switched.
	 */
	@Override
	public void initOrderType2nd(ExecutionType orderType) {
		int index;
		switch (orderType) {
		case SASI:		index = 0; break;
		case CSASI:		index = 1; break;
		case TRAIL:		index = 2; break;
		default:		index = -1; break;
		}
		if (index < 0)
			return;

		((RadioButton) orderTypeDoneSegment.getChildAt(index)).setChecked(true);
		if (mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_OPEN) {
			for (int i = 0; i < orderTypeDoneSegment.getChildCount(); i++) {
				orderTypeDoneSegment.setSegmentEnabled(false, i);
			}
		}
	}

	/**
	 * Returns null when the segment has not been looked up yet or nothing is selected, so it can
	 * be called before setupLayout finishes.
	 */
	private OrderCondition getCloseOrderTypeDone() {
		if(orderTypeDoneSegment == null || orderTypeDoneSegment.getSelectedChild() == null)
			return null;

		return (OrderCondition) orderTypeDoneSegment.getSelectedChild().getTag();
	}

	/**
	 * Panels that get a rounded background.
	 */
	@Override
	public int[] getRoundedRectBackgroundResources() {
		return new int[]{
			R.id.order_expire_background,
			R.id.order_ifd_rate_if_background,
			R.id.order_ifd_rate_done_background
		};
	}

	/**
	 * Segment controls handed to the base class, both legs included.
	 */
	@Override
	public List<CustomSegmentedGroup> getSegmentationControlList() {
		ArrayList<CustomSegmentedGroup> list = new ArrayList<>();
		list.add(orderTypeSegment);
		list.add(orderTypeDoneSegment);
		list.add(sellBuySegment);
		list.add(rateSegment);
		list.add(rateDoneSegment);
		return list;
	}

	/**
	 * Label views handed to the base class, including the DONE label and profit/loss label.
	 */
	@Override
	public int[] getTextLabelResources() {
		return new int[] {
			R.id.order_type_label_if,
			R.id.expire_label,
			R.id.order_type_label_done,
			R.id.profit_loss_label_done
		};
	}

	/**
	 * The base class resets first. DONE values are left alone after a configuration change so
	 * restored texts are kept.
	 */
	@Override
	public void initInputValue() {
		super.initInputValue();
		if( isConfigurationChanged )
			return;

        // ---- initial value
        initDoneInputValue();
	}

	/**
	 * Needs a DONE type and a side, otherwise it does nothing. With a bundle, the DONE fields come
	 * from its order 2: an order or trigger price sets rate mode and derives the pips, a pip
	 * spread sets pip mode and derives the rate, and an adjust price fills the trail input.
	 * Without a bundle, the spread resets to the first auto-DONE pip setting in rate mode or when
	 * unset, and the rate is derived from it.
	 */
	private void initDoneInputValue() {
		OrderCondition closeType = getCloseOrderTypeDone();
		if( closeType == null || getSide() == null )
			return;

		// rate type
		rateDoneSegment.setSelectedIndex(openOrderLayout.getRateInputType2nd(), true);

	    OrderSettings settings = getCurrencyPairSetting();
	    int currencyDigits = openOrderLayout.getCP().decimalDigits;

		if( this.orderBundle != null) {
			// DONE order of the bundle
			OrderData orderRecord = this.orderBundle.getOrder(2);
			if (orderRecord.getOrderPrice() != null) {
				openOrderLayout.setRateInputType2nd(0);
				mRateInputDone.setText(orderBundle.getOrder(2).getOrderPrice().toString());

				FixedDecimal pip = calcDonePipSpread();
				mPipInputDone.setText(pip == null ? "" : pip.toString());
			} else if (orderRecord.getTriggerPrice() != null) {
				openOrderLayout.setRateInputType2nd(0);
				mRateInputDone.setText(orderBundle.getOrder(2).getTriggerPrice().toString());

				FixedDecimal pip = calcDonePipSpread();
				mPipInputDone.setText(pip == null ? "" : pip.toString());
			} else if (orderRecord.getPipSpread() != null) {
				openOrderLayout.setRateInputType2nd(1);

				openOrderLayout.setPipSpread2nd(new FixedDecimal(0, orderBundle.getOrder(2).getPipSpread().value));
				mPipInputDone.setText(openOrderLayout.getPipSpread2nd().toString());

				FixedDecimal rate = calcDoneRateValue();
				mRateInputDone.setText(rate == null ? "" : rate.toString());
			} else if (orderRecord.getAdjPrice() != null) {
				mTrailInputDone.setText(orderRecord.getAdjPrice().toString());
			}
			rateDoneSegment.setSelectedIndex(openOrderLayout.getRateInputType2nd(), true);

		} else {
			if( rateDoneSegment.getSelectedIndex() == 0
					|| openOrderLayout.getPipSpread2nd() == null)
				openOrderLayout.setPipSpread2nd(new FixedDecimal( 0, settings.autoDonePips[0] ) );

			FixedDecimal rate = calcDoneRateValue();
			mRateInputDone.setText(rate==null?"":rate.toString());

			mPipInputDone.setText(openOrderLayout.getPipSpread2nd().toString());

			if (mTrailInputDone.getText().toString().equals("")) {
				// The trail default is filled only when the field is empty, for example adjPrice
				// 500 at 3 digits gives 0.500.
				mTrailInputDone.setText((new FixedDecimal(currencyDigits, settings.adjPrice)).toString());
			}
		}

		// profit loss (always show)
		FixedDecimal ifRate = getIfRate();
		FixedDecimal doneRate = FixedDecimal.parse(mRateInputDone.getText().toString());
		FixedDecimal pl = calcProfitLoss(ifRate, doneRate);
		profitLossDone.setText(pl==null?"":pl.formatGrouped());

		// Scales are applied last, after every text has been written.
		mRateInputDone.setScale(currencyDigits);
		mTrailInputDone.setScale(currencyDigits);
	}

	/**
	 * Estimates profit/loss for the position from the price difference in the IF side's favour,
	 * times the lot count, times the symbol's lot amount. For example, BUY 2 lots of 10000 at
	 * 150.000 with DONE 150.250 gives 0.250 × 2 × 10000 = 5000. It returns null when a rate or the
	 * quantity is missing, or when a needed conversion rate is absent.
	 */
	private FixedDecimal calcProfitLoss(FixedDecimal ifRate, FixedDecimal doneRate) {
		Amount qty = openOrderLayout.getQty();
		if(    ifRate == null
				|| doneRate == null
				|| qty == null)
			return null;

		SymbolInfo cp = openOrderLayout.getCP();
		int amount = (int) cp.lotAmount;
		BigDecimal diff;
		if( getSide() == Side.SELL )
			diff = ifRate.toBigDecimal().subtract(doneRate.toBigDecimal());
		else
			diff = doneRate.toBigDecimal().subtract(ifRate.toBigDecimal());
		BigDecimal profitLoss = diff.multiply(new BigDecimal(((int) qty.value)));
		profitLoss = profitLoss.multiply(new BigDecimal(amount));

		// rate to jpy
		Amount rateToYen = cp.yenEvaluationSymbolCode;
		// When yenEvaluationSymbolCode is set, the amount is multiplied by that symbol's live
		// rate: end for a loss, start for a profit or zero.
		if(    rateToYen != null ) {
			TradingClient client = mContext.raptor;
			Rate exchangeRate = client.connectionState.findRate(client.symbolTable.getById((int) rateToYen.value));
			if (exchangeRate == null)
				return null;

			int sign = diff.signum();
			if( sign < 0 )
				profitLoss = profitLoss.multiply(((RangeSnapshot) exchangeRate).end.toBigDecimal());
			else
				profitLoss = profitLoss.multiply(((RangeSnapshot) exchangeRate).start.toBigDecimal());
		} // if rateToYen
		// longValue drops any fractional part, so the result is in whole units.
		FixedDecimal val = new FixedDecimal( 0, profitLoss.longValue() );
		return val;
	} // calcProfitLoss

	/**
	 * On each rate update, rate mode recomputes the pip spread from the fixed DONE rate, and pip
	 * mode recomputes the DONE rate from the fixed spread. The profit/loss is then refreshed. Only
	 * a NARI IF rate follows the tick, because getIfRate reads the input text for other types.
	 */
	@Override
	public void refreshRate(Rate rate) {
		super.refreshRate(rate);
		if (getSide() == null)
			return;

		if (rateDoneSegment.getSelectedIndex() == 0) {
			FixedDecimal pip = calcDonePipSpread();
			mPipInputDone.setText(pip == null ? "" : pip.toString());
		} else if (rateDoneSegment.getSelectedIndex() == 1) {
			FixedDecimal doneRate = calcDoneRateValue();
			mRateInputDone.setText(doneRate == null ? "" : doneRate.toString());
		}

		FixedDecimal pl = calcProfitLoss(getIfRate(), FixedDecimal.parse(mRateInputDone.getText().toString()));
		profitLossDone.setText(pl == null ? "" : pl.formatGrouped());
	}

	@Override
	public void changeCP(SymbolInfo newCP) {
	    // Cleared before the base class switches symbol so pip and trail values entered for the
	    // old symbol are not carried over.
	    mPipInputDone.setText("");
	    mTrailInputDone.setText("");
		super.changeCP(newCP);
	}

    /**
     * The null checks let this run before setupLayout has assigned the DONE inputs.
     */
    @Override public void clearFocus() {
        super.clearFocus();

        if (mRateInputDone != null) {
            mRateInputDone.clearFocus();
        }
        if (mTrailInputDone != null) {
            mTrailInputDone.clearFocus();
        }
        if (mPipInputDone != null) {
            mPipInputDone.clearFocus();
        }
    }
}
