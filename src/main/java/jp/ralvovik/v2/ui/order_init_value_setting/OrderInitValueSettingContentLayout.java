/*
 * Builds a login-required settings screen for default order values and keeps its controls in step
 * with AppSettings. The constructor wires the views and loads stored values through setupValues.
 * Each chooser gets a listener object that reaches the static entry points at the bottom, and
 * those write the chosen code to settings at once. Numeric fields open a picker, and its answer
 * arrives in onRespondResultListener. Switch states and the expire-day count are written in bulk
 * by saveSetting when the user goes back or the screen is destroyed. mType tells the picker reply
 * which field it belongs to.
 */
package jp.ralvovik.v2.ui.order_init_value_setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TableLayout;

import app.picker.PickerListener;

import app.settings.AppSettings;

import app.widget.CheckableText;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ChooserView;
import jp.ralvovik.ui.ViewClickDispatcher;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.dialogs.listener.ConfirmDialogListener;

@SuppressLint("ViewConstructor")
public class OrderInitValueSettingContentLayout extends BaseContentGroupLayout implements PickerListener {
	private static final String TAG = OrderInitValueSettingContentLayout.class.getSimpleName();

	/**
	 * Numeric fields that are edited through the picker rather than through a chooser or a switch.
	 */
	public enum EventType {
		ORDER_EXPIRE_DAYS, PRESET_QTY_1, PRESET_QTY_2, PRESET_QTY_3, ORDERABLE_LOTS_REMAIN_RATIO
	}

	/**
	 * Set in onClick just before a picker opens and read in onRespondResultListener when the
	 * answer arrives; it is not cleared afterwards, so it always names the most recently opened
	 * field.
	 */
	private EventType mType;
	private ChooserView mOrderMethod;
	private ChooserView mOpenOrderType;
	private ChooserView mOrderExpireType;
	private Button mInitDateSpecify;
	private CheckableText mSwitchStraddle;
	private ChooserView mCloseSeq;
	private ChooserView mCloseOption;
	private CheckableText mSwitchMarketOrderConfirmDisplay;
	private CheckableText mSwitchEnableAllCloseOrder;
	private CheckableText mSwitchConfirmAllCloseOrder;
	private CheckableText mSwitchConfirmPositionLock;
	private CheckableText mSwitchCloseOrderCancelOther;
	private ChooserView mCloseOrderMethod;
	private ChooserView mCloseOrderType;
	private ChooserView mCloseOrderPriceOrigin;
	private Button mPresetQty1;
	private Button mPresetQty2;
	private Button mPresetQty3;
	private ChooserView mYakujyoMessageQuickType;
	private ChooserView mYakujyoMessageType;
	private CheckableText mSwitchDisplayOrderableLots;
	private Button mOrderableLotsRemainRatio;
	private CheckableText switchMarketOrderFromPositionList;

	/**
	 * Inflated without a parent; setupView finds every control by its id in this layout.
	 */
	@Override
	public View onCreateContentLayout(Bundle savedInstanceState) {
		return ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.order_init_value_setting, null);
	}

	/**
	 * Base-screen flags are set before setupView runs; setupView ends by loading stored values, so
	 * the screen shows saved settings as soon as it is built.
	 */
	public OrderInitValueSettingContentLayout(MainActivity activity) {
		super(activity);

		setEnabledFXService(false);
		setShowSecondBar(false);
		setRootScreenId(ScreenId.ORDER_INIT_SETTING);
		setTitle(R.string.MENUITEM_ORDER_SETTING);
		setRequireLogin(true);
		setEnabledTopRightBtn(false);
		setupView();
	}

	/**
	 * Runs in a fixed order: theme colors, then chooser items and listeners, then stored values.
	 * Any exception is logged and swallowed, so a failure part way leaves the fields assigned
	 * after that point null.
	 */
	private void setupView() {
		try {
			TableLayout tb = (TableLayout) this.findViewById(R.id.tb_order_init_value_setting);
			getThemeManager().setBgTable(tb);

			TableLayout table_orders_pos2 = (TableLayout) findViewById(R.id.table3);
			getThemeManager().setBgTable(table_orders_pos2);

			TableLayout table_orders_pos2a = (TableLayout) findViewById(R.id.table4);
			getThemeManager().setBgTable(table_orders_pos2a);

			TableLayout table_orders_pos3 = (TableLayout) findViewById(R.id.table5);
			getThemeManager().setBgTable(table_orders_pos3);

			TableLayout table_orders_pos4 = (TableLayout) findViewById(R.id.table6);
			getThemeManager().setBgTable(table_orders_pos4);

			// All thirteen separator views share the theme's table separator color.
			this.findViewById(R.id.view1).setBackgroundColor(
					getThemeManager().getColorFromKey("TABLEVIEW_SEPARATOR_COLOR"));
			this.findViewById(R.id.view2).setBackgroundColor(
					getThemeManager().getColorFromKey("TABLEVIEW_SEPARATOR_COLOR"));
			this.findViewById(R.id.view3).setBackgroundColor(
					getThemeManager().getColorFromKey("TABLEVIEW_SEPARATOR_COLOR"));
			this.findViewById(R.id.view4).setBackgroundColor(
					getThemeManager().getColorFromKey("TABLEVIEW_SEPARATOR_COLOR"));
			this.findViewById(R.id.view5).setBackgroundColor(
					getThemeManager().getColorFromKey("TABLEVIEW_SEPARATOR_COLOR"));
			this.findViewById(R.id.view6).setBackgroundColor(
					getThemeManager().getColorFromKey("TABLEVIEW_SEPARATOR_COLOR"));
			this.findViewById(R.id.view7).setBackgroundColor(
					getThemeManager().getColorFromKey("TABLEVIEW_SEPARATOR_COLOR"));
			this.findViewById(R.id.view8).setBackgroundColor(
					getThemeManager().getColorFromKey("TABLEVIEW_SEPARATOR_COLOR"));
			this.findViewById(R.id.view9).setBackgroundColor(
					getThemeManager().getColorFromKey("TABLEVIEW_SEPARATOR_COLOR"));
			this.findViewById(R.id.view10).setBackgroundColor(
					getThemeManager().getColorFromKey("TABLEVIEW_SEPARATOR_COLOR"));
			this.findViewById(R.id.view11).setBackgroundColor(
					getThemeManager().getColorFromKey("TABLEVIEW_SEPARATOR_COLOR"));
			this.findViewById(R.id.view12).setBackgroundColor(
					getThemeManager().getColorFromKey("TABLEVIEW_SEPARATOR_COLOR"));
			this.findViewById(R.id.view13).setBackgroundColor(
					getThemeManager().getColorFromKey("TABLEVIEW_SEPARATOR_COLOR"));

			mOrderMethod = (ChooserView) findViewById(R.id.btn_order_methods);
			mOrderMethod.setDialogTitle(this.getString(R.string.SETTING_LABEL_ORDER_METHOD));
			// The first ChooserOption argument is the code that setupValues matches through
			// setSelectedItemByCode and that the save methods read back as value.
			mOrderMethod.setItems(new ChooserOption[] { new ChooserOption(0, "通常注文"),
					new ChooserOption(1, "時間指定"), new ChooserOption(2, "OCO"), new ChooserOption(3, "IF-DONE"),
					new ChooserOption(4, "IF-OCO") });
			// The second argument gives each chooser its own index, 0 through 9 in the order they
			// are set up here.
			mOrderMethod.selectionListener = new OrderInitValueSettingListener(this, 0);

			mOpenOrderType = (ChooserView) findViewById(R.id.btn_open_order_types);
			mOpenOrderType.setDialogTitle(this.getString(R.string.SETTING_LABEL_OPEN_ORDER_TYPE));
			mOpenOrderType.setItems(new ChooserOption[] { new ChooserOption(0, "成行"),
					new ChooserOption(1, "ストリーミング"), new ChooserOption(2, "指値"), new ChooserOption(3, "逆指値"),
					new ChooserOption(4, "トレール") });
			mOpenOrderType.selectionListener = new OrderInitValueSettingListener(this, 1);

			mOrderExpireType = (ChooserView) findViewById(R.id.btn_order_expire_types);
			mOrderExpireType.setDialogTitle(this.getString(R.string.SETTING_LABEL_ORDER_EXPIRE));
			// The codes here are 1, 3, 8 and 6, not a running index; setupValues falls back to
			// code 3 when nothing is stored.
			mOrderExpireType.setItems(new ChooserOption[] { new ChooserOption(1, "当日"), new ChooserOption(3, "無期限"),
					new ChooserOption(8, "日付指定"), new ChooserOption(6, "時間指定") });
			mOrderExpireType.selectionListener = new OrderInitValueSettingListener(this, 2);

			// Its label carries a unit suffix after the number, so onClick does not parse this
			// button's text.
			mInitDateSpecify = (Button) findViewById(R.id.btn_init_date_specify);
			mInitDateSpecify.setOnClickListener(this);

			// Only the on and off labels are set here; saveSetting maps the checked state to 1 and
			// unchecked to 2.
			mSwitchStraddle = (CheckableText) this.findViewById(R.id.btn_crossOrder);
			mSwitchStraddle.setTextOff(this.getString(R.string.SETTING_LABEL_STRADDLE_OFF));
			mSwitchStraddle.setTextOn(this.getString(R.string.SETTING_LABEL_STRADDLE_ON));

			mCloseSeq = (ChooserView) findViewById(R.id.btn_close_seq);
			mCloseSeq.setDialogTitle(this.getString(R.string.SETTING_LABEL_CLOSE_SEQ));
			mCloseSeq.setItems(new ChooserOption[] { new ChooserOption(1, "FIFO（古い約定順に決済）"),
					new ChooserOption(2, "LIFO（新しい約定順に決済）"), new ChooserOption(3, "損益が少ない順に決済"),
					new ChooserOption(4, "損益が多い順に決済"), new ChooserOption(5, "pip損益が少ない順に決済"),
					new ChooserOption(6, "pip損益が多い順に決済") });
			mCloseSeq.selectionListener = new OrderInitValueSettingListener(this, 3);
			mCloseSeq.textSize = 13;

			mCloseOption = (ChooserView) findViewById(R.id.btn_close_option);
			mCloseOption.setDialogTitle(this.getString(R.string.SETTING_LABEL_CLOSE_OPTION));
			mCloseOption.setItems(new ChooserOption[] { new ChooserOption(1, "後回ししない"),
					new ChooserOption(2, "後回しする") });
			mCloseOption.selectionListener = new OrderInitValueSettingListener(this, 4);

			mSwitchMarketOrderConfirmDisplay = (CheckableText) findViewById(R.id.btn_marketOrderConfirmDisplay);
			mSwitchEnableAllCloseOrder = (CheckableText) findViewById(R.id.btn_enable_all_close);
			mSwitchConfirmAllCloseOrder = (CheckableText) findViewById(R.id.btn_confirm_all_close);
			mSwitchConfirmPositionLock = (CheckableText) findViewById(R.id.btn_confirm_position_lock);
			switchMarketOrderFromPositionList = (CheckableText) findViewById(R.id.switch_market_order_from_position_list);
			mSwitchCloseOrderCancelOther = (CheckableText) findViewById(R.id.switch_close_order_cancel_other);

			mCloseOrderMethod = (ChooserView) findViewById(R.id.btn_close_order_methods);
			mCloseOrderMethod.setDialogTitle(this.getString(R.string.SETTING_LABEL_CLOSE_ORDER_METHOD));
			mCloseOrderMethod.setItems(new ChooserOption[] { new ChooserOption(0, "通常注文"),
					new ChooserOption(1, "時間指定"), new ChooserOption(2, "OCO") });
			mCloseOrderMethod.selectionListener = new OrderInitValueSettingListener(this, 5);

			mCloseOrderType = (ChooserView) findViewById(R.id.btn_close_order_types);
			mCloseOrderType.setDialogTitle(this.getString(R.string.SETTING_LABEL_CLOSE_ORDER_TYPE));
			mCloseOrderType.setItems(new ChooserOption[] { new ChooserOption(0, "成行"),
					new ChooserOption(1, "ストリーミング"), new ChooserOption(2, "指値"), new ChooserOption(3, "逆指値"),
					new ChooserOption(4, "トレール") });
			mCloseOrderType.selectionListener = new OrderInitValueSettingListener(this, 6);

			mCloseOrderPriceOrigin = (ChooserView) findViewById(R.id.btn_close_order_price_origin);
			mCloseOrderPriceOrigin.setDialogTitle(this.getString(R.string.SETTING_LABEL_CLOSE_ORDER_PRICE_ORIGIN));
			mCloseOrderPriceOrigin.setItems(new ChooserOption[] { new ChooserOption(0, "決済注文時の現在価格"),
					new ChooserOption(1, "新規約定値") });
			mCloseOrderPriceOrigin.selectionListener = new OrderInitValueSettingListener(this, 7);
			mCloseOrderPriceOrigin.textSize = 13;

			mPresetQty1 = (Button) findViewById(R.id.btn_preset_qty_1);
			mPresetQty1.setOnClickListener(this);
			mPresetQty2 = (Button) findViewById(R.id.btn_preset_qty_2);
			mPresetQty2.setOnClickListener(this);
			mPresetQty3 = (Button) findViewById(R.id.btn_preset_qty_3);
			mPresetQty3.setOnClickListener(this);

			mYakujyoMessageQuickType = (ChooserView) findViewById(R.id.btn_yakujyo_message_quick_type);
			mYakujyoMessageQuickType.setDialogTitle(this.getString(R.string.SETTING_LABEL_YAKUJYO_MESSAGE_QUICK_TYPE));
			mYakujyoMessageQuickType.setItems(new ChooserOption[] { new ChooserOption(0, "ポップアップ"),
					new ChooserOption(1, "簡易表示") });
			mYakujyoMessageQuickType.selectionListener = new OrderInitValueSettingListener(this, 8);

			mYakujyoMessageType = (ChooserView) findViewById(R.id.btn_yakujyo_message_type);
			mYakujyoMessageType.setDialogTitle(this.getString(R.string.SETTING_LABEL_YAKUJYO_MESSAGE_TYPE));
			mYakujyoMessageType.setItems(new ChooserOption[] { new ChooserOption(0, "ポップアップ"),
					new ChooserOption(1, "簡易表示") });
			mYakujyoMessageType.selectionListener = new OrderInitValueSettingListener(this, 9);

			// Gets both a click dispatcher and a checked-change listener; the click path handles
			// the confirmation dialog and the stored flag.
			mSwitchDisplayOrderableLots = (CheckableText) findViewById(R.id.switch_display_orderable_lots);
			mSwitchDisplayOrderableLots.setOnClickListener(new ViewClickDispatcher(20, this));
			mSwitchDisplayOrderableLots.setOnCheckedChangeListener(new OrderInitValueCheckListener(this, 0));
			mOrderableLotsRemainRatio = (Button) findViewById(R.id.btn_orderable_lots_remain_ratio);
			// This reflects the switch as inflated, before setupValues loads the stored flag;
			// updateOrderableLotsControls applies the same rule of enabled plus black, or disabled
			// plus dark gray.
			mOrderableLotsRemainRatio.setEnabled(mSwitchDisplayOrderableLots.isChecked());
			mOrderableLotsRemainRatio.setTextColor(mSwitchDisplayOrderableLots.isChecked() ? Color.BLACK : Color.DKGRAY);
			mOrderableLotsRemainRatio.setOnClickListener(this);

			// Must come last, because it dereferences every field assigned above.
			setupValues();
		} catch (Exception e) {
			Log.e(TAG, "setupView exception: " + e.getMessage(), e);
		}
	}

	@Override
	public void onBackToPreviousScreen() {
		super.onBackToPreviousScreen();

		saveSetting();
	}

	/**
	 * Writes the values that are not saved the moment they are picked: switch states, the
	 * expire-day count and the three preset quantities. Chooser codes are already stored by their
	 * listeners.
	 */
	private void saveSetting() {
		AppSettings aps = this.getFXManager().getAppSettings();

		// The tag is set only after a day count has been picked, so if the field was never
		// touched, the stored interval stays as it is. setTag holds an Integer, and toString plus
		// parseInt turn it back into an int.
		if (this.mInitDateSpecify.getTag() != null) {
			int interval = Integer.parseInt(this.mInitDateSpecify.getTag().toString());
			aps.putInt(interval, "order_expire_interval");
		}

		// Stored as 1 for on and 2 for off, which matches the default of 2 that setupValues reads.
		// The same flag also goes to FXManager through both setOrderStraddle and
		// setQuickOrderStraddle.
		boolean straddle = this.mSwitchStraddle.isChecked();
		aps.putInt(straddle ? 1 : 2, "straddle");
		this.getFXManager().setOrderStraddle(straddle);
		this.getFXManager().setQuickOrderStraddle(straddle);
		aps.putValue(this.mSwitchMarketOrderConfirmDisplay.isChecked(), "market_order_confirm_on");
		aps.putValue(this.mSwitchEnableAllCloseOrder.isChecked(), "enable_all_close_button");
		aps.putValue(this.mSwitchConfirmAllCloseOrder.isChecked(), "confirm_all_close");
		aps.putValue(this.mSwitchConfirmPositionLock.isChecked(), "confirm_position_lock");
		aps.putValue(this.switchMarketOrderFromPositionList.isChecked(), "market_order_from_position_list");
		// Reads back the value just written. When market orders from the position list are off and
		// the position-cell tap action is code 5, the tap action is reset to 0; any other tap code
		// is kept.
		if (!aps.getBoolean("market_order_from_position_list", false)) {
			if (aps.getOnTapPositionCell() == 5) {
				aps.setOnTapPositionCell(0);
			}
		}
		aps.putValue(this.mSwitchCloseOrderCancelOther.isChecked(), "close_order_cancel_other");

		// The labels hold plain digits, set by setupValues or onRespondResultListener; parseInt
		// throws on anything else, such as an empty label.
		int[] preset_qtys = new int[3];
		preset_qtys[0] = Integer.parseInt(this.mPresetQty1.getText().toString());
		preset_qtys[1] = Integer.parseInt(this.mPresetQty2.getText().toString());
		preset_qtys[2] = Integer.parseInt(this.mPresetQty3.getText().toString());
		aps.putInt(preset_qtys[0], "preset_qty_1");
		aps.putInt(preset_qtys[1], "preset_qty_2");
		aps.putInt(preset_qtys[2], "preset_qty_3");
	}

	/**
	 * Copies stored settings into the controls, using the given default when a key is missing.
	 * reset calls it again, which returns switch states to their stored values.
	 */
	private void setupValues() {
		AppSettings aps = this.getFXManager().getAppSettings();
		this.mOrderMethod.setSelectedItemByCode(aps.getInt(0, "order_method"));
		this.mOpenOrderType.setSelectedItemByCode(aps.getInt(0, "open_order_type"));
		this.mOrderExpireType.setSelectedItemByCode(aps.getInt(3, "order_expire_type"));
		Integer interval = aps.getOrderExpireInterval();
		// For example, a stored interval of 5 gives the label "5 " followed by the expire-days
		// unit string.
		this.mInitDateSpecify.setText(String.format("%d " + this.getResources().getString(R.string.setting_init_order_expire_days), interval));
		this.mSwitchStraddle.setChecked(aps.getInt(2, "straddle") == 1);
		this.mCloseSeq.setSelectedItemByCode(aps.getCloseSeq());
		this.mCloseOption.setSelectedItemByCode(aps.getCloseOption());
		this.mSwitchMarketOrderConfirmDisplay.setChecked(aps.getBoolean("market_order_confirm_on", true));
		this.mSwitchEnableAllCloseOrder.setChecked(aps.getBoolean("enable_all_close_button", true));
		this.mSwitchConfirmAllCloseOrder.setChecked(aps.getBoolean("confirm_all_close", true));
		this.mSwitchConfirmPositionLock.setChecked(aps.getBoolean("confirm_position_lock", false));
		// On the first load this listener is attached only after setChecked, so loading a stored
		// true does not show the position-lock warning.
		this.mSwitchConfirmPositionLock
				.setOnCheckedChangeListener(new OrderInitValueCheckListener(this, 1));
		this.switchMarketOrderFromPositionList
				.setChecked(aps.getBoolean("market_order_from_position_list", false));
		this.mSwitchCloseOrderCancelOther
				.setChecked(aps.getBoolean("close_order_cancel_other", true));
		this.mCloseOrderMethod.setSelectedItemByCode(aps.getInt(0, "close_order_method"));
		this.mCloseOrderType.setSelectedItemByCode(aps.getInt(2, "close_order_type"));
		this.mCloseOrderPriceOrigin.setSelectedItemByCode(aps.getInt(0, "close_order_price_origin"));
		// This expects getPresetQtys to return at least three entries, and fills the buttons from
		// indexes 0 to 2.
		this.mPresetQty1.setText(Integer.toString(aps.getPresetQtys()[0]));
		this.mPresetQty2.setText(Integer.toString(aps.getPresetQtys()[1]));
		this.mPresetQty3.setText(Integer.toString(aps.getPresetQtys()[2]));
		this.mYakujyoMessageQuickType.setSelectedItemByCode(aps.getInt(0, "yakujyo_message_quick_type"));
		this.mYakujyoMessageType.setSelectedItemByCode(aps.getInt(0, "yakujyo_message_type"));
		this.mSwitchDisplayOrderableLots.setChecked(aps.isDisplayOrderableLots());
		this.mOrderableLotsRemainRatio.setText(Integer.toString(aps.getOrderableLotsRemainRatio()));

		aps.getInt(0, "order_method");
		aps.getInt(0, "open_order_type");
		aps.getInt(3, "order_expire_type");
		aps.getOrderExpireInterval();
		aps.getInt(2, "straddle");
		aps.getCloseSeq();
		aps.getCloseOption();
		aps.getBoolean("market_order_confirm_on", true);
		aps.getBoolean("enable_all_close_button", true);
		aps.getBoolean("confirm_all_close", true);
		aps.getBoolean("confirm_position_lock", false);
		aps.getInt(0, "close_order_method");
		aps.getInt(2, "close_order_type");
		aps.getInt(0, "close_order_price_origin");
		aps.getPresetQtys();
		aps.getPresetQtys();
		aps.getPresetQtys();
		aps.getInt(0, "yakujyo_message_quick_type");
		aps.getInt(0, "yakujyo_message_type");
		aps.isDisplayOrderableLots();
		aps.getOrderableLotsRemainRatio();
	}

	@Override
	public void reset() {
		this.setupValues();
	}

	/**
	 * Reads the chooser's current selection, not the entry argument. saveOpenOrderType and
	 * saveOrderExpireType do the same, while the close and message savers use entry.value.
	 */
	private void saveOrderMethod(ChooserOption entry) {
		int selectedId = this.mOrderMethod.getSelectedItem().value;
		this.getFXManager().getAppSettings().putInt(selectedId, "order_method");
	}

	private void saveOpenOrderType(ChooserOption entry) {
		int selectedId = this.mOpenOrderType.getSelectedItem().value;
		this.getFXManager().getAppSettings().putInt(selectedId, "open_order_type");
	}

	private void saveOrderExpireType(ChooserOption entry) {
		int selectedId = this.mOrderExpireType.getSelectedItem().value;
		this.getFXManager().getAppSettings().putInt(selectedId, "order_expire_type");
	}

	/**
	 * Each of these savers writes the picked entry's code under its own key, so a selection is
	 * kept even if the screen is never left normally.
	 */
	private void saveCloseSeq(ChooserOption entry) {
		int selectedId = entry.value;
		this.getFXManager().getAppSettings().putInt(selectedId, "close_seq");
	}

	private void saveCloseOption(ChooserOption entry) {
		int selectedId = entry.value;
		this.getFXManager().getAppSettings().putInt(selectedId, "close_option");
	}

	private void saveCloseOrderMethod(ChooserOption entry) {
		int selectedId = entry.value;
		this.getFXManager().getAppSettings().putInt(selectedId, "close_order_method");
	}

	private void saveCloseOrderType(ChooserOption entry) {
		int selectedId = entry.value;
		this.getFXManager().getAppSettings().putInt(selectedId, "close_order_type");
	}

	private void saveCloseOrderPriceOrigin(ChooserOption entry) {
		int selectedId = entry.value;
		this.getFXManager().getAppSettings().putInt(selectedId, "close_order_price_origin");
	}

	private void saveYakujyoMessageQuickType(ChooserOption entry) {
		int selectedId = entry.value;
		this.getFXManager().getAppSettings().putInt(selectedId, "yakujyo_message_quick_type");
	}

	private void saveYakujyoMessageType(ChooserOption entry) {
		int selectedId = entry.value;
		this.getFXManager().getAppSettings().putInt(selectedId, "yakujyo_message_type");
	}

	@Override
	public void onClick(View v) {
		String withText = "";
		int minval = 0;
		int maxval = 0;
		int currentval = 0;
		switch (v.getId()) {
		case R.id.btn_init_date_specify:
			this.mType = EventType.ORDER_EXPIRE_DAYS;
			withText = getString(R.string.SETTING_LABEL_ORDER_EXPIRE_DAYS);
			minval = 0;
			maxval = 39;
			// The button text includes the unit suffix, so the starting value comes from the tag
			// set by an earlier pick, or else from the stored interval. This case uses the
			// activity helper's picker and returns early.
			currentval = (this.mInitDateSpecify.getTag() != null) ?
					Integer.parseInt(this.mInitDateSpecify.getTag().toString())
					: this.getFXManager().getAppSettings().getOrderExpireInterval();
			this.getMainActivity()
					.getHelper()
					.showPicker(withText, minval, maxval, currentval, this, this.getContext());
			return;
		case R.id.btn_preset_qty_1:
			this.mType = EventType.PRESET_QTY_1;
			withText = getString(R.string.SETTING_LABEL_PRESET_QTY_1);
			minval = 0;
			maxval = 9999;
			break;
		case R.id.btn_preset_qty_2:
			this.mType = EventType.PRESET_QTY_2;
			withText = getString(R.string.SETTING_LABEL_PRESET_QTY_2);
			minval = 0;
			maxval = 9999;
			break;
		case R.id.btn_preset_qty_3:
			this.mType = EventType.PRESET_QTY_3;
			withText = getString(R.string.SETTING_LABEL_PRESET_QTY_3);
			minval = 0;
			maxval = 9999;
			break;
		case R.id.btn_orderable_lots_remain_ratio:
			this.mType = EventType.ORDERABLE_LOTS_REMAIN_RATIO;
			withText = getString(R.string.SETTING_ORDERABLE_LOTS_REMAIN_RATIO);
			minval = 0;
			maxval = 999;
			break;
		// Unknown ids are logged and ignored; mType keeps its previous value.
		default:
			Log.w(TAG, "Specify View#id not defined. id=" + v.getId());
			return;
		}
		// Preset and ratio labels are plain digits, so the label itself gives the picker's
		// starting value.
		currentval = Integer.parseInt(((Button) v).getText().toString());
		this.showPicker(withText, minval, maxval, currentval, this, getContext());
	}

	@Override
	public void onCancelListener() {
		// NOP
	}

	@Override
	public void onRespondResultListener(String result) {
		// A null or empty answer is treated as 0, so parseInt below gets a number.
		if (result == null || result.length() == 0) {
			result = "0";
		}

		AppSettings aps = this.getFXManager().getAppSettings();
		// The presets are written back as a whole array, so the two entries that were not edited
		// are rewritten with their stored values. The expire-day and ratio cases also reach these
		// writes, with the array unchanged.
		int[] preset_qtys = aps.getPresetQtys();
		switch (mType) {
		case ORDER_EXPIRE_DAYS:
			// Only the tag and label change here; saveSetting persists the day count later.
			this.mInitDateSpecify.setTag(Integer.parseInt(result));
			this.mInitDateSpecify.setText(result + " " + this.getString(R.string.setting_init_order_expire_days));
			break;
		case PRESET_QTY_1:
			preset_qtys[0] = Integer.parseInt(result);
			this.mPresetQty1.setText(result);
			break;
		case PRESET_QTY_2:
			preset_qtys[1] = Integer.parseInt(result);
			this.mPresetQty2.setText(result);
			break;
		case PRESET_QTY_3:
			preset_qtys[2] = Integer.parseInt(result);
			this.mPresetQty3.setText(result);
			break;
		case ORDERABLE_LOTS_REMAIN_RATIO:
			// Math.max raises any result below 100 to 100, so "50" stores 100 and "250" stores
			// 250. With the picker's 999 limit, the stored ratio ends up between 100 and 999, and
			// it is written at once.
			int value = Math.max(Integer.parseInt(result), 100);
			this.mOrderableLotsRemainRatio.setText(Integer.valueOf(value).toString());
			aps.putInt(value, "orderable_lots_remain_ratio");
			break;
		// Returns before the preset writes, so an unexpected type changes nothing.
		default:
			Log.w(TAG, "Specify type not defined. mType=" + mType);
			return;
		}
		aps.putInt(preset_qtys[0], "preset_qty_1");
		aps.putInt(preset_qtys[1], "preset_qty_2");
		aps.putInt(preset_qtys[2], "preset_qty_3");
	}

	@Override
	public void onPauseScreen() {
		super.onPauseScreen();
	}

	@Override
	public void onDestroy() {
		// Saves after the base teardown, and any exception, such as one from a non-numeric label,
		// is logged instead of propagating.
		super.onDestroy();
		try {
			saveSetting();
		} catch (Exception e) {
			Log.e("OrderInitValueSetting", "saveSettings exception: " + e.getMessage(), e);
		}
	}

	// 発注可能数量表示スイッチのクリック処理
	private void handleDisplayOrderableLotsClick(View view) {
		// Turning the switch on first asks for confirmation. Confirm stores true, while cancel
		// unchecks the switch and writes nothing, so the stored flag keeps its earlier value.
		// Turning the switch off stores false at once, with no dialog.
		if (((CheckableText) view).isChecked()) {
			this.mMainActivity.getHelper().showConfirmDialog(null,
					this.getString(R.string.SETTING_DISPLAY_ORDERABLE_LOTS_MESSAGE),
					this.getString(R.string.ALERTVIEW_BUTTON_PROCEES),
					this.getString(R.string.ALERTVIEW_BUTTON_CANCEL), new ConfirmDialogListener() {
						@Override
						public void onConfirmAction() {
							getFXManager().getAppSettings().putValue(Boolean.TRUE, "is_display_orderable_lots");
						}

						@Override
						public void onCancelAction() {
							mSwitchDisplayOrderableLots.setChecked(false);
						}
					});
		} else {
			this.getFXManager().getAppSettings().putValue(Boolean.FALSE, "is_display_orderable_lots");
		}
	}

	/**
	 * The ratio button is usable only while the switch is on; when it is disabled, its text turns
	 * dark gray. The button argument is not read.
	 */
	private void updateOrderableLotsControls(CompoundButton button, boolean checked) {
		this.mOrderableLotsRemainRatio.setEnabled(checked);
		this.mOrderableLotsRemainRatio.setTextColor(checked ? Color.BLACK : Color.DKGRAY);
	}

	private void showPositionLockWarning(CompoundButton button, boolean checked) {
		// Shows a warning only when position-lock confirmation is turned on; turning it off shows
		// nothing and writes nothing.
		if (checked) {
			this.mMainActivity
					.getHelper()
					.showErrorDialog(null,
							this.getString(R.string.message_confirm_position_lock_setting),
							this.getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);
		}
	}

	// Entry points used by the listener classes of this screen
	public static void onCloseOrderPriceOriginSelected(OrderInitValueSettingContentLayout layout, ChooserOption entry) {
		layout.saveCloseOrderPriceOrigin(entry);
	}

	public static void onOrderExpireTypeSelected(OrderInitValueSettingContentLayout layout, ChooserOption entry) {
		layout.saveOrderExpireType(entry);
	}

	public static void onOpenOrderTypeSelected(OrderInitValueSettingContentLayout layout, ChooserOption entry) {
		layout.saveOpenOrderType(entry);
	}

	public static void onCloseSeqSelected(OrderInitValueSettingContentLayout layout, ChooserOption entry) {
		layout.saveCloseSeq(entry);
	}

	public static void onCloseOrderMethodSelected(OrderInitValueSettingContentLayout layout, ChooserOption entry) {
		layout.saveCloseOrderMethod(entry);
	}

	public static void onCloseOrderTypeSelected(OrderInitValueSettingContentLayout layout, ChooserOption entry) {
		layout.saveCloseOrderType(entry);
	}

	/**
	 * Unlike the chooser entry points, this one and onConfirmPositionLockChanged react to
	 * checked-state changes and write no settings.
	 */
	public static void onDisplayOrderableLotsChanged(OrderInitValueSettingContentLayout layout, CompoundButton button,
			boolean checked) {
		layout.updateOrderableLotsControls(button, checked);
	}

	public static void onCloseOptionSelected(OrderInitValueSettingContentLayout layout, ChooserOption entry) {
		layout.saveCloseOption(entry);
	}

	public static void onOrderMethodSelected(OrderInitValueSettingContentLayout layout, ChooserOption entry) {
		layout.saveOrderMethod(entry);
	}

	public static void onYakujyoMessageTypeSelected(OrderInitValueSettingContentLayout layout, ChooserOption entry) {
		layout.saveYakujyoMessageType(entry);
	}

	/**
	 * This is the path that writes the orderable-lots setting, unlike
	 * onDisplayOrderableLotsChanged, which only updates the ratio button.
	 */
	public static void onDisplayOrderableLotsClicked(OrderInitValueSettingContentLayout layout, View view) {
		layout.handleDisplayOrderableLotsClick(view);
	}

	public static void onYakujyoMessageQuickTypeSelected(OrderInitValueSettingContentLayout layout,
			ChooserOption entry) {
		layout.saveYakujyoMessageQuickType(entry);
	}

	public static void onConfirmPositionLockChanged(OrderInitValueSettingContentLayout layout, CompoundButton button,
			boolean checked) {
		layout.showPositionLockWarning(button, checked);
	}

}
