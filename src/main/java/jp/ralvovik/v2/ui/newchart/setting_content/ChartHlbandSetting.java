/*
 * Builds the settings screen for the H/L band indicator on top of BaseChartSetting. It mirrors the
 * first two stored TechParams into the base class's parallel value lists and edits the third
 * through one extra row. initView declares two period columns plus matching color and line-type
 * columns, and setupViewForCustomize builds the extra row from the stored info. loadSetting and
 * loadDefaultSetting fill the lists through setSetting, and applySetting copies list index 0 and 1
 * back into params 0 and 1 and the row into params 2. The row field is assigned only in
 * setupViewForCustomize, so that method has to run before loadDefaultSetting or applySetting.
 */
package jp.ralvovik.v2.ui.newchart.setting_content;

import android.annotation.SuppressLint;
import android.widget.LinearLayout;

import app.check.CommonUtils;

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

/**
 * H/Lﾊﾞﾝﾄﾞの設定画面です。
 */
@SuppressLint("ViewConstructor")
public class ChartHlbandSetting extends BaseChartSetting {


    public ChartHlbandSetting(MainActivity mainActivity) {
        super(mainActivity);
        setTitle(R.string.CHART_SETTING_HLBAND);
    }

    /**
     * Row for params entry 2, which has no period column. It is null until setupViewForCustomize
     * assigns it, so loadDefaultSetting and applySetting throw NullPointerException if they are
     * called earlier.
     */
    private ChartSettingRowView rowViewBandM;

    /**
     * Refills the four parallel lists from params 0 and 1 of info, so list index 0 is the H period
     * and index 1 the L period, the same order as the columns added in initView. Clearing first
     * means repeated loads replace entries rather than append them; params entry 2 is not touched
     * here.
     */
    private void setSetting(TechnicalInfo info) {

        mSettingValues.clear();
        mSwitchStateValues.clear();
        mSettingColorValues.clear();
        mSettingLineTypeValues.clear();

        /** H期間 */
        TechParam p0 = info.params.get(0);
        // The period is read as a scaled long and narrowed to int because the list holds ints; a
        // stored period of 25 is added as 25.
        mSettingValues.add((int) p0.param.toScaledLong());
        mSwitchStateValues.add(p0.enabled);
        mSettingColorValues.add(p0.lineColor);
        mSettingLineTypeValues.add(p0.lineType);

        /** L期間 */
        TechParam p1 = info.params.get(1);
        mSettingValues.add((int) p1.param.toScaledLong());
        mSwitchStateValues.add(p1.enabled);
        mSettingColorValues.add(p1.lineColor);
        mSettingLineTypeValues.add(p1.lineType);

    }

    @Override
    public void applySetting() {
        TechParam p0;
        TechParam p1;
        TechParam p2;

        // Assigns fields on the TechParam objects the store returns for HLBAND. Each list must
        // already hold two entries from setSetting, or get(1) throws IndexOutOfBoundsException.
        TechnicalInfo target = getFXManager().getAppSettings().getTechnicalInfoStore().getInfo(TechnicalKind.HLBAND);

        p0 = target.params.get(0);
        // The int period is wrapped back into a FixedDecimal built with 0 as its first argument.
        p0.param = new FixedDecimal(0, mSettingValues.get(0));
        p0.enabled = mSwitchStateValues.get(0);
        p0.lineColor = mSettingColorValues.get(0);
        p0.lineType = mSettingLineTypeValues.get(0);

        p1 = target.params.get(1);
        p1.param = new FixedDecimal(0, mSettingValues.get(1));
        p1.enabled = mSwitchStateValues.get(1);
        p1.lineColor = mSettingColorValues.get(1);
        p1.lineType = mSettingLineTypeValues.get(1);

        // Params entry 2 gets only its switch, color and line type from the extra row; its param
        // value is left as stored.
        p2 = target.params.get(2);
        p2.enabled = rowViewBandM.getParamEnabled();
        p2.lineColor = rowViewBandM.getParamColor();
        p2.lineType = rowViewBandM.getParamLineType();
    }

    @Override
    public void initView() {
        // 期間選択
        List<Integer> paramValues = new ArrayList<>();

        // Periods 2 through 999 inclusive, 998 choices, shared by both period columns.
        for (int value = 2; value <= 999; value++) {
            paramValues.add(value);
        }

        // The lambda formats each period with %d, so 2 gives "2"; describeValue uses the same
        // pattern.
        String[] params = CommonUtils.mapToStringArray(paramValues, value -> String.format("%d", value));

        // Column order fixes list indices: H is index 0 and L is index 1, matching setSetting and
        // applySetting.
        addSettingColumn("H\u30d0\u30f3\u30c9", params, true);// H期間
        addSettingColumn("L\u30d0\u30f3\u30c9", params, true);// L期間

        // カラーピッカー
        // H期間、L期間
        addSettingColorColumn("", true);
        // One color column and one line-type column per period column keep every list at two
        // entries.
        addSettingColorColumn("", true);

        addSettingLineType("", true);
        addSettingLineType("", true);

        // The color picker uses the same titles object as the setting columns.
        mTitlesColorPicker = mTitles;
    }

    @Override
    public void loadDefaultSetting() {

        // Defaults come from createInfo rather than the store, and the extra row is reset from the
        // same object.
        TechnicalInfo defaultInfo = TechnicalKind.HLBAND.createInfo();

        setSetting(defaultInfo);

        rowViewBandM.setParam(defaultInfo.params.get(2));

    }

    @Override
    public void loadSetting() {

        TechnicalInfoStore store = getFXManager().getAppSettings().getTechnicalInfoStore();

        TechnicalInfo currentInfo = store.getInfo(TechnicalKind.HLBAND);

        // SettingView更新
        setSetting(currentInfo);

        // initView()の定義順に追加

        /** カラーピッカーの初期値を再設定 */
        TechnicalInfo defaultInfo = TechnicalKind.HLBAND.createInfo();
        // Default colors are rebuilt in column order so index 0 and 1 line up with the color
        // columns; the default for params entry 2 is held on the row's defaultColor, set in
        // setupViewForCustomize.
        mDefaultColorValues.clear();

        TechParam p0 = defaultInfo.params.get(0);
        mDefaultColorValues.add(p0.lineColor);

        TechParam p1 = defaultInfo.params.get(1);
        mDefaultColorValues.add(p1.lineColor);

    }

    @Override
    public void setupViewForCustomize() {
        // Density converts the dp margins below to pixels.
        float density = this.getContext().getResources().getDisplayMetrics().density;
        TechnicalInfoStore store = getFXManager().getAppSettings().getTechnicalInfoStore();

        TechnicalInfo currentInfo = store.getInfo(TechnicalKind.HLBAND);

        TechnicalInfo defaultInfo = TechnicalKind.HLBAND.createInfo();

        // extra layout
        rowViewBandM = new ChartSettingRowView(mMainActivity);
        // The row starts from the current stored params entry 2, while its defaultColor comes from
        // a fresh default info.
        rowViewBandM.build(currentInfo.params.get(2));
        rowViewBandM.defaultColor = defaultInfo.params.get(2).lineColor;

        ChartSettingListView layout = new ChartSettingListView(this.getContext());
        layout.addView(rowViewBandM);

        LinearLayout extraLayout = findViewById(R.id.layout_setting_extra);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Left margin of 10dp: at density 2.0 that is 20 px and at 1.5 it is 15; the cast
        // truncates any fraction.
        layoutParam.setMargins((int) (10 * density), 0, 0, 0);
        extraLayout.addView(layout, layoutParam);
    }

    /** A period as SettingDispatcher (selector 13) shows it, e.g. "25". */
    public static String describeValue(Integer value) {
        // Formats with the default locale; a null value prints "null" because the formatter
        // renders a null argument that way.
        return String.format("%d", value);
    }
}
