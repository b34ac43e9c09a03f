/*
 * Edits RVI chart settings. The RVI line (param 0) uses the middle of three inherited columns, and
 * the signal line (param 1) uses a ChartSettingRowView added to the extra layout. setSetting fills
 * the column lists for both load paths, and applySetting writes the column values and the row's
 * values back into the stored info. loadDefaultSetting and applySetting dereference rowViewSignal,
 * so setupViewForCustomize must create it first.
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
import jp.ralvovik.v2.ui.newchart.setting.ChartSettingRowView;
import jp.ralvovik.v2.ui.newchart.technical.TechParam;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalInfo;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalKind;

@SuppressLint("ViewConstructor")
public class ChartRviSetting extends BaseChartSetting {
    /**
     * The signal line's editor; it is null until setupViewForCustomize builds it.
     */
    private ChartSettingRowView rowViewSignal;

    public ChartRviSetting(MainActivity mainActivity) {
        super(mainActivity);
        setTitle(R.string.CHART_SETTING_RVI);
    }

    /**
     * The period lives in slot 0 of mSettingValues, while switch, color and line type use slot 1,
     * the middle column and the only one built with true.
     */
    private void setSetting(TechnicalInfo info) {
        TechParam param = info.params.get(0);

        mSettingValues.set(0, (int)param.param.toScaledLong());
        mSwitchStateValues.set(1, param.enabled);
        mSettingColorValues.set(1, param.lineColor);
        mSettingLineTypeValues.set(1, param.lineType);
    }

    @Override
    public void applySetting() {
        TechnicalInfo info = getFXManager().getAppSettings().getTechnicalInfoStore().getInfo(TechnicalKind.RVI);
        TechParam param = info.params.get(0);

        param.param = new FixedDecimal(0, mSettingValues.get(0));
        param.enabled = mSwitchStateValues.get(1);
        param.lineColor = mSettingColorValues.get(1);
        param.lineType = mSettingLineTypeValues.get(1);

        // The signal line's period is never written here; only its switch, color and line type
        // come from the row.
        TechParam param_signal = info.params.get(1);

        param_signal.enabled = rowViewSignal.getParamEnabled();
        param_signal.lineColor = rowViewSignal.getParamColor();
        param_signal.lineType = rowViewSignal.getParamLineType();
    }

    @Override
    public void initView() {
        List<String> list = new ArrayList<>();
        for (int i = 2; i <= 999; ++i) {
            list.add("" + i);
        }
        Resources resources = getResources();
        // Switch-only columns built with false flank the RVI column, which puts it at slot 1 of
        // the switch, color and line-type lists.
        addSettingColumnSwitchOnly(false);
        addSettingColumn(resources.getString(R.string.CHART_SETTING_RVI_RVI), list.toArray(new String[1]), true);
        addSettingColumnSwitchOnly(false);

        addSettingColorColumn("", false);
        addSettingColorColumn("", true);
        addSettingColorColumn("", false);

        addSettingLineType("", false);
        addSettingLineType("", true);
        addSettingLineType("", false);

        // Picker titles follow the three-column order, blank except for the middle RVI column.
        mTitlesColorPicker.add("");
        mTitlesColorPicker.add(resources.getString(R.string.CHART_SETTING_RVI_RVI));
        mTitlesColorPicker.add("");
    }

    @Override
    public void loadDefaultSetting() {
        TechnicalInfo info = TechnicalKind.RVI.createInfo();

        setSetting(info);

        // A default reset also pushes the default signal param into its row.
        rowViewSignal.setParam(info.params.get(1));
    }

    @Override
    public void loadSetting() {
        setSetting(getFXManager().getAppSettings().getTechnicalInfoStore().getInfo(TechnicalKind.RVI));

        // Only slot 1's default color is refreshed; the signal row gets its default color once, in
        // setupViewForCustomize.
        TechParam param = TechnicalKind.RVI.createInfo().params.get(0);

        mDefaultColorValues.set(1, param.lineColor);
    }

    @Override
    public void setupViewForCustomize() {
        float density = getContext().getResources().getDisplayMetrics().density;
        TechnicalInfo info = getFXManager().getAppSettings().getTechnicalInfoStore().getInfo(TechnicalKind.RVI);
        TechnicalInfo defaultInfo = TechnicalKind.RVI.createInfo();
        rowViewSignal = new ChartSettingRowView(mMainActivity);

        rowViewSignal.build(info.params.get(1));
        // The row keeps the default signal color, taken from a fresh default info, separately from
        // mDefaultColorValues.
        rowViewSignal.defaultColor = defaultInfo.params.get(1).lineColor;

        ChartSettingListView settingListView = new ChartSettingListView(getContext());
        settingListView.addView(rowViewSignal);

        LinearLayout layout = findViewById(R.id.layout_setting_extra);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 10 dp in pixels, truncated by the int cast, for example 20 px at density 2.0.
        layoutParams.setMargins((int) (10 * density), 0, 0, 0);
        layout.addView(settingListView, layoutParams);
    }
}
