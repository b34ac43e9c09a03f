/*
 * Edits the super Bollinger indicator, whose TechnicalInfo has eight params. Two standard columns,
 * labelled TP and delay, map to params 0 and 4 for period, colour, line type and switch. Params 1
 * to 3 are edited through three signal rows (switch, colour and line type), and params 5 to 7
 * through three fill rows (switch and colour only). setupViewForCustomize creates all six rows and
 * groups them into two lists, and it has to run first because applySetting and loadDefaultSetting
 * read those row fields. loadSetting refreshes only the two column params and their default
 * colours.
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
public class ChartSuperBollingerSetting extends BaseChartSetting {

    /**
     * Rows for params 1 to 3, each carrying a switch, a colour and a line type.
     */
    private ChartSettingRowView rowSig1;
    private ChartSettingRowView rowSig2;
    private ChartSettingRowView rowSig3;
    /**
     * Rows for params 5 to 7; applySetting reads only their switch and colour.
     */
    private ChartSettingRowView rowSigFill1;
    private ChartSettingRowView rowSigFill2;
    private ChartSettingRowView rowSigFill3;

    public ChartSuperBollingerSetting(MainActivity context) {
        super(context);

        setTitle(R.string.CHART_SETTING_SUPERBOLL);
    }

    /**
     * Clears and refills the lists so that index 0 holds param 0 and index 1 holds param 4. The
     * rows own every param in between.
     */
    private void setSetting(TechnicalInfo ti) {
        mSettingValues.clear();
        mSwitchStateValues.clear();
        mSettingColorValues.clear();
        mSettingLineTypeValues.clear();
        TechParam p1 = ti.params.get(0);
        mSettingValues.add((int) p1.param.toScaledLong());
        mSwitchStateValues.add(p1.enabled);
        mSettingColorValues.add(p1.lineColor);
        mSettingLineTypeValues.add(p1.lineType);
        TechParam p2 = ti.params.get(4);
        mSettingValues.add((int) p2.param.toScaledLong());
        mSwitchStateValues.add(p2.enabled);
        mSettingColorValues.add(p2.lineColor);
        mSettingLineTypeValues.add(p2.lineType);
    }

    @Override
    public void applySetting() {
        TechnicalInfoStore tecSettings = getFXManager().getAppSettings().getTechnicalInfoStore();
        TechnicalInfo ti = tecSettings.getInfo(TechnicalKind.SBOLLINGER);

        // The period from column 0 replaces the FixedDecimal of param 0 outright.
        TechParam p1 = ti.params.get(0);
        p1.param = new FixedDecimal(0, mSettingValues.get(0));
        p1.enabled = mSwitchStateValues.get(0);
        p1.lineColor = mSettingColorValues.get(0);
        p1.lineType = mSettingLineTypeValues.get(0);


        // Params 1 to 3 take no period; only the switch, colour and line type come from the rows.
        TechParam p2 = ti.params.get(1);
        p2.enabled = rowSig1.getParamEnabled();
        p2.lineColor = rowSig1.getParamColor();
        p2.lineType = rowSig1.getParamLineType();
        TechParam p3 = ti.params.get(2);
        p3.enabled = rowSig2.getParamEnabled();
        p3.lineColor = rowSig2.getParamColor();
        p3.lineType = rowSig2.getParamLineType();
        TechParam p4 = ti.params.get(3);
        p4.enabled = rowSig3.getParamEnabled();
        p4.lineColor = rowSig3.getParamColor();
        p4.lineType = rowSig3.getParamLineType();

        // Column 1 maps back to param 4, matching setSetting.
        TechParam p5 = ti.params.get(4);
        p5.param = new FixedDecimal(0, mSettingValues.get(1));
        p5.enabled = mSwitchStateValues.get(1);
        p5.lineColor = mSettingColorValues.get(1);
        p5.lineType = mSettingLineTypeValues.get(1);


        // Fill params take only a switch and a colour, so their line type and period stay as
        // stored.
        TechParam p6 = ti.params.get(5);
        p6.enabled = rowSigFill1.getParamEnabled();
        p6.lineColor = rowSigFill1.getParamColor();

        TechParam p7 = ti.params.get(6);
        p7.enabled = rowSigFill2.getParamEnabled();
        p7.lineColor = rowSigFill2.getParamColor();

        TechParam p8 = ti.params.get(7);
        p8.enabled = rowSigFill3.getParamEnabled();
        p8.lineColor = rowSigFill3.getParamColor();
    }

    @Override
    public void initView() {
        List<String> values = new ArrayList<>();
        Resources res = getResources();
        // Both columns offer periods 2 to 999.
        for (int i = 2; i <= 999; i++) {
            values.add("" + i);
        }

        addSettingColumn("TP", values.toArray(new String[1]), true);
        addSettingColumn(res.getString(R.string.CHART_SETTING_ICHI_DELAY),
                values.toArray(new String[1]), true);

        // There is one colour column and one line-type column per period column, two of each,
        // which keeps indices 0 and 1 aligned.
        addSettingColorColumn("", true);
        addSettingColorColumn("", true);
        addSettingLineType("", true);
        addSettingLineType("", true);
        mTitlesColorPicker = mTitles;
    }

    @Override
    public void loadDefaultSetting() {
        TechnicalInfo ti = TechnicalKind.SBOLLINGER.createInfo();

        // setSetting covers params 0 and 4, and the six rows are reset separately from the same
        // factory info.
        setSetting(ti);

        rowSig1.setParam(ti.params.get(1));
        rowSig2.setParam(ti.params.get(2));
        rowSig3.setParam(ti.params.get(3));
        rowSigFill1.setParam(ti.params.get(5));
        rowSigFill2.setParam(ti.params.get(6));
        rowSigFill3.setParam(ti.params.get(7));
    }

    @Override
    public void loadSetting() {
        TechnicalInfo ti = getFXManager().getAppSettings().getTechnicalInfoStore().
                getInfo(TechnicalKind.SBOLLINGER);

        setSetting(ti);
        TechnicalInfo tiDefault = TechnicalKind.SBOLLINGER.createInfo();

        // Default colours are stored in column order, param 0 then param 4, so a reset on column i
        // uses the matching factory colour.
        mDefaultColorValues.clear();
        TechParam p1 = tiDefault.params.get(0);
        mDefaultColorValues.add(p1.lineColor);
        TechParam p2 = tiDefault.params.get(4);
        mDefaultColorValues.add(p2.lineColor);
    }

    @Override
    public void setupViewForCustomize() {
        Resources res = getContext().getResources();
        float fmag = res.getDisplayMetrics().density;

        TechnicalInfoStore tecSettings = getFXManager().getAppSettings().getTechnicalInfoStore();
        TechnicalInfo ti = tecSettings.getInfo(TechnicalKind.SBOLLINGER);
        TechnicalInfo tiDefault = TechnicalKind.SBOLLINGER.createInfo();

        rowSig1 = new ChartSettingRowView(mMainActivity);
        // Each row is built from the stored param and given the factory colour from a fresh
        // createInfo as its reset target.
        rowSig1.build(ti.params.get(1));
        rowSig1.defaultColor = tiDefault.params.get(1).lineColor;
        rowSig2 = new ChartSettingRowView(mMainActivity);
        rowSig2.build(ti.params.get(2));
        rowSig2.defaultColor = tiDefault.params.get(2).lineColor;
        rowSig3 = new ChartSettingRowView(mMainActivity);
        rowSig3.build(ti.params.get(3));
        rowSig3.defaultColor = tiDefault.params.get(3).lineColor;

        ChartSettingListView rowGroup1 = new ChartSettingListView(getContext());
        rowGroup1.addView(rowSig1);
        rowGroup1.addView(rowSig2);
        rowGroup1.addView(rowSig3);

        rowSigFill1 = new ChartSettingRowView(mMainActivity);
        rowSigFill1.build(ti.params.get(5));
        rowSigFill1.defaultColor = tiDefault.params.get(5).lineColor;
        rowSigFill2 = new ChartSettingRowView(mMainActivity);
        rowSigFill2.build(ti.params.get(6));
        rowSigFill2.defaultColor = tiDefault.params.get(6).lineColor;
        rowSigFill3 = new ChartSettingRowView(mMainActivity);
        rowSigFill3.build(ti.params.get(7));
        rowSigFill3.defaultColor = tiDefault.params.get(7).lineColor;

        ChartSettingListView rowGroup2 = new ChartSettingListView(getContext());
        rowGroup2.addView(rowSigFill1);
        rowGroup2.addView(rowSigFill2);
        rowGroup2.addView(rowSigFill3);

        // The extra rows go into layout_setting_extra, below the standard columns.
        LinearLayout layoutExtra = (LinearLayout) findViewById(R.id.layout_setting_extra);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Ten dp scaled by density sets the left and bottom margins; at density 1.5 that is 15 px.
        int offset = (int) (10f * fmag);
        param.setMargins(offset, 0, 0, offset);
        // The same LayoutParams object is passed for both groups, so both get identical margins.
        layoutExtra.addView(rowGroup1, param);
        layoutExtra.addView(rowGroup2, param);
    }
}
