/*
 * Edits the three stochastics lines, labelled %K, %D and Slow%D. Column index i is tied to
 * TechParam i of the STOCHASTICS TechnicalInfo for its period, colour, line type and switch.
 * loadSetting fills the base class lists from the stored info and records factory colours.
 * loadDefaultSetting fills the lists from a fresh createInfo, and applySetting writes them back
 * into the stored params. The column order in initView has to match the param order.
 */
package jp.ralvovik.v2.ui.newchart.setting_content;

import android.annotation.SuppressLint;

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
public class ChartStochasticsSetting extends BaseChartSetting {
    public ChartStochasticsSetting(MainActivity context) {
        super(context);

        setTitle(R.string.CHART_SETTING_STO);
    }

    @Override
    public void applySetting() {
        TechnicalInfoStore tecSettings = getFXManager().getAppSettings().getTechnicalInfoStore();
        TechnicalInfo ti = tecSettings.getInfo(TechnicalKind.STOCHASTICS);

        // The loop bound is the stored param count, so each list must have at least that many
        // entries.
        for (int i = 0; i < ti.params.size(); i++) {
            TechParam p = ti.params.get(i);
            // The chosen period is wrapped in a new FixedDecimal, which replaces the stored object
            // rather than changing it.
            p.param = new FixedDecimal(0, mSettingValues.get(i));
            p.enabled = mSwitchStateValues.get(i);
            p.lineColor = mSettingColorValues.get(i);
            p.lineType = mSettingLineTypeValues.get(i);
        }
    }

    @Override
    public void initView() {
        List<String> values = new ArrayList<>();
        // Offers periods 2 through 999 for every column.
        for (int i = 2; i <= 999; i++) {
            values.add("" + i);
        }

        addSettingColumn("%K", values.toArray(new String[1]), true);
        addSettingColumn("%D", values.toArray(new String[1]), true);
        addSettingColumn("Slow%D", values.toArray(new String[1]), true);

        addSettingColorColumn("", true);
        addSettingColorColumn("", true);
        addSettingColorColumn("", true);

        addSettingLineType("", true);
        addSettingLineType("", true);
        addSettingLineType("", true);

        // The colour pickers share the period column titles.
        mTitlesColorPicker = mTitles;
    }

    @Override
    public void loadDefaultSetting() {
        TechnicalInfo ti = TechnicalKind.STOCHASTICS.createInfo();

        for (int i = 0; i < ti.params.size(); i++) {
            TechParam p = ti.params.get(i);
            // set() overwrites existing slots, so the lists must already be sized to the param
            // count before this runs.
            mSettingValues.set(i, (int) p.param.toScaledLong());
            mSwitchStateValues.set(i, p.enabled);
            mSettingColorValues.set(i, p.lineColor);
            mSettingLineTypeValues.set(i, p.lineType);
        }
    }

    @Override
    public void loadSetting() {
        TechnicalInfo ti = getFXManager().getAppSettings().getTechnicalInfoStore().
                getInfo(TechnicalKind.STOCHASTICS);

        for (int i = 0; i < ti.params.size(); i++) {
            TechParam p = ti.params.get(i);
            mSettingValues.set(i, (int) p.param.toScaledLong());
            mSwitchStateValues.set(i, p.enabled);
            mSettingColorValues.set(i, p.lineColor);
            mSettingLineTypeValues.set(i, p.lineType);
        }

        // Reset colours are taken from factory defaults rather than from the user's stored
        // colours.
        TechnicalInfo tiDefault = TechnicalKind.STOCHASTICS.createInfo();
        for (int i = 0; i < tiDefault.params.size(); i++) {
            TechParam p = tiDefault.params.get(i);
            mDefaultColorValues.set(i, p.lineColor);
        }
    }
}
