/*
 * Edits the three SMA lines (short, medium and long) of the chart. Column index i ties a period,
 * colour, line type and on/off switch to TechParam i of the SMA TechnicalInfo. loadSetting copies
 * the stored params into the base class's value lists and also records factory colours for
 * resetting. loadDefaultSetting copies factory params instead, and applySetting writes the lists
 * back into the stored TechParam objects. initView must add the columns in param order so these
 * indices line up.
 */
package jp.ralvovik.v2.ui.newchart.setting_content;

import android.annotation.SuppressLint;
import android.content.res.Resources;

import app.settings.TechnicalInfoStore;
import app.trading.FixedDecimal;

import java.util.ArrayList;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.newchart.technical.TechParam;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalInfo;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalKind;

@SuppressLint("ViewConstructor")
public class ChartSmaSetting extends BaseChartSetting {
    public ChartSmaSetting(MainActivity context) {
        super(context);

        setTitle(R.string.CHART_SETTING_SMA);
    }

    @Override
    public void applySetting() {
        TechnicalInfoStore tecSettings = getFXManager().getAppSettings().getTechnicalInfoStore();
        TechnicalInfo ti = tecSettings.getInfo(TechnicalKind.SMA);

        // The loop bound is the stored param count, so each value list needs at least that many
        // entries or get(i) throws.
        for (int i = 0; i < ti.params.size(); i++) {
            TechParam p = ti.params.get(i);
            // The chosen period replaces the stored FixedDecimal with a new object rather than
            // changing it in place.
            p.param = new FixedDecimal(0, mSettingValues.get(i));
            p.enabled = mSwitchStateValues.get(i);
            p.lineColor = mSettingColorValues.get(i);
            p.lineType = mSettingLineTypeValues.get(i);
        }
    }

    @Override
    public void initView() {
        List<String> values = new ArrayList<>();
        // Period choices run from 2 to 999, 998 strings in all.
        for (int i = 2; i <= 999; i++) {
            values.add("" + i);
        }

        Resources res = getResources();
        addSettingColumn(res.getString(R.string.CHART_SETTING_SMA_SHORT),
                values.toArray(new String[1]), true);
        addSettingColumn(res.getString(R.string.CHART_SETTING_SMA_MEDIUM),
                values.toArray(new String[1]), true);
        addSettingColumn(res.getString(R.string.CHART_SETTING_SMA_LONG),
                values.toArray(new String[1]), true);

        addSettingColorColumn("", true);
        addSettingColorColumn("", true);
        addSettingColorColumn("", true);

        addSettingLineType("", true);
        addSettingLineType("", true);
        addSettingLineType("", true);

        // The colour pickers reuse the period column titles, so picker i is labelled like period
        // column i.
        mTitlesColorPicker = mTitles;
    }

    @Override
    public void loadDefaultSetting() {
        TechnicalInfo ti = TechnicalKind.SMA.createInfo();

        for (int i = 0; i < ti.params.size(); i++) {
            TechParam p = ti.params.get(i);
            // set() overwrites slots in place, so the lists must already hold one entry per param
            // before this runs.
            mSettingValues.set(i, (int) p.param.toScaledLong());
            mSwitchStateValues.set(i, p.enabled);
            mSettingColorValues.set(i, p.lineColor);
            mSettingLineTypeValues.set(i, p.lineType);
        }
    }

    @Override
    public void loadSetting() {
        TechnicalInfo ti = getFXManager().getAppSettings().getTechnicalInfoStore().
                getInfo(TechnicalKind.SMA);

        for (int i = 0; i < ti.params.size(); i++) {
            TechParam p = ti.params.get(i);
            mSettingValues.set(i, (int) p.param.toScaledLong());
            mSwitchStateValues.set(i, p.enabled);
            mSettingColorValues.set(i, p.lineColor);
            mSettingLineTypeValues.set(i, p.lineType);
        }

        // Default colours come from a fresh createInfo, not the stored info, so a colour reset
        // returns to factory values rather than the user's last saved colour.
        TechnicalInfo tiDefault = TechnicalKind.SMA.createInfo();
        for (int i = 0; i < tiDefault.params.size(); i++) {
            TechParam p = tiDefault.params.get(i);
            mDefaultColorValues.set(i, p.lineColor);
        }
    }
}
