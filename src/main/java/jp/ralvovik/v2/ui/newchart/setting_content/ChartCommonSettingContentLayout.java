/*
 * Builds a chart settings screen that loads the shared chart options into switches, radio groups,
 * choosers and color pickers. Each user change is written straight into the fields of the
 * ChartCommonSettings object taken from AppSettings. The default screen type is the one exception:
 * it goes back into AppSettings under its own key. Listeners are small tag-dispatch classes whose
 * integer tag picks which handler, getter or setter of the outer class to call. The five theme
 * buttons ask the settings object to apply a theme and then repaint every color button from its
 * fields. onCreateContentLayout must run before any handler or accessor, since they all use fields
 * it assigns.
 */
package jp.ralvovik.v2.ui.newchart.setting_content;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.util.HashMap;

import app.settings.AppSettings;
import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ChooserView;
import jp.ralvovik.ui.ColorPickerView;
import jp.ralvovik.ui.SwitchButton;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.ui.common.CustomToast;
import jp.ralvovik.v2.ui.dialogs.ColorPickerDialogFragment;
import jp.ralvovik.v2.ui.newchart.setting.ChartCommonSettings;
import jp.ralvovik.v2.ui.newchart.setting.ChartEnums;

public class ChartCommonSettingContentLayout extends BaseContentGroupLayout {

	/**
	 * Only hands the activity and bundle to the base class; mapHandle and every view field stay
	 * null until onCreateContentLayout runs.
	 */
	public ChartCommonSettingContentLayout(MainActivity mainActivity, Bundle bundle) {
		super(mainActivity, bundle);
	}

	/**
	 * Settings object that every handler, getter and setter reads and mutates in place. It is
	 * assigned only in onCreateContentLayout, so any accessor called before then throws a
	 * NullPointerException.
	 */
	private ChartCommonSettings mapHandle;
	/**
	 * Cached once at layout creation to get the inflater; onShowAveragePriceChanged calls
	 * getContext() directly instead of using this field.
	 */
	private Context mContext;
	private RadioGroup radioChartDefaultScreenType;

	@Override
	public View onCreateContentLayout(Bundle bundle) {
		mContext = getContext();
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null root and attachToRoot false returns a detached view whose root
		// layout params come from no parent; the view is handed back to the caller at the end of
		// this method.
		View layout = inflater.inflate(R.layout.chart_common_setting_layout, null, false);

		setTitle(R.string.CHART_SHARED_SETTINGS);
		setShowSecondBar(false);

		// AppSettings is used in two ways here: as the source of the common chart settings object
		// and as the store for the default screen type through getInt and putInt.
		AppSettings settings = getMainActivity().getFXManager().getAppSettings();

		mapHandle = settings.getChartCommonSettings();

		LinearLayout panel1 = (LinearLayout) layout.findViewById(R.id.panel1);
		getThemeManager().setBgTable(panel1);

		this.radioChartDefaultScreenType = (RadioGroup) layout.findViewById(R.id.radio_chart_default_screen_type);
		// Reads the same "chart_defaultscreentype" key that onDisplayTypeChanged writes with 1, 2
		// or 4.
		int screenType = settings.getInt(1, "chart_defaultscreentype");
		// Preset to the one-display button so a stored value outside 1, 2 and 4, such as 3, still
		// leaves one button checked; the switch below only refines it.
		int checkedId = R.id.rb_one_disp;
		switch (screenType) {
		case 1:
			checkedId = R.id.rb_one_disp;
			break;
		case 2:
			checkedId = R.id.rb_two_disp;
			break;
		case 4:
			checkedId = R.id.rb_four_disp;
			break;
		}
		// The check is made before the listener is attached on the next line, and RadioGroup.check
		// notifies a listener only if one is set, so loading the initial state does not write the
		// same value back.
		this.radioChartDefaultScreenType.check(checkedId);
		// Tag 0 makes the forwarder treat its owner as AppSettings and call the static
		// onDisplayTypeChanged, so the owner passed here must be settings, not this layout.
		this.radioChartDefaultScreenType.setOnCheckedChangeListener(new RadioCheckForwarder(0, settings));
		this.radioQuickPanelPosition = (RadioGroup) layout.findViewById(R.id.radio_quick_panel_position);
		int quickPanelPositionId;
		// Maps the stored enum to a radio id; the final else covers LEFT_BOTTOM and any other
		// value by checking rb_quick_button2. onQuickPanelPositionChanged holds the reverse
		// mapping, so the two must be changed together.
		if (this.mapHandle.quick_panel_position == ChartEnums.SwitchPosition.LEFT_TOP) {
			quickPanelPositionId = R.id.rb_quick_button1;
		} else if(this.mapHandle.quick_panel_position == ChartEnums.SwitchPosition.RIGHT_TOP) {
			quickPanelPositionId = R.id.rb_quick_button3;
		} else if(this.mapHandle.quick_panel_position == ChartEnums.SwitchPosition.RIGHT_BOTTOM) {
			quickPanelPositionId = R.id.rb_quick_button4;
		} else {
			quickPanelPositionId = R.id.rb_quick_button2;
		}
		this.radioQuickPanelPosition.check(quickPanelPositionId);
		// Tag 1 with this as owner routes to onQuickPanelPositionChanged; note that
		// RadioCheckForwarder takes (tag, owner), the reverse of the other forwarders.
		this.radioQuickPanelPosition.setOnCheckedChangeListener(new RadioCheckForwarder(1, this));
		// Every switch follows the same order: load its state from mapHandle, then attach a
		// CheckChangeForwarder whose tag selects the handler. Tags 0, 1 and 4 are used here, 2, 3,
		// 5, 6 and 7 further down, matching the cases in CheckChangeForwarder.onCheckedChanged.
		this.switchShowChartOrderButton = (SwitchButton) layout.findViewById(R.id.switch_show_chart_order_button);
		this.switchShowChartOrderButton.setChecked(this.mapHandle.is_show_chart_order_button);
		this.switchShowChartOrderButton.setOnCheckedChangeListener(new CheckChangeForwarder(this, 0));
		this.switchShowQuickOrderButton = (SwitchButton) layout.findViewById(R.id.switch_show_quick_order_button);
		this.switchShowQuickOrderButton.setChecked(this.mapHandle.is_show_quick_order_button);
		this.switchShowQuickOrderButton.setOnCheckedChangeListener(new CheckChangeForwarder(this, 1));
		this.switchShowTechnicalDetailButton = (SwitchButton) layout.findViewById(R.id.switch_show_technical_detail_button);
		this.switchShowTechnicalDetailButton.setChecked(this.mapHandle.is_show_technical_detail_button);
		this.switchShowTechnicalDetailButton.setOnCheckedChangeListener(new CheckChangeForwarder(this, 4));
		// Theme buttons use ViewClickForwarder tags 0 to 4, each mapped to a handler that calls
		// applyTheme with the tag plus one; for example imgbtn_color_t_3 gets tag 2, which calls
		// onThemeButton3Click and then applyTheme(3).
		layout.findViewById(R.id.imgbtn_color_t_1).setOnClickListener(new ViewClickForwarder(this, 0));
		layout.findViewById(R.id.imgbtn_color_t_2).setOnClickListener(new ViewClickForwarder(this, 1));
		layout.findViewById(R.id.imgbtn_color_t_3).setOnClickListener(new ViewClickForwarder(this, 2));
		layout.findViewById(R.id.imgbtn_color_t_4).setOnClickListener(new ViewClickForwarder(this, 3));
		layout.findViewById(R.id.imgbtn_color_t_5).setOnClickListener(new ViewClickForwarder(this, 4));

		// Fresh settings instance supplies the default colors
		ChartCommonSettings colorSettings = new ChartCommonSettings(new HashMap());

		// Each call pairs a getter tag with a listener tag for the same color. For the background,
		// ColorValueForwarder 0 reads getClBackground and ColorValueForwarder 23 calls
		// setClBackground. For these first seven colors the listener tag is the getter tag plus 23
		// (0 to 23 through 6 to 29). The last argument is the default color from colorSettings,
		// not the current value.
		this.btnColorBackground = createColorButton(layout, R.id.btn_color_background, new ColorValueForwarder(this, 0), new ColorValueForwarder(this, 23), "背景色", colorSettings.cl_background);
		this.btnColorRuleLine = createColorButton(layout, R.id.btn_color_rule_line, new ColorValueForwarder(this, 1), new ColorValueForwarder(this, 24), "罫線", colorSettings.cl_rule_line);
		this.btnColorPositiveFrame = createColorButton(layout, R.id.btn_color_positive_frame, new ColorValueForwarder(this, 2), new ColorValueForwarder(this, 25), "ローソク陽線（枠）", colorSettings.cl_positive_frame);
		this.btnColorPositiveFill = createColorButton(layout, R.id.btn_color_positive_fill, new ColorValueForwarder(this, 3), new ColorValueForwarder(this, 26), "ローソク陽線（塗）", colorSettings.cl_positive_fill);
		this.btnColorNegativeFrame = createColorButton(layout, R.id.btn_color_negative_frame, new ColorValueForwarder(this, 4), new ColorValueForwarder(this, 27), "ローソク陰線（枠）", colorSettings.cl_negative_frame);
		this.btnColorNegativeFill = createColorButton(layout, R.id.btn_color_negative_fill, new ColorValueForwarder(this, 5), new ColorValueForwarder(this, 28), "ローソク陰線（塗）", colorSettings.cl_negative_fill);
		this.btnColorConcurrentLine = createColorButton(layout, R.id.btn_color_concurrent_line, new ColorValueForwarder(this, 6), new ColorValueForwarder(this, 29), "ローソク同時線", colorSettings.cl_concurrent_line);
		// From here on the listeners are ColorSettingForwarder instances. For getter tags 7 to 20
		// the setting tag is the getter tag minus 7, so 7 maps to 0 and 20 maps to 13. The two
		// tenkan colors further down break this pattern with 16 and 17.
		this.btnColorChartOrderBuyFill = createColorButton(layout, R.id.btn_color_chart_order_buy_fill, new ColorValueForwarder(this, 7), new ColorSettingForwarder(this,0), "チャート注文：買", colorSettings.cl_chart_order_buy_fill);
		this.btnColorChartOrderBuyText = createColorButton(layout, R.id.btn_color_chart_order_buy_text, new ColorValueForwarder(this, 8), new ColorSettingForwarder(this,1), "チャート注文：買（文字色）", colorSettings.cl_chart_order_buy_text);
		this.btnColorChartOrderSellFill = createColorButton(layout, R.id.btn_color_chart_order_sell_fill, new ColorValueForwarder(this, 9), new ColorSettingForwarder(this,2), "チャート注文：売", colorSettings.cl_chart_order_sell_fill);
		this.btnColorChartOrderSellText = createColorButton(layout, R.id.btn_color_chart_order_sell_text, new ColorValueForwarder(this, 10), new ColorSettingForwarder(this,3), "チャート注文：売（文字色）", colorSettings.cl_chart_order_sell_text);
		this.btnColorCurrentPriceLine = createColorButton(layout, R.id.btn_color_current_price_line, new ColorValueForwarder(this, 11), new ColorSettingForwarder(this,4), "現在レート", colorSettings.cl_current_price_line);
		this.btnColorCurrentPriceText = createColorButton(layout, R.id.btn_color_current_price_text, new ColorValueForwarder(this, 12), new ColorSettingForwarder(this,5), "現在レート（文字色）", colorSettings.cl_current_price_text);
		this.btnColorCrossLine = createColorButton(layout, R.id.btn_color_cross_line, new ColorValueForwarder(this, 13), new ColorSettingForwarder(this,6), "クロスライン", colorSettings.cl_cross_line);
		this.btnColorCrossLineText = createColorButton(layout, R.id.btn_color_cross_line_text, new ColorValueForwarder(this, 14), new ColorSettingForwarder(this, 7), "クロスライン（文字色）", colorSettings.cl_cross_line_text);
		this.btnColorAverageBuyPositionLine = createColorButton(layout, R.id.btn_color_average_buy_position_line, new ColorValueForwarder(this, 15), new ColorSettingForwarder(this, 8), "買ポジション", colorSettings.cl_average_buy_position_line);
		this.btnColorAverageBuyPositionText = createColorButton(layout, R.id.btn_color_average_buy_position_text, new ColorValueForwarder(this, 16), new ColorSettingForwarder(this, 9), "買ポジション（文字色）", colorSettings.cl_average_buy_position_text);
		this.btnColorAverageSellPositionLine = createColorButton(layout, R.id.btn_color_average_sell_position_line, new ColorValueForwarder(this, 17), new ColorSettingForwarder(this, 10), "売ポジション", colorSettings.cl_average_sell_position_line);
		this.btnColorAverageSellPositionText = createColorButton(layout, R.id.btn_color_average_sell_position_text, new ColorValueForwarder(this, 18), new ColorSettingForwarder(this, 11), "売ポジション（文字色）", colorSettings.cl_average_sell_position_text);
		// Tag 2 routes this switch to onShowTechnicalDetailChanged.
		this.switchShowTechnicalDetail = (SwitchButton) layout.findViewById(R.id.switch_show_technical_detail);
		this.switchShowTechnicalDetail.setChecked(this.mapHandle.is_show_technical_detail);
		this.switchShowTechnicalDetail.setOnCheckedChangeListener(new CheckChangeForwarder(this, 2));
		this.switchShowAveragePrice = (SwitchButton) layout.findViewById(R.id.switch_show_average_price);
		this.switchShowAveragePrice.setChecked(this.mapHandle.is_show_average_price);
		// Tag 3 goes to onShowAveragePriceChanged, the only switch handler that compares with the
		// stored value and may show a toast.
		this.switchShowAveragePrice.setOnCheckedChangeListener(new CheckChangeForwarder(this, 3));
		this.switchExpandChart = (SwitchButton) layout.findViewById(R.id.switch_expand_chart);
		this.switchExpandChart.setChecked(this.mapHandle.is_expand_chart);
		this.switchExpandChart.setOnCheckedChangeListener(new CheckChangeForwarder(this, 5));
		// Getter tags 19 and 20 pair with setting tags 12 and 13, following the minus-7 rule
		// above.
		this.btnColorExpandedPriceText	= createColorButton(layout, R.id.btn_color_expanded_price_text, new ColorValueForwarder(this, 19), new ColorSettingForwarder(this, 12), "拡張表示オンの価格文字色", colorSettings.cl_expanded_price_text);
		this.btnColorExpandedDateText	= createColorButton(layout, R.id.btn_color_expanded_date_text, new ColorValueForwarder(this, 20), new ColorSettingForwarder(this, 13), "拡張表示オンの時刻文字色", colorSettings.cl_expanded_date_text);

		this.switchShowTrendLineMagnifier = (SwitchButton) layout.findViewById(R.id.switch_show_trend_line_magnifier);
		this.switchShowTrendLineMagnifier.setChecked(this.mapHandle.is_show_trend_line_magnifier);
		this.switchShowTrendLineMagnifier.setOnCheckedChangeListener(new CheckChangeForwarder(this, 6));
		this.chooserAshiMatagi = (ChooserView) layout.findViewById(R.id.chooser_ashi_matagi);
		// The chooser's selected code comes from the stored ashi_matagi_type, and its options are
		// the three AshiMatagiType entries set on the next line.
		this.chooserAshiMatagi.setSelectedItemByCode(this.mapHandle.ashi_matagi_type);
		this.chooserAshiMatagi.setItems(new ChooserOption[] { new ChooserOption(ChartEnums.AshiMatagiType.NONE.code, ChartEnums.AshiMatagiType.NONE.text), new ChooserOption(ChartEnums.AshiMatagiType.ALL.code, ChartEnums.AshiMatagiType.ALL.text), new ChooserOption(ChartEnums.AshiMatagiType.SHORT_ONLY.code, ChartEnums.AshiMatagiType.SHORT_ONLY.text) });
		this.chooserAshiMatagi.setDialogTitle("足種またぎ");
		// A selection stores the chosen option's value into ashi_matagi_type through
		// onAshiMatagiChanged.
		this.chooserAshiMatagi.selectionListener = option -> onAshiMatagiChanged(option);
		this.chooserMaxAshiCount = (ChooserView) layout.findViewById(R.id.chooser_max_ashi_count);
		this.chooserMaxAshiCount.setSelectedItemByCode(this.mapHandle.max_ashi_count);
		// Only four counts are offered (400, 600, 800 and 1000); the chosen option's value is
		// written to max_ashi_count unchanged.
		this.chooserMaxAshiCount.setItems(new ChooserOption[] { new ChooserOption(400, "400本"), new ChooserOption(600, "600本"), new ChooserOption(800, "800本"), new ChooserOption(1000, "1000本") });
		this.chooserMaxAshiCount.setDialogTitle("チャート表示本数");
		this.chooserMaxAshiCount.selectionListener = option -> onMaxAshiCountChanged(option);
		// Kept as a local rather than a field because nothing after setup touches this switch; tag
		// 7 routes it to onShowTenkanTenChanged.
		SwitchButton switchShowTenkanTen = (SwitchButton) layout.findViewById(R.id.switch_show_tenkan_ten);
		switchShowTenkanTen.setChecked(this.mapHandle.is_show_tenkan_ten);
		switchShowTenkanTen.setOnCheckedChangeListener(new CheckChangeForwarder(this, 7));
		// Getter tags 21 and 22 pair with setting tags 16 and 17, so ColorSettingForwarder tags 14
		// and 15 are not used by any button.
		this.btnColorTenkanTenYama = createColorButton(layout, R.id.btn_color_tenkan_ten_yama, new ColorValueForwarder(this, 21), new ColorSettingForwarder(this, 16), "転換点山", colorSettings.cl_tenkan_ten_yama);
		this.btnColorTenkanTenTani = createColorButton(layout, R.id.btn_color_tenkan_ten_tani, new ColorValueForwarder(this, 22), new ColorSettingForwarder(this, 17), "転換点谷", colorSettings.cl_tenkan_ten_tani);

		return layout;
	}

	@Override
	public boolean wasLogoutToRootScreen() {
		// Returns true only when the inherited mShortcutLayout is GONE; VISIBLE and INVISIBLE both
		// give false.
		return this.mShortcutLayout.getVisibility() == View.GONE;
	}

	/**
	 * These view fields are kept so that applyTheme can repaint each color button after a theme
	 * rewrites the colors in mapHandle.
	 */
	private RadioGroup radioQuickPanelPosition;
	private ColorPickerView btnColorBackground;
	private ColorPickerView btnColorRuleLine;
	private ColorPickerView btnColorPositiveFrame;
	private ColorPickerView btnColorPositiveFill;
	private ColorPickerView btnColorNegativeFrame;
	private ColorPickerView btnColorNegativeFill;
	private ColorPickerView btnColorConcurrentLine;
	private ColorPickerView btnColorChartOrderBuyFill;
	private ColorPickerView btnColorChartOrderBuyText;
	private ColorPickerView btnColorChartOrderSellFill;
	private ColorPickerView btnColorChartOrderSellText;
	private ColorPickerView btnColorCurrentPriceLine;
	private ColorPickerView btnColorCurrentPriceText;
	private ColorPickerView btnColorCrossLine;
	private ColorPickerView btnColorCrossLineText;
	private ColorPickerView btnColorAverageBuyPositionLine;
	private ColorPickerView btnColorAverageBuyPositionText;
	private ColorPickerView btnColorAverageSellPositionLine;
	private ColorPickerView btnColorAverageSellPositionText;
	private SwitchButton switchShowTechnicalDetail;
	private SwitchButton switchShowAveragePrice;
	private SwitchButton switchExpandChart;
	private ColorPickerView btnColorExpandedPriceText;
	private ColorPickerView btnColorExpandedDateText;
	private SwitchButton switchShowTrendLineMagnifier;
	private SwitchButton switchShowChartOrderButton;
	private SwitchButton switchShowQuickOrderButton;
	private SwitchButton switchShowTechnicalDetailButton;
	private ColorPickerView btnColorTenkanTenYama;
	private ColorPickerView btnColorTenkanTenTani;
	private ChooserView chooserAshiMatagi;
	private ChooserView chooserMaxAshiCount;

	/**
	 * Looks up the picker by id and shows the current color by calling the getter once. It sets
	 * the title and the default color, then routes each later pick through notifyColorChanged to
	 * the listener. The getter is not kept, so later changes to mapHandle reach the button only
	 * through applyTheme.
	 */
	private ColorPickerView createColorButton(View layout, int id, ColorGetter getter,
			ColorPickerDialogFragment.OnColorChangedListener listener, String title, int defaultColor) {
		ColorPickerView button = (ColorPickerView) layout.findViewById(id);
		button.setSelectedColor(getter.getColor());
		button.setTitle(title);
		button.setDefaultColor(defaultColor);
		// The lambda captures the listener, so the button reports picks through the forwarder's
		// tag rather than to this layout directly.
		button.setOnSelectedColorListener(color -> ChartCommonSettingContentLayout.notifyColorChanged(listener, color));
		return button;
	}

	// Routes theme button clicks to the handler chosen by the tag
	private class ViewClickForwarder implements View.OnClickListener {
		/**
		 * Tag fixed at construction; values outside 0 to 4 make onClick do nothing.
		 */
		int _tag;
		public ViewClickForwarder(Object owner, int tag) {
			_owner = owner;
			_tag = tag;
		}

		/**
		 * Stored as Object and cast on every click, so an owner other than this layout would throw
		 * a ClassCastException only when the button is pressed.
		 */
		Object _owner;

		@Override
		public void onClick(View view) {
			switch (_tag) {
			case 0:
				((ChartCommonSettingContentLayout)_owner).onThemeButton1Click(view);
				break;
			case 1:
				((ChartCommonSettingContentLayout)_owner).onThemeButton2Click(view);
				break;
			case 2:
				((ChartCommonSettingContentLayout)_owner).onThemeButton3Click(view);
				break;
			case 3:
				((ChartCommonSettingContentLayout)_owner).onThemeButton4Click(view);
				break;
			case 4:
				((ChartCommonSettingContentLayout)_owner).onThemeButton5Click(view);
				break;
			}
		}
	}

	// Routes switch changes to the handler chosen by the tag
	private class CheckChangeForwarder implements CompoundButton.OnCheckedChangeListener {
		/**
		 * Tags 0 to 7 each map to one switch handler; any other tag is silently ignored.
		 */
		int _tag;
		public CheckChangeForwarder(Object owner, int tag) {
			_owner = owner;
			_tag = tag;
		}

		/**
		 * Cast to the layout type on every change, like the other forwarders.
		 */
		Object _owner;

		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			switch (_tag) {
			case 0:
				((ChartCommonSettingContentLayout)_owner).onShowChartOrderButtonChanged(button, isChecked);
				break;
			case 1:
				((ChartCommonSettingContentLayout)_owner).onShowQuickOrderButtonChanged(button, isChecked);
				break;
			case 2:
				((ChartCommonSettingContentLayout)_owner).onShowTechnicalDetailChanged(button, isChecked);
				break;
			case 3:
				((ChartCommonSettingContentLayout)_owner).onShowAveragePriceChanged(button, isChecked);
				break;
			case 4:
				((ChartCommonSettingContentLayout)_owner).onShowTechnicalDetailButtonChanged(button, isChecked);
				break;
			case 5:
				((ChartCommonSettingContentLayout)_owner).onExpandChartChanged(button, isChecked);
				break;
			case 6:
				((ChartCommonSettingContentLayout)_owner).onShowTrendLineMagnifierChanged(button, isChecked);
				break;
			case 7:
				((ChartCommonSettingContentLayout)_owner).onShowTenkanTenChanged(button, isChecked);
				break;
			}
		}
	}

	/**
	 * Static, unlike the other forwarders, because the owner's type depends on the tag:
	 * AppSettings for tag 0 and this layout for tag 1.
	 */
	private static class RadioCheckForwarder implements RadioGroup.OnCheckedChangeListener {
		int _tag;
		public RadioCheckForwarder(int tag, Object owner) {
			_tag = tag;
			_owner = owner;
		}

		Object _owner;

		@Override
		public void onCheckedChanged(RadioGroup group, int value) {
			// Both known tags return right after dispatching; any other tag falls out of the
			// switch with no effect.
			switch (_tag) {
			case 0:
				ChartCommonSettingContentLayout.onDisplayTypeChanged((AppSettings)_owner, group, value);
				return;
			case 1:
				((ChartCommonSettingContentLayout)_owner).onQuickPanelPositionChanged(group, value);
				return;
			}
		}
	}

	/**
	 * Lets createColorButton read a button's starting color without knowing which setting field
	 * sits behind it.
	 */
	public interface ColorGetter {
		int getColor();
	}

	// Reads colors for tags 0-22 and stores picked colors for tags 23-29
	private class ColorValueForwarder implements ColorGetter, ColorPickerDialogFragment.OnColorChangedListener {
		/**
		 * One class serves two roles split by tag: getColor handles tags 0 to 22 and
		 * onColorChanged handles tags 23 to 29. An instance built for one role does nothing useful
		 * in the other, since getColor returns 0 for tags of 23 and above and onColorChanged
		 * ignores tags below 23.
		 */
		public int _tag;
		public ColorValueForwarder(Object owner, int tag) {
			this._tag = tag;
			this._owner = owner;
		}

		Object _owner;

		@Override
		public int getColor() {
			// Cases are listed in string order of the tag (0, 1, 10, 11 and so on) rather than
			// numeric order; each maps one tag to one getter, so tag 19 returns
			// getClExpandedPriceText.
			switch (_tag) {
			case 0:
				return ((ChartCommonSettingContentLayout)this._owner).getClBackground();
			case 1:
				return ((ChartCommonSettingContentLayout)this._owner).getClRuleLine();
			case 10:
				return ((ChartCommonSettingContentLayout)this._owner).getClChartOrderSellText();
			case 11:
				return ((ChartCommonSettingContentLayout)this._owner).getClCurrentPriceLine();
			case 12:
				return ((ChartCommonSettingContentLayout)this._owner).getClCurrentPriceText();
			case 13:
				return ((ChartCommonSettingContentLayout)this._owner).getClCrossLine();
			case 14:
				return ((ChartCommonSettingContentLayout)this._owner).getClCrossLineText();
			case 15:
				return ((ChartCommonSettingContentLayout)this._owner).getClAverageBuyPositionLine();
			case 16:
				return ((ChartCommonSettingContentLayout)this._owner).getClAverageBuyPositionText();
			case 17:
				return ((ChartCommonSettingContentLayout)this._owner).getClAverageSellPositionLine();
			case 18:
				return ((ChartCommonSettingContentLayout)this._owner).getClAverageSellPositionText();
			case 19:
				return ((ChartCommonSettingContentLayout)this._owner).getClExpandedPriceText();
			case 2:
				return ((ChartCommonSettingContentLayout)this._owner).getClPositiveFrame();
			case 20:
				return ((ChartCommonSettingContentLayout)this._owner).getClExpandedDateText();
			case 21:
				return ((ChartCommonSettingContentLayout)this._owner).getClTenkanTenYama();
			case 22:
				return ((ChartCommonSettingContentLayout)this._owner).getClTenkanTenTani();
			case 3:
				return ((ChartCommonSettingContentLayout)this._owner).getClPositiveFill();
			case 4:
				return ((ChartCommonSettingContentLayout)this._owner).getClNegativeFrame();
			case 5:
				return ((ChartCommonSettingContentLayout)this._owner).getClNegativeFill();
			case 6:
				return ((ChartCommonSettingContentLayout)this._owner).getClConcurrentLine();
			case 7:
				return ((ChartCommonSettingContentLayout)this._owner).getClChartOrderBuyFill();
			case 8:
				return ((ChartCommonSettingContentLayout)this._owner).getClChartOrderBuyText();
			case 9:
				return ((ChartCommonSettingContentLayout)this._owner).getClChartOrderSellFill();
			}
			// Reached for every tag without a case, including all listener tags from 23 up, giving
			// a color of 0.
			return 0;
		}

		@Override
		public void onColorChanged(int color) {
			switch (_tag) {
			case 23:
				((ChartCommonSettingContentLayout)this._owner).setClBackground(color);
				break;
			case 24:
				((ChartCommonSettingContentLayout)this._owner).setClRuleLine(color);
				break;
			case 25:
				((ChartCommonSettingContentLayout)this._owner).setClPositiveFrame(color);
				break;
			case 26:
				((ChartCommonSettingContentLayout)this._owner).setClPositiveFill(color);
				break;
			case 27:
				((ChartCommonSettingContentLayout)this._owner).setClNegativeFrame(color);
				break;
			case 28:
				((ChartCommonSettingContentLayout)this._owner).setClNegativeFill(color);
				break;
			case 29:
				((ChartCommonSettingContentLayout)this._owner).setClConcurrentLine(color);
				break;
			}
		}
	}

	// Stores picked colors for the setting chosen by the tag
	private class ColorSettingForwarder implements ColorPickerDialogFragment.OnColorChangedListener {
		/**
		 * Tags 0 to 13, 16 and 17 have setters; 14, 15 and any other value fall out of the switch
		 * without storing the color.
		 */
		public int _tag;
		public ColorSettingForwarder(Object owner, int tag) {
			this._tag = tag;
			this._owner = owner;
		}

		Object _owner;

		@Override
		public void onColorChanged(int color) {
			switch (_tag) {
			case 0:
				((ChartCommonSettingContentLayout)this._owner).setClChartOrderBuyFill(color);
				break;
			case 1:
				((ChartCommonSettingContentLayout)this._owner).setClChartOrderBuyText(color);
				break;
			case 2:
				((ChartCommonSettingContentLayout)this._owner).setClChartOrderSellFill(color);
				break;
			case 3:
				((ChartCommonSettingContentLayout)this._owner).setClChartOrderSellText(color);
				break;
			case 4:
				((ChartCommonSettingContentLayout)this._owner).setClCurrentPriceLine(color);
				break;
			case 5:
				((ChartCommonSettingContentLayout)this._owner).setClCurrentPriceText(color);
				break;
			case 6:
				((ChartCommonSettingContentLayout)this._owner).setClCrossLine(color);
				break;
			case 7:
				((ChartCommonSettingContentLayout)this._owner).setClCrossLineText(color);
				break;
			case 8:
				((ChartCommonSettingContentLayout)this._owner).setClAverageBuyPositionLine(color);
				break;
			case 9:
				((ChartCommonSettingContentLayout)this._owner).setClAverageBuyPositionText(color);
				break;
			case 10:
				((ChartCommonSettingContentLayout)this._owner).setClAverageSellPositionLine(color);
				break;
			case 11:
				((ChartCommonSettingContentLayout)this._owner).setClAverageSellPositionText(color);
				break;
			case 12:
				((ChartCommonSettingContentLayout)this._owner).setClExpandedPriceText(color);
				break;
			case 13:
				((ChartCommonSettingContentLayout)this._owner).setClExpandedDateText(color);
				break;
			case 16:
				((ChartCommonSettingContentLayout)this._owner).setClTenkanTenYama(color);
				break;
			case 17:
				((ChartCommonSettingContentLayout)this._owner).setClTenkanTenTani(color);
				break;
			}
		}
	}

	/**
	 * The accessors below read or write one mapHandle field each, with no checks, so any int a
	 * picker reports is stored as is; the forwarders reach them only by tag.
	 */
	int getClBackground() {
		return this.mapHandle.cl_background;
	}

	void setClBackground(int cl_background) {
		this.mapHandle.cl_background = cl_background;
	}

	int getClRuleLine() {
		return this.mapHandle.cl_rule_line;
	}

	void setClRuleLine(int cl_rule_line) {
		this.mapHandle.cl_rule_line = cl_rule_line;
	}

	int getClPositiveFrame() {
		return this.mapHandle.cl_positive_frame;
	}

	void setClPositiveFrame(int cl_positive_frame) {
		this.mapHandle.cl_positive_frame = cl_positive_frame;
	}

	int getClPositiveFill() {
		return this.mapHandle.cl_positive_fill;
	}

	void setClPositiveFill(int cl_positive_fill) {
		this.mapHandle.cl_positive_fill = cl_positive_fill;
	}

	int getClNegativeFrame() {
		return this.mapHandle.cl_negative_frame;
	}

	void setClNegativeFrame(int cl_negative_frame) {
		this.mapHandle.cl_negative_frame = cl_negative_frame;
	}

	int getClNegativeFill() {
		return this.mapHandle.cl_negative_fill;
	}

	void setClNegativeFill(int cl_negative_fill) {
		this.mapHandle.cl_negative_fill = cl_negative_fill;
	}

	int getClConcurrentLine() {
		return this.mapHandle.cl_concurrent_line;
	}

	void setClConcurrentLine(int cl_concurrent_line) {
		this.mapHandle.cl_concurrent_line = cl_concurrent_line;
	}

	int getClChartOrderBuyFill() {
		return this.mapHandle.cl_chart_order_buy_fill;
	}

	void setClChartOrderBuyFill(int cl_chart_order_buy_fill) {
		this.mapHandle.cl_chart_order_buy_fill = cl_chart_order_buy_fill;
	}

	int getClChartOrderBuyText() {
		return this.mapHandle.cl_chart_order_buy_text;
	}

	void setClChartOrderBuyText(int cl_chart_order_buy_text) {
		this.mapHandle.cl_chart_order_buy_text = cl_chart_order_buy_text;
	}

	int getClChartOrderSellFill() {
		return this.mapHandle.cl_chart_order_sell_fill;
	}

	void setClChartOrderSellFill(int cl_chart_order_sell_fill) {
		this.mapHandle.cl_chart_order_sell_fill = cl_chart_order_sell_fill;
	}

	int getClChartOrderSellText() {
		return this.mapHandle.cl_chart_order_sell_text;
	}

	void setClChartOrderSellText(int cl_chart_order_sell_text) {
		this.mapHandle.cl_chart_order_sell_text = cl_chart_order_sell_text;
	}

	int getClCurrentPriceLine() {
		return this.mapHandle.cl_current_price_line;
	}

	void setClCurrentPriceLine(int cl_current_price_line) {
		this.mapHandle.cl_current_price_line = cl_current_price_line;
	}

	int getClCurrentPriceText() {
		return this.mapHandle.cl_current_price_text;
	}

	void setClCurrentPriceText(int cl_current_price_text) {
		this.mapHandle.cl_current_price_text = cl_current_price_text;
	}

	int getClCrossLine() {
		return this.mapHandle.cl_cross_line;
	}

	void setClCrossLine(int cl_cross_line) {
		this.mapHandle.cl_cross_line = cl_cross_line;
	}

	int getClCrossLineText() {
		return this.mapHandle.cl_cross_line_text;
	}

	void setClCrossLineText(int cl_cross_line_text) {
		this.mapHandle.cl_cross_line_text = cl_cross_line_text;
	}

	int getClAverageBuyPositionLine() {
		return this.mapHandle.cl_average_buy_position_line;
	}

	void setClAverageBuyPositionLine(int cl_average_buy_position_line) {
		this.mapHandle.cl_average_buy_position_line = cl_average_buy_position_line;
	}

	int getClAverageBuyPositionText() {
		return this.mapHandle.cl_average_buy_position_text;
	}

	void setClAverageBuyPositionText(int cl_average_buy_position_text) {
		this.mapHandle.cl_average_buy_position_text = cl_average_buy_position_text;
	}

	int getClAverageSellPositionLine() {
		return this.mapHandle.cl_average_sell_position_line;
	}

	void setClAverageSellPositionLine(int cl_average_sell_position_line) {
		this.mapHandle.cl_average_sell_position_line = cl_average_sell_position_line;
	}

	int getClAverageSellPositionText() {
		return this.mapHandle.cl_average_sell_position_text;
	}

	void setClAverageSellPositionText(int cl_average_sell_position_text) {
		this.mapHandle.cl_average_sell_position_text = cl_average_sell_position_text;
	}

	int getClExpandedPriceText() {
		return this.mapHandle.cl_expanded_price_text;
	}

	void setClExpandedPriceText(int cl_expanded_price_text) {
		this.mapHandle.cl_expanded_price_text = cl_expanded_price_text;
	}

	int getClExpandedDateText() {
		return this.mapHandle.cl_expanded_date_text;
	}

	void setClExpandedDateText(int cl_expanded_date_text) {
		this.mapHandle.cl_expanded_date_text = cl_expanded_date_text;
	}

	int getClTenkanTenYama() {
		return this.mapHandle.cl_tenkan_ten_yama;
	}

	void setClTenkanTenYama(int cl_tenkan_ten_yama) {
		this.mapHandle.cl_tenkan_ten_yama = cl_tenkan_ten_yama;
	}

	int getClTenkanTenTani() {
		return this.mapHandle.cl_tenkan_ten_tani;
	}

	void setClTenkanTenTani(int cl_tenkan_ten_tani) {
		this.mapHandle.cl_tenkan_ten_tani = cl_tenkan_ten_tani;
	}

	/**
	 * Static helper that the lambda in createColorButton calls; it just passes the picked color on
	 * to the given listener.
	 */
	static void notifyColorChanged(ColorPickerDialogFragment.OnColorChangedListener listener, int newColor) {
		listener.onColorChanged(newColor);
	}

	/**
	 * Most switch handlers copy the new state into the matching boolean without checking whether
	 * it changed, and they ignore the button argument.
	 */
	void onShowChartOrderButtonChanged(CompoundButton button, boolean isChecked) {
		this.mapHandle.is_show_chart_order_button = isChecked;
	}

	void onShowQuickOrderButtonChanged(CompoundButton button, boolean isChecked) {
		this.mapHandle.is_show_quick_order_button = isChecked;
	}

	void onShowTechnicalDetailButtonChanged(CompoundButton button, boolean isChecked) {
		this.mapHandle.is_show_technical_detail_button = isChecked;
	}

	void onShowTechnicalDetailChanged(CompoundButton button, boolean isChecked) {
		this.mapHandle.is_show_technical_detail = isChecked;
	}

	/**
	 * Unlike the other switch handlers, this one acts only when the new value differs from the
	 * stored one. It then re-applies the state to the switch and stores it. A short toast is shown
	 * only when the option is turned on; turning it off is stored silently.
	 */
	void onShowAveragePriceChanged(CompoundButton button, boolean isChecked) {
		if (this.mapHandle.is_show_average_price != isChecked) {
			this.switchShowAveragePrice.setChecked(isChecked);
			this.mapHandle.is_show_average_price = isChecked;
			if (isChecked) {
				CustomToast.showToastShort(this.getContext(), "売買別で保有ポジションの平均レートを表示します。");
			}
		}
	}

	void onExpandChartChanged(CompoundButton button, boolean isChecked) {
		this.mapHandle.is_expand_chart = isChecked;
	}

	void onShowTrendLineMagnifierChanged(CompoundButton button, boolean isChecked) {
		this.mapHandle.is_show_trend_line_magnifier = isChecked;
	}

	void onShowTenkanTenChanged(CompoundButton button, boolean isChecked) {
		this.mapHandle.is_show_tenkan_ten = isChecked;
	}

	/**
	 * Reverse of the enum-to-id mapping in onCreateContentLayout; an id not listed leaves
	 * quick_panel_position unchanged.
	 */
	void onQuickPanelPositionChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_quick_button1:
			this.mapHandle.quick_panel_position = ChartEnums.SwitchPosition.LEFT_TOP;
			return;
		case R.id.rb_quick_button2:
			this.mapHandle.quick_panel_position = ChartEnums.SwitchPosition.LEFT_BOTTOM;
			return;
		case R.id.rb_quick_button3:
			this.mapHandle.quick_panel_position = ChartEnums.SwitchPosition.RIGHT_TOP;
			return;
		case R.id.rb_quick_button4:
			this.mapHandle.quick_panel_position = ChartEnums.SwitchPosition.RIGHT_BOTTOM;
			return;
		}
	}

	/**
	 * Takes the settings explicitly because RadioCheckForwarder passes AppSettings as the owner
	 * for tag 0. It maps the checked radio id to 1, 2 or 4 and stores it; any other id returns
	 * early, so a cleared group (checkedId -1) writes nothing.
	 */
	static void onDisplayTypeChanged(AppSettings settings, RadioGroup group, int checkedId) {
		int screenType;
		switch (checkedId) {
		case R.id.rb_one_disp:
			screenType = 1;
			break;
		case R.id.rb_two_disp:
			screenType = 2;
			break;
		case R.id.rb_four_disp:
			screenType = 4;
			break;
		default:
			return;
		}
		// Uses the same key that onCreateContentLayout reads to pre-check the radio group.
		settings.putInt(screenType, "chart_defaultscreentype");
	}

	/**
	 * The five theme handlers ignore the clicked view and pass the fixed theme numbers 1 to 5.
	 */
	void onThemeButton1Click(View v) {
		this.applyTheme(1);
	}

	void onThemeButton2Click(View v) {
		this.applyTheme(2);
	}

	void onThemeButton3Click(View v) {
		this.applyTheme(3);
	}

	void onThemeButton4Click(View v) {
		this.applyTheme(4);
	}

	void onThemeButton5Click(View v) {
		this.applyTheme(5);
	}

	/**
	 * Stores the raw option value; the possible codes come from the AshiMatagiType entries given
	 * to the chooser.
	 */
	void onAshiMatagiChanged(ChooserOption option) {
		this.mapHandle.ashi_matagi_type = option.value;
	}

	/**
	 * Stores the chosen count unchanged, so only 400, 600, 800 or 1000 can arrive here from the
	 * chooser.
	 */
	void onMaxAshiCountChanged(ChooserOption option) {
		this.mapHandle.max_ashi_count = option.value;
	}

	/**
	 * First lets setChartColor(tag) update the colors held in mapHandle, then repaints all 23
	 * color buttons from those fields. The repaint is needed because each button read its color
	 * only once, when createColorButton ran.
	 */
	private void applyTheme(int tag) {
		this.mapHandle.setChartColor(tag);
		changeTheme(this.btnColorBackground, this.mapHandle.cl_background);
		changeTheme(this.btnColorRuleLine, this.mapHandle.cl_rule_line);
		changeTheme(this.btnColorPositiveFrame, this.mapHandle.cl_positive_frame);
		changeTheme(this.btnColorPositiveFill, this.mapHandle.cl_positive_fill);
		changeTheme(this.btnColorNegativeFrame, this.mapHandle.cl_negative_frame);
		changeTheme(this.btnColorNegativeFill, this.mapHandle.cl_negative_fill);
		changeTheme(this.btnColorConcurrentLine, this.mapHandle.cl_concurrent_line);
		changeTheme(this.btnColorChartOrderBuyFill, this.mapHandle.cl_chart_order_buy_fill);
		changeTheme(this.btnColorChartOrderBuyText, this.mapHandle.cl_chart_order_buy_text);
		changeTheme(this.btnColorChartOrderSellFill, this.mapHandle.cl_chart_order_sell_fill);
		changeTheme(this.btnColorChartOrderSellText, this.mapHandle.cl_chart_order_sell_text);
		changeTheme(this.btnColorCurrentPriceLine, this.mapHandle.cl_current_price_line);
		changeTheme(this.btnColorCurrentPriceText, this.mapHandle.cl_current_price_text);
		changeTheme(this.btnColorCrossLine, this.mapHandle.cl_cross_line);
		changeTheme(this.btnColorCrossLineText, this.mapHandle.cl_cross_line_text);
		changeTheme(this.btnColorAverageBuyPositionLine, this.mapHandle.cl_average_buy_position_line);
		changeTheme(this.btnColorAverageBuyPositionText, this.mapHandle.cl_average_buy_position_text);
		changeTheme(this.btnColorAverageSellPositionLine, this.mapHandle.cl_average_sell_position_line);
		changeTheme(this.btnColorAverageSellPositionText, this.mapHandle.cl_average_sell_position_text);
		changeTheme(this.btnColorTenkanTenYama, this.mapHandle.cl_tenkan_ten_yama);
		changeTheme(this.btnColorTenkanTenTani, this.mapHandle.cl_tenkan_ten_tani);
		changeTheme(this.btnColorExpandedPriceText, this.mapHandle.cl_expanded_price_text);
		changeTheme(this.btnColorExpandedDateText, this.mapHandle.cl_expanded_date_text);
	}

	/**
	 * Only changes the color the view shows; it writes nothing to mapHandle, which setChartColor
	 * has already updated.
	 */
	private void changeTheme(ColorPickerView color, int clr) {
		color.setSelectedColor(clr);
	}
}
