/*
 * Edits the Bollinger Bands entry of the stored technical settings through a settings panel.
 * Params 0 to 3 (a period and three sigma values) pass through the base class's parallel value,
 * switch, colour and line-type lists. Params 4 to 6 are edited directly in three row views that
 * carry only an on/off state and a colour. loadSetting or loadDefaultSetting fill the lists, the
 * user edits them, and applySetting writes them back into the stored info object in place; the row
 * views are created in setupViewForCustomize, so that must run before applySetting or
 * loadDefaultSetting touch them.
 */
package jp.ralvovik.v2.ui.newchart.setting_content;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.trading.FixedDecimal;
import app.settings.TechnicalInfoStore;

import java.util.ArrayList;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.newchart.setting.ChartSettingListView;
import jp.ralvovik.v2.ui.newchart.setting.ChartSettingRowView;
import jp.ralvovik.v2.ui.newchart.technical.TechParam;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalInfo;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalKind;

@SuppressLint("ViewConstructor")
public class ChartBollingerSetting extends BaseChartSetting {

	/**
	 * Rows for params 4, 5 and 6 in that order; they stay null until setupViewForCustomize builds
	 * them.
	 */
	private ChartSettingRowView	rowSigA, rowSigB, rowSigC;
	
	public ChartBollingerSetting(MainActivity mainActivity) {
		super(mainActivity);
		this.setTitle(R.string.CHART_SETTING_BOLL);
	}
	
	/**
	 * Clears the four parallel lists and refills them so index 0 is the period and indices 1 to 3
	 * are sigmas A to C; params 4 to 6 are not read here.
	 */
	private void setSetting(TechnicalInfo info) {
		mSettingValues.clear();
		mSwitchStateValues.clear();
		mSettingColorValues.clear();
		mSettingLineTypeValues.clear();
		
		TechParam baseparam0 = info.params.get(0);
		// The period goes in as its scaled long cast to int, and applySetting passes the same
		// number back as new FixedDecimal(0, value).
		mSettingValues.add((int) baseparam0.param.toScaledLong());
		mSwitchStateValues.add(baseparam0.enabled);
		mSettingColorValues.add(baseparam0.lineColor);
		mSettingLineTypeValues.add(baseparam0.lineType);
		
		TechParam paramA = info.params.get(1);
		// Sigma is kept as hundredths plus one, rounded to the nearest hundredth. For example, 2.00 gives
		// 200 and is stored as 201. applySetting takes the one off again.
		int sigmaA = (int) Math.round(paramA.param.toDouble() * 100);
		mSettingValues.add(sigmaA + 1);
		mSwitchStateValues.add(paramA.enabled);
		mSettingColorValues.add(paramA.lineColor);
		mSettingLineTypeValues.add(paramA.lineType);
		
		TechParam paramB = info.params.get(2);
		// Same encoding as sigma A; Math.round returns a long, hence the cast, and 2.5 becomes
		// 250, stored as 251.
		int sigmaB = (int) Math.round(paramB.param.toDouble() * 100);
		mSettingValues.add(sigmaB + 1);
		mSwitchStateValues.add(paramB.enabled);
		mSettingColorValues.add(paramB.lineColor);
		mSettingLineTypeValues.add(paramB.lineType);
		
		TechParam paramC = info.params.get(3);
		int sigmaC = (int) Math.round(paramC.param.toDouble() * 100);
		mSettingValues.add(sigmaC + 1);
		mSwitchStateValues.add(paramC.enabled);
		mSettingColorValues.add(paramC.lineColor);
		mSettingLineTypeValues.add(paramC.lineType);
	}

	/**
	 * (non-Javadoc)
	 * @see jp.ralvovik.v2.ui.newchart.setting_content.BaseChartSetting#applySetting()
	 */
	@Override
	public void applySetting() {
		// The info returned by the store is changed by assigning its params' fields; this method
		// does not replace or save the object.
		TechnicalInfoStore store = getFXManager().getAppSettings().getTechnicalInfoStore();
		TechnicalInfo info = store.getInfo(TechnicalKind.BOLLINGERBANDS);
		
		TechParam param = info.params.get(0);
		param.param = new FixedDecimal(0, mSettingValues.get(0));
		param.enabled = mSwitchStateValues.get(0);
		param.lineColor = mSettingColorValues.get(0);
		param.lineType = mSettingLineTypeValues.get(0);
		
		param = info.params.get(1);
		// Takes back the +1 from setSetting: a stored 201 becomes 200, passed with 2 as the first
		// FixedDecimal argument to match the ×100 applied when loading.
		param.param = new FixedDecimal(2, mSettingValues.get(1)-1);
		param.enabled = mSwitchStateValues.get(1);
		param.lineColor = mSettingColorValues.get(1);
		param.lineType = mSettingLineTypeValues.get(1);
		
		param = info.params.get(2);
		param.param = new FixedDecimal(2, mSettingValues.get(2)-1);
		param.enabled = mSwitchStateValues.get(2);
		param.lineColor = mSettingColorValues.get(2);
		param.lineType = mSettingLineTypeValues.get(2);
		
		param = info.params.get(3);
		param.param = new FixedDecimal(2, mSettingValues.get(3)-1);
		param.enabled = mSwitchStateValues.get(3);
		param.lineColor = mSettingColorValues.get(3);
		param.lineType = mSettingLineTypeValues.get(3);
		
		// Params 4 to 6 take only the switch state and colour from their rows; their value and
		// line type stay as stored.
		param = info.params.get(4);
		param.enabled	= rowSigA.getParamEnabled();
		param.lineColor	= rowSigA.getParamColor();
		
		param = info.params.get(5);
		param.enabled	= rowSigB.getParamEnabled();
		param.lineColor	= rowSigB.getParamColor();
		
		param = info.params.get(6);
		param.enabled	= rowSigC.getParamEnabled();
		param.lineColor	= rowSigC.getParamColor();
	}

	/**
	 * (non-Javadoc)
	 * @see jp.ralvovik.v2.ui.newchart.setting_content.BaseChartSetting#initView()
	 */
	@Override
	public void initView() {
		ArrayList<String> standardValues = new ArrayList<String>();
		this.getResources();
		// Period choices run from "2" to "999", 998 entries.
		for (int i=2; i<=999; i++)
			standardValues.add(i+"");
		this.addSettingColumn("基準線", standardValues.toArray(new String[1]), true);
		
		ArrayList<String> sigmaValues = new ArrayList<String>();
		// Sigma choices run from "0.01" to "9.99" in steps of 0.01, 999 entries.
		for (int i=1; i<1000; i++)
			sigmaValues.add(String.format("%.2f", i * 0.01));
		this.addSettingColumn("σA", sigmaValues.toArray(new String[1]), true);
		this.addSettingColumn("σB", sigmaValues.toArray(new String[1]), true);
		this.addSettingColumn("σC", sigmaValues.toArray(new String[1]), true);
		
		// Four colour and four line-type columns, matching the four entries setSetting puts in
		// each list.
		this.addSettingColorColumn("", true);
		this.addSettingColorColumn("", true);
		this.addSettingColorColumn("", true);
		this.addSettingColorColumn("", true);
		
		this.addSettingLineType("", true);
		this.addSettingLineType("", true);
		this.addSettingLineType("", true);
		this.addSettingLineType("", true);
		
		// The colour picker titles become the same list object as the column titles.
		this.mTitlesColorPicker = mTitles;
	}
	
	/**
	 * (non-Javadoc)
	 * @see jp.ralvovik.v2.ui.newchart.setting_content.BaseChartSetting#loadDefaultSetting()
	 */
	@Override
	public void loadDefaultSetting() {
		// デフォルト設定値読込
		TechnicalInfo info = TechnicalKind.BOLLINGERBANDS.createInfo();
		// Resets params 0 to 3 from a freshly created info; mDefaultColorValues is left as it is.
		setSetting(info);
		
		rowSigA.setParam(info.params.get(4));
		rowSigB.setParam(info.params.get(5));
		rowSigC.setParam(info.params.get(6));
	}
	
	/**
	 * (non-Javadoc)
	 * @see jp.ralvovik.v2.ui.newchart.setting_content.BaseChartSetting#loadSetting()
	 */
	@Override
	public void loadSetting() {
		TechnicalInfoStore store = getFXManager().getAppSettings().getTechnicalInfoStore();
		
		TechnicalInfo info = store.getInfo(TechnicalKind.BOLLINGERBANDS);
		// Only params 0 to 3 go into the lists; the rows for params 4 to 6 get the stored values
		// when setupViewForCustomize builds them.
		this.setSetting(info);
		
		info = TechnicalKind.BOLLINGERBANDS.createInfo();
		// Default colours come from a fresh info, one for each list index 0 to 3, in the same
		// order as mSettingColorValues.
		mDefaultColorValues.clear();
		
		TechParam param = info.params.get(0);
		mDefaultColorValues.add(param.lineColor);
		param = info.params.get(1);
		mDefaultColorValues.add(param.lineColor);
		param = info.params.get(2);
		mDefaultColorValues.add(param.lineColor);
		param = info.params.get(3);
		mDefaultColorValues.add(param.lineColor);
	}
	
	/**
	 * (non-Javadoc)
	 * @see jp.ralvovik.v2.ui.newchart.setting_content.BaseChartSetting#setupViewForCustomize()
	 */
	@Override
	public void setupViewForCustomize() {
		Resources resources = this.getContext().getResources();
		float density = resources.getDisplayMetrics().density;

		TechnicalInfoStore store = getFXManager().getAppSettings().getTechnicalInfoStore();
		TechnicalInfo info = store.getInfo(TechnicalKind.BOLLINGERBANDS);
		// Each row starts from the stored param, while this separate fresh info supplies its
		// default colour.
		TechnicalInfo defaultInfo = TechnicalKind.BOLLINGERBANDS.createInfo();
		
		rowSigA = new ChartSettingRowView(mMainActivity);
		rowSigA.build(info.params.get(4));
		rowSigA.defaultColor = defaultInfo.params.get(4).lineColor;
		
		rowSigB = new ChartSettingRowView(mMainActivity);
		rowSigB.build(info.params.get(5));
		rowSigB.defaultColor = defaultInfo.params.get(5).lineColor;
		
		rowSigC = new ChartSettingRowView(mMainActivity);
		rowSigC.build(info.params.get(6));
		rowSigC.defaultColor = defaultInfo.params.get(6).lineColor;
		
		ViewGroup listView = new ChartSettingListView(getContext());
		listView.addView(rowSigA);
		listView.addView(rowSigB);
		listView.addView(rowSigC);
		
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_setting_extra);
		
		ViewGroup.MarginLayoutParams lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Left and bottom margins of 10 dp in pixels; at density 2.0 that is 20 px each.
		lparams.setMargins((int) (10 * density), 0, 0, (int) (10 * density));
		
		linearLayout.addView(listView, lparams);
	}
}
