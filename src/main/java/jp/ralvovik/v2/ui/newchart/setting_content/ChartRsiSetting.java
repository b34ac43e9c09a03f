/*
 * Edits RSI chart settings: three period lines (params 0 to 2) through the inherited column lists,
 * and a fourth parameter through a segment row placed in the extra layout. setupViewForCustomize
 * creates that row from the stored value. applySetting and loadDefaultSetting both read or write
 * the row, so setupViewForCustomize must have run before either is called. loadSetting leaves the
 * row untouched.
 */
package jp.ralvovik.v2.ui.newchart.setting_content;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.widget.LinearLayout;

import app.trading.FixedDecimal;

import java.util.ArrayList;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.newchart.setting.ChartSettingListView;
import jp.ralvovik.v2.ui.newchart.setting.ChartSettingSegmentRowView;
import jp.ralvovik.v2.ui.newchart.technical.TechParam;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalInfo;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalKind;

@SuppressLint("ViewConstructor")
public class ChartRsiSetting extends BaseChartSetting {
    /**
     * This row is null until setupViewForCustomize creates it, and it is the only view for param
     * 3.
     */
    private ChartSettingSegmentRowView rowCalcType;

    public ChartRsiSetting(MainActivity mainActivity) {
        super(mainActivity);
        this.setTitle(R.string.CHART_SETTING_RSI);
    }

    @Override
    public void applySetting() {

        TechnicalInfo info = getFXManager().getAppSettings().getTechnicalInfoStore().getInfo(TechnicalKind.RSI);

        // The loop uses a fixed bound of three rather than params.size(), because param 3 is not a
        // line and has no column slot.
        for (int i = 0; i <= 2; ++i) {
            TechParam param = info.params.get(i);

            param.param = new FixedDecimal(0, mSettingValues.get(i));
            param.enabled = mSwitchStateValues.get(i);
            param.lineColor = mSettingColorValues.get(i);
            param.lineType = mSettingLineTypeValues.get(i);
        }

        // Only param 3's value is replaced, with the row's selection; its enabled flag, color and
        // line type keep their stored values.
        info.params.get(3).param = rowCalcType.getParam();
    }

    @Override
    public void initView() {
        List<String> list = new ArrayList<>();
        for (int i = 2; i <= 999; ++i) {
            list.add("" + i);
        }
        Resources resources = getResources();
        addSettingColumn(resources.getString(R.string.CHART_SETTING_RSI_SHORT), list.toArray(new String[1]), true);
        addSettingColumn(resources.getString(R.string.CHART_SETTING_RSI_MEDIUM), list.toArray(new String[1]), true);
        addSettingColumn(resources.getString(R.string.CHART_SETTING_RSI_LONG), list.toArray(new String[1]), true);

        addSettingColorColumn("", true);
        addSettingColorColumn("", true);
        addSettingColorColumn("", true);

        addSettingLineType("", true);
        addSettingLineType("", true);
        addSettingLineType("", true);

        mTitlesColorPicker = mTitles;
    }

    @Override
    public void loadDefaultSetting() {
        TechnicalInfo info = TechnicalKind.RSI.createInfo();

        for (int i = 0; i <= 2; ++i) {
            TechParam param = info.params.get(i);

            mSettingValues.set(i, (int)param.param.toScaledLong());
            mSwitchStateValues.set(i, param.enabled);
            mSettingColorValues.set(i, param.lineColor);
            mSettingLineTypeValues.set(i, param.lineType);
        }

        // This resets the segment row to the default param 3, matching the reset of the three line
        // columns.
        rowCalcType.setParam(info.params.get(3));
    }

    @Override
    public void loadSetting() {
        // loadSetting reloads only the three lines; param 3 keeps whatever the segment row was
        // built or set with.
        TechnicalInfo info = getFXManager().getAppSettings().getTechnicalInfoStore().getInfo(TechnicalKind.RSI);

        for (int i = 0; i <= 2; ++i) {
            TechParam param = info.params.get(i);

            mSettingValues.set(i, (int)param.param.toScaledLong());
            mSwitchStateValues.set(i, param.enabled);
            mSettingColorValues.set(i, param.lineColor);
            mSettingLineTypeValues.set(i, param.lineType);
        }

        TechnicalInfo defaultInfo = TechnicalKind.RSI.createInfo();

        for (int i = 0; i <= 2; ++i) {
            TechParam param = defaultInfo.params.get(i);

            mDefaultColorValues.set(i, param.lineColor);
        }
    }

    @Override
    public void setupViewForCustomize() {
        float density = getContext().getResources().getDisplayMetrics().density;
        TechnicalInfo info = getFXManager().getAppSettings().getTechnicalInfoStore().getInfo(TechnicalKind.RSI);
        LinearLayout layout = findViewById(R.id.layout_setting_extra);
        rowCalcType = new ChartSettingSegmentRowView(mMainActivity);

        // The row starts from the stored param 3, so it shows the saved choice without a
        // loadSetting step.
        rowCalcType.build(info.params.get(3));

        ChartSettingListView settingListView = new ChartSettingListView(getContext());
        settingListView.addView(rowCalcType);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The left margin is 10 dp converted to pixels and truncated; at density 2.75 that is
        // 27.5, cast to 27 px.
        layoutParams.setMargins((int) (10 * density), 0, 0, 0);
        layout.addView(settingListView, layoutParams);
    }
}
