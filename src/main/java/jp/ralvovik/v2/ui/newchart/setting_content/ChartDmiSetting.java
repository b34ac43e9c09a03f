/*
 * Edits the DMI entry of the stored technical settings plus an app-wide flag for the old DMI.
 * Params 0 to 3 each have a switch, colour and line type in the base class lists. Only params 0, 2
 * and 3 have a period, so the period list holds three entries and is indexed differently from the
 * other lists. loadSetting or loadDefaultSetting refill every list after clear(), and applySetting
 * writes them back into the stored info; the old DMI flag lives in the chart common settings and
 * is edited through a row built in setupViewForCustomize, which must run before applySetting.
 */
package jp.ralvovik.v2.ui.newchart.setting_content;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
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
public class ChartDmiSetting extends BaseChartSetting {
	
	/**
	 * Check-only row whose state applySetting copies to is_show_technical_olddmi.
	 */
	private ChartSettingRowView rowOldDmi;
	
	public ChartDmiSetting(MainActivity mainActivity) {
		super(mainActivity);
		this.setTitle(R.string.CHART_SETTING_DMI);
	}
	
	/**
	 * Empties the default colours too; loadSetting and loadDefaultSetting refill them.
	 */
	private void clear() {
		mSettingValues.clear();
		mSwitchStateValues.clear();
		mSettingColorValues.clear();
		mDefaultColorValues.clear();
		mSettingLineTypeValues.clear();
	}

	/**
	 * (non-Javadoc)
	 * @see jp.ralvovik.v2.ui.newchart.setting_content.BaseChartSetting#applySetting()
	 */
	@Override
	public void applySetting() {
		TechnicalInfo info = getFXManager().getAppSettings().getTechnicalInfoStore().getInfo(TechnicalKind.DMI);
		
		for (int i=0; i<info.params.size(); i++) {
			TechParam param = info.params.get(i);
			
			if (i == 0 || i == 2 || i == 3) {
				// Period list index: param 0 uses 0, and params 2 and 3 use 1 and 2, because param
				// 1 has no period.
				int position = i==0 ? i : i-1;
				param.param = new FixedDecimal(0, mSettingValues.get(position));
			}
			
			// The switch, colour and line-type lists hold four entries, so they use i directly;
			// params past index 3 are left unchanged.
			if (i == 0 || i == 1 || i == 2 || i == 3) {
				param.enabled = mSwitchStateValues.get(i);
				param.lineColor = mSettingColorValues.get(i);
				param.lineType = mSettingLineTypeValues.get(i);
			}
		}
		// Saved to the common settings rather than the DMI info; rowOldDmi is set in
		// setupViewForCustomize.
		getMainActivity().getFXManager().getAppSettings().getChartCommonSettings().is_show_technical_olddmi
				 = this.rowOldDmi.getParamEnabled();
	}

	/**
	 * (non-Javadoc)
	 * @see jp.ralvovik.v2.ui.newchart.setting_content.BaseChartSetting#initView()
	 */
	@Override
	public void initView() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i=2; i<=999; i++)
			list.add(i+"");
		
		this.addSettingColumnSwitchOnly(true);
		
		this.addSettingColumn("+DI    -DI", list.toArray(new String[1]), true);
		this.addSettingColumn("ADX", list.toArray(new String[1]), true);
		this.addSettingColumn("ADXR", list.toArray(new String[1]), true);
		
		this.addSettingColorColumn("", true);
		this.addSettingColorColumn("", true);
		this.addSettingColorColumn("", true);
		this.addSettingColorColumn("", true);
		
		this.addSettingLineType("", true);
		this.addSettingLineType("", true);
		this.addSettingLineType("", true);
		this.addSettingLineType("", true);
		
		// Picker titles follow params 0 to 3, the same order as the colour list.
		mTitlesColorPicker.add("+DI");
		mTitlesColorPicker.add("-DI");
		mTitlesColorPicker.add("ADX");
		mTitlesColorPicker.add("ADXR");
	}
	
	/**
	 * (non-Javadoc)
	 * @see jp.ralvovik.v2.ui.newchart.setting_content.BaseChartSetting#loadDefaultSetting()
	 */
	@Override
	public void loadDefaultSetting() {
		this.clear();
		
		// デフォルト設定値読込
		TechnicalInfo info = TechnicalKind.DMI.createInfo();
		
		for (int i=0; i<info.params.size(); i++) {
			TechParam param = info.params.get(i);
			
			// Skips param 1 as applySetting does, so the period list ends with three entries.
			if (i == 0 || i == 2 || i == 3)
				mSettingValues.add((int) param.param.toScaledLong());
			
			if (i == 0 || i == 1 || i == 2 || i == 3) {
				mSwitchStateValues.add(param.enabled);
				mSettingColorValues.add(param.lineColor);
				// Unlike in loadSetting, the defaults here serve as both the current colours and
				// the default colours.
				mDefaultColorValues.add(param.lineColor);
				mSettingLineTypeValues.add(param.lineType);
			}
		}
	}
	
	/**
	 * (non-Javadoc)
	 * @see jp.ralvovik.v2.ui.newchart.setting_content.BaseChartSetting#loadSetting()
	 */
	@Override
	public void loadSetting() {
		this.clear();
		
		TechnicalInfoStore store = getFXManager().getAppSettings().getTechnicalInfoStore();
		
		TechnicalInfo info = store.getInfo(TechnicalKind.DMI);
		for (int i=0; i<info.params.size(); i++) {
			TechParam param = info.params.get(i);
			
			if (i == 0 || i == 2 || i == 3)
				mSettingValues.add((int) param.param.toScaledLong());
			
			if (i == 0 || i == 1 || i == 2 || i == 3) {
				mSwitchStateValues.add(param.enabled);
				mSettingColorValues.add(param.lineColor);
				mSettingLineTypeValues.add(param.lineType);
			}
		}
		
		// デフォルト色
		info = TechnicalKind.DMI.createInfo();
		// Default colours always come from a fresh info, whatever is stored.
		for (int i=0; i<info.params.size(); i++) {
			TechParam param = info.params.get(i);
			
			if (i == 0 || i == 1 || i == 2 || i == 3)
				mDefaultColorValues.add(param.lineColor);
		}
	}
	
	/**
	 * (non-Javadoc)
	 * @see jp.ralvovik.v2.ui.newchart.setting_content.BaseChartSetting#setupViewForCustomize()
	 */
	@Override
	public void setupViewForCustomize() {
		Resources resources			= this.getContext().getResources();
		float 	  density			= resources.getDisplayMetrics().density;
		LinearLayout linearLayout	= (LinearLayout) findViewById(R.id.layout_setting_footer);
			
		// White divider above the old DMI row, half a dp tall but at least one pixel: at density
		// 1.5, 0.75 truncates to 0 and is raised to 1; at 3.0 it is 1.
		View v = new View(this.getContext());
		v.setBackgroundColor(Color.WHITE);
		v.setLayoutParams(new LinearLayout
			.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.max(1, (int) (1 * 0.5 * density))));
		linearLayout.addView(v);
			
		ViewGroup.MarginLayoutParams lparams;
		
		// Built each time from the common settings flag, not taken from the DMI info.
		TechParam oldDmi = TechParam.asCheckOnly("showOldDmi",
				getResources().getString(R.string.CHART_SETTING_OLDDMI));
		boolean is_show_technical_olddmi = getMainActivity().getFXManager()
				.getAppSettings().getChartCommonSettings().is_show_technical_olddmi;
		oldDmi.enabled = is_show_technical_olddmi;
		
		// OldDmiRowView receives this setting so it can show its notice dialog through it.
		rowOldDmi = new OldDmiRowView(this, mMainActivity);
		rowOldDmi.build(oldDmi);
		
		ViewGroup listView = new ChartSettingListView(getContext());
		listView.addView(rowOldDmi);
		
		lparams = new LinearLayout
			.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						  LinearLayout.LayoutParams.WRAP_CONTENT);
		// Left margin only, 10 dp in pixels.
		lparams.setMargins((int) (10 * density), 0, 0, 0);
		linearLayout.addView(listView, lparams);
	}
}
