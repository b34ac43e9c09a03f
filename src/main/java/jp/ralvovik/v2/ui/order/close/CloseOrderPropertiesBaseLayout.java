/*
 * Drives the panel where a close order for one open position is set up: it inflates a subclass
 * layout, binds segmented groups for side, order type, price kind and expiry, and fills in the
 * four number inputs for rate, profit/loss, pips and trail. Rate, profit/loss and pips are three
 * views of one price. Whichever input is enabled is the source, and calcRateInput rewrites the
 * other two from it using the position, quantity and current rate held by closeOrderLayout.
 * getView(boolean, ...) must run in a fixed order: capture the old text, inflate, set side and
 * order type, then restore the text. Subclasses supply the layout id, the theming resource lists,
 * order execution and property logging.
 */
package jp.ralvovik.v2.ui.order.close;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.check.CommonUtils;
import app.logging.AppLogger;
import app.picker.PickerListener;
import app.settings.AppSettings;
import app.settings.OrderSettings;
import app.settings.ThrottleGate;
import app.trading.Amount;
import app.trading.SimpleDate;
import app.trading.DateTime;
import app.trading.DateUtil;
import app.trading.ExpireTime;
import app.trading.ExpireType;
import app.trading.FixedDecimal;
import app.trading.InputMode;
import app.trading.OrderCondition;
import app.trading.OrderGroup;
import app.trading.Rate;
import app.trading.RangeSnapshot;
import app.trading.Side;
import app.trading.SymbolInfo;
import app.trading.TextValue;

import java.math.BigDecimal;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.DateTimeView;
import jp.ralvovik.ui.DateView;
import jp.ralvovik.ui.OrderLockSegmentedGroup;
import jp.ralvovik.ui.RateButtonView;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.theme.ThemeManager;
import jp.ralvovik.v2.ui.common.CustomSegmentedGroup;
import jp.ralvovik.v2.ui.common.CustomToast;
import jp.ralvovik.v2.ui.common.ImeSwitchableEditText;
import jp.ralvovik.v2.ui.common.ImeSwitchableEditTextListener;
import jp.ralvovik.v2.ui.dialogs.listener.ConfirmDialogListener;
import jp.ralvovik.v2.ui.order.OrderForm;
import jp.ralvovik.v2.ui.order.common.OrderUtils;

import app.widget.CheckableText;

public abstract class CloseOrderPropertiesBaseLayout {
	private static final String TAG = CloseOrderPropertiesBaseLayout.class.getSimpleName();

	/*  分割ボタン: 売り・買い・レート用 */
	protected CustomSegmentedGroup sellBuySegment;
	/**
	 * Each child is tagged with an OrderCondition in setupLayout, and getCloseOrderType reads the
	 * tag of the selected child.
	 */
	protected CustomSegmentedGroup orderTypeSegment;
	/**
	 * Children 0, 1 and 2 stand for rate, profit/loss and pips. The checked index decides which
	 * input is enabled, and so which one calcRateInput treats as the source.
	 */
	protected CustomSegmentedGroup rateSegment;
	/**
	 * Set by getView(). Logging and theming look up labels through it, so they can only run after
	 * getView.
	 */
	protected View mView;
	/**
	 * May be null. When present, setupLayout tags its first four children DAY, GTC, GTDD and GTD
	 * in that order.
	 */
	protected CustomSegmentedGroup orderExpireTypeSegment;

	/**
	 * Must be set before setupLayout. Each entry labels and tags the orderTypeSegment child at the
	 * same index, so it may have no more entries than the group has children.
	 */
	protected OrderCondition[] closeOrderTypes = null;
	/**
	 * Replaced in setupLayout by the fixed four-value list, but only when the expiry segment
	 * exists.
	 */
	protected ExpireType[] orderExpireTypes = null;

	protected MainActivity mContext = null;
	protected ThemeManager mThemeManager;

	protected TextView spLabel;
	protected RateButtonView sellRateButton, buyRateButton;
	protected Button mConfirmBtn;
	/**
	 * hideProgress dismisses it and sets it to null, so repeated calls do nothing.
	 */
	protected AlertDialog progressDialog;

	/**
	 * When non-null, initInputValue takes the initial rate and trail from its order at index 1
	 * instead of computing defaults.
	 */
	protected OrderGroup orderBundle;

	/**
	 * setupLayout and the calc methods dereference the rate, profit/loss and pips inputs without
	 * checks. trailInput is the only one that may be null.
	 */
	protected ImeSwitchableEditText rateInput, profitLossInput, rateDiffInput, trailInput;

	/**
	 * The expiry choice that is being edited. initCommonInputValue copies it from closeOrderLayout
	 * on a fresh build, and the expiry handlers update it.
	 */
	protected ExpireType orderExpireType;
	protected SimpleDate orderExpireDate;
	protected ExpireTime orderExpireTime;

	protected DateView orderExpireInput;
	protected DateTimeView orderExpireTimeInput;

	/**
	 * onConfirmClick does nothing while this gate is throttled. The result dialogs set blocked so
	 * the order button stays inert while the dialog is shown.
	 */
	protected final ThrottleGate fireControlTimer = new ThrottleGate();

	protected TextView trailLabel;

	protected OrderLockSegmentedGroup orderLockSegmentedGroup;
	protected OrderUtils.ORDER_CATEGORIES mOrderCategories;

	/**
	 * True only while getView(boolean, ...) rebuilds the view. It stops initInputValue,
	 * initCommonInputValue and onOrderTypeCheckedChange from overwriting the values that are being
	 * restored.
	 */
	protected boolean isConfigurationChanged;
	/**
	 * Set by refreshRate to the end-side text of the latest rate, or null when no rate is known.
	 */
	protected String mCurrentAskRateValue;
	protected boolean mIsCancelOther;
	private boolean isChangingCloseOrderMethod = false;  // CloseOrderの方式（売/買/注文種別）を変更中かどうか

	/**
	 * Owner of the shared order values: rate, profit/loss, rate diff, quantity, currency pair,
	 * position and expiry. The handlers here write into it, and the calc methods read from it.
	 */
	protected final CloseOrderLayout closeOrderLayout;


	/**
	 * コンストラクター
	 */
	public CloseOrderPropertiesBaseLayout(MainActivity context, CloseOrderLayout closeOrderLayout, OrderGroup orderBundle,
							  OrderUtils.ORDER_CATEGORIES orderCategories, boolean isCancelOther) {
		super();
		mContext = context;
		// The theme manager is taken from the activity once. finalize clears both references.
		mThemeManager = mContext.getThemeManager();
		this.mOrderCategories = orderCategories;
		this.mIsCancelOther = isCancelOther;
		this.orderBundle = orderBundle;
		this.closeOrderLayout = closeOrderLayout;
	}

	/**
	 * 利用者による画面操作を記録する
	 */
	public void log(String action, String message) {
		// Null or empty messages are dropped, so every overload below also logs nothing when its
		// value resolves to empty.
		if (message == null || message.isEmpty()) return;
		AppLogger.info("App", action+" "+message);
	}

	/**
	 * Builds the message as "label to value", for example label "種類" and value "損益" give "種類 to
	 * 損益".
	 */
	public void log(String action, String label, String value) {
		if (label == null || value == null || label.isEmpty() || value.isEmpty()) return;
		log(action, label+" to "+value);
	}

	public void log(String action, String label, CustomSegmentedGroup segment) {
		// getChildAt returns null for an index outside the group, so a segment with no selection
		// logs nothing.
		Button btn = (Button)segment.getChildAt(segment.getSelectedIndex());
		if (btn == null) return;
		log(action, label, btn.getText().toString());
	}

	public void log(String action, String label, CheckableText chkText) {
		// Logs the on-text or the off-text, depending on the checked state.
		String value = chkText.isChecked() ? chkText.getTextOn().toString() : chkText.getTextOff().toString();
		log(action, label, value);
	}

	/**
	 * 起動時に発生するアクションを記録する
	 */
	public void logInit() {
		// Logs the order type before the subclass logs its properties.
		logOrderType("init");
		logOrderProperties("init");
	}

	/**
	 * 注文を発行する
	 */
	public abstract void executeOrder();

	/**
	 * 画面の各入力項目を設定する
	 */
	public void setupLayout() {
		// Captured by every listener below. Each setImeType writes to the same
		// "ime_on_order_price" key, so all four inputs share one IME preference.
		AppSettings appSettings = mContext.getFXManager().getAppSettings();

		// Labels and tags each order-type button from closeOrderTypes by index.
		for (int i = 0; i < closeOrderTypes.length; i++) {
			RadioButton rb = (RadioButton)orderTypeSegment.getChildAt(i);
			rb.setText(closeOrderTypes[i].label);
			rb.setTag(closeOrderTypes[i]);
		}
		// The checked-change listener does the work. The click listener only logs.
		orderTypeSegment.setOnCheckedChangeListener(this::onOrderTypeCheckedChange);
		orderTypeSegment.setOnChildClickListener(this::onOrderTypeClick);

		// Index 0 is sell and index 1 is buy. initSide relies on the same order. The loop indexes
		// this array by child count, so the group must have exactly two children.
		Side[] sides = {Side.SELL, Side.BUY};
		for (int i = 0; i < sellBuySegment.getChildCount(); i++) {
			sellBuySegment.getChildAt(i).setTag(sides[i]);
		}

		// Same split as the order type: checked change recomputes, click logs.
		rateSegment.setOnCheckedChangeListener(this::onRateSegmentCheckedChange);
		rateSegment.setOnChildClickListener(this::onRateTypeClick);

		// レート入力欄
		rateInput.setup(new ImeSwitchableEditTextListener() {
			@Override
			public void onClick(View view) {
				// The picker works in integer last-digit units. The current rate is converted with
				// rateToPips, a non-positive result starts the picker at 0, and the maximum is
				// 999999.
				int decimalDigits = closeOrderLayout.getCP().decimalDigits;
				int pips = OrderUtils.rateToPips(rateInput.getValue(), decimalDigits);
				mContext.getHelper().showPicker(mContext.getString(R.string.ORDER_ACTIONSHEET_RATE_LABEL), decimalDigits, 999999, pips <= 0 ? 0 : pips, new PickerListener() {
					@Override
					public void onCancelListener() {
					}

					@Override
					public void onRespondResultListener(String result) {
						// The value is stored in closeOrderLayout before calcRateInput runs, so
						// the profit/loss and pips fields are recomputed from the new rate.
						closeOrderLayout.setRate(FixedDecimal.parse(result));
						rateInput.setText(result);
						logRate("edit");
						calcRateInput(null);
					}
				}, mContext);
			}

			@Override
			public void setImeType(ImeSwitchableEditText text, InputMode mode) {
				appSettings.putInt(mode.code, "ime_on_order_price");
			}

			@Override
			public String completeEditText(ImeSwitchableEditText text, String value) {
				// Typed input takes the same path as the picker: store, show, log, recompute.
				closeOrderLayout.setRate(FixedDecimal.parse(value));
				rateInput.setText(value);
				logRate("edit");
				calcRateInput(null);
				return value;
			}

			@Override
			public String getSourceText(ImeSwitchableEditText text) {
				// Disabling the other two inputs while the rate is being edited leaves rateInput
				// as the only enabled field, which makes calcRateInput take the rate branch.
				profitLossInput.setEnabled(false);
				rateDiffInput.setEnabled(false);
				return text.getText().toString();
			}
		}, appSettings.getImeOnOrderPrice(), closeOrderLayout.getCP().decimalDigits);
		// Seven characters, counting the decimal point.
		rateInput.setMaxLength(7);

		// 損益入力欄
		profitLossInput.setup(new ImeSwitchableEditTextListener() {
			@Override
			public void setImeType(ImeSwitchableEditText text, InputMode mode) {
				appSettings.putInt(mode.code, "ime_on_order_price");
			}

			@Override
			public String completeEditText(ImeSwitchableEditText text, String value) {
				// The value must be a plain integer, because Long.parseLong throws on anything
				// else, such as grouping commas.
				closeOrderLayout.setProfitLoss(Amount.parse(value));
				// The text shown and returned is formatted with thousands separators and the yen
				// label, for example 12345 becomes "12,345円".
				String profitLossText = getProfitLossText(Long.parseLong(value));
				profitLossInput.setText(profitLossText);
				logProfitLoss("edit");
				calcRateInput(null);
				return profitLossText;
			}

			@Override
			public String getSourceText(ImeSwitchableEditText text) {
				rateInput.setEnabled(false);
				rateDiffInput.setEnabled(false);
				// Strips the display formatting back to a bare number for editing, for example
				// "12,345円" becomes "12345".
				return Long.toString(getProfitLossValue(profitLossInput));
			}

			@Override
			public void onClick(View view) {
				// The picker is capped at 9999999 and starts from the current value, cast to int.
				mContext.getHelper().showPickerLimitValue(mContext.getString(R.string.ORDER_ACTIONSHEET_PROFIT_LOSS_LABEL), 9999999, true, (int) getProfitLossValue(profitLossInput), new PickerListener() {
					@Override
					public void onRespondResultListener(String result) {
						closeOrderLayout.setProfitLoss(Amount.parse(result));
						profitLossInput.setText(getProfitLossText(closeOrderLayout.getProfitLoss().value));
						logProfitLoss("edit");
						calcRateInput(null);
					}

					@Override
					public void onCancelListener() {
					}
				}, mContext);
			}
		}, appSettings.getImeOnOrderPrice(), true);
		// Ten characters leave room for the separators and the currency label added by
		// getProfitLossText.
		profitLossInput.setMaxLength(10);

		// pips入力欄
		rateDiffInput.setup(new ImeSwitchableEditTextListener() {
			@Override
			public String getSourceText(ImeSwitchableEditText text) {
				rateInput.setEnabled(false);
				profitLossInput.setEnabled(false);
				Amount rateDiff = Amount.parse(text.getText().toString());
				// A negative pips value is shown as 0 when editing starts, so "-15" becomes "0".
				return ((int) rateDiff.value < 0 ? new Amount(0L) : rateDiff).toString();
			}

			@Override
			public void setImeType(ImeSwitchableEditText text, InputMode mode) {
				appSettings.putInt(mode.code, "ime_on_order_price");
			}

			@Override
			public String completeEditText(ImeSwitchableEditText text, String value) {
				closeOrderLayout.setRateDiff(Amount.parse(value));
				rateDiffInput.setText(value);
				logRateDiff("edit");
				calcRateInput(null);
				return value;
			}

			@Override
			public void onClick(View view) {
				int pips = Integer.parseInt(rateDiffInput.getValue());
				// A negative or zero current value starts the picker at 0. The picker is capped at
				// 9999999.
				mContext.getHelper().showPickerLimitValue(mContext.getString(R.string.ORDER_ACTIONSHEET_RATE_DIFF_LABEL), 9999999, pips <= 0 ? 0 : pips, new PickerListener() {
					@Override
					public void onCancelListener() {
					}

					@Override
					public void onRespondResultListener(String result) {
						closeOrderLayout.setRateDiff(Amount.parse(result));
						rateDiffInput.setText(result);
						logRateDiff("edit");
						calcRateInput(null);
					}
				}, mContext);
			}
		}, appSettings.getImeOnOrderPrice());
		// Six characters for the integer pips value.
		rateDiffInput.setMaxLength(6);

		// トレール幅入力欄
		if (trailInput != null) {
			trailInput.setup(new ImeSwitchableEditTextListener() {
				@Override
				public void onClick(View view) {
					int decimalDigits = closeOrderLayout.getCP().decimalDigits;
					// Unlike the rate picker, the start value is not clamped at 0.
					mContext.getHelper().showPicker(mContext.getString(R.string.ORDER_ACTIONSHEET_TRAIL_LABEL), decimalDigits, 999999, OrderUtils.rateToPips(trailInput.getText().toString(), decimalDigits), new PickerListener() {
						@Override
						public void onCancelListener() {
						}

						@Override
						public void onRespondResultListener(String result) {
							// Trail edits only update the text and log. They do not touch
							// closeOrderLayout and do not trigger calcRateInput.
							trailInput.setText(result);
							logTrail("edit");
						}
					}, mContext);
				}

				@Override
				public void setImeType(ImeSwitchableEditText text, InputMode mode) {
					appSettings.putInt(mode.code, "ime_on_order_price");
				}

				@Override
				public String completeEditText(ImeSwitchableEditText text, String value) {
					logTrail("edit");
					return value;
				}

				@Override
				public String getSourceText(ImeSwitchableEditText text) {
					return text.getText().toString();
				}
			}, appSettings.getImeOnOrderPrice(), closeOrderLayout.getCP().decimalDigits);
			trailInput.setMaxLength(7);
		}

		// 有効期限
		if (orderExpireTypeSegment != null) {
			orderExpireTypeSegment.doTheming();
			// Fixed order, which matches the order of the segment's children.
			orderExpireTypes = new ExpireType[]{ExpireType.DAY, ExpireType.GTC, ExpireType.GTDD, ExpireType.GTD};
			for (int i = 0; i < orderExpireTypes.length; i++) {
				RadioButton rb = (RadioButton)orderExpireTypeSegment.getChildAt(i);
				rb.setText(orderExpireTypes[i].label);
				rb.setTag(orderExpireTypes[i]);
			}
			orderExpireTypeSegment.setOnCheckedChangeListener(this::onExpireTypeCheckedChange);
			orderExpireTypeSegment.setOnChildClickListener(this::onExpireTypeClick);
		}

		orderExpireInput.dialogTitle = mContext.getString(R.string.ORDER_ACTIONSHEET_ORDER_EXPIRE);
		// The date picker range runs from the server's current date to 100 days after it.
		orderExpireInput.minDate = mContext.raptor.getServerCalendar().toLocalDate();
		orderExpireInput.maxDate = mContext.raptor.getServerCalendar().toLocalDate().addDays(100);
		orderExpireInput.listener = this::onExpireDateChanged;

		// The time picker uses the same 100-day range as the date-only picker.
		orderExpireTimeInput.setDialogTitle("有効期限");
		orderExpireTimeInput.dateView.minDate = mContext.raptor.getServerCalendar().toLocalDate();
		orderExpireTimeInput.dateView.maxDate = mContext.raptor.getServerCalendar().toLocalDate().addDays(100);
		orderExpireTimeInput.dateTimeListener = this::onExpireTimeChanged;
	}

	/**
	 * 画面に表示する取引種別項目を設定する
	 */
	public void setupLayoutWithOrderCategories(OrderUtils.ORDER_CATEGORIES orderCategories) {
		// Only the change-close category relabels the confirm button. Other categories keep the
		// layout's text.
		mOrderCategories = orderCategories;
		if (mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_CLOSE) {
			mConfirmBtn.setText(R.string.SCREENNAME_CORRECT_CLOSE_ORDER);
		}
	}

	/**
	 * 決定ボタンタップ時・注文種別変更時のログを記録する
	 */
	public abstract void logOrderProperties(String action);

	/**
	 * 注文が出来ないメッセージのダイアログを表示する
	 */
	public void showOrderResultDialog(TextValue err) {
		// Single-button error dialog, with the close label on the button.
		mContext.getHelper().showErrorDialog(null, err.value, mContext.getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);
	}

	/**
	 * 「ＯＫ」と「注文履歴へ」ボタンのダイアログを表示する
	 */
	public void showOrderResultDialogWithOrderHistory(TextValue err) {
		// Cancel returns to the root screen and confirm opens order history. Neither button clears
		// blocked here.
		fireControlTimer.blocked = true;
		mContext.getHelper().showConfirmDialog(null, err.value, mContext.getString(R.string.ALERTVIEW_BUTTON_GO_ORDER_HISTORY), mContext.getString(R.string.ALERTVIEW_BUTTON_CLOSE), new ConfirmDialogListener() {
			@Override
			public void onCancelAction() {
				// ルート画面に戻す
				closeOrderLayout.backToRootScreen(true);
			}

			@Override
			public void onConfirmAction() {
				mContext.changeScreen(ScreenId.ORDER_HISTORY, false, false, null);
			}
		});

	}

	/**
	 * 「ＯＫ」と「注文履歴へ」ボタンのダイアログを表示する
	 * 表示した後、自分自身を破棄しない
	 */
	public void showOrderResultDialogWithOrderHistoryDontBack(TextValue err) {
		// This variant keeps the form open, so cancel clears blocked and lets the order be sent
		// again.
		fireControlTimer.blocked = true;
		mContext.getHelper().showConfirmDialog(null, err.value, mContext.getString(R.string.ALERTVIEW_BUTTON_GO_ORDER_HISTORY), mContext.getString(R.string.ALERTVIEW_BUTTON_CLOSE), new ConfirmDialogListener() {
			@Override
			public void onCancelAction() {
				fireControlTimer.blocked = false;
			}

			@Override
			public void onConfirmAction() {
				mContext.changeScreen(ScreenId.ORDER_HISTORY, false, false, null);
			}
		});

	}

	/**
	 * 「ＯＫ」と「注文履歴へ」ボタンのダイアログを表示するか、トーストを表示するかを設定に応じて決定する
	 *
	 * @param err メッセージ
	 */
	public void showOrderResultDialogWithOrderHistoryOrToast(TextValue err) {
		AppSettings as = mContext.getFXManager().getAppSettings();
		// The setting "yakujyo_message_type" defaults to 0, which selects the dialog. Any other
		// value shows a toast and returns to the root screen at once.
		int yakujyoMessageType = as.getInt(0, "yakujyo_message_type");
		if (yakujyoMessageType == 0) {
			// ＯＫと注文履歴ボタン式ダイアログ
			showOrderResultDialogWithOrderHistory(err);
		} else {
			// トースト
			CustomToast.showToastOrderResult(mContext, err.value);
			// ルート画面に戻す
			closeOrderLayout.backToRootScreen(true);
		}
	}

	/**
	 * Empty hook for subclasses.
	 */
	public void onDestroy() {
	}

	@Override
	public void finalize() throws Throwable {
		// Drops the references to the activity and the theme manager before finalization
		// continues.
		mThemeManager = null;
		mContext = null;
		super.finalize();
	}

	/**
	 * Viewを初期化して取得する
	 */
	public View getView() {

		// Inflates the subclass layout without a parent view.
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mView = mInflater.inflate(getLayoutId(), null);

		// The confirm button is optional. The click listener is attached only when the layout has
		// one.
		mConfirmBtn = (Button) mView.findViewById(R.id.btn_order_confirm);
		if (mConfirmBtn!= null) {
			mConfirmBtn.setOnClickListener(this::onConfirmClick);
		}

		// setupLayout dereferences the segment and input fields, so they must be bound by this
		// point. Category setup and theming follow, so they act on the configured views.
		setupLayout();

		setupLayoutWithOrderCategories(mOrderCategories);

		//Theming処理
		doTheming();

		return mView;
	}

	/**
	 * Viewを初期化して取得する。
	 * 画面の再生成時は入力中の値と売買ボタンの状態を引き継ぐ
	 */
	public View getView(boolean isConfigurationChanged, OrderCondition closeOrderType, Side side, OrderCondition closeOrderType2nd) {
		// By default only the button for the given side is enabled. On a rebuild, the current
		// button states replace these values.
		boolean sellEnabled = side == Side.SELL;
		boolean buyEnabled = side == Side.BUY;

		String rateText = null;
		String profitLossText = null;
		String rateDiffText = null;
		String trailText = null;

		// The text has to be read from the old views before getView re-inflates them and
		// setupLayout reinitialises them.
		if (isConfigurationChanged) {
			if (rateInput != null) rateText = rateInput.getText().toString();
			if (profitLossInput != null) profitLossText = profitLossInput.getText().toString();
			if (rateDiffInput != null) rateDiffText = rateDiffInput.getText().toString();
			if (trailInput != null) trailText = trailInput.getText().toString();
			if (sellRateButton != null) sellEnabled = sellRateButton.isEnabled();
			if (buyRateButton != null) buyEnabled = buyRateButton.isEnabled();
		}

		// Both flags are held while the side and order type are applied. The order-type change
		// handler then keeps closeOrderLayout's rate, and on a rebuild it also skips
		// re-initialising the inputs.
		isChangingCloseOrderMethod = true;
		this.isConfigurationChanged = isConfigurationChanged;

		View view = getView();

		// The side is set before the order type because the order-type handler's initInputValue
		// reads getSide.
		initSide(side);
		initCloseOrderType(closeOrderType);
		initCloseOrderType2nd(closeOrderType2nd);

		// The flags are reset so later user taps clear and recompute values as usual.
		this.isConfigurationChanged = false;
		isChangingCloseOrderMethod = false;

		// The captured text is restored after initialisation, so it overrides any defaults written
		// meanwhile.
		if (rateInput != null && rateText != null) rateInput.setText(rateText);
		if (profitLossInput != null && profitLossText != null) profitLossInput.setText(profitLossText);
		if (rateDiffInput != null && rateDiffText != null) rateDiffInput.setText(rateDiffText);
		if (trailInput != null && trailText != null) trailInput.setText(trailText);

		// Reselects the remembered expiry type. The tags are enum values, so the identity
		// comparison is enough.
		if (orderExpireTypeSegment != null && orderExpireType != null) {
			for (int i = 0; i < orderExpireTypeSegment.getChildCount(); i++) {
				RadioButton rb = (RadioButton)orderExpireTypeSegment.getChildAt(i);
				if (rb.getTag() == orderExpireType) {
					rb.setChecked(true);
				}
			}
		}

		// Restores the rate button states after initSide has reset them.
		if (sellRateButton != null) sellRateButton.setEnabled(sellEnabled);
		if (buyRateButton != null) buyRateButton.setEnabled(buyEnabled);

		return view;
	}

	/**
	 * Resourceのlayoutを指定する
	 */
	public abstract int getLayoutId();

	/**
	 * レート種別と有効期限の初期値を設定する
	 */
	public void initCommonInputValue() {
		// Index 0, the rate tab, is the default. Profit/loss (1) wins if closeOrderLayout has one,
		// otherwise pips (2) if it has a rate diff. Checking the tab fires
		// onRateSegmentCheckedChange.
		int setIndex = 0; // デフォルトがレートか

		if (closeOrderLayout.getProfitLoss() != null) {
			setIndex = 1;
		} else if (closeOrderLayout.getRateDiff() != null) {
			setIndex = 2;
		}

		((RadioButton)rateSegment.getChildAt(setIndex)).setChecked(true);

		// The expiry state is copied from the owner only on a fresh build, so a rebuild keeps the
		// value being edited.
		if (!isConfigurationChanged) {
			orderExpireType = closeOrderLayout.getOrderExpireType();
			orderExpireDate = closeOrderLayout.getOrderExpireDate();
			orderExpireTime = closeOrderLayout.getOrderExpireTime();

			if (orderExpireTypeSegment != null) {
				for(int i = 0; i < orderExpireTypeSegment.getChildCount(); i++) {
					RadioButton rb = (RadioButton)orderExpireTypeSegment.getChildAt(i);
					if (rb.getTag() == orderExpireType) {
						rb.setChecked(true);
						break;
					}
				}
			}
		}
	}

	/**
	 * 入力欄の初期値を設定する
	 */
	public void initInputValue() {
		// On a rebuild, nothing is set here, so the restored text survives.
		if(isConfigurationChanged) return;

		int decimalDigits = closeOrderLayout.getCP().decimalDigits;

		// The per-pair settings entry whose symbolCode matches. Its orderPricePips and adjPrice
		// supply the defaults below.
		OrderSettings setting = getCurrencyPairSetting();

		// When an existing order is being changed, its order at index 1 gives the rate: the order
		// price if set, otherwise the trigger price.
		if (orderBundle != null) {
			if (orderBundle.getOrder(1).getOrderPrice() != null) {
				rateInput.setText(orderBundle.getOrder(1).getOrderPrice().toString());
			} else if (orderBundle.getOrder(1).getTriggerPrice() != null) {
				rateInput.setText(orderBundle.getOrder(1).getTriggerPrice().toString());
			}
		} else if (getSide() != null) {
			// For a new order, only the enabled input is filled. The rate comes from
			// closeOrderLayout, or is computed as orderPricePips away from the base.
			if (rateInput.isEnabled()) {
				FixedDecimal rateValue = null;
				if (closeOrderLayout.getRate() != null) {
					rateValue = closeOrderLayout.getRate();
				} else {
					rateValue = calcRateValue(getCloseOrderType(), setting.orderPricePips);
				}
				if (rateValue != null) rateInput.setText(rateValue.toString());
			} else if (profitLossInput.isEnabled()) {
				// Defaults to 0, which getProfitLossText shows as "  0円" because of the width-3
				// format.
				profitLossInput.setText(getProfitLossText(closeOrderLayout.getProfitLoss() != null ? closeOrderLayout.getProfitLoss().value : 0));
			} else if (rateDiffInput.isEnabled()) {
				// Defaults to the pair's orderPricePips when no rate diff is stored.
				rateDiffInput.setText(closeOrderLayout.getRateDiff() != null ? closeOrderLayout.getRateDiff().toString() : Integer.toString(setting.orderPricePips));
			}
		}

		rateInput.setScale(decimalDigits);

		// A null argument makes refreshRate fetch the current rate, update the buttons and
		// recompute the non-source inputs.
		refreshRate(null);


		if (trailInput != null) {
			if (orderBundle != null) {
				if (orderBundle.getOrder(1).getAdjPrice() != null) {
					trailInput.setText(orderBundle.getOrder(1).getAdjPrice().toString());
				}
			} else if (getSide() != null) {
				// The default trail is filled only when the field is empty. It is the setting's
				// adjPrice taken as an unscaled value at the pair's decimal digits.
				if (androidx.activity.SharedHelpers.textEquals(trailInput, "")) trailInput.setText(new FixedDecimal(decimalDigits, setting.adjPrice).toString());
			}
			trailInput.setScale(decimalDigits);
		}
	}

	/**
	 * レートの種類分割ボタンチェックイベント
	 */
	void onRateSegmentCheckedChange(RadioGroup group, int checkedId) {
		// Clears focus from every input before the enabled states are switched below.
		clearFocus();

		// Each input's activated state mirrors whether its tab is checked.
		rateInput.setActivated(((RadioButton)rateSegment.getChildAt(0)).isChecked());
		profitLossInput.setActivated(((RadioButton)rateSegment.getChildAt(1)).isChecked());
		rateDiffInput.setActivated(((RadioButton)rateSegment.getChildAt(2)).isChecked());

		// The rate tab takes the rate from the field if it has text, and clears profit/loss and
		// rate diff. initCommonInputValue later picks the tab from whichever value remains
		// non-null.
		if (((RadioButton)rateSegment.getChildAt(0)).isChecked()) { // レート
			// 入力値をセットし、使用項目のEnabledを設定する
			if (!androidx.activity.SharedHelpers.textEquals(rateInput, "")) closeOrderLayout.setRate(FixedDecimal.parse(rateInput.getText().toString()));
			closeOrderLayout.setProfitLoss(null);
			closeOrderLayout.setRateDiff(null);

			rateInput.setEnabled(true);
			profitLossInput.setEnabled(false);
			rateDiffInput.setEnabled(false);
		} else if (((RadioButton)rateSegment.getChildAt(1)).isChecked()) { // 損益
			// 入力値をセットし、使用項目のEnabledを設定する
			closeOrderLayout.setRate(null);
			// Profit/loss is read from the formatted text through getProfitLossValue, so the
			// separators and the yen label are ignored.
			if (!androidx.activity.SharedHelpers.textEquals(profitLossInput, "")) closeOrderLayout.setProfitLoss(new Amount(getProfitLossValue(profitLossInput)));
			closeOrderLayout.setRateDiff(null);

			rateInput.setEnabled(false);
			profitLossInput.setEnabled(true);
			rateDiffInput.setEnabled(false);
		} else if (((RadioButton)rateSegment.getChildAt(2)).isChecked()) { // pips
			// 入力値をセットし、使用項目のEnabledを設定する
			closeOrderLayout.setRate(null);
			closeOrderLayout.setProfitLoss(null);
			if (!androidx.activity.SharedHelpers.textEquals(rateDiffInput, "")) closeOrderLayout.setRateDiff(Amount.parse(rateDiffInput.getText().toString()));

			rateInput.setEnabled(false);
			profitLossInput.setEnabled(false);
			rateDiffInput.setEnabled(true);
		}

		// Recomputes the other two fields from the input that has just been enabled.
		calcRateInput(null);
	}

	/******************************************************************************
	 * Style関連
	 ******************************************************************************/

	/**
	 * Themingを処理する
	 */
	private void doTheming() {
		// Background, labels, segments, then the order button. Each step looks up views through
		// mView.
		doThemingForBackground();
		doThemingForTextLabels();
		doThemingForSegmentationButtons();
		doThemingForExecutionButton();
	}

	/**
	 * Theming - 背景色を処理する
	 */
	private void doThemingForBackground() {
		// Ids missing from the current layout are skipped, so subclasses can share one list.
		for (int id : getRoundedRectBackgroundResources()) {
			if (mView.findViewById(id) != null) {
				ThemeManager.setBackground(mView.findViewById(id), mThemeManager.formatOrderRectBackground());
			}
		}
	}

	/**
	 * Theming - 背景色の角が丸いViewのResourceIdを返す
	 */
	public abstract int[] getRoundedRectBackgroundResources();

	/**
	 * Theming - テキストの色を処理する
	 */
	private void doThemingForTextLabels() {
		for (int id : getTextLabelResources()) {
			if (mView.findViewById(id) != null) {
				mThemeManager.formatTextLabel((TextView)mView.findViewById(id));
			}
		}
	}

	/**
	 * Theming - テキストの色を変える必要のあるResourceIdを返す
	 */
	public abstract int[] getTextLabelResources();
	/**
	 * Theming - 分割ボタンを処理する
	 */
	private void doThemingForSegmentationButtons() {
		// Null entries stand for optional groups that a layout does not have.
		for (CustomSegmentedGroup ptr : getSegmentationControlList()) {
			if (ptr == null) continue;
			ptr.doTheming();
		}
	}

	/**
	 * Theming - 分割ボタンの処理リストを返す
	 */
	public abstract List<CustomSegmentedGroup> getSegmentationControlList();

	/**
	 * Theming - 注文ボタンを処理する
	 */
	private void doThemingForExecutionButton() {
		mThemeManager.formatOrderExecutionButton(mConfirmBtn);
	}

	/******************************************************************************
	 * Event Handler
	 ******************************************************************************/

	/**
	 * 注文種別タブタップ
	 */
	void onOrderTypeCheckedChange(RadioGroup group, int checkedId) {

		// Re-lays out the price area first, so the enabled state of the inputs matches the new
		// type before initInputValue picks which input to fill.
		clearFocus();
		setupRateInputArea();

		if (!isConfigurationChanged) {
			// 注文種別の変更での初期化時のみclearする
			if (!isChangingCloseOrderMethod) {
				// Clearing the rate makes initInputValue compute a fresh default for the new type,
				// instead of reusing the previous type's price.
				closeOrderLayout.setRate(null);
			}

			initInputValue();

			if (orderLockSegmentedGroup != null) {
				// The lock group is locked only when the STREAM type is selected.
				orderLockSegmentedGroup.setLock(getCloseOrderType()==OrderCondition.STREAM);
				orderLockSegmentedGroup.setOnChildClickListener(this::onOrderLockClick);
			}
		}
	}
	void onOrderLockClick(View v) {
		logOrderLock("tap");
	}
	public static boolean matchCurrencyPair(SymbolInfo ptr, OrderSettings s) {
		// The pair setting matches when both symbolCode values compare equal with ==.
		boolean b =  (s.symbolCode == ptr.symbolCode);
		return b;
	}
	/**
	 * 注文種別タップ
	 */
	void onOrderTypeClick(View v) {
		// A tap logs the order type, then the subclass logs its properties.
		logOrderType("tap");
		logOrderProperties("init");
	}

	/**
	 * レートの種類分割ボタンタップ
	 */
	void onRateTypeClick(View v) {
		logRateType("tap");
		logRateContents("init");
	}

	/**
	 * 有効期限の種類分割ボタンタップ
	 */
	void onExpireTypeClick(View v) {
		logExpireType("tap");
		logExpireContents("init");
	}

	/**
	 * 有効期限種別分割ボタンチェックイベント
	 */
	void onExpireTypeCheckedChange(RadioGroup group, int checkedId) {
		clearFocus();

		// With no selected child, the expiry inputs are left as they are.
		if (orderExpireTypeSegment.getSelectedChild() == null) return;

		orderExpireType = (ExpireType)orderExpireTypeSegment.getSelectedChild().getTag();

		// 有効期限が「当日限り」と「期限なし」の場合
		if (orderExpireType == ExpireType.DAY || orderExpireType == ExpireType.GTC) {
			orderExpireInput.setVisibility(View.VISIBLE);
			orderExpireInput.setEnabled(false);
			orderExpireInput.setDate(null);

		} else if (orderExpireType == ExpireType.GTDD) { // 有効期限が「日指定」の場合
			orderExpireInput.setVisibility(View.VISIBLE);
			orderExpireInput.setEnabled(true);

			orderExpireInput.setDate(orderExpireDate);

		} else if (orderExpireType == ExpireType.GTD) { // 有効期限が「日時指定」の場合
			orderExpireInput.setVisibility(View.INVISIBLE);
			orderExpireInput.setEnabled(false);

			orderExpireInput.setDate(orderExpireDate);

			orderExpireTimeInput.setVisibility(View.VISIBLE);
			orderExpireTimeInput.setEnabled(true);

			// The combined value uses the last date and time chosen, so switching back to GTD
			// shows the same moment again.
			orderExpireTimeInput.setDateTime(DateUtil.combineDateTime(orderExpireDate, orderExpireTime));
		}

		// 有効期限が「当日限り」と「期限なし」の場合
		if (orderExpireType == ExpireType.DAY || orderExpireType == ExpireType.GTC) {
			orderExpireTimeInput.setVisibility(View.INVISIBLE);
			orderExpireTimeInput.setEnabled(false);

			orderExpireTimeInput.setDateTime(null);
		} else if (orderExpireType == ExpireType.GTDD) { // 有効期限が「日指定」の場合
			orderExpireTimeInput.setVisibility(View.INVISIBLE);
			orderExpireTimeInput.setEnabled(false);

			orderExpireTimeInput.setDateTime(null);
		}
	}

	/**
	 * 有効期限の日時指定ボタンタップ
	 */
	void onExpireTimeChanged(DateTime dateTime) {
		logExpireTime("edit");

		// A date-time pick updates both parts, so a later switch to GTDD shows the same date.
		orderExpireDate = dateTime.toLocalDate();
		orderExpireTime = dateTime.toTimeOfDay();
	}

	/**
	 * 有効期限の日指定ボタンタップ
	 */
	void onExpireDateChanged(SimpleDate date) {
		logExpireDate("edit");

		// A date-only pick keeps the previously chosen time.
		orderExpireDate = date;
	}

	/**
	 * 注文ボタンタップ
	 */
	void onConfirmClick(View v) {
		// The tap is logged before the throttle check, so repeated taps are still recorded.
		log("tap", mConfirmBtn.getText().toString());
		if (fireControlTimer.isThrottled()) return;

		// The timestamp is updated before executeOrder, so a second tap during a slow submission
		// is throttled.
		fireControlTimer.updateTimestamp();
		executeOrder();
	}

	/******************************************************************************
	 * 表示制御
	 ******************************************************************************/

	/**
	 * 利確入力エリアを設定する
	 */
	public void setupRateInputArea() {
		if (orderTypeSegment.getSelectedChild() == null) return;

		// True only for TRAIL. That type swaps the three price inputs for the trail field.
		boolean ocoOrTrail = orderTypeSegment.getSelectedChild().getTag() == OrderCondition.TRAIL;

		boolean selectedRateTab = ((RadioButton)rateSegment.getChildAt(0)).isChecked();
		boolean selectedProfitLossTab = ((RadioButton)rateSegment.getChildAt(1)).isChecked();
		boolean selectedRateDiffTab = ((RadioButton)rateSegment.getChildAt(2)).isChecked();

		rateInput.setActivated(selectedRateTab);
		profitLossInput.setActivated(selectedProfitLossTab);
		rateDiffInput.setActivated(selectedRateDiffTab);

		//入力フィールドの表示を設定
		rateSegment.setVisibility(!ocoOrTrail ? View.VISIBLE : View.GONE);
		rateInput.setVisibility(!ocoOrTrail ? View.VISIBLE : View.GONE);
		profitLossInput.setVisibility(!ocoOrTrail ? View.VISIBLE : View.GONE);
		rateDiffInput.setVisibility(!ocoOrTrail ? View.VISIBLE : View.GONE);

		if (trailLabel != null && trailInput != null) {
			trailLabel.setVisibility(ocoOrTrail ? View.VISIBLE : View.GONE);
			trailInput.setVisibility(ocoOrTrail ? View.VISIBLE : View.GONE);
		}

		// Only the checked tab's input stays editable, which keeps a single source for
		// calcRateInput.
		rateInput.setEnabled(selectedRateTab);
		profitLossInput.setEnabled(selectedProfitLossTab);
		rateDiffInput.setEnabled(selectedRateDiffTab);
	}

	/**
	 * 売買の表示を設定する
	 */
	public void initSide(Side side) {
		if (sellBuySegment != null) {
			((RadioButton)sellBuySegment.getChildAt(side == Side.SELL ? 0 : 1)).setChecked(true);

			sellBuySegment.setSegmentEnabled(false, (side == Side.SELL ? 0 : 1));
		}
		if (sellRateButton != null) {
			// Only the rate button for the chosen side is enabled.
			sellRateButton.setEnabled(side == Side.SELL);
		}
		if (buyRateButton != null) {
			buyRateButton.setEnabled(side == Side.BUY);
		}
	}

	/**
	 * 注文種別を設定する
	 */
	public void initCloseOrderType(OrderCondition type) {
		// A layout without an order-type group skips this step.
		if (orderTypeSegment == null) return;

		int selected = 0;

		// Finds the child tagged with the given type and falls back to index 0 when none matches.
		// In change-close mode, every other child is disabled so the type cannot be switched.
		for(int i = 0; i < orderTypeSegment.getChildCount(); i++) {
			RadioButton rb = (RadioButton)orderTypeSegment.getChildAt(i);
			if (rb.getTag() == type) {
				selected = i;
			} else {
				if (mOrderCategories == OrderUtils.ORDER_CATEGORIES.E_ORDER_CHANGE_CLOSE) {
					rb.setEnabled(false);
				}
			}
		}
		((RadioButton)orderTypeSegment.getChildAt(selected)).setChecked(true);
	}

	/**
	 * Empty hook, matching getCloseOrderType2nd, which returns null here.
	 */
	public void initCloseOrderType2nd(OrderCondition type) {

	}

	/**
	 * 選択中の注文種別を返す
	 */
	public OrderCondition getCloseOrderType() {
		// Null when no order type is selected.
		return orderTypeSegment.getSelectedChild() != null ? (OrderCondition)orderTypeSegment.getSelectedChild().getTag() : null;
	}

	public OrderCondition getCloseOrderType2nd() {
		return null;
	}

	public Side getSide() {
		// Unlike initSide, this dereferences sellBuySegment without a null check.
		return (sellBuySegment.getSelectedChild() != null ? (Side)sellBuySegment.getSelectedChild().getTag() : null);
	}


	/**
	 * 通貨ペア設定を取得する
	 */
	public OrderSettings getCurrencyPairSetting() {
		SymbolInfo cp = closeOrderLayout.getCP();
		// Searches the stored currency-pair settings for the entry matching the current pair.
		return (OrderSettings) CommonUtils.findFirst(mContext.getFXManager().getAppSettings().getCurrencyPairSettings(), setting -> matchCurrencyPair(cp, (OrderSettings) setting));
	}


	/******************************************************************************
	 * 初期値
	 ******************************************************************************/

	public FixedDecimal calcRateValue(OrderCondition closeOrderType, int pips) {
		// Returns null when there is no current rate, even when the base is the position price.
		Rate rate = mContext.raptor.connectionState.findRate(closeOrderLayout.getCP());
		if (rate == null) return null;

		long calc = 0;

		// The base is the position's execution price in unscaled units. When the origin setting
		// selects the market rate, sell uses the start value and buy uses the end value.
		long openRate = closeOrderLayout.position.getExecPrice().unscaled;
		if (getSide() == Side.SELL) {
			if (isCloseOrderPriceOriginRate()) openRate = ((RangeSnapshot)rate).start.unscaled;

			// For a sell, SASI adds the pips and other types subtract them. For a buy it is the
			// reverse. With 3 digits, a buy SASI with base 150000 and 500 pips gives 149500, shown
			// as "149.500".
			if (closeOrderType == OrderCondition.SASI) {
				calc = openRate + pips;
			} else {
				calc = openRate - pips;
			}
		} else if (getSide() == Side.BUY) {
			if (isCloseOrderPriceOriginRate()) openRate = ((RangeSnapshot)rate).end.unscaled;

			if (closeOrderType == OrderCondition.SASI) {
				calc = openRate - pips;
			} else {
				calc = openRate + pips;
			}
		} else {
			return null;
		}

		// Negative results are clamped to 0.
		if (calc < 0) calc = 0;

		return new FixedDecimal(closeOrderLayout.getCP().decimalDigits, calc);
	}

	boolean isCloseOrderPriceOriginRate() {
		AppSettings appSettings = mContext.getFXManager().getAppSettings();
		// The setting "close_order_price_origin" defaults to 0, which means the market rate is the
		// base. Any other value uses the position's execution price.
		int closePriceOriginType = appSettings.getInt(0, "close_order_price_origin");
		return closePriceOriginType==0;
	}

	/******************************************************************************
	 * レート
	 ******************************************************************************/

	/**
	 * 入力中の項目を元に、他の入力欄を算出する
	 */
	public void calcRateInput(Rate rate) {
		// There is nothing to recompute for TRAIL, for types other than SASI or CSASI, or when the
		// market rate is the base but no rate has arrived.
		if (rateSegment.getVisibility() == View.GONE) return;  // レート・損益・pips入力欄無しなら処理しない
		if (getCloseOrderType() != OrderCondition.SASI && getCloseOrderType() != OrderCondition.CSASI) return; // SASI・CSASI以外なら処理しない

		// Callers such as refreshRate pass the rate they already have. Others get it looked up
		// here.
		if (rate == null) {
			rate = mContext.raptor.connectionState.findRate(closeOrderLayout.getCP());
		}
		if (rate == null && isCloseOrderPriceOriginRate()) return; // 基準レートが未取得なら処理しない

		// The single enabled input is the source and the other two are overwritten. The input
		// listeners disable the others while one is edited, so this holds during editing too.
		if (rateInput.isEnabled()) {
			calcProfitLossAndRateDiff(rate, getCloseOrderType(), rateInput, profitLossInput, rateDiffInput);
		} else if (profitLossInput.isEnabled()) {
			calcRateAndRateDiff(rate, getCloseOrderType(), rateInput, profitLossInput, rateDiffInput);
		}else if(rateDiffInput.isEnabled()){
			calcRateAndProfitLoss(rate, getCloseOrderType(), rateInput, profitLossInput, rateDiffInput);
		}
	}

	/**
	 * レート入力欄を元に、損益入力欄とpips入力欄を算出する。
	 */
	public void calcProfitLossAndRateDiff(Rate rate, OrderCondition orderType, ImeSwitchableEditText rate_input, ImeSwitchableEditText profitLoss_input, ImeSwitchableEditText rateDiff_input) {

		// The position quantity used for the profit calculation.
		long amount = closeOrderLayout.getQty().value; // 数量

		//入力済利確レート
		BigDecimal dRateValue = rate_input.getValueAsDecimal().toBigDecimal();

		// 計算に使う基準レート
		BigDecimal nMakeRate;
		// 計算に使うポジション相対レート
		BigDecimal diff;
		OrderForm.ClosePositionModel position = closeOrderLayout.position;
		if (getSide() == Side.SELL) { // 売
			// Sell with SASI gives input minus base, and other types give base minus input. Buy is
			// the reverse. Example: sell SASI, base 150.000, input 150.250 gives a diff of 0.250.
			nMakeRate = (isCloseOrderPriceOriginRate() ? ((RangeSnapshot)rate).start : position.getExecPrice()).toBigDecimal();
			if (orderType == OrderCondition.SASI) {
				diff = dRateValue.subtract(nMakeRate); // 指値の場合はポジション相対レート＝利確レート-成立レート
			} else {
				diff = nMakeRate.subtract(dRateValue); // それ以外の場合はポジション相対レート＝成立レート-利確レート
			}
		} else { // 買
			nMakeRate = (isCloseOrderPriceOriginRate() ? ((RangeSnapshot)rate).end : position.getExecPrice()).toBigDecimal();
			if (orderType == OrderCondition.SASI) { // 指値の場合はポジション相対レート＝成立レート-利確レート
				diff = nMakeRate.subtract(dRateValue);
			} else { // それ以外の場合はポジション相対レート＝利確レート-成立レート
				diff = dRateValue.subtract(nMakeRate);
			}
		}
		// The pips field shows the unscaled digits of the difference, so 0.250 becomes "250" when
		// both rates carry three decimals.
		FixedDecimal exchangeDiff = FixedDecimal.parse(diff.toString());
		rateDiff_input.setText(Long.toString(exchangeDiff.unscaled));

		// 損益の計算
		long profitAmount = OrderForm.computeProfitByClosePosition(mContext.raptor, position, dRateValue, amount);
		profitLoss_input.setText(getProfitLossText(profitAmount));

	}

	/**
	 * pips入力欄を元に、レート入力欄と損益入力欄を算出する。
	 */
	public void calcRateAndProfitLoss(Rate rate, OrderCondition orderType, ImeSwitchableEditText rate_input, ImeSwitchableEditText profitLoss_input, ImeSwitchableEditText rateDiff_input) {
		long amount = closeOrderLayout.getQty().value; // 数量

		int decimalDigits = closeOrderLayout.getCP().decimalDigits;

		OrderForm.ClosePositionModel position = closeOrderLayout.position;

		// The long from the pips field is shifted down by the pair's decimal digits, so with 3
		// digits, 250 becomes 0.250.
		long longUnscaledDiff = rateDiff_input.getValueAsDecimal().toScaledLong();

		BigDecimal diff = null;

		if (decimalDigits == 0) {
			diff = new BigDecimal(longUnscaledDiff);
		} else {
			diff = new BigDecimal(longUnscaledDiff).scaleByPowerOfTen(-decimalDigits);
		}

		//入力済pipsレート
		BigDecimal dRateAndDiff;
		// 計算に使う基準レート
		BigDecimal nMakeRate;

		// The same sign rules as calcProfitLossAndRateDiff, inverted to rebuild the rate: base
		// plus or minus the diff.
		if (getSide() == Side.SELL) { // 売
			nMakeRate = (isCloseOrderPriceOriginRate() ? ((RangeSnapshot)rate).start : position.getExecPrice()).toBigDecimal();
			if (orderType == OrderCondition.SASI) { // 指値の場合は利確レート＝成立レート+ポジション相対レート
				dRateAndDiff = nMakeRate.add(diff);
			} else { // それ以外の場合は利確レート＝成立レート-ポジション相対レート
				dRateAndDiff = nMakeRate.subtract(diff);
			}
		} else { // 買
			nMakeRate = (isCloseOrderPriceOriginRate() ? ((RangeSnapshot)rate).end : position.getExecPrice()).toBigDecimal();

			if (orderType == OrderCondition.SASI) { // 指値の場合は利確レート＝成立レート-ポジション相対レート
				dRateAndDiff = nMakeRate.subtract(diff);
			} else { // それ以外の場合は利確レート＝成立レート+ポジション相対レート
				dRateAndDiff = nMakeRate.add(diff);
			}
		}
		// レート補正
		FixedDecimal rateValue = FixedDecimal.parse((dRateAndDiff.signum() == -1 ? "0" : dRateAndDiff.toString()));

		// 小数点位置を設定する
		rate_input.setText(rateValue.rescale(decimalDigits).toString());

		// 損益の計算
		long profitAmount = OrderForm.computeProfitByClosePosition(mContext.raptor, position, dRateAndDiff, amount);
		profitLoss_input.setText(getProfitLossText(profitAmount));
	}


	/**
	 * 損益入力欄を元に、レート入力欄とpips入力欄を算出する。
	 */
	public void calcRateAndRateDiff(Rate rate, OrderCondition orderType, ImeSwitchableEditText rate_input, ImeSwitchableEditText profitLoss_input, ImeSwitchableEditText rateDiff_input) {

		FixedDecimal profitLoss = profitLoss_input.getValueAsDecimal();
		long amount = closeOrderLayout.getQty().value; // 数量
		FixedDecimal openRate = closeOrderLayout.position.getExecPrice(); // 建値

		// The rate is derived from the profit target, the execution price and the position side.
		// Unlike the pips below, it ignores the base setting.
		FixedDecimal rateValue = OrderForm.computeRateByProfit(mContext.raptor, closeOrderLayout.getCP(), closeOrderLayout.position.getSide(), openRate, profitLoss.toScaledLong(), amount);
		rate_input.setText(rateValue.toString());

		// ポジション相対レートの計算(pips)
		long diffAmount = 0;

		long nMakeRate;
		if (getSide() == Side.SELL) { // 売
			// The difference is taken on unscaled values. Example: sell SASI, base 150000, rate
			// 150250 gives 250.
			nMakeRate = (isCloseOrderPriceOriginRate() ? ((RangeSnapshot)rate).start : openRate).unscaled;
			if (orderType == OrderCondition.SASI) { // 指値の場合はポジション相対レート＝利確レート-成立レート
				diffAmount = rateValue.unscaled-nMakeRate;
			} else { // それ以外の場合はポジション相対レート＝成立レート-利確レート
				diffAmount = nMakeRate-rateValue.unscaled;
			}
		} else { // 買
			nMakeRate = (isCloseOrderPriceOriginRate() ? ((RangeSnapshot)rate).end : openRate).unscaled;
			if (orderType == OrderCondition.SASI) { // 指値の場合はポジション相対レート＝成立レート-利確レート
				diffAmount = nMakeRate-rateValue.unscaled;
			} else { // それ以外の場合はポジション相対レート＝利確レート-成立レート
				diffAmount = rateValue.unscaled-nMakeRate;
			}
		}

		rateDiff_input.setText(Long.toString(diffAmount));
	}

	/******************************************************************************
	 * 各種ログ
	 ******************************************************************************/

	public void logSide(String action) {
		log(action, "売買", sellBuySegment);
	}

	public void logOrderType(String action) {
		// The label text comes from the layout, so every subclass layout must contain
		// order_type_label.
		log(action, ((TextView)mView.findViewById(R.id.order_type_label)).getText().toString(), orderTypeSegment);
	}

	public void logOrderLock(String action) {
		log(action, ((TextView)mView.findViewById(R.id.order_lock_label)).getText().toString(), orderLockSegmentedGroup);
	}

	public void logRateType(String action) {
		log(action, "種類", rateSegment);
	}

	public void logRateContents(String action) {
		// Logs only the fields that are visible and enabled, which is the one active input for the
		// current tab and type.
		if (isNeedLog(rateSegment)) logRateType(action);
		if (isNeedLog(rateInput)) logRate(action);
		if (isNeedLog(profitLossInput)) logProfitLoss(action);
		if (isNeedLog(rateDiffInput)) logRateDiff(action);
		if (isNeedLog(trailInput)) logTrail(action);
	}

	public boolean isNeedLog(View v) {
		// Optional views that are null count as not needing a log.
		if (v == null) return false;
		return ((v.getVisibility()==View.VISIBLE) && v.isEnabled());
	}

	public void logRate(String action) {
		log(action, ((Button)mView.findViewById(R.id.btn_rate)).getText().toString(), rateInput.getText().toString());
	}

	public void logProfitLoss(String action) {
		log(action, ((Button)mView.findViewById(R.id.btn_profit_loss)).getText().toString(), profitLossInput.getText().toString());
	}

	public void logRateDiff(String action) {
		log(action, ((Button)mView.findViewById(R.id.btn_rate_diff)).getText().toString(), rateDiffInput.getText().toString());
	}

	public void logTrail(String action) {
		// Requires trailLabel, so this is only reached in layouts that have a trail field.
		log(action, trailLabel.getText().toString(), trailInput.getText().toString());
	}

	public void logExpireType(String action) {
		log(action, ((TextView)mView.findViewById(R.id.expire_label)).getText().toString(), orderExpireTypeSegment);
	}

	public void logExpireContents(String action) {
		if (isNeedLog(orderExpireTypeSegment)) logExpireType(action);
		if (isNeedLog(orderExpireInput)) logExpireDate(action);
		if (isNeedLog(orderExpireTimeInput)) logExpireTime(action);
	}

	public void logExpireTime(String action) {
		log(action, ((TextView)mView.findViewById(R.id.expire_label)).getText().toString(), orderExpireTimeInput.getText().toString());
	}

	public void logExpireDate(String action) {
		log(action, ((TextView)mView.findViewById(R.id.expire_label)).getText().toString(), orderExpireInput.getText().toString());
	}




	/**
	 * The owner layout's focus is cleared along with the local inputs.
	 */
	public void clearFocus() {
		if (rateInput != null) rateInput.clearFocus();
		if (profitLossInput != null) profitLossInput.clearFocus();
		if (rateDiffInput != null) rateDiffInput.clearFocus();
		if (trailInput != null) trailInput.clearFocus();
		closeOrderLayout.clearFocus();
	}

	public long getProfitLossValue(ImeSwitchableEditText input) {
		// Keeps only the minus sign and digits, so "-1,234円" becomes "-1234". When parsing gives
		// null, the value is 0.
		FixedDecimal profitLossValue = FixedDecimal.parse(input.getText().toString().replaceAll("[^\\-\\d]", "")); // 正負の符号と整数のみ抽出
		return profitLossValue != null ? profitLossValue.toScaledLong() : 0;
	}

	public String getProfitLossText(long profitLossValue) {
		Resources res = mContext.getResources();
		// The format groups thousands with a minimum width of 3 and appends the yen label: 1234567
		// becomes "1,234,567円" and 5 becomes "  5円".
		return String.format("%,3d" + res.getString(R.string.label_yen), profitLossValue);
	}

	/**
	 * 次の画面への遷移処理
	 */
	public void openNextScreen(BaseContentGroupLayout screen) {
		// Navigation is delegated to the owner layout.
		closeOrderLayout.openNextScreen(screen);
	}


	/********************************************************************
	 * 非同期処理ブロッキング
	 ********************************************************************/
	public void hideProgress() {
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog=null;
		}
	}

	public void refreshRate(Rate r) {
		// A null argument means the latest rate is fetched. The casts below require the rate to be
		// a RangeSnapshot.
		if (r == null) r = mContext.raptor.connectionState.findRate(closeOrderLayout.getCP());

		if(sellRateButton != null) sellRateButton.setRate(r);
		if(buyRateButton != null) buyRateButton.setRate(r);

		// The spread label is emptied when no rate is available.
		if(spLabel != null) spLabel.setText(r != null ? ((RangeSnapshot) r).spanText : "");

		mCurrentAskRateValue = r != null ? ((RangeSnapshot) r).endText : null;

		// The same rate object is passed on, so calcRateInput does not look it up again.
		calcRateInput(r);
	}

}
