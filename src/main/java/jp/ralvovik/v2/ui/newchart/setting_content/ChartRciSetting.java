/*
 * Edits the short, medium and long RCI lines on the chart settings screen. Each stored TechParam
 * of the RCI entry maps to slot i of the inherited lists for period, switch, line color and line
 * type. initView builds three columns of each kind. loadSetting fills the lists from the app's
 * technical info store, loadDefaultSetting fills them from a freshly created default info, and
 * applySetting writes them back into the stored params.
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
public class ChartRciSetting extends BaseChartSetting {
    public ChartRciSetting(MainActivity mainActivity) {
        super(mainActivity);
        this.setTitle(R.string.CHART_SETTING_RCI);
    }

    @Override
    public void applySetting() {

        TechnicalInfo info = getFXManager().getAppSettings().getTechnicalInfoStore().getInfo(TechnicalKind.RCI);

        // The bound is the info's own parameter count, so each of the four lists must hold at
        // least that many entries; initView adds three columns of each kind.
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
        // Picker choices run from 2 to 999 inclusive (998 strings), so a period of 1 or one above
        // 999 cannot be picked.
        for (int i = 2; i <= 999; ++i) {
            list.add("" + i);
        }
        Resources resources = getResources();
        // A one-element array is too small for 998 strings, so toArray allocates a new array of
        // the right length for each column.
        addSettingColumn(resources.getString(R.string.CHART_SETTING_RCI_SHORT), list.toArray(new String[1]), true);
        addSettingColumn(resources.getString(R.string.CHART_SETTING_RCI_MEDIUM), list.toArray(new String[1]), true);
        addSettingColumn(resources.getString(R.string.CHART_SETTING_RCI_LONG), list.toArray(new String[1]), true);

        addSettingColorColumn("", true);
        addSettingColorColumn("", true);
        addSettingColorColumn("", true);

        addSettingLineType("", true);
        addSettingLineType("", true);
        addSettingLineType("", true);

        // This shares one list object, so the color picker shows the same three column titles.
        mTitlesColorPicker = mTitles;
    }

    @Override
    public void loadDefaultSetting() {
        TechnicalInfo info = TechnicalKind.RCI.createInfo();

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
        TechnicalInfo info = getFXManager().getAppSettings().getTechnicalInfoStore().getInfo(TechnicalKind.RCI);

        for (int i = 0; i < info.params.size(); ++i) {
            TechParam param = info.params.get(i);

            mSettingValues.set(i, (int)param.param.toScaledLong());
            mSwitchStateValues.set(i, param.enabled);
            mSettingColorValues.set(i, param.lineColor);
            mSettingLineTypeValues.set(i, param.lineType);
        }

        // A second fresh default info fills mDefaultColorValues; loadDefaultSetting never sets
        // them, so default colors are refreshed only here.
        TechnicalInfo defaultInfo = TechnicalKind.RCI.createInfo();

        for (int i = 0; i < defaultInfo.params.size(); ++i) {
            TechParam param = defaultInfo.params.get(i);

            mDefaultColorValues.set(i, param.lineColor);
        }
    }
}
