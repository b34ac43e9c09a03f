/*
 * Edits the short, medium and long ROC lines on the chart settings screen. Slot i of the inherited
 * period, switch, color and line-type lists stands for params.get(i) of the ROC entry. The lists
 * are loaded from the store or from a new default info, and applySetting copies them back. It
 * follows the same flow as the other per-indicator setting views that extend BaseChartSetting.
 */
package jp.ralvovik.v2.ui.newchart.setting_content;

import android.annotation.SuppressLint;
import android.content.res.Resources;

import app.trading.FixedDecimal;

import java.util.ArrayList;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.newchart.technical.TechParam;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalInfo;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalKind;

@SuppressLint("ViewConstructor")
public class ChartRocSetting extends BaseChartSetting {
    public ChartRocSetting(MainActivity mainActivity) {
        super(mainActivity);
        setTitle(R.string.CHART_SETTING_ROC);
    }

    @Override
    public void applySetting() {
        // applySetting takes the info held by the store and assigns into its TechParam objects in
        // place.
        TechnicalInfo info = getFXManager().getAppSettings().getTechnicalInfoStore().getInfo(TechnicalKind.ROC);

        for (int i = 0; i < info.params.size(); ++i) {
            TechParam param = info.params.get(i);

            param.param = new FixedDecimal(0, mSettingValues.get(i));
            param.enabled = mSwitchStateValues.get(i);
            param.lineColor = mSettingColorValues.get(i);
            param.lineType = mSettingLineTypeValues.get(i);
        }
    }

    @Override
    public void initView() {
        List<String> list = new ArrayList<>();
        // The picker offers periods 2 through 999, which is 998 entries.
        for (int i = 2; i <= 999; ++i) {
            list.add("" + i);
        }
        Resources resources = getResources();
        addSettingColumn(resources.getString(R.string.CHART_SETTING_ROC_SHORT), list.toArray(new String[1]), true);
        addSettingColumn(resources.getString(R.string.CHART_SETTING_ROC_MEDIUM), list.toArray(new String[1]), true);
        addSettingColumn(resources.getString(R.string.CHART_SETTING_ROC_LONG), list.toArray(new String[1]), true);

        addSettingColorColumn("", true);
        addSettingColorColumn("", true);
        addSettingColorColumn("", true);

        addSettingLineType("", true);
        addSettingLineType("", true);
        addSettingLineType("", true);

        // Color picker titles are the same list object as the column titles, not a copy.
        mTitlesColorPicker = mTitles;
    }

    @Override
    public void loadDefaultSetting() {
        // createInfo builds a separate default info, so resetting the lists leaves stored values
        // alone until applySetting runs.
        TechnicalInfo info = TechnicalKind.ROC.createInfo();

        for (int i = 0; i < info.params.size(); ++i) {
            TechParam param = info.params.get(i);

            mSettingValues.set(i, (int)param.param.toScaledLong());
            mSwitchStateValues.set(i, param.enabled);
            mSettingColorValues.set(i, param.lineColor);
            mSettingLineTypeValues.set(i, param.lineType);
        }
    }

    @Override
    public void loadSetting() {
        TechnicalInfo info = getFXManager().getAppSettings().getTechnicalInfoStore().getInfo(TechnicalKind.ROC);

        for (int i = 0; i < info.params.size(); ++i) {
            TechParam param = info.params.get(i);

            mSettingValues.set(i, (int)param.param.toScaledLong());
            mSwitchStateValues.set(i, param.enabled);
            mSettingColorValues.set(i, param.lineColor);
            mSettingLineTypeValues.set(i, param.lineType);
        }

        // Default colors come from a fresh default info and feed mDefaultColorValues, which only
        // loadSetting fills.
        TechnicalInfo defaultInfo = TechnicalKind.ROC.createInfo();

        for (int i = 0; i < defaultInfo.params.size(); ++i) {
            TechParam param = defaultInfo.params.get(i);

            mDefaultColorValues.set(i, param.lineColor);
        }
    }
}
