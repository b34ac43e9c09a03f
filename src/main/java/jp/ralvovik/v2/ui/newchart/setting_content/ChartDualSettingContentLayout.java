/*
 * Builds and drives a settings view for two charts, editing a ChartScreenSetting taken from
 * AppSettings. onCreateContentLayout inflates the layout, finds its buttons and switches, fills
 * their texts from the stored values and attaches listeners. Four of the switches each move
 * editing between two per-chart buttons and one shared button. Picks come back through public
 * static methods that take the layout as first argument and forward to private instance methods,
 * which update button text and write into the setting's individuals array or its shared values.
 * Ashi-type changes run updateBidAskButton, which replaces average making types with BID or ASK
 * where needed and refreshes the making-type button texts.
 */
package jp.ralvovik.v2.ui.newchart.setting_content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;

import app.check.CommonUtils;

import app.settings.AppSettings;
import app.trading.LayoutClickHandler;
import app.trading.SymbolInfo;
import app.trading.TimeFrame;
import app.dispatch.TaskDispatcher;
import app.task.PopoverSelectListener;
import app.widget.CheckableText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.ui.common.CurrencyPairPopoverHelper;
import jp.ralvovik.v2.ui.common.CustomToast;
import jp.ralvovik.v2.ui.newchart.setting.ChartEnums;
import jp.ralvovik.v2.ui.newchart.setting.ChartIndividualSetting;
import jp.ralvovik.v2.ui.newchart.setting.ChartScreenSetting;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalKind;

@SuppressLint({"ViewConstructor"})
public class ChartDualSettingContentLayout extends BaseContentGroupLayout implements CompoundButton.OnCheckedChangeListener {
	// Both screenSetting and setting are filled from the same getChartScreen02 call in
	// onCreateContentLayout, and methods read and write through either one; they stay null until
	// that method runs.
	private ChartScreenSetting screenSetting;
	private ChartScreenSetting setting;
	
	// All view fields are assigned only in onCreateContentLayout, so every handler below depends
	// on that method having run first.
	private Button mBtnCurrencyPair1, mBtnCurrencyPair2;
	private Button mBtnAshi1, mBtnAshi2;
	private Button mBtnBidAsk1, mBtnBidAsk2;
	private Button mBtnTechType1st, mBtnTechType2nd;
	private CheckableText mSwitchSharedPair, mSwitchSharedAshiType, mSwitchSharedMakingType, mSwitchShareTechType;
	private Button mBtnSharedCurrencyPair, mBtnSharedAshiType, mBtnSharedMakingType, mBtnShareTechType;
	private CheckableText mSwitchDataSaveSwitch;
	private CheckableText switchSyncCrossLine;
	private Context mContext;


	/* Component initializers */

	public ChartDualSettingContentLayout(MainActivity mainActivity, Bundle bundle) {
		// FX service use is switched off for this layout right after base construction.
		super(mainActivity, bundle);
		setEnabledFXService(false);
	}

	// Shows the time frame's label and hands clicks to a DualButtonClickForwarder carrying this
	// layout and the button itself, so the selection callback can tell by button id which setting
	// to write.
	private void setAshiTypeButton(Button button, TimeFrame timeFrame){
		button.setText(timeFrame.label);
		button.setOnClickListener(new DualButtonClickForwarder(this, button, 1));
	}
	// An unknown code shows "/" instead of a pair name; for example, a code missing from the
	// symbol table gives that button the text "/".
	private void setCurrentPairButton(Button button, int code){
		CurrencyPairPopoverHelper.setupCPPopoverInstance(getMainActivity(), button, 
				new TaskDispatcher(19, this, button)
		);
		SymbolInfo info = this.mMainActivity.raptor.symbolTable.getById(code);
		button.setText(info != null ? info.symbolText : "/");
	}
	// Reads the stored making type for chart index 0 or 1, so screenSetting must already be
	// assigned.
	private void setupBitAskButton(Button button, int index) {
		button.setText(screenSetting.individuals[index].makingType.text);
		button.setOnClickListener(new ButtonClickForwarder(this, index, button, 1));
	}
	private void setupSharedBitAskButton(Button button, ChartEnums.RMakingType makingType) {
		button.setText(makingType.text);
		button.setOnClickListener(new DualButtonClickForwarder(this, button, 0));
	}



	// Returns true only for TimeFrame.TICK.
	public static boolean isBidAskTickAshi(TimeFrame timeFrame){
        return isBidAskTickAshiImpl(timeFrame);
	}

	// Returns true for any non-null kind, including ones that are not in the selectable list.
	public static boolean isTechKindActive(TechnicalKind technicalKind){
        return isTechKindActiveImpl(technicalKind);
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
		// The order inside each case matters: the UI helper runs before the stored flag is
		// written, and only the ashi-type and making-type cases break out of the switch to reach
		// updateBidAskButton; the other cases return early.
		switch (compoundButton.getId()){
		case R.id.share_currency_pair_switch:
			updateSharedCurrencyPairSwitch(checked);
			screenSetting.setEnabledSharedCP(checked);
			return;
		
		case R.id.share_ashi_type_switch:
			updateSharedAshiTypeSwitch(checked);
			screenSetting.setEnabledSharedAshiType(checked);
			break;
			
		case R.id.share_making_type_switch:
			updateSharedMakingTypeSwitch(checked);
			screenSetting.setEnabledSharedMakingType(checked);
			break;

		case R.id.share_data_save_switch:
			// The toast appears only when keeping moves from off to on, which is why the stored
			// value is read before setKeepTechnicalSetting writes the new one; turning the switch
			// off, or checking it when it is already on, shows nothing.
			if(!screenSetting.getKeepTechnicalSetting() && checked){
				CustomToast.showToastShort(getContext(), getString(R.string.message_share_data_save, 2));
			}
			screenSetting.setKeepTechnicalSetting(checked);
			return;
		
		case R.id.share_tech_type_switch:
			updateShareTrendTypeSwitch(checked);
			screenSetting.setEnabledSharedTechnical(checked);
			return;
		default:
			return;
		}
		updateBidAskButton();
	}

	@Override
	public View onCreateContentLayout(Bundle bundle) {
		// Index 0 is null so the technical pickers can offer an entry that selects no technical;
		// the remaining entries keep their order in the popover.
		final TechnicalKind[] technicalKinds = { null, TechnicalKind.SMA, TechnicalKind.ESMA, TechnicalKind.BOLLINGERBANDS, TechnicalKind.ICHIMOKU, TechnicalKind.GMMA, TechnicalKind.PARABOLIC, TechnicalKind.SPANMODEL, TechnicalKind.SBOLLINGER, TechnicalKind.HLBAND };
		AppSettings mFXManager = getMainActivity().getFXManager().getAppSettings();
		screenSetting = mFXManager.getChartScreen02();
		mContext = getContext();
		setting = mFXManager.getChartScreen02();
		// The view is inflated without a parent and returned to the base class, which places it.
		View contentView = ((LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chart_dual_setting_layout, null, false);
		setTitle("\u30c1\u30e3\u30fc\u30c8\u8a2d\u5b9a");
		setShowSecondBar(false);

		this.mBtnCurrencyPair1 = ((Button)contentView.findViewById(R.id.button_chart1_currency_pair));
		this.mBtnCurrencyPair2 = ((Button)contentView.findViewById(R.id.button_chart2_currency_pair));
		this.mBtnAshi1 = ((Button)contentView.findViewById(R.id.button_Chart1_ashitype));
		this.mBtnAshi2 = ((Button)contentView.findViewById(R.id.button_Chart2_ashitype));
		this.mBtnBidAsk1 = ((Button)contentView.findViewById(R.id.button_Chart1_makingtype));
		this.mBtnBidAsk2 = ((Button)contentView.findViewById(R.id.button_Chart2_makingtype));
		this.mSwitchSharedPair = ((CheckableText)contentView.findViewById(R.id.share_currency_pair_switch));
		// Listeners are attached before the initial setChecked calls further down.
		this.mSwitchSharedPair.setOnCheckedChangeListener(this);
		this.mBtnSharedCurrencyPair = ((Button)contentView.findViewById(R.id.button_share_currency_pair));
		this.mSwitchSharedAshiType = ((CheckableText)contentView.findViewById(R.id.share_ashi_type_switch));
		this.mSwitchSharedAshiType.setOnCheckedChangeListener(this);
		this.mBtnSharedAshiType = ((Button)contentView.findViewById(R.id.button_share_ashi_type));
		this.mSwitchSharedMakingType = ((CheckableText)contentView.findViewById(R.id.share_making_type_switch));
		this.mSwitchSharedMakingType.setOnCheckedChangeListener(this);
		this.mBtnSharedMakingType = ((Button)contentView.findViewById(R.id.button_share_making_type));
		this.mSwitchShareTechType = ((CheckableText)contentView.findViewById(R.id.share_tech_type_switch));
		this.mSwitchShareTechType.setOnCheckedChangeListener(this);
		this.mBtnShareTechType = ((Button)contentView.findViewById(R.id.button_share_tech_type));
		this.mBtnTechType1st = ((Button)contentView.findViewById(R.id.button_tech_type_1st));
		this.mBtnTechType2nd = ((Button)contentView.findViewById(R.id.button_tech_type_2nd));
		this.mSwitchDataSaveSwitch = ((CheckableText)contentView.findViewById(R.id.share_data_save_switch));
		this.mSwitchDataSaveSwitch.setOnCheckedChangeListener(this);
		this.switchSyncCrossLine = ((CheckableText)contentView.findViewById(R.id.sync_cross_line_switch));
		// The cross-line switch goes through a forwarder to onSyncCrossLineChecked instead of this
		// class's onCheckedChanged, which has no case for its id.
		this.switchSyncCrossLine.setOnCheckedChangeListener(new ContentCheckForwarder(this, 0));
		// Update buttons with current settings
		setCurrentPairButton(mBtnCurrencyPair1, screenSetting.individuals[0].cpCode);
		// Per-chart buttons are filled from individuals[0] and individuals[1], so the setting is
		// expected to hold at least two entries.
		setCurrentPairButton(mBtnCurrencyPair2, screenSetting.individuals[1].cpCode);
		setAshiTypeButton(mBtnAshi1, screenSetting.individuals[0].ashiType);
		setAshiTypeButton(mBtnAshi2, screenSetting.individuals[1].ashiType);
		setupBitAskButton(mBtnBidAsk1, 0);
		setupBitAskButton(mBtnBidAsk2, 1);
		// Technical (shared, 1st & 2nd)
		String[] technicalTexts = CommonUtils.mapToStringArray(Arrays.asList(technicalKinds), new SettingDispatcher(9));
		ArrayList<String> sharedText = CommonUtils.mapList(setting.getSharedTechnical(), new SettingDispatcher(10));
		// Only the first stored technical is shown; an empty list shows the fallback literal,
		// which is the same one getTechnicalLabelOrNone returns for null.
		mBtnShareTechType.setText(CommonUtils.firstOrDefault(sharedText, "\u306a\u3057"));
		mBtnShareTechType.setOnClickListener(new DualSettingClickListener(this, 
				technicalTexts, technicalKinds, 0));
		ArrayList<String> technicalText1st = CommonUtils.mapList(setting.individuals[0].technicalList, new SettingDispatcher(11));
		mBtnTechType1st.setText(CommonUtils.firstOrDefault(technicalText1st, "\u306a\u3057"));
		mBtnTechType1st.setOnClickListener(new DualSettingClickListener(this, technicalTexts, technicalKinds, 1));
		ArrayList<String> technicalText2nd = CommonUtils.mapList(setting.individuals[1].technicalList, new SettingDispatcher(12));
		mBtnTechType2nd.setText(CommonUtils.firstOrDefault(technicalText2nd, "\u306a\u3057"));
		mBtnTechType2nd.setOnClickListener(new DualSettingClickListener(this, 
				technicalTexts, technicalKinds, 2));
		// Update buttons with current settings (shared)
		updateSharedCurrencyPairSwitch(screenSetting.getEnabledSharedCP());
		// Each switch is set first, which enables the matching buttons, and then the shared
		// button's text and listener are filled from the stored shared value.
		setCurrentPairButton(mBtnSharedCurrencyPair, screenSetting.getSharedCP());
		updateSharedAshiTypeSwitch(screenSetting.getEnabledSharedAshiType());
		setAshiTypeButton(mBtnSharedAshiType, screenSetting.getSharedAshiType());
		updateSharedMakingTypeSwitch(screenSetting.getEnabledSharedMakingType());
		setupSharedBitAskButton(mBtnSharedMakingType, screenSetting.getSharedMakingType());
		updateShareTrendTypeSwitch(screenSetting.getEnabledSharedTechnical());

		// Restores the two switches that do not enable or disable other buttons.
		this.mSwitchDataSaveSwitch.setChecked(screenSetting.getKeepTechnicalSetting());
		this.switchSyncCrossLine.setChecked(screenSetting.isSyncCrossLine());
		return contentView;
	}
	
	// Keeps the rule that only one side is editable: with sharing on, both per-chart pair buttons
	// are disabled and the shared one is enabled; with sharing off it is the reverse. The three
	// helpers below apply the same rule to their own buttons.
	private void updateSharedCurrencyPairSwitch(boolean isEnabledSharedCP) {
		mSwitchSharedPair.setChecked(isEnabledSharedCP);
		mBtnCurrencyPair1.setEnabled(!isEnabledSharedCP);
		mBtnCurrencyPair2.setEnabled(!isEnabledSharedCP);
		mBtnSharedCurrencyPair.setEnabled(isEnabledSharedCP);
	}
	private void updateSharedAshiTypeSwitch(boolean isEnabledSharedAshiType) {
		mSwitchSharedAshiType.setChecked(isEnabledSharedAshiType);
		mBtnAshi1.setEnabled(!isEnabledSharedAshiType);
		mBtnAshi2.setEnabled(!isEnabledSharedAshiType);
		mBtnSharedAshiType.setEnabled(isEnabledSharedAshiType);
	}
	private void updateSharedMakingTypeSwitch(boolean isEnabledSharedMakingType) {
		mSwitchSharedMakingType.setChecked(isEnabledSharedMakingType);
		mBtnBidAsk1.setEnabled(!isEnabledSharedMakingType);
		mBtnBidAsk2.setEnabled(!isEnabledSharedMakingType);
		mBtnSharedMakingType.setEnabled(isEnabledSharedMakingType);
	}
	private void updateShareTrendTypeSwitch(boolean isEnabledSharedTechnical) {
		mSwitchShareTechType.setChecked(isEnabledSharedTechnical);
		mBtnTechType1st.setEnabled(!isEnabledSharedTechnical);
		mBtnTechType2nd.setEnabled(!isEnabledSharedTechnical);
		mBtnShareTechType.setEnabled(isEnabledSharedTechnical);
	}
	private void updateBidAskButton() {
		/* Average making types are not offered for TICK charts,
		 * so they fall back to BID / ASK there.
		 */
		if (setting.getEnabledSharedMakingType()) {
			// Check if AshiType TICK is in the selected list
			if(CommonUtils.countMatching(Arrays.asList(screenSetting.getAshiType(0), screenSetting.getAshiType(1))
					, new SettingDispatcher(8)) > 0) {
				// Only the shared value is changed here; for example, a shared ASK_AVERAGE becomes
				// ASK, while a shared BIDASK stays as it is.
				if(setting.getSharedMakingType() == ChartEnums.RMakingType.BID_AVERAGE)
					setting.setSharedMakingType(ChartEnums.RMakingType.BID);
				else if(setting.getSharedMakingType() == ChartEnums.RMakingType.ASK_AVERAGE)
					setting.setSharedMakingType(ChartEnums.RMakingType.ASK);
			}
		}
		else {
			// With sharing off, each chart is checked on its own: a chart whose ashi type has
			// ordinal 0 and making type ASK_AVERAGE is switched to ASK, and the other chart keeps
			// its averages.
			for(int i = 0; i < 2; i++) {
				if(setting.getAshiType(i).ordinal() == 0) {
					ChartIndividualSetting individual = setting.individuals[i];
					if(individual.makingType == ChartEnums.RMakingType.BID_AVERAGE)
						individual.makingType = ChartEnums.RMakingType.BID;
					else if(individual.makingType == ChartEnums.RMakingType.ASK_AVERAGE)
						individual.makingType = ChartEnums.RMakingType.ASK;
				}
			}
		}
		// Set display texts
		if(mBtnBidAsk1 != null)
			mBtnBidAsk1.setText(setting.individuals[0].makingType.text);
		// The null checks skip any button not yet found from the layout; the texts are always
		// reread from the stored values, so any downgrade above becomes visible.
		if(mBtnBidAsk2 != null)
			mBtnBidAsk2.setText(setting.individuals[1].makingType.text);
		if(mBtnSharedMakingType != null)
			mBtnSharedMakingType.setText(setting.getSharedMakingType().text);
	}


	/* Common Launcher Popover */

	// Shared Making Type (on select)
	public static void onSharedGikoSelected(ChartDualSettingContentLayout mgrContent, ChartEnums.RMakingType[] otype, Button button, View pos, int which, long id, boolean is) {
		// The AdapterView argument is passed as null because the instance method never reads it.
		mgrContent.onSharedGikoSelectedImpl(otype, button, null, pos, which, id, is);
	}
	private void onSharedGikoSelectedImpl(ChartEnums.RMakingType[] otype, Button button, AdapterView arg0, View pos, int which, long id, boolean arg4){
		// which indexes the options array built in showSharedMakingTypePopoverImpl, so the array
		// passed here must be that one; no updateBidAskButton call follows.
		ChartEnums.RMakingType pair = otype[which];
		button.setText(pair.text);
		screenSetting.setSharedMakingType(pair);
	}


	// Currency Pair
	public static void onCurrencyPairSelected(ChartDualSettingContentLayout mgrContent, Button button, SymbolInfo inf){
		mgrContent.onCurrencyPairSelectedImpl(button, inf);
	}
	private void onCurrencyPairSelectedImpl(Button button, SymbolInfo inf){
		// A null pick leaves both the button text and the stored settings unchanged.
		if (inf == null) {
			return;
		}
		button.setText(inf.symbolText);
		int code = inf.symbolCode;
		// The button id chooses where the code is stored; for example, picking a pair on the chart
		// 2 button writes its symbolCode to individuals[1].cpCode. Any other id updates only the
		// text.
		switch (button.getId()){
		case R.id.button_chart1_currency_pair:
			screenSetting.individuals[0].cpCode = code;
			return;
		case R.id.button_chart2_currency_pair:
			screenSetting.individuals[1].cpCode = code;
			return;
		case R.id.button_share_currency_pair:
			screenSetting.setSharedCP(code);
			return;
		}
	}

	// Ashi Type
	public static void showAshiTypePopover(ChartDualSettingContentLayout mgrContent, Button button, View pos) {
		mgrContent.showAshiTypePopoverImpl(button, pos);
	}
	private void showAshiTypePopoverImpl(Button button, View pos) {
		// Every TimeFrame value is offered in the order values() returns; the selection index is
		// used against this same array.
		TimeFrame[] enums = TimeFrame.values();
		displayPopover(null, CommonUtils.mapToStringArray(Arrays.asList(enums), new SettingDispatcher(5))
				, 3, pos)
				.setOnGridItemClickListener(new PopoverSelectListener(this, enums, button, 11));
	}

	// Ashi Type (on select)
	public static void onAshiTypeSelected(ChartDualSettingContentLayout mgrContent, TimeFrame[] enums, Button button, View pos, int which, long id, boolean is) {
		mgrContent.onAshiTypeSelectedImpl(enums, button, null, pos, which, id, is);
	}
	private void onAshiTypeSelectedImpl(TimeFrame[] enums, Button button, AdapterView arg0, View pos, int which, long id, boolean arg4){
		// After the value is stored, updateBidAskButton runs so that a new ashi type cannot keep
		// an average making type that no longer applies.
		TimeFrame ashiType = enums[which];
		button.setText(ashiType.label);
		switch (button.getId()){
		case R.id.button_Chart1_ashitype:
			screenSetting.individuals[0].ashiType = ashiType;
			break;
		case R.id.button_Chart2_ashitype:
			screenSetting.individuals[1].ashiType = ashiType;
			break;
		case R.id.button_share_ashi_type:
			screenSetting.setSharedAshiType(ashiType);
			break;
		default:
			break;
		}
		updateBidAskButton();
	}

	// Making Type
	public static void showMakingTypePopover(ChartDualSettingContentLayout mgrContent, int index, Button button, View pos) {
		mgrContent.showMakingTypePopoverImpl(index, button, pos);
	}
	private void showMakingTypePopoverImpl(int index, Button button, View pos) {
		ChartEnums.RMakingType[] enums;
		// This checks only the chart at index: a TICK chart is offered three making types, and any
		// other ashi type also gets both averages.
		if (screenSetting.getAshiType(index) == TimeFrame.TICK)
			enums = new ChartEnums.RMakingType[] { 
					ChartEnums.RMakingType.BID, ChartEnums.RMakingType.ASK, ChartEnums.RMakingType.BIDASK };
		else
			enums = new ChartEnums.RMakingType[] {
					ChartEnums.RMakingType.BID, ChartEnums.RMakingType.ASK, ChartEnums.RMakingType.BIDASK, ChartEnums.RMakingType.BID_AVERAGE, ChartEnums.RMakingType.ASK_AVERAGE };
		
		displayPopover(null, CommonUtils.mapToStringArray(Arrays.asList(enums), new SettingDispatcher(1))
				, 1, pos)
				.setOnGridItemClickListener(new LayoutClickHandler(this, enums, button, index, 1));
	}

	// Making Type (on select)
	public static void onMakingTypeSelected(ChartDualSettingContentLayout mgrContent, ChartEnums.RMakingType[] otype, Button button,
			int which, View pos, int arg2, long id, boolean arg4) {
		mgrContent.onMakingTypeSelectedImpl(otype, button, which, null, pos, arg2, id, arg4);
	}
	private void onMakingTypeSelectedImpl(ChartEnums.RMakingType[] otype, Button button, 
											int which, AdapterView arg0, View pos, int arg2, long id, boolean arg4){
		// which is the chart index and arg2 the position in the options; for example, which 1 and
		// arg2 3 out of the five-option list store BID_AVERAGE for the second chart.
		ChartEnums.RMakingType pair = otype[arg2];
		button.setText(pair.text);
		screenSetting.individuals[which].makingType = pair;
	}

	public static void showSharedMakingTypePopover(ChartDualSettingContentLayout mgrContent, Button button, View pos) {
		mgrContent.showSharedMakingTypePopoverImpl(button, pos);
	}
	private void showSharedMakingTypePopoverImpl(Button button, View pos){
		ChartEnums.RMakingType[] otype;
		// The count covers both charts' ashi types, so it is 0, 1 or 2; the default branch would
		// give the same three options as 1 or 2.
		int numTicks = CommonUtils.countMatching(Arrays.asList(screenSetting.getAshiType(0), screenSetting.getAshiType(1))
				, new SettingDispatcher(3));
		switch(numTicks) {
		case 0:
			// Averages are offered only when no chart matched; for example, one match out of two
			// leaves just BID, ASK and BIDASK.
			otype = new ChartEnums.RMakingType[] { 
					ChartEnums.RMakingType.BID, ChartEnums.RMakingType.ASK, ChartEnums.RMakingType.BIDASK,
					ChartEnums.RMakingType.BID_AVERAGE, ChartEnums.RMakingType.ASK_AVERAGE };
			break;
		case 1:
		case 2:
			otype = new ChartEnums.RMakingType[] { 
					ChartEnums.RMakingType.BID, ChartEnums.RMakingType.ASK, ChartEnums.RMakingType.BIDASK};
			break;
		default:
			otype = new ChartEnums.RMakingType[] { 
					ChartEnums.RMakingType.BID, ChartEnums.RMakingType.ASK, ChartEnums.RMakingType.BIDASK};
		
		}

		displayPopover(null, CommonUtils.mapToStringArray(Arrays.asList(otype), new SettingDispatcher(4))
				, 1, pos)
				.setOnGridItemClickListener(new PopoverSelectListener(this, otype, button, 10));
	}


	// Shared Tech
	public static void showSharedTechPopover(ChartDualSettingContentLayout mgrContent, String[] arr, TechnicalKind[] otype, View pos) {
		mgrContent.showSharedTechPopoverImpl(arr, otype, pos);
	}
	private void showSharedTechPopoverImpl(String[] arr, TechnicalKind[] otype, View pos){
		// The same labels and kinds arrays are reused for display and selection, so position which
		// maps to the same kind in both.
		displayPopover(null, arr, 1, pos)
		.setOnGridItemClickListener(new DualItemSelectForwarder(this, arr, otype, 2));
	}

	// Shared Tech (on select)
	public static void onSharedTechSelected(ChartDualSettingContentLayout mgrContent, String[] arr, TechnicalKind[] otype, View pos, int which, long id, boolean is) {
		mgrContent.applySharedTechImpl(arr, otype, null, pos, which, id, is);
	}
	private void applySharedTechImpl(String[] arr, TechnicalKind[] otype, AdapterView arg0, View pos, int which, long id, boolean arg4){
		// The button shows the label at the picked position even if the filter below drops the
		// kind from the stored list.
		mBtnShareTechType.setText(arr[which]);
		TechnicalKind inf = otype[which];
		// The picked kind, which can be the null first entry of the kinds array built in
		// onCreateContentLayout, is wrapped in a one-element list and filtered before storing, so
		// the stored list has at most one element.
		List<TechnicalKind> infos = Arrays.asList(inf);
		ArrayList<TechnicalKind> list = CommonUtils.filterList(infos, new SettingDispatcher(2));
		setting.setSharedTechnical(list);
	}

	// 1st Tech
	public static void showFirstTechPopover(ChartDualSettingContentLayout mgrContent, String[] arr, TechnicalKind[] otype, View pos) {
		mgrContent.showFirstTechPopoverImpl(arr, otype, pos);
	}
	private void showFirstTechPopoverImpl(String[] arr, TechnicalKind[] otype, View pos){
		displayPopover(null, arr, 1, pos)
		.setOnGridItemClickListener(new DualItemSelectForwarder(this, arr, otype, 0));
	}

	// 1st Tech (on select)
	public static void onFirstTechSelected(ChartDualSettingContentLayout mgrContent, String[] arr, TechnicalKind[] otype, View pos, int which, long id, boolean is) {
		mgrContent.applyFirstTechImpl(arr, otype, null, pos, which, id, is);
	}
	private void applyFirstTechImpl(String[] arr, TechnicalKind[] otype, AdapterView arg0, View pos, int which, long id, boolean arg4){
		mBtnTechType1st.setText(arr[which]);
		TechnicalKind inf = otype[which];
		List<TechnicalKind> infos = Arrays.asList(inf);
		// Replaces the first chart's whole technical list with the filtered list of at most one
		// element.
		setting.individuals[0].technicalList = CommonUtils.filterList(infos, new SettingDispatcher(7));
	}

	// 2nd Tech
	public static void showSecondTechPopover(ChartDualSettingContentLayout mgrContent, String[] arr, TechnicalKind[] otype, View pos) {
		mgrContent.showSecondTechPopoverImpl(arr, otype, pos);
	}
	private void showSecondTechPopoverImpl(String[] arr, TechnicalKind[] otype, View pos){
		displayPopover(null, arr, 1, pos)
		.setOnGridItemClickListener(new DualItemSelectForwarder(this, arr, otype, 1));
	}

	// 2nd Tech (on select)
	public static void onSecondTechSelected(ChartDualSettingContentLayout mgrContent, String[] arr, TechnicalKind[] otype, View pos, int which, long id, boolean is) {
		mgrContent.applySecondTechImpl(arr, otype, null, pos, which, id, is);
	}
	private void applySecondTechImpl(String[] arr, TechnicalKind[] otype, AdapterView arg0, View pos, int which, long id, boolean arg4){
		mBtnTechType2nd.setText(arr[which]);
		TechnicalKind inf = otype[which];
		List<TechnicalKind> infos = Arrays.asList(inf);
		// Same as the first-chart path but writes individuals[1].
		setting.individuals[1].technicalList = CommonUtils.filterList(infos, new SettingDispatcher(6));
	}



	// Texts

	public static String getAshiTypeLabel(TimeFrame otype){
		// All the label helpers below read a field of the argument, so passing null throws
		// NullPointerException; only getTechnicalLabelOrNone handles null.
		return ashiTypeLabelImpl(otype);
	}

	public static String getMakingTypeLabel(ChartEnums.RMakingType otype){
		return makingTypeLabelImpl(otype);
	}

	public static String getSharedMakingTypeLabel(ChartEnums.RMakingType otype){
		return sharedMakingTypeLabelImpl(otype);
	}

	public static String getTechnicalLabel(TechnicalKind otype){
		return technicalLabelImpl(otype);
	}

	public static String getTechnicalSummary(TechnicalKind otype){
		return technicalSummaryImpl(otype);
	}

	public static String getTechnicalDisplayText(TechnicalKind otype){
		return technicalDisplayTextImpl(otype);
	}

	public static String getTechnicalLabelOrNone(TechnicalKind otype){
		return technicalLabelOrNoneImpl(otype);
	}

	// Active check

	public static boolean isSharedAshiTick(TimeFrame otype){
		return isSharedAshiTickImpl(otype);
	}

	public static boolean isTechKindPresent(TechnicalKind otype){
		return hasTechKindImpl(otype);
	}

	public static boolean isTechKindSelected(TechnicalKind otype){
		return isTechKindSelectedImpl(otype);
	}

	public static void onSyncCrossLineChecked(ChartDualSettingContentLayout mgrContent, CompoundButton arg0, boolean is) {
		mgrContent.onSyncCrossLineCheckedImpl(arg0, is);
	}
	private void onSyncCrossLineCheckedImpl(CompoundButton arg0, boolean is){
		// Writes the new state straight to the stored setting, with no other view update.
		screenSetting.setSyncCrossLine(is);
	}


	// Private helpers (other)

	private static boolean isBidAskTickAshiImpl(TimeFrame otype){
		return otype == TimeFrame.TICK;
	}

	private static boolean isTechKindActiveImpl(TechnicalKind tt){
		return tt != null;
	}


	private static String ashiTypeLabelImpl(TimeFrame otype){
		return otype.label;
	}

	private static String makingTypeLabelImpl(ChartEnums.RMakingType otype){
		return otype.text;
	}

	private static String sharedMakingTypeLabelImpl(ChartEnums.RMakingType otype){
		return otype.text;
	}

	private static String technicalLabelImpl(TechnicalKind otype){
		return otype.text;
	}

	private static String technicalSummaryImpl(TechnicalKind otype){
		return otype.text;
	}

	private static String technicalDisplayTextImpl(TechnicalKind otype){
		return otype.text;
	}

	private static String technicalLabelOrNoneImpl(TechnicalKind otype){
		// A null kind gets the same fallback literal that the technical buttons show for an empty
		// list.
		return otype != null ? otype.text : "\u306a\u3057";
	}

	private static boolean hasTechKindImpl(TechnicalKind tt){
		return tt != null;
	}

	private static boolean isTechKindSelectedImpl(TechnicalKind tt){
		return tt != null;
	}

	private static boolean isSharedAshiTickImpl(TimeFrame otype){
		// Same check as isBidAskTickAshiImpl: true only for TICK.
		return otype == TimeFrame.TICK;
	}
}
