/*
 * Settings screen for the Ultimate Oscillator technical. Three period columns map to params 0 to 2
 * of the stored ULTIMATEOSC info, and a separate row view built in setupViewForCustomize edits the
 * enabled flag, line color and line type of param 3. loadSetting and loadDefaultSetting fill
 * mSettingValues from the stored info or from a freshly created one, and applySetting writes the
 * values and the row view's state back into the stored info. loadDefaultSetting and applySetting
 * both use rowViewUOsi, so setupViewForCustomize must have run first or that field is still null.
 */
package jp.ralvovik.v2.ui.newchart.setting_content;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.widget.LinearLayout;

import app.settings.TechnicalInfoStore;
import app.trading.FixedDecimal;

import java.util.ArrayList;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.newchart.setting.ChartSettingListView;
import jp.ralvovik.v2.ui.newchart.setting.ChartSettingRowView;
import jp.ralvovik.v2.ui.newchart.technical.TechParam;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalInfo;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalKind;

@SuppressLint("ViewConstructor")
public class ChartUltimateOscSetting extends BaseChartSetting {

    // Layout Members
    private ChartSettingRowView rowViewUOsi;


    public ChartUltimateOscSetting(MainActivity activity) {
        super(activity);
        setTitle(R.string.CHART_SETTING_ULTIMATEOSC);
    }

    @Override
    public void initView() {
        // Period choices are the strings "2" to "999", 998 entries in all, with "2" at index 0.
        ArrayList<String> periodList = new ArrayList<>();
        for (int i = 2; i <= 999; i++) {
            periodList.add("" + i);
        }
        Resources res = getResources();
        // toArray with a one-element array returns a new array sized to the list, 998 entries,
        // because the given one is too small.
        addSettingColumn(res.getString(R.string.CHART_SETTING_ULTIMATEOSC_1), periodList.toArray(new String[1]), false);
        addSettingColumn(res.getString(R.string.CHART_SETTING_ULTIMATEOSC_2), periodList.toArray(new String[1]), false);
        addSettingColumn(res.getString(R.string.CHART_SETTING_ULTIMATEOSC_3), periodList.toArray(new String[1]), false);
        // Color picker titles share the same list object as mTitles, not a copy.
        mTitlesColorPicker = mTitles;
    }

    @Override
    public void setupViewForCustomize() {
        Resources ress = getContext().getResources();
        float density = ress.getDisplayMetrics().density;

        // Extra Parameters
        TechnicalInfoStore settings = getFXManager().getAppSettings().getTechnicalInfoStore();
        TechnicalInfo info = settings.getInfo(TechnicalKind.ULTIMATEOSC);
        TechnicalInfo defaultInfo = TechnicalKind.ULTIMATEOSC.createInfo();
        rowViewUOsi = new ChartSettingRowView(mMainActivity);
        // Param 3 is the extra line; params 0 to 2 are the three periods handled by setSetting and
        // applySetting.
        rowViewUOsi.build(info.params.get(3));
        // The default color comes from a freshly created info, so it reflects the kind's defaults
        // and not the user's saved color.
        rowViewUOsi.defaultColor = defaultInfo.params.get(3).lineColor;
        ChartSettingListView extraSettingContentLayout = new ChartSettingListView(getContext());
        extraSettingContentLayout.addView(rowViewUOsi);
        LinearLayout extraLayout = findViewById(R.id.layout_setting_extra);

         LinearLayout.LayoutParams layoutParamsExtra =
                 new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 10 is in density-independent units: on a density of 2.0 the left margin is 20
        // pixels, and the int cast truncates, so 1.5 gives 15.
        layoutParamsExtra.setMargins((int)(density*10.0F),0,0,0);
        extraLayout.addView(extraSettingContentLayout,layoutParamsExtra);
    }

    @Override
    public void loadSetting() {
        TechnicalInfoStore techSettings = getFXManager().getAppSettings().getTechnicalInfoStore();
        TechnicalInfo info = techSettings.getInfo(TechnicalKind.ULTIMATEOSC);
        setSetting(info);
    }

    @Override
    public void loadDefaultSetting() {
        TechnicalInfo info = TechnicalKind.ULTIMATEOSC.createInfo();
        setSetting(info);

        // OSI
        TechParam pOSI = info.params.get(3);
        // Only the defaults path resets the row view; loadSetting leaves it as it was built from
        // the stored info in setupViewForCustomize.
        rowViewUOsi.setParam(pOSI);
    }

    private void setSetting(TechnicalInfo info) {
        // Clearing first leaves exactly three entries, in param order, whatever the list held
        // before.
        mSettingValues.clear();
        for( int i=0; i < 3; i++ ){
            TechParam p = info.params.get(i);
            // The cast to int keeps only the low 32 bits of the long.
            mSettingValues.add((int)p.param.toScaledLong());
        }
    }

    @Override
    public void applySetting() {
        // Changes go straight into the info object returned by the store; no copy is taken here.
        TechnicalInfo info = getFXManager().getAppSettings().getTechnicalInfoStore().getInfo(TechnicalKind.ULTIMATEOSC);

        for( int i=0; i < 3; i++ ){
            info.params.get(i).param = new FixedDecimal(0,mSettingValues.get(i));
        }

        // Extra
        TechParam pExpansionModel = info.params.get(3);
        // Param 3 takes only enabled, color and line type from the row view; its numeric param
        // value is left untouched.
        pExpansionModel.enabled = rowViewUOsi.getParamEnabled();
        pExpansionModel.lineColor = rowViewUOsi.getParamColor();
        pExpansionModel.lineType = rowViewUOsi.getParamLineType();

    }
}
