/*
 * Builds the settings screen for the Ichimoku indicator on top of BaseChartSetting. Stored
 * TechParams 0 to 4 each keep a period, color, line type and switch at the same index of the base
 * class's parallel lists, and entries 5 to 7 are edited through three extra rows instead. initView
 * declares the columns and setupViewForCustomize builds the rows from the stored info. loadSetting
 * and loadDefaultSetting fill the lists through setSetting, and applySetting writes lists and rows
 * back into the stored info. The rows exist only after setupViewForCustomize, so
 * loadDefaultSetting and applySetting depend on it having run.
 */
package jp.ralvovik.v2.ui.newchart.setting_content;

import android.annotation.SuppressLint;
import android.content.res.Resources;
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

/**
 * 一目均衡表の設定画面です。
 */
@SuppressLint("ViewConstructor")
public class ChartIchimokuSetting extends BaseChartSetting {

    public ChartIchimokuSetting(MainActivity mainActivity) {
        super(mainActivity);
        setTitle(R.string.CHART_SETTING_ICHI);
    }

    /**
     * Clears and refills all four lists from params 0 to 4, so list index i corresponds to params
     * entry i and to the i-th column from initView; entries 5 to 7 stay with the rows.
     */
    private void setSetting(TechnicalInfo info) {
        mSettingValues.clear();

        mSettingColorValues.clear();

        mSettingLineTypeValues.clear();

        mSwitchStateValues.clear();

        /** 基準線期間，色 */
        TechParam p0 = info.params.get(0);
        // Narrowed to int for the int list; a stored period of 26 is added as 26.
        mSettingValues.add((int) p0.param.toScaledLong());
        mSettingColorValues.add(p0.lineColor);
        mSettingLineTypeValues.add(p0.lineType);
        mSwitchStateValues.add(p0.enabled);

        /** 転換線期間，色 */
        TechParam p1 = info.params.get(1);
        mSettingValues.add((int) p1.param.toScaledLong());
        mSettingColorValues.add(p1.lineColor);
        mSettingLineTypeValues.add(p1.lineType);
        mSwitchStateValues.add(p1.enabled);

        /** 先行スパン期間,ﾊﾞﾝﾄﾞ色 */
        TechParam p2 = info.params.get(2);
        mSettingValues.add((int) p2.param.toScaledLong());
        mSettingColorValues.add(p2.lineColor);
        mSettingLineTypeValues.add(p2.lineType);
        mSwitchStateValues.add(p2.enabled);

        /** 先行スパン期間,ﾊﾞﾝﾄﾞ色 */
        TechParam p3 = info.params.get(3);
        // Entry 3 pairs with the fourth column, the leading-span column whose label ends in the B
        // suffix.
        mSettingValues.add((int) p3.param.toScaledLong());
        mSettingColorValues.add(p3.lineColor);
        mSettingLineTypeValues.add(p3.lineType);
        mSwitchStateValues.add(p3.enabled);

        /** 遅行線期間，色 */
        TechParam p4 = info.params.get(4);
        mSettingValues.add((int) p4.param.toScaledLong());
        mSettingColorValues.add(p4.lineColor);
        mSettingLineTypeValues.add(p4.lineType);
        mSwitchStateValues.add(p4.enabled);
    }

    @Override
    public void applySetting() {
        TechParam p0;
        TechParam p1;
        TechParam p2;
        TechParam p3;
        TechParam p4;

        // Fields are assigned on the TechParam objects returned by the store's getInfo for
        // ICHIMOKU. Each list needs five entries from setSetting, or get(4) throws
        // IndexOutOfBoundsException.
        TechnicalInfo target = getFXManager().getAppSettings().getTechnicalInfoStore().getInfo(TechnicalKind.ICHIMOKU);

        p0 = target.params.get(0);
        // The int period goes back into a FixedDecimal built with 0 as its first argument; the
        // same pattern repeats for entries 1 to 4.
        p0.param = new FixedDecimal(0, mSettingValues.get(0));
        p0.lineColor = mSettingColorValues.get(0);
        p0.lineType = mSettingLineTypeValues.get(0);
        p0.enabled = mSwitchStateValues.get(0);

        p1 = target.params.get(1);
        p1.param = new FixedDecimal(0, mSettingValues.get(1));
        p1.lineColor = mSettingColorValues.get(1);
        p1.lineType = mSettingLineTypeValues.get(1);
        p1.enabled = mSwitchStateValues.get(1);

        p2 = target.params.get(2);
        p2.param = new FixedDecimal(0, mSettingValues.get(2));
        p2.lineColor = mSettingColorValues.get(2);
        p2.lineType = mSettingLineTypeValues.get(2);
        p2.enabled = mSwitchStateValues.get(2);

        p3 = target.params.get(3);
        p3.param = new FixedDecimal(0, mSettingValues.get(3));
        p3.lineColor = mSettingColorValues.get(3);
        p3.lineType = mSettingLineTypeValues.get(3);
        p3.enabled = mSwitchStateValues.get(3);

        p4 = target.params.get(4);
        p4.param = new FixedDecimal(0, mSettingValues.get(4));
        p4.lineColor = mSettingColorValues.get(4);
        p4.lineType = mSettingLineTypeValues.get(4);
        p4.enabled = mSwitchStateValues.get(4);

        // Entry 5 takes only its switch from rowKumo, while entries 6 and 7 take only a color
        // each; none of the three gets a period or line type here.
        TechParam p5 = target.params.get(5);
        p5.enabled = rowKumo.getParamEnabled();

        TechParam p6 = target.params.get(6);
        p6.lineColor = rowKumoColor1.getParamColor();

        TechParam p7 = target.params.get(7);
        p7.lineColor = rowKumoColor2.getParamColor();
    }

    @Override
    public void initView() {
        // 期間選択
        List<String> paramValues = new ArrayList<>();

        // 998 period choices, 2 through 999 inclusive, shared by all five columns.
        for (int value = 2; value <= 999; value++) {
            paramValues.add(String.valueOf(value));
        }
        Resources resources = getResources();
        // toArray with a one-slot array allocates a new array of the list's size, because 998
        // entries do not fit. Column order fixes list indices 0 to 4.
        addSettingColumn(resources.getString(R.string.CHART_SETTING_ICHI_STD), paramValues.toArray(new String[1]), true);
        addSettingColumn(resources.getString(R.string.CHART_SETTING_ICHI_TURNING), paramValues.toArray(new String[1]), true);
        // Both leading-span columns share one resource string and differ only by the A or B
        // suffix; the A column is index 2 and the B column index 3.
        addSettingColumn(resources.getString(R.string.CHART_SETTING_ICHI_PRE) + "ｽﾊﾟﾝA", paramValues.toArray(new String[1]), true);
        addSettingColumn(resources.getString(R.string.CHART_SETTING_ICHI_PRE) + "ｽﾊﾟﾝB", paramValues.toArray(new String[1]), true);
        addSettingColumn(resources.getString(R.string.CHART_SETTING_ICHI_DELAY), paramValues.toArray(new String[1]), true);

        // カラーピッカー
        addSettingColorColumn("", true);
        addSettingColorColumn("", true);
        addSettingColorColumn("", true);
        addSettingColorColumn("", true);
        addSettingColorColumn("", true);

        // ライン
        addSettingLineType("", true);
        addSettingLineType("", true);
        addSettingLineType("", true);
        addSettingLineType("", true);
        addSettingLineType("", true);

        // The color picker uses the same titles object as the period columns.
        mTitlesColorPicker = mTitles;
    }

    @Override
    public void loadDefaultSetting() {
        // Defaults come from createInfo, not from the store.
        TechnicalInfo defaultInfo = TechnicalKind.ICHIMOKU.createInfo();

        setSetting(defaultInfo);

        //雲
        rowKumo.setParam(defaultInfo.params.get(5));
        rowKumoColor1.setParam(defaultInfo.params.get(6));
        rowKumoColor2.setParam(defaultInfo.params.get(7));

    }

    @Override
    public void loadSetting() {
        TechnicalInfoStore store = getFXManager().getAppSettings().getTechnicalInfoStore();

        TechnicalInfo currentInfo = store.getInfo(TechnicalKind.ICHIMOKU);

        // SettingView更新
        setSetting(currentInfo);

        // initView()の定義順に追加

        /** カラーピッカーの初期値を再設定 */
        TechnicalInfo defaultInfo = TechnicalKind.ICHIMOKU.createInfo();
        // Default colors are rebuilt in column order, index 0 to 4 from default entries 0 to 4.
        // The defaults for entries 6 and 7 are held on the color rows' defaultColor fields
        // instead.
        mDefaultColorValues.clear();

        TechParam p0 = defaultInfo.params.get(0);
        mDefaultColorValues.add(p0.lineColor);

        TechParam p1 = defaultInfo.params.get(1);
        mDefaultColorValues.add(p1.lineColor);

        TechParam p2 = defaultInfo.params.get(2);
        mDefaultColorValues.add(p2.lineColor);

        TechParam p3 = defaultInfo.params.get(3);
        mDefaultColorValues.add(p3.lineColor);

        TechParam p4 = defaultInfo.params.get(4);
        mDefaultColorValues.add(p4.lineColor);

    }

    /**
     * rowKumo edits the switch of entry 5, and the two color rows edit the colors of entries 6 and
     * 7. All three are assigned only in setupViewForCustomize.
     */
    private ChartSettingRowView rowKumo;
    private ChartSettingRowView rowKumoColor1;
    private ChartSettingRowView rowKumoColor2;

    @Override
    public void setupViewForCustomize() {
        float density = this.getContext().getResources().getDisplayMetrics().density;
        TechnicalInfoStore store = getFXManager().getAppSettings().getTechnicalInfoStore();

        TechnicalInfo currentInfo = store.getInfo(TechnicalKind.ICHIMOKU);

        TechnicalInfo defaultInfo = TechnicalKind.ICHIMOKU.createInfo();

        LinearLayout extraLayout = findViewById(R.id.layout_setting_extra);

        // extraLayoutの作成
        rowKumo = new ChartSettingRowView(mMainActivity);
        // rowKumo gets no defaultColor; applySetting reads only its switch.
        rowKumo.build(currentInfo.params.get(5));

        // extra layout
        ChartSettingListView list = new ChartSettingListView(this.getContext());
        list.addView(rowKumo);

        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 10dp left margin; at density 3.0 this is 30 px.
        layoutParam.setMargins((int) (10 * density), 0, 0, 0);

        extraLayout.addView(list, layoutParam);


        // extraLayout2の作成
        rowKumoColor1 = new ChartSettingRowView(mMainActivity);
        rowKumoColor1.build(currentInfo.params.get(6));
        // Current values come from the store, while defaultColor comes from a fresh default info.
        rowKumoColor1.defaultColor = defaultInfo.params.get(6).lineColor;

        rowKumoColor2 = new ChartSettingRowView(mMainActivity);
        rowKumoColor2.build(currentInfo.params.get(7));
        rowKumoColor2.defaultColor = defaultInfo.params.get(7).lineColor;

        ChartSettingListView list2 = new ChartSettingListView(this.getContext());
        list2.addView(rowKumoColor1);
        list2.addView(rowKumoColor2);

        layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The color rows get a 30dp left margin, 20dp more than the rowKumo list, plus a 10dp
        // bottom margin; at density 2.0 these are 60 and 20 px.
        layoutParam.setMargins((int) (30 * density), 0, 0, (int) (10 * density));

        // Appended after the first list in extraLayout's child order.
        extraLayout.addView(list2, layoutParam);

    }
}
