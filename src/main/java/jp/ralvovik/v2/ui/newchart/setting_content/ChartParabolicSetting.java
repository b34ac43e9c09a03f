/*
 * Backs the parabolic indicator's settings screen by moving values between the PARABOLIC entry of
 * the shared TechnicalInfoStore and the screen. Three numeric columns shown with three decimals
 * are held in mSettingValues and map to params 0, 1 and 4. Params 2 and 3, the buy and sell
 * signals, are edited through two ChartSettingRowView rows placed in the extra layout. setSetting
 * turns stored decimals into list values, and applySetting turns them back. setupViewForCustomize
 * must create the rows before applySetting or loadDefaultSetting use them.
 */
package jp.ralvovik.v2.ui.newchart.setting_content;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.settings.TechnicalInfoStore;
import app.trading.FixedDecimal;

import java.util.ArrayList;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.newchart.setting.ChartSettingListView;
import jp.ralvovik.v2.ui.newchart.setting.ChartSettingRowView;
import jp.ralvovik.v2.ui.newchart.technical.TechParam;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalInfo;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalKind;

/**
 * パラボリックの設定ダイアログ
 */
@SuppressLint("ViewConstructor")
public class ChartParabolicSetting extends BaseChartSetting {

	@Override
	public void applySetting() {
		// データストアから設定を取得
		TechnicalInfoStore technicalInfoStore = getFXManager().getAppSettings().getTechnicalInfoStore();
		TechnicalInfo techInfo = technicalInfoStore.getInfo(TechnicalKind.PARABOLIC);

		// 画面の設定値をデータストアへ転記（選択肢は1始まり）
		techInfo.params.get( 0).param = new FixedDecimal(3, mSettingValues.get(0) - 1);
		techInfo.params.get( 1).param = new FixedDecimal(3, mSettingValues.get(1) - 1);
		// The buy and sell colors and switches are read from the row views, not from the lists.
		TechParam buyParam = techInfo.params.get( 2);
		buyParam.lineColor = rowBuy.getParamColor();
		buyParam.enabled = rowBuy.getParamEnabled();
		TechParam sellParam = techInfo.params.get( 3);
		sellParam.lineColor = rowSell.getParamColor();
		sellParam.enabled = rowSell.getParamEnabled();
		techInfo.params.get( 4).param = new FixedDecimal(3, mSettingValues.get(2) - 1);
	}


	private void setSetting(TechnicalInfo techInfo) {
		// 表示設定を設定値リストへ転記
		mSettingValues.clear();
		// The value is rounded to the nearest 0.001 step.
		Integer initAccel = (int)Math.round(techInfo.params.get( 0).param.toDouble() * 1000.0);
		// Each value is scaled by 1000 and shifted up by one, so 0.02 gives round(20.0) + 1 = 21.
		// List index 2 holds param 4 because params 2 and 3 have no numeric column.
		mSettingValues.add(initAccel + 1);
		Integer maxAccel = (int)Math.round(techInfo.params.get( 1).param.toDouble() * 1000.0);
		mSettingValues.add(maxAccel + 1);
		Integer dispAccel = (int)Math.round(techInfo.params.get( 4).param.toDouble() * 1000.0);
		mSettingValues.add(dispAccel + 1);
	}


	@Override
	public void loadSetting() {
		// データストアから設定を取得
		TechnicalInfoStore technicalInfoStore = getFXManager().getAppSettings().getTechnicalInfoStore();
		TechnicalInfo techInfo = technicalInfoStore.getInfo(TechnicalKind.PARABOLIC);

		setSetting(techInfo);
	}


	public ChartParabolicSetting(MainActivity mainActivity) {
		super(mainActivity);
		this.setTitle(R.string.CHART_SETTING_PARABOLIC);
	}

	@Override
	public void setupViewForCustomize() {
		// The density turns the 10-unit margin below into pixels; for example, 10 * 2.0 = 20 px on
		// a density-2.0 screen, and the cast drops any fraction.
		float scale = getContext().getResources().getDisplayMetrics().density;

		TechnicalInfoStore technicalInfoStore = getFXManager().getAppSettings().getTechnicalInfoStore();

		TechnicalInfo techInfo = technicalInfoStore.getInfo(TechnicalKind.PARABOLIC);
		// A fresh default info supplies each row's defaultColor, independent of what the user has
		// stored.
		TechnicalInfo defaultInfo = TechnicalKind.PARABOLIC.createInfo();

		LinearLayout extraLayout = findViewById(R.id.layout_setting_extra);

		// 買いシグナル
		rowBuy = new ChartSettingRowView(mMainActivity);
		// The rows are built from the stored params, so they open with the current colors and
		// switches.
		rowBuy.build(techInfo.params.get(2));
		rowBuy.defaultColor = defaultInfo.params.get(2).lineColor;

		rowSell = new ChartSettingRowView(mMainActivity);
		rowSell.build(techInfo.params.get(3));
		rowSell.defaultColor = defaultInfo.params.get(3).lineColor;

		ChartSettingListView list = new ChartSettingListView(getContext());
		// Sell is added before buy, so the list holds the sell row first.
		list.addView(rowSell);
		list.addView(rowBuy);

		LinearLayout.LayoutParams listLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = (int)(10 * scale);
		// The margin is set on the left and bottom only.
		listLayoutParams.setMargins(margin, 0, 0, margin);

		extraLayout.addView(list, listLayoutParams);
	}

	@Override
	public void initView() {
		ArrayList<String> list = new ArrayList<>();
		// Labels run from "0.001" to "1.000" in steps of 0.001, which is the same scale setSetting
		// multiplies by 1000.
		for (int i = 1; i <= 1000; i++) {
			list.add(String.format("%.3f", i * 0.001));
		}

		Resources resources = getResources();
		// The column order must match indices 0, 1 and 2 of mSettingValues as used by setSetting
		// and applySetting.
		addSettingColumn(resources.getString(R.string.CHART_SETTING_PARABOLIC_INIT), list.toArray(new String[1]), false);
		addSettingColumn(resources.getString(R.string.CHART_SETTING_PARABOLIC_MAX), list.toArray(new String[1]), false);
		addSettingColumn(resources.getString(R.string.Chart_SETTING_PARABOLIC_ACCELARATION), list.toArray(new String[1]), false);

		// titles for color picker
		mTitlesColorPicker = mTitles;
	}

	@Override
	public void loadDefaultSetting() {
		// デフォルト設定を取得
		TechnicalInfo techInfoDefault = TechnicalKind.PARABOLIC.createInfo();

		setSetting(techInfoDefault);

		// The rows are reset directly because their state lives outside mSettingValues.
		rowBuy.setParam(techInfoDefault.params.get(2));
		rowSell.setParam(techInfoDefault.params.get(3));
	}

	/**
	 * These are assigned only in setupViewForCustomize and hold the buy and sell signal state that
	 * applySetting reads.
	 */
	private ChartSettingRowView rowBuy;
	private ChartSettingRowView rowSell;

}
