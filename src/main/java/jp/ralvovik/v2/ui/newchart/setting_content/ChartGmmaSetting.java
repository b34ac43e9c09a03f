/*
 * Edits every GMMA param of the stored technical settings through one row view per param, without
 * the base class value lists. setupViewForCustomize builds the rows from the stored params in
 * order and keeps them in rowViewList. applySetting copies each row back into the stored param at
 * the same index, and loadDefaultSetting resets the rows from a freshly created info. Both
 * therefore need setupViewForCustomize to have run and the row count to match the param count.
 */
package jp.ralvovik.v2.ui.newchart.setting_content;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.settings.TechnicalInfoStore;

import java.util.ArrayList;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.newchart.setting.ChartSettingListView;
import jp.ralvovik.v2.ui.newchart.setting.ChartSettingRowView;
import jp.ralvovik.v2.ui.newchart.technical.TechParam;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalInfo;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalKind;

@SuppressLint("ViewConstructor")
public class ChartGmmaSetting extends BaseChartSetting {
	
	/**
	 * Index i holds the row for param i.
	 */
	private List<ChartSettingRowView> rowViewList = new ArrayList<ChartSettingRowView>();
	
	public ChartGmmaSetting(MainActivity mainActivity) {
		super(mainActivity);
		this.setTitle(R.string.CHART_SETTING_GMMA);
	}
	
	/**
	 * (non-Javadoc)
	 * @see jp.ralvovik.v2.ui.newchart.setting_content.BaseChartSetting#applySetting()
	 */
	@Override
	public void applySetting() {
		TechnicalInfoStore store = getFXManager().getAppSettings().getTechnicalInfoStore();
		TechnicalInfo info = store.getInfo(TechnicalKind.GMMA);
		
		for (int i=0; i<info.params.size(); i++) {
			TechParam param = info.params.get(i);
			ChartSettingRowView row = rowViewList.get(i);

			param.enabled = row.getParamEnabled();
			// All four fields, including the value and line type, come from the row.
			param.param = row.getParamValue();
			param.lineColor = row.getParamColor();
			param.lineType = row.getParamLineType();
		}
	}

	/**
	 * (non-Javadoc)
	 * @see jp.ralvovik.v2.ui.newchart.setting_content.BaseChartSetting#loadDefaultSetting()
	 */
	@Override
	public void loadDefaultSetting() {
		TechnicalInfo info = TechnicalKind.GMMA.createInfo();
		
		for (int i = 0; i < info.params.size(); i++)
			rowViewList.get(i).setParam(info.params.get(i));
	}
	
	/**
	 * (non-Javadoc)
	 * @see jp.ralvovik.v2.ui.newchart.setting_content.BaseChartSetting#setupViewForCustomize()
	 */
	@Override
	public void setupViewForCustomize() {
		Resources		resources	= this.getContext().getResources();
		float 			density		= resources.getDisplayMetrics().density;
		TechnicalInfoStore store 	= getFXManager().getAppSettings().getTechnicalInfoStore();
		TechnicalInfo info			= store.getInfo(TechnicalKind.GMMA);
		TechnicalInfo defaultInfo	= TechnicalKind.GMMA.createInfo();
		
		ViewGroup listView = new ChartSettingListView(getContext());
		for (int i=0; i<info.params.size(); i++) {
			ChartSettingRowView row = new ChartSettingRowView(mMainActivity);
			row.build(info.params.get(i));
			// The row starts from the stored param but keeps the default colour from a fresh info.
			row.defaultColor = defaultInfo.params.get(i).lineColor;
			listView.addView(row);
			rowViewList.add(row);
		}
		
		LinearLayout	linearLayout	= (LinearLayout) findViewById(R.id.layout_setting_extra);
		ViewGroup.MarginLayoutParams	lparams	= new LinearLayout.LayoutParams(
												   LinearLayout.LayoutParams.MATCH_PARENT,
												   LinearLayout.LayoutParams.WRAP_CONTENT);
		// Left and bottom margins of 10 dp in pixels.
		lparams.setMargins((int) (10 * density), 0, 0, (int) (10 * density));
		linearLayout.addView(listView, lparams);
	}
}
