/*
 * Chart-side panel for quick-order settings that inflates its own layout, wires each control, and
 * converts between the controls and an immutable QuickOrderSettingParam. applySetting fills the
 * controls from a param once a matching per-symbol OrderSettings is found. getSetting reads the
 * controls back into a new param that reuses the stored cp. Taps, picker results, finished edits
 * and the init pass each write an action plus a label and value to AppLogger, and an owner-set
 * QuickOrderSettingListener is told when the close button is pressed.
 */
package jp.ralvovik.v2.ui.newchart.quickOrder;

import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.check.CommonUtils;
import app.logging.AppLogger;
import app.picker.PickerListener;
import app.picker.QtyPickerDialog;
import app.settings.OrderSettings;
import app.trading.Amount;
import app.trading.HedgeFlag;
import app.trading.InputMode;
import app.trading.SymbolInfo;

import app.widget.CheckableText;

import app.format.AutoDoneFormatter;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.v2.ui.common.CustomSegmentedGroup;
import jp.ralvovik.v2.ui.common.ImeSwitchableEditText;
import jp.ralvovik.v2.ui.common.ImeSwitchableEditTextListener;
import jp.ralvovik.v2.ui.newchart.ChartToolkit;

import java.util.ArrayList;
import java.util.List;

public class QuickOrderSetting extends RelativeLayout {
	private Button closeBtn;

	private ChartToolkit chartToolkit;

	private CheckableText straddleSwitch;
	private ImeSwitchableEditText lotText;
	private TextView lotLabel;
	private ToggleButton pipDoneSwitch;
	private TextView pipDoneLabel;
	private CheckableText autoSettlementConfirmSwitch;
	private CheckableText autoSettlementEnableSwitch;
	private ImeSwitchableEditText slippageText;
	/**
	 * Last param accepted by applySetting; getSetting reads cp from it, so getSetting needs a
	 * prior successful applySetting or it dereferences null.
	 */
	private QuickOrderSettingParam param;

	public interface QuickOrderSettingListener {
		void onCloseBtnClick();
	}

	/**
	 * Immutable snapshot of one symbol's quick-order settings; lot and slippage are null when
	 * their fields were empty.
	 */
	public static class QuickOrderSettingParam {

		public final SymbolInfo cp;
		public final HedgeFlag straddle;
		public final Amount lot;
		public final boolean pipDone;
		public final Amount slippage;
		public final boolean autoSettlementConfirm;
		public final boolean autoSettlementEnable;

		public QuickOrderSettingParam(SymbolInfo cp, HedgeFlag straddle, Amount lot, boolean pipDone, Amount slippage, boolean autoSettlementConfirm, boolean autoSettlementEnable) {
			super();
			this.cp = cp;
			this.straddle = straddle;
			this.lot = lot;
			this.pipDone = pipDone;
			this.slippage = slippage;
			this.autoSettlementConfirm = autoSettlementConfirm;
			this.autoSettlementEnable = autoSettlementEnable;
		}

	}

	private QuickOrderSettingListener listener;

	/**
	 * The straddle switch maps to ARI when checked and NASI otherwise, and each text field is
	 * parsed only when non-empty, so an empty lot or slippage field yields null instead of being
	 * parsed.
	 */
	public QuickOrderSettingParam getSetting() {
		return new QuickOrderSettingParam(param.cp, straddleSwitch.isChecked() ? HedgeFlag.ARI : HedgeFlag.NASI,
				!lotText.getText().toString().equals("") ? Amount.parse(lotText.getText().toString()) : null, pipDoneSwitch.isChecked(),
				!slippageText.getText().toString().equals("") ? Amount.parse(slippageText.getText().toString()) : null, autoSettlementConfirmSwitch.isChecked(), autoSettlementEnableSwitch.isChecked());
	}

	/**
	 * True when the settings entry carries the same symbolCode as the param's cp.
	 */
	private static boolean matchesCurrencyPair(final QuickOrderSettingParam param, final OrderSettings settings) {
		return settings.symbolCode == param.cp.symbolCode;
	}

	// Formats a value with a comma every three digits.
	private static String formatLot(final long value) {
		final StringBuilder builder = new StringBuilder();
		long abs = Math.abs(value);
		int count = 0;
		// Digits are appended least-significant first with a comma before every fourth, then the
		// buffer is reversed: 1234567 builds 765,432,1 and reverses to 1,234,567.
		do {
			if (count == 3) {
				builder.append(',');
				count = 0;
			}
			builder.append((char) ((int) (abs % 10L) + '0'));
			abs /= 10L;
			count++;
		} while (abs > 0L);
		// The minus sign is appended last so that it leads after reversal, as in -1000 becoming
		// -1,000; the do-while makes zero still print as 0.
		if (value < 0L) {
			builder.append("-");
		}
		return builder.reverse().toString();
	}

	public void applySetting(final QuickOrderSettingParam param) {
		final List<OrderSettings> setting_list = chartToolkit.getAppSettings().getCurrencyPairSettings();
		// Looks for the first currency-pair setting whose symbolCode matches; without one the
		// method returns before storing param or touching any control, leaving the panel as it
		// was.
		final OrderSettings setting = (OrderSettings) CommonUtils.findFirst(setting_list, settings -> matchesCurrencyPair(param, (OrderSettings) settings));
		if (setting == null) return;
		this.param = param;

		straddleSwitch.setChecked(param.straddle == HedgeFlag.ARI);

		final String lot_label_text = chartToolkit.getMainActivity().getString(R.string.CHART_ORDER_LOT_LABEL);

		// The lot label's format string receives cp.lotAmount with thousands separators, so 10000
		// shows as 10,000.
		lotLabel.setText(String.format(lot_label_text, formatLot(param.cp.lotAmount)));
		// A null lot clears the field, matching how getSetting turns an empty field back into
		// null.
		lotText.setText(param.lot != null ? param.lot.toString() : "");

		// The auto-done label is built from the matched setting through AutoDoneFormatter, which
		// is why the lookup above must succeed first.
		final String pip_done_label = chartToolkit.getMainActivity().getString(R.string.ORDER_AUTO_DONE_LABEL, new AutoDoneFormatter(setting).format(param.cp));
		pipDoneLabel.setText(pip_done_label);
		pipDoneSwitch.setChecked(param.pipDone);

		slippageText.setText(param.slippage != null ? param.slippage.toString() : "");

		autoSettlementConfirmSwitch.setChecked(param.autoSettlementConfirm);
		autoSettlementEnableSwitch.setChecked(param.autoSettlementEnable);

	}

	public void setQuickOrderSettingListener(QuickOrderSettingListener listener) {
		this.listener = listener;
	}

	public QuickOrderSetting(final ChartToolkit toolkit) {
		this(toolkit, null);
	}

	public QuickOrderSetting(final ChartToolkit toolkit, AttributeSet attrs) {
		this(toolkit, attrs, 0);
	}

	/**
	 * Every constructor ends here; the toolkit's main activity becomes the view's context, and the
	 * toolkit is stored before init because init uses it throughout.
	 */
	public QuickOrderSetting(final ChartToolkit chartToolkit, AttributeSet attrs, int defStyle) {
		super(chartToolkit.getMainActivity(), attrs, defStyle);
		this.chartToolkit = chartToolkit;
		init();
	}

	private void init() {
		chartToolkit.getChartCommonSetting();

		final LayoutInflater li = LayoutInflater.from(getContext());
		// attachToRoot is true, so the inflated views become children of this layout and the
		// findViewById calls below can reach them.
		li.inflate(R.layout.chart_order_settings_layout, this, true);

		closeBtn = (Button) findViewById(R.id.btn_close);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With no listener set, the press does nothing.
				if (listener != null) listener.onCloseBtnClick();
			}
		});
		chartToolkit.getMainActivity().getThemeManager().setBgTable(findViewById(R.id.table));

		straddleSwitch = (CheckableText) this.findViewById(R.id.chart_cross_switcher);
		// These on and off texts are what the straddle log line reports as its value.
		straddleSwitch.setTextOff("なし");
		straddleSwitch.setTextOn("あり");
		straddleSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onStraddleClick(v);
			}
		});

		lotText = (ImeSwitchableEditText) this.findViewById(R.id.chart_order_lot_input);
		lotLabel = (TextView) findViewById(R.id.chart_order_lot_label);

		// Lot field behavior: a tap opens a quantity picker, a finished edit is logged and kept
		// unchanged, and a change of input mode is saved with the ime_on_order_qty key.
		ImeSwitchableEditTextListener listener = new ImeSwitchableEditTextListener() {
			@Override
			public String getSourceText(ImeSwitchableEditText view) {
				return view.getText().toString();
			}

			@Override
			public void onClick(View view) {
				final String title = chartToolkit.getMainActivity().getString(R.string.ORDER_ACTIONSHEET_LOT_LABEL);
				final Integer max = 9999;
				// Seeds the picker with the current lot truncated to int; the picker offers values
				// up to 9999.
				final Integer init = (int) Amount.parse(lotText.getValue()).value;
				final int[] lot_list = chartToolkit.getAppSettings().getPresetQtys();
				final ArrayList<Integer> picker_list = new ArrayList<Integer>();
				// Only the first three preset quantities are offered, so getPresetQtys must return
				// at least three entries or this throws ArrayIndexOutOfBoundsException.
				for (int i = 0; i < 3; i++) {
					picker_list.add(lot_list[i]);
				}

				final QtyPickerDialog dialog = QtyPickerDialog.create(title, max, init, picker_list, new PickerListener() {
					@Override
					public void onCancelListener() {
					}

					@Override
					public void onRespondResultListener(String selecteItem) {
						// A picked value replaces the field text and is logged as an edit.
						lotText.setText(selecteItem);
						logLot("edit");
					}
				}, chartToolkit.getMainActivity());

				dialog.setOkText(chartToolkit.getMainActivity().getString(R.string.BUTTON_DONE));
				dialog.setCancelText(chartToolkit.getMainActivity().getString(R.string.ALERTVIEW_BUTTON_CANCEL));
				dialog.setCancelable(false);
			}

			@Override
			public String completeEditText(ImeSwitchableEditText editText, String value) {
				logLot("edit");
				return value;
			}

			@Override
			public void setImeType(ImeSwitchableEditText editText, InputMode fixed) {
				chartToolkit.getAppSettings().putInt(fixed.code, "ime_on_order_qty");
			}
		};

		lotText.setup(listener, chartToolkit.getAppSettings().getImeOnOrderQty());

		pipDoneLabel = (TextView) findViewById(R.id.auto_done_label);
		pipDoneSwitch = (ToggleButton) findViewById(R.id.chart_switch_auto_done);
		pipDoneSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onPipDoneClick(v);
			}
		});

		slippageText = (ImeSwitchableEditText) findViewById(R.id.chart_slippage_price_input);
		ImeSwitchableEditTextListener slippage_listener = new ImeSwitchableEditTextListener() {
			@Override
			public void onClick(View v) {
				try {
					// The slippage picker spans 0 to 999 and is seeded with the current slippage
					// truncated to int.
					chartToolkit.getMainActivity().getHelper().showPicker(getResources().getString(R.string.ORDER_ACTIONSHEET_SLIPPAGE_LABEL), 0, 999, (int) Amount.parse(slippageText.getValue()).value, new PickerListener() {

						@Override
						public void onCancelListener() {

						}

						@Override
						public void onRespondResultListener(String selecteItem) {
							slippageText.setText(selecteItem);
							logSlippage("edit");
						}

					}, getContext());

				} catch (NumberFormatException e) {
					// If building the picker throws NumberFormatException, the error is logged and
					// no picker opens.
					Log.e("ChartContentLayout2", "chart_slippage_price_input" + e.toString(), e);
				}
			}

			@Override
			public String completeEditText(ImeSwitchableEditText view, String value) {
				logSlippage("edit");
				return value;
			}

			@Override
			public void setImeType(ImeSwitchableEditText editText, InputMode fixed) {
				// The slippage field keeps its own input mode under the ime_on_slippage key,
				// separate from the lot field.
				chartToolkit.getAppSettings().putInt(fixed.code, "ime_on_slippage");

			}

			@Override
			public String getSourceText(ImeSwitchableEditText editText) {

				return editText.getText().toString();
			}

		};
		slippageText.setup(slippage_listener, chartToolkit.getAppSettings().getImeOnSlippage());

		autoSettlementConfirmSwitch = (CheckableText) findViewById(R.id.chart_autosettlement_confirmation_switcher);
		autoSettlementConfirmSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAutoSettlementConfirmClick(v);
			}
		});

		autoSettlementEnableSwitch = (CheckableText) findViewById(R.id.chart_autosettlement_switcher);
		autoSettlementEnableSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAutoSettlementEnableClick(v);
			}
		});

	}

	/**
	 * Click handlers only log; the control states themselves are read later by getSetting.
	 */
	private void onStraddleClick(View v) {
		logStraddle("tap");
	}

	private void onPipDoneClick(View v) {
		logPipDone("tap");
	}

	private void onAutoSettlementConfirmClick(View v) {
		logAutoSettlementConfirm("tap");
	}

	private void onAutoSettlementEnableClick(View v) {
		logAutoSettlementEnable("tap");
	}


	public void logShow() {
		log("show", "チャートクイック注文設定");
	}

	public void logHide() {
		log("hide", "チャートクイック注文設定");
	}

	/**
	 * Logs the current value of each of the six controls under action init, in a fixed order.
	 */
	public void logInit() {
		logStraddle("init");
		logLot("init");
		logSlippage("init");
		logPipDone("init");
		logAutoSettlementConfirm("init");
		logAutoSettlementEnable("init");
	}

	private void logStraddle(final String action) {
		log(action, "両建", straddleSwitch);
	}

	private void logLot(final String action) {
		// The label comes from the on-screen lot label, so it carries the formatted lot amount set
		// by applySetting.
		log(action, lotLabel.getText().toString(), lotText.getText().toString());
	}

	private void logSlippage(final String action) {
		log(action, "許容スリップ", slippageText.getText().toString());
	}

	private void logPipDone(final String action) {
		log(action, pipDoneLabel.getText().toString(), pipDoneSwitch.isChecked() ? "ON" : "OFF");
	}

	private void logAutoSettlementConfirm(final String action) {
		log(action, "全決済確認", autoSettlementConfirmSwitch);
	}

	private void logAutoSettlementEnable(final String action) {
		log(action, "全決済注文ボタンを有効にする", autoSettlementEnableSwitch);
	}

	/**
	 * Skips logging when either part is null or empty, so an empty field produces no line;
	 * otherwise it joins them, so action tap, label L and value ON become "tap L to ON".
	 */
	private void log(final String action, final String label1, final String label2) {
		if (label1 == null || label2 == null) return;
		if (label1.isEmpty() || label2.isEmpty()) return;
		log(action, label1 + " to " + label2);
	}

	private void log(final String action, final String label) {
		if (label == null) return;
		if (label.isEmpty()) return;
		// Every log line goes to AppLogger.info under tag App as the action followed by the label.
		AppLogger.info("App", action + " " + label);
	}

	/**
	 * Reports the control's on or off text as the value, so a switch whose current text is empty
	 * is not logged.
	 */
	private void log(final String action, final String label, final CheckableText control) {
		final boolean isChecked = control.isChecked();
		log(action, label, isChecked ? control.getTextOn().toString() : control.getTextOff().toString());
	}

	public void log(final String action, final String label, final CustomSegmentedGroup radioGroup) {
		// Reads the text of the button at the selected index; an index with no child logs nothing.
		final View view = radioGroup.getChildAt(radioGroup.getSelectedIndex());
		if (view == null) return;
		final String text = ((Button) view).getText().toString();
		log(action, label, text);
	}

	/**
	 * Returning true consumes every touch that reaches this panel, so taps on its empty areas do
	 * not pass through to the parent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
