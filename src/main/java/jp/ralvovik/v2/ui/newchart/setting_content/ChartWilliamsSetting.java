/*
 * Settings screen for the Williams technical, with three period columns, three color columns and
 * three line-type columns, one of each per param. They are backed by parallel lists:
 * mSettingValues, mSwitchStateValues, mSettingColorValues and mSettingLineTypeValues. loadSetting
 * copies the stored WILLIAMS info into those lists and takes default colors from a fresh info,
 * loadDefaultSetting copies only a fresh info, and applySetting writes the lists back into the
 * stored info. Every loop indexes the lists by param position, so each list needs at least as many
 * entries as the info has params.
 */
package jp.ralvovik.v2.ui.newchart.setting_content;

import android.annotation.SuppressLint;
import android.content.res.Resources;

import app.settings.TechnicalInfoStore;
import app.trading.FixedDecimal;

import java.util.ArrayList;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.newchart.technical.TechParam;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalInfo;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalKind;

@SuppressLint("ViewConstructor")
public class ChartWilliamsSetting extends BaseChartSetting {

    public ChartWilliamsSetting(MainActivity activity) {
        super(activity);
        setTitle(R.string.CHART_SETTING_WILLIAMS);
    }

    @Override
    public void initView() {
        // Period choices are the strings "2" to "999", 998 entries in all.
        ArrayList<String> periodList = new ArrayList<>();
        for (int i = 2; i <= 999; i++) {
            periodList.add("" + i);
        }

        // Build Layout for all properties
        Resources res = getResources();

        // Setting
        addSettingColumn(res.getString(R.string.CHART_SETTING_WILLIAMS_SHORT), periodList.toArray(new String[1]), true);
        addSettingColumn(res.getString(R.string.CHART_SETTING_WILLIAMS_MEDIUM), periodList.toArray(new String[1]), true);
        addSettingColumn(res.getString(R.string.CHART_SETTING_WILLIAMS_LONG), periodList.toArray(new String[1]), true);

        // Color
        addSettingColorColumn("",true);
        // Color and line-type columns have empty titles and are added one per param, in the same
        // order as the periods.
        addSettingColorColumn("",true);
        addSettingColorColumn("",true);

        // Line
        addSettingLineType("",true);
        addSettingLineType("",true);
        addSettingLineType("",true);

        // Color picker titles share the same list object as mTitles, not a copy.
        mTitlesColorPicker = mTitles;
    }

    @Override
    public void applySetting() {
        TechnicalInfo info = getFXManager().getAppSettings().getTechnicalInfoStore().getInfo(TechnicalKind.WILLIAMS);

        // The loop bound is the stored info's param count, so a list shorter than that throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < info.params.size() ; ++i ) {

            // Contents
            TechParam p = info.params.get(i);
            p.param = new FixedDecimal(0, mSettingValues.get(i));
            p.enabled = mSwitchStateValues.get(i);

            // Color
            p.lineColor = mSettingColorValues.get(i);
            p.lineType = mSettingLineTypeValues.get(i);
        }
    }

    @Override
    public void loadSetting() {
        TechnicalInfoStore techSettings = getFXManager().getAppSettings().getTechnicalInfoStore();
        TechnicalInfo info = techSettings.getInfo(TechnicalKind.WILLIAMS);

        // Contents
        for (int i = 0; i < info.params.size() ; ++i ) {
            TechParam p = info.params.get(i);
            // set replaces existing slots, so the lists must already hold an entry for every
            // param; the int cast keeps only the low 32 bits of the long.
            mSettingValues.set(i, (int)p.param.toScaledLong());
            mSwitchStateValues.set(i, p.enabled);
            // Color
            mSettingColorValues.set(i, p.lineColor);
            mSettingLineTypeValues.set(i,p.lineType);
        }

        // Default colors are taken from a freshly created info, independent of the user's saved
        // values.
        TechnicalInfo defaults = TechnicalKind.WILLIAMS.createInfo();
        for (int i = 0; i < defaults.params.size() ; ++i ) {
            TechParam p = defaults.params.get(i);
            mDefaultColorValues.set(i,p.lineColor);
        }
    }

    @Override
    public void loadDefaultSetting() {
        TechnicalInfo info = TechnicalKind.WILLIAMS.createInfo();

        // Unlike loadSetting, this path leaves mDefaultColorValues untouched.
        for (int i = 0; i < info.params.size() ; ++i ) {
            TechParam p = info.params.get(i);
            mSettingValues.set(i, (int)p.param.toScaledLong());
            mSwitchStateValues.set(i, p.enabled);
            // Color
            mSettingColorValues.set(i, p.lineColor);
            mSettingLineTypeValues.set(i,p.lineType);
        }
    }


}
