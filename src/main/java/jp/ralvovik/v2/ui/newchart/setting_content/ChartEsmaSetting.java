/*
 * Edits the three periods of the ESMA entry in the stored technical settings, each with a switch,
 * colour and line type. loadSetting and loadDefaultSetting move values from the stored info or a
 * freshly created info into the base class lists, and applySetting copies them back by the same
 * index. Every method here updates the lists with set rather than add, so each list must already
 * hold an entry for every param index before they run.
 */
package jp.ralvovik.v2.ui.newchart.setting_content;

import android.annotation.SuppressLint;
import android.content.res.Resources;

import app.trading.FixedDecimal;
import app.settings.TechnicalInfoStore;

import java.util.ArrayList;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.newchart.technical.TechParam;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalInfo;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalKind;

@SuppressLint("ViewConstructor")
public class ChartEsmaSetting extends BaseChartSetting {
	
	public ChartEsmaSetting(MainActivity mainActivity) {
		super(mainActivity);
		this.setTitle(R.string.CHART_SETTING_ESMA);
	}
	
	/**
	 * (non-Javadoc)
	 * @see jp.ralvovik.v2.ui.newchart.setting_content.BaseChartSetting#applySetting()
	 */
	@Override
	public void applySetting() {
		TechnicalInfoStore store = getFXManager().getAppSettings().getTechnicalInfoStore();
		TechnicalInfo info = store.getInfo(TechnicalKind.ESMA);
		
		for (int i=0; i<info.params.size(); i++) {
			TechParam param = info.params.get(i);
			
			// The period is rebuilt with 0 as the first FixedDecimal argument, the counterpart of
			// the toScaledLong read when loading.
			param.param = new FixedDecimal(0, mSettingValues.get(i));
			param.enabled = mSwitchStateValues.get(i);
			param.lineColor = mSettingColorValues.get(i);
			param.lineType = mSettingLineTypeValues.get(i);
		}
	}

	/**
	 * (non-Javadoc)
	 * @see jp.ralvovik.v2.ui.newchart.setting_content.BaseChartSetting#initView()
	 */
	@Override
	public void initView() {
		ArrayList<String> list = new ArrayList<String>();
		// Period choices run from "2" to "999".
		for (int i=2; i<=999; i++)
			list.add(i+"");
		
		Resources resources = this.getResources();
		
		this.addSettingColumn(resources.getString(R.string.CHART_SETTING_SMA_SHORT), list.toArray(new String[1]), true);
		this.addSettingColumn(resources.getString(R.string.CHART_SETTING_SMA_MEDIUM), list.toArray(new String[1]), true);
		this.addSettingColumn(resources.getString(R.string.CHART_SETTING_SMA_LONG), list.toArray(new String[1]), true);
		
		this.addSettingColorColumn("", true);
		this.addSettingColorColumn("", true);
		this.addSettingColorColumn("", true);
		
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
		TechnicalInfo info = TechnicalKind.ESMA.createInfo();
		
		for (int i=0; i<info.params.size(); i++) {
			TechParam param = info.params.get(i);
			
			// List.set throws IndexOutOfBoundsException if a list is shorter than the param count.
			mSettingValues.set(i, (int) param.param.toScaledLong());
			mSwitchStateValues.set(i, param.enabled);
			mSettingColorValues.set(i, param.lineColor);
			mSettingLineTypeValues.set(i, param.lineType);
		}
	}
	
	/**
	 * (non-Javadoc)
	 * @see jp.ralvovik.v2.ui.newchart.setting_content.BaseChartSetting#loadSetting()
	 */
	@Override
	public void loadSetting() {
		TechnicalInfoStore store = getFXManager().getAppSettings().getTechnicalInfoStore();
		
		TechnicalInfo info = store.getInfo(TechnicalKind.ESMA);
		for (int i=0; i<info.params.size(); i++) {
			TechParam param = info.params.get(i);
			
			mSettingValues.set(i, (int) param.param.toScaledLong());
			mSwitchStateValues.set(i, param.enabled);
			mSettingColorValues.set(i, param.lineColor);
			mSettingLineTypeValues.set(i, param.lineType);
		}
		
		// デフォルト色をKindに合わせる
		info = TechnicalKind.ESMA.createInfo();
		
		// Default colours follow a fresh ESMA info, not the stored one; loadDefaultSetting leaves
		// them as they are.
		for (int i=0; i<info.params.size(); i++) {
			TechParam param = info.params.get(i);
			
			mDefaultColorValues.set(i, param.lineColor);
		}
	}
}
