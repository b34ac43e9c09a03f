/*
 * Edits the span model indicator, whose TechnicalInfo has six params but shows only three in the
 * base class's value columns: span A, span B and the delay line map to params 0, 1 and 5. The
 * cloud's on/off switch (param 2) and its two fill colours (params 3 and 4) get their own
 * ChartSettingRowView rows, which setupViewForCustomize creates below the standard columns.
 * setupViewForCustomize must run before loadDefaultSetting or applySetting, because both use those
 * row fields. applySetting gathers the columns and rows back into the stored params.
 */
package jp.ralvovik.v2.ui.newchart.setting_content;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.settings.TechnicalInfoStore;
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
public class ChartSpanModelSetting extends BaseChartSetting {

    /**
     * Row for the cloud's enabled switch, bound to param 2.
     */
    private ChartSettingRowView rowKumo;
    /**
     * Colour rows for params 3 and 4; only their colours are written back.
     */
    private ChartSettingRowView rowKumoColor1;
    private ChartSettingRowView rowKumoColor2;

    public ChartSpanModelSetting(MainActivity context) {
        super(context);

        setTitle("スパンモデル");
    }

    /**
     * Rebuilds the four value lists with clear and add, so list index 2 holds param 5. The delay
     * line's entry follows the two spans directly, whatever gap lies between them in the params.
     */
    private void setSetting(TechnicalInfo ti) {
        mSettingValues.clear();
        mSettingColorValues.clear();
        mSettingLineTypeValues.clear();
        mSwitchStateValues.clear();
        TechParam p1 = ti.params.get(0);
        mSettingValues.add((int) p1.param.toScaledLong());
        mSettingColorValues.add(p1.lineColor);
        mSettingLineTypeValues.add(p1.lineType);
        mSwitchStateValues.add(p1.enabled);
        TechParam p2 = ti.params.get(1);
        mSettingValues.add((int) p2.param.toScaledLong());
        mSettingColorValues.add(p2.lineColor);
        mSettingLineTypeValues.add(p2.lineType);
        mSwitchStateValues.add(p2.enabled);
        // Param 5 is read here, skipping params 2 to 4, which the extra rows own.
        TechParam p3 = ti.params.get(5);
        mSettingValues.add((int) p3.param.toScaledLong());
        mSettingColorValues.add(p3.lineColor);
        mSettingLineTypeValues.add(p3.lineType);
        mSwitchStateValues.add(p3.enabled);
    }

    @Override
    public void applySetting() {
        TechnicalInfoStore tecSettings = getFXManager().getAppSettings().getTechnicalInfoStore();
        TechnicalInfo ti = tecSettings.getInfo(TechnicalKind.SPANMODEL);

        TechParam p1 = ti.params.get(0);
        p1.param = new FixedDecimal(0, mSettingValues.get(0));
        p1.lineColor = mSettingColorValues.get(0);
        p1.lineType = mSettingLineTypeValues.get(0);
        p1.enabled = mSwitchStateValues.get(0);

        TechParam p2 = ti.params.get(1);
        p2.param = new FixedDecimal(0, mSettingValues.get(1));
        p2.lineColor = mSettingColorValues.get(1);
        p2.lineType = mSettingLineTypeValues.get(1);
        p2.enabled = mSwitchStateValues.get(1);

        // Column 2 goes back to param 5, mirroring the mapping in setSetting.
        TechParam p3 = ti.params.get(5);
        p3.param = new FixedDecimal(0, mSettingValues.get(2));
        p3.lineColor = mSettingColorValues.get(2);
        p3.lineType = mSettingLineTypeValues.get(2);
        p3.enabled = mSwitchStateValues.get(2);

        // Only the cloud's enabled flag comes from its row; the two colour rows supply only
        // lineColor.
        ti.params.get(2).enabled = rowKumo.getParamEnabled();

        ti.params.get(3).lineColor = rowKumoColor1.getParamColor();
        ti.params.get(4).lineColor = rowKumoColor2.getParamColor();
    }

    @Override
    public void initView() {
        List<String> values = new ArrayList<>();
        Resources res = getResources();
        // Periods 2 to 999 are offered for each of the three columns.
        for (int i = 2; i <= 999; i++) {
            values.add("" + i);
        }
        addSettingColumn("スパンA", values.toArray(new String[1]), true);
        addSettingColumn("スパンB", values.toArray(new String[1]), true);
        addSettingColumn(res.getString(R.string.CHART_SETTING_ICHI_DELAY),
                values.toArray(new String[1]), true);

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
        TechnicalInfo ti = TechnicalKind.SPANMODEL.createInfo();

        setSetting(ti);

        // Factory params for the cloud go straight into the extra rows, since setSetting leaves
        // params 2 to 4 untouched.
        rowKumo.setParam(ti.params.get(2));
        rowKumoColor1.setParam(ti.params.get(3));
        rowKumoColor2.setParam(ti.params.get(4));
    }

    @Override
    public void loadSetting() {
        TechnicalInfo ti = getFXManager().getAppSettings().getTechnicalInfoStore().
                getInfo(TechnicalKind.SPANMODEL);
        setSetting(ti);
        TechnicalInfo tiDefault = TechnicalKind.SPANMODEL.createInfo();

        // Default colours follow the same 0, 1, 5 order as the columns, so a reset on column i
        // picks the matching factory colour.
        mDefaultColorValues.clear();
        TechParam p1 = tiDefault.params.get(0);
        mDefaultColorValues.add(p1.lineColor);
        TechParam p2 = tiDefault.params.get(1);
        mDefaultColorValues.add(p2.lineColor);
        TechParam p3 = tiDefault.params.get(5);
        mDefaultColorValues.add(p3.lineColor);
    }

    @Override
    public void setupViewForCustomize() {
        Resources res = getContext().getResources();
        float fmag = res.getDisplayMetrics().density;

        TechnicalInfoStore tecSettings = getFXManager().getAppSettings().getTechnicalInfoStore();
        TechnicalInfo ti = tecSettings.getInfo(TechnicalKind.SPANMODEL);
        TechnicalInfo tiDefault = TechnicalKind.SPANMODEL.createInfo();

        // 追加設定部分
        LinearLayout layoutExtra = (LinearLayout) findViewById(R.id.layout_setting_extra);

        // 「雲」を追加
        rowKumo = new ChartSettingRowView(mMainActivity);
        // The row is built from the stored param 2 object, and applySetting later reads the row,
        // not this object, to update the param.
        rowKumo.build(ti.params.get(2));
        ChartSettingListView rowGroup = new ChartSettingListView(getContext());
        rowGroup.addView(rowKumo);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are in dp scaled by screen density; at density 2.0 the cloud group is indented
        // 20 px.
        int offsetX = (int) (10f * fmag);
        param.setMargins(offsetX, 0, 0, 0);
        layoutExtra.addView(rowGroup, param);

        // 「雲色1」を追加
        rowKumoColor1 = new ChartSettingRowView(mMainActivity);
        rowKumoColor1.build(ti.params.get(3));
        // The factory colour for param 3 gives the row a reset target that does not depend on the
        // stored colour.
        rowKumoColor1.defaultColor = tiDefault.params.get(3).lineColor;

        // 「雲色2」を追加
        rowKumoColor2 = new ChartSettingRowView(mMainActivity);
        rowKumoColor2.build(ti.params.get(4));
        rowKumoColor2.defaultColor = tiDefault.params.get(4).lineColor;

        // リストとして表示
        rowGroup = new ChartSettingListView(getContext());
        rowGroup.addView(rowKumoColor1);
        rowGroup.addView(rowKumoColor2);
        param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The colour group is indented further, with 30 dp on the left and a 10 dp gap below; at
        // density 2.0 that is 60 px and 20 px.
        offsetX = (int) (30f * fmag);
        int offsetY = (int) (10f * fmag);
        param.setMargins(offsetX, 0, 0, offsetY);
        layoutExtra.addView(rowGroup, param);
    }
}
