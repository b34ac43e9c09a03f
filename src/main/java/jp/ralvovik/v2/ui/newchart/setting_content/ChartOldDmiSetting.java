/*
 * Backs the settings screen for the OLDDMI technical indicator. loadSetting or loadDefaultSetting
 * copies each indicator parameter's period, on/off switch, line color and line type into four
 * parallel lists. initView declares five period columns, plus matching color and line-type
 * columns, for those values. applySetting writes the lists back into the OLDDMI entry of the
 * shared TechnicalInfoStore. Position k in every list belongs to params.get(k), so the lists and
 * the columns must keep the parameters' order.
 */
package jp.ralvovik.v2.ui.newchart.setting_content;

import android.annotation.SuppressLint;

import app.settings.TechnicalInfoStore;
import app.trading.FixedDecimal;

import java.util.ArrayList;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.newchart.technical.TechParam;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalInfo;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalKind;

@SuppressLint("ViewConstructor")
public class ChartOldDmiSetting extends BaseChartSetting {

	@Override
	public void applySetting() {
		// 新チャートのデータストアから設定を取得
		TechnicalInfoStore technicalInfoStore = getFXManager().getAppSettings().getTechnicalInfoStore();
		TechnicalInfo techInfo = technicalInfoStore.getInfo(TechnicalKind.OLDDMI);

		// 各パラメータの表示/非表示状態、値、色は共通で扱う
		for (int k = 0; k < techInfo.params.size(); k++) {
			TechParam param = techInfo.params.get(k);
			// The period goes into a FixedDecimal with 0 as its first argument, the same form
			// loadSetting reads back through toScaledLong(); for example, 14 in the list is stored
			// as FixedDecimal(0, 14). The lists must hold at least params.size() entries, so a
			// load has to run first.
			param.param = new FixedDecimal(0, mSettingValues.get(k));
			param.enabled = mSwitchStateValues.get(k);
			param.lineColor = mSettingColorValues.get(k);
			param.lineType = mSettingLineTypeValues.get(k);
		}
	}


	public ChartOldDmiSetting(MainActivity mainActivity) {
		super(mainActivity);
		setTitle(R.string.CHART_SETTING_OLDDMI);
	}

    /**
     * Empties all four lists so the following add() calls start again at index 0 and stay aligned
     * with parameter positions; without it, reloaded values would be appended after the old ones.
     * mDefaultColorValues is left as it is.
     */
    private void clear() {
        mSettingValues.clear();
        mSwitchStateValues.clear();
        mSettingColorValues.clear();
        mSettingLineTypeValues.clear();
    }

	@Override
	public void initView() {
		ArrayList<String> values = new ArrayList<>();
		// The periods offered are 2 through 999, and all five columns share them.
		for (int i = 2; i <=999; i++) {
			values.add("" + i);
		}

		// The column order TR, +DI, -DI, ADX, ADXR must match the order of the OLDDMI params,
		// because every list is indexed by parameter position.
		addSettingColumn("TR", values.toArray(new String[1]), false);
		addSettingColumn("+DI", values.toArray(new String[1]), false);
		addSettingColumn("-DI", values.toArray(new String[1]), false);
		addSettingColumn("ADX", values.toArray(new String[1]), false);
		addSettingColumn("ADXR", values.toArray(new String[1]), true);

		addSettingColorColumn("", false);
		addSettingColorColumn("", true);
		addSettingColorColumn("", true);
		addSettingColorColumn("", true);
		addSettingColorColumn("", true);

		addSettingLineType("", false);
		addSettingLineType("", true);
		addSettingLineType("", true);
		addSettingLineType("", true);
		addSettingLineType("", true);

		// titles for color picker
		mTitlesColorPicker = mTitles;
	}


	@Override
	public void loadSetting() {
        clear();

        // 新チャートのデータストアから設定を取得
        TechnicalInfoStore technicalInfoStore = getFXManager().getAppSettings().getTechnicalInfoStore();
        TechnicalInfo techInfo = technicalInfoStore.getInfo(TechnicalKind.OLDDMI);

        // 各パラメータの表示/非表示状態、値、色は共通で扱う
        for (int k = 0; k < techInfo.params.size(); k++) {
			TechParam param = techInfo.params.get(k);
            mSettingValues.add((int)param.param.toScaledLong());
            mSwitchStateValues.add(param.enabled);
            mSettingColorValues.add(param.lineColor);
            mSettingLineTypeValues.add(param.lineType);
        }

        // デフォルトの色を取得
        TechnicalInfo defaultTechInfo = TechnicalKind.OLDDMI.createInfo();
        for (int k = 0; k < defaultTechInfo.params.size(); k++) {
			TechParam param = defaultTechInfo.params.get(k);
            // set(k, ...) replaces an existing slot rather than appending, so mDefaultColorValues
            // must already hold at least as many entries as the default params. The colors come
            // from a fresh createInfo(), so stored user edits never reach them.
            mDefaultColorValues.set(k, param.lineColor);
        }
    }


	@Override
    public void loadDefaultSetting() {
        // Values come from a freshly created default info, and the store stays untouched until
        // applySetting runs; mDefaultColorValues is not refreshed here.
        clear();

        // デフォルト設定を取得
        TechnicalInfo techInfo = TechnicalKind.OLDDMI.createInfo();

        // 各パラメータの表示/非表示状態、値、色は共通で扱う
        for (int k = 0; k < techInfo.params.size(); k++) {
			TechParam param = techInfo.params.get(k);
            mSettingValues.add((int)param.param.toScaledLong());
            mSwitchStateValues.add(param.enabled);
            mSettingColorValues.add(param.lineColor);
            mSettingLineTypeValues.add(param.lineType);
        }
	}


}
