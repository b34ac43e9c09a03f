/*
 * Builds the settings screen for the MACD indicator on top of BaseChartSetting, spreading nine
 * stored TechParams over the base class's lists and six extra rows. The three period columns map
 * list index 0 and 1 to params 0 and 1, and list index 2 to params 3, the signal; params 2 and 4
 * to 8 are edited through the rows. Only index 2 of the color, line-type and switch lists is read
 * or written here. Those lists are updated with set rather than cleared, so they must already hold
 * at least three entries. The rows exist only after setupViewForCustomize, which has to run before
 * loadDefaultSetting and applySetting.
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
 * MACDの設定画面です。
 */
@SuppressLint("ViewConstructor")
public class ChartMacdSetting extends BaseChartSetting {

    public ChartMacdSetting(MainActivity mainActivity) {
        super(mainActivity);
        setTitle(R.string.CHART_SETTING_MACD);
    }

    /**
     * Only mSettingValues is cleared and refilled. The other three lists keep their entries and
     * only slot 2 is replaced, so they need at least three entries or set throws
     * IndexOutOfBoundsException.
     */
    private void setSetting(TechnicalInfo info) {
        mSettingValues.clear();

        /** 短期期間,長期期間*/
        TechParam p0 = info.params.get(0);
        mSettingValues.add((int) p0.param.toScaledLong());

        TechParam p1 = info.params.get(1);
        mSettingValues.add((int) p1.param.toScaledLong());

        /** シグナル期間,色*/
        TechParam p3 = info.params.get(3);
        mSettingValues.add((int) p3.param.toScaledLong());
        mSettingColorValues.set(2, p3.lineColor);
        mSettingLineTypeValues.set(2, p3.lineType);
        mSwitchStateValues.set(2, p3.enabled);

    }

    @Override
    public void applySetting() {
        TechParam p0;
        TechParam p2;

        // Fields are assigned on the TechParam objects returned by the store's getInfo for MACD.
        TechnicalInfo target = getFXManager().getAppSettings().getTechnicalInfoStore().getInfo(TechnicalKind.MACD);


        // Entries 0 and 1 get only their period; their colors, line types and switches are not
        // written from the lists.
        target.params.get(0).param = new FixedDecimal(0, mSettingValues.get(0));
        target.params.get(1).param = new FixedDecimal(0, mSettingValues.get(1));

        // p2 holds params entry 3 and p0 below holds entry 2; list slot 2 feeds entry 3.
        p2 = target.params.get(3);
        p2.param = new FixedDecimal(0, mSettingValues.get(2));
        p2.lineColor = mSettingColorValues.get(2);
        p2.lineType = mSettingLineTypeValues.get(2);
        p2.enabled = mSwitchStateValues.get(2);

        p0 = target.params.get(2);
        p0.enabled = rowMACD.getParamEnabled();
        p0.lineColor = rowMACD.getParamColor();
        p0.lineType = rowMACD.getParamLineType();

        // Entry 4 takes only its switch from rowKairi, and entries 5 to 8 take only a color each
        // from the four color rows.
        target.params.get(4).enabled = rowKairi.getParamEnabled();

        target.params.get(5).lineColor = rowKairi1Border.getParamColor();

        target.params.get(6).lineColor = rowKairi1Fill.getParamColor();

        target.params.get(7).lineColor = rowKairi2Border.getParamColor();

        target.params.get(8).lineColor = rowKairi2Fill.getParamColor();
    }

    @Override
    public void initView() {
        //短期期間,長期期間
        List<String> paramValues = new ArrayList<>();
        // 998 period choices, 2 to 999 inclusive.
        for (int value = 2; value <= 999; value++) {
            paramValues.add(String.valueOf(value));
        }
        Resources resources = getResources();
        // Only the third column, the signal, passes true, and the color and line-type columns
        // repeat that pattern; only slot 2 of those lists is written back in applySetting.
        addSettingColumn(resources.getString((R.string.CHART_SETTING_MACD_PERIODA)), paramValues.toArray(new String[1]), false);
        addSettingColumn(resources.getString((R.string.CHART_SETTING_MACD_PERIODB)), paramValues.toArray(new String[1]), false);
        addSettingColumn(resources.getString((R.string.CHART_SETTING_MACD_SIGNAL)), paramValues.toArray(new String[1]), true);

        // カラーピッカー
        // 短期,長期期間の色、シグナル期間の色
        addSettingColorColumn("", false);
        addSettingColorColumn("", false);
        addSettingColorColumn("", true);

        // ライン
        // 短期,長期期間のライン、シグナル期間のライン
        addSettingLineType("", false);
        addSettingLineType("", false);
        addSettingLineType("", true);

        mTitlesColorPicker = mTitles;
    }

    @Override
    public void loadDefaultSetting() {

        TechnicalInfo defaultInfo = TechnicalKind.MACD.createInfo();

        setSetting(defaultInfo);

        // Resets each extra row from the default info; all six rows are null before
        // setupViewForCustomize, which would throw NullPointerException here.
        rowMACD.setParam(defaultInfo.params.get(2));
        rowKairi.setParam(defaultInfo.params.get(4));
        rowKairi1Border.setParam(defaultInfo.params.get(5));
        rowKairi1Fill.setParam(defaultInfo.params.get(6));
        rowKairi2Border.setParam(defaultInfo.params.get(7));
        rowKairi2Fill.setParam(defaultInfo.params.get(8));
    }


    /**
     * Extra rows built in setupViewForCustomize: rowMACD edits entry 2, rowKairi edits the switch
     * of entry 4, and the four others edit the colors of entries 5 to 8.
     */
    private ChartSettingRowView rowKairi;
    private ChartSettingRowView rowKairi1Border;
    private ChartSettingRowView rowKairi1Fill;
    private ChartSettingRowView rowKairi2Border;
    private ChartSettingRowView rowKairi2Fill;
    private ChartSettingRowView rowMACD;

    @Override
    public void loadSetting() {
        TechnicalInfoStore store = getFXManager().getAppSettings().getTechnicalInfoStore();

        TechnicalInfo currentInfo = store.getInfo(TechnicalKind.MACD);

        // SettingView更新
        setSetting(currentInfo);

        /** カラーピッカーの初期値を再設定 */
        TechnicalInfo defaultInfo = TechnicalKind.MACD.createInfo();

        // Only slot 2 of mDefaultColorValues is replaced, with the default signal color; the list
        // is not cleared and must already hold three entries.
        TechParam p3 = defaultInfo.params.get(3);
        mDefaultColorValues.set(2, p3.lineColor);

    }


    @Override
    public void setupViewForCustomize() {
        float density = this.getContext().getResources().getDisplayMetrics().density;
        TechnicalInfoStore store = getFXManager().getAppSettings().getTechnicalInfoStore();

        TechnicalInfo currentInfo = store.getInfo(TechnicalKind.MACD);

        TechnicalInfo defaultInfo = TechnicalKind.MACD.createInfo();

        LinearLayout extraLayout = findViewById(R.id.layout_setting_extra);

        // extraLayoutの作成
        rowMACD = new ChartSettingRowView(mMainActivity);
        rowMACD.build(currentInfo.params.get(2));
        // Current values come from the store and the default color from a fresh default info;
        // rowKairi below gets no defaultColor, and applySetting reads only its switch.
        rowMACD.defaultColor = defaultInfo.params.get(2).lineColor;

        // extra layout
        ChartSettingListView list = new ChartSettingListView(this.getContext());
        list.addView(rowMACD);

        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The rowMACD list has a 10dp left margin and a 10dp bottom margin; at density 2.0 both
        // are 20 px.
        layoutParam.setMargins((int) (10 * density), 0, 0, (int) (10 * density));

        extraLayout.addView(list, layoutParam);

        // extraLayout2の作成
        rowKairi = new ChartSettingRowView(mMainActivity);
        rowKairi.build(currentInfo.params.get(4));

        ChartSettingListView list2 = new ChartSettingListView(this.getContext());
        list2.addView(rowKairi);

        layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The rowKairi list sits at 10dp left with no bottom margin, directly before the color
        // rows list.
        layoutParam.setMargins((int) (10 * density), 0, 0, 0);

        extraLayout.addView(list2, layoutParam);


        // extraLayout3の作成
        rowKairi1Border = new ChartSettingRowView(mMainActivity);
        rowKairi1Border.build(currentInfo.params.get(5));
        rowKairi1Border.defaultColor = defaultInfo.params.get(5).lineColor;

        rowKairi1Fill = new ChartSettingRowView(mMainActivity);
        rowKairi1Fill.build(currentInfo.params.get(6));
        rowKairi1Fill.defaultColor = defaultInfo.params.get(6).lineColor;

        rowKairi2Border = new ChartSettingRowView(mMainActivity);
        rowKairi2Border.build(currentInfo.params.get(7));
        rowKairi2Border.defaultColor = defaultInfo.params.get(7).lineColor;

        rowKairi2Fill = new ChartSettingRowView(mMainActivity);
        rowKairi2Fill.build(currentInfo.params.get(8));
        rowKairi2Fill.defaultColor = defaultInfo.params.get(8).lineColor;

        ChartSettingListView list3 = new ChartSettingListView(this.getContext());
        list3.addView(rowKairi1Border);
        list3.addView(rowKairi1Fill);
        list3.addView(rowKairi2Border);
        list3.addView(rowKairi2Fill);

        layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The four color rows get a 30dp left margin, 20dp more than the lists above, plus a 10dp
        // bottom margin.
        layoutParam.setMargins((int) (30 * density), 0, 0, (int) (10 * density));

        // Appended third, after the rowMACD and rowKairi lists, in extraLayout's child order.
        extraLayout.addView(list3, layoutParam);

    }

}
