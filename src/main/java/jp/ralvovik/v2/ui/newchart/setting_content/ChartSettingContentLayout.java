/*
 * Drives the top chart-settings screen, where the user picks up to three trend overlays and up to
 * two oscillators for the first individual chart of screen 01. setChartSettings reads the saved
 * technicalList into three trend slots and into check marks on the oscillator rows, then builds
 * both tables and wires their clicks. ChartTableClickListener and handleOscillatorClick then edit
 * those slots and checks in memory only. applySetting rebuilds technicalList from them when the
 * screen pauses, is destroyed or returns to the previous screen. Rows with a detail button open a
 * settings screen for one technical, and coming back from it rebuilds the tables if the old-DMI
 * display flag changed.
 */
package jp.ralvovik.v2.ui.newchart.setting_content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.settings.AppSettings;
import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.ui.common.RoundedTableItem;
import jp.ralvovik.v2.ui.common.RoundedTableView;
import jp.ralvovik.v2.ui.newchart.setting.ChartCommonSettings;
import jp.ralvovik.v2.ui.newchart.setting.ChartIndividualSetting;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalKind;

/**
 * チャート設定 - トップ画面 - レイアウト
 */
@SuppressLint("ViewConstructor")
public class ChartSettingContentLayout extends BaseContentGroupLayout  {
    /**
     * Shown in the too-many-trends message. The three slots themselves are built and counted with
     * a literal 3 in setChartSettings and ChartTableClickListener, so this constant and those
     * literals must be changed together.
     */
    public static final int MAX_TREND = 3;
    /**
     * Limit enforced in handleOscillatorClick: a new oscillator is refused once this many rows
     * with a non-null kind are checked.
     */
    public static final int MAX_OSCILLATOR = 2;
    /**
     * Set in onCreateContentLayout. setChartSettings and createSettingTable read resources and the
     * inflater through it, so they need that call to have happened first.
     */
    private Context mContext;
    /**
     * Root view inflated in onCreateContentLayout; invalidated after each trend-table click that
     * does not return early.
     */
    private View chartSettingLayout;

    /**
     * Trend rows in fixed order: 0 None, 1 SMA, 2 ESMA, 3 BOLLINGERBANDS, 4 ICHIMOKU, 5 GMMA, 6
     * PARABOLIC, 7 SPANMODEL, 8 SBOLLINGER, 9 HLBAND. These positions are the numbers stored in
     * mActiveindex and switched on in applySetting.
     */
    private ArrayList<ChartSettingItem> mListItemChart;
    /**
     * Oscillator rows; the first has a null kind and stands for None. Unlike trends, their
     * selection lives only in each row's check state and is matched by kind, so the optional
     * OLDDMI row can shift positions without breaking the saved mapping.
     */
    private ArrayList<OscillatorSettingItem> mItemOscillator;
    /**
     * Three trend slots, each holding a row index of mListItemChart or 0 for empty; e.g. [1, 4, 0]
     * means SMA and ICHIMOKU are selected.
     */
    private ArrayList<Integer> mActiveindex = new ArrayList<>();
    /**
     * Value of is_show_technical_olddmi when the oscillator rows were last built or at
     * construction, compared in onBackFromNextScreen to spot a change.
     */
    private boolean showOldDmi;

    /**
     * Writes the on-screen selection back into the settings object of screen 01's first individual
     * chart. Trend kinds are added first in row order rather than slot order, then checked
     * oscillators in row order; e.g. slots [4, 1, 0] with RSI checked give [SMA, ICHIMOKU, RSI].
     */
    private void applySetting() {

        ChartIndividualSetting[] screenIndividuals = getMainActivity().getFXManager().getAppSettings()
                .getChartScreen01().individuals;

        List<TechnicalKind> technicalList = screenIndividuals[0].technicalList;
        // The list is rebuilt from scratch, so any kind not produced by the two loops below is
        // dropped from it.
        technicalList.clear();
        // Index 0 (None) can sit in the slots but has no case, so it adds nothing.
        for (int i = 0; i < mListItemChart.size(); i++) {
            if (mActiveindex.contains(i)) {
                switch (i) {
                    case 1:
                        technicalList.add(TechnicalKind.SMA);
                        break;
                    case 2:
                        technicalList.add(TechnicalKind.ESMA);
                        break;
                    case 3:
                        technicalList.add(TechnicalKind.BOLLINGERBANDS);
                        break;
                    case 4:
                        technicalList.add(TechnicalKind.ICHIMOKU);
                        break;
                    case 5:
                        technicalList.add(TechnicalKind.GMMA);
                        break;
                    case 6:
                        technicalList.add(TechnicalKind.PARABOLIC);
                        break;
                    case 7:
                        technicalList.add(TechnicalKind.SPANMODEL);
                        break;
                    case 8:
                        technicalList.add(TechnicalKind.SBOLLINGER);
                        break;
                    case 9:
                        technicalList.add(TechnicalKind.HLBAND);
                        break;
                }
            }
        }

        // The None row has a null kind and is skipped.
        for (OscillatorSettingItem oscillatorSettingItem : mItemOscillator) {
            if (oscillatorSettingItem.kind != null) {
                if (oscillatorSettingItem.isChecked()) {
                    TechnicalKind kind = oscillatorSettingItem.kind;
                    if (kind == TechnicalKind.STOCHASTICS) {
                        technicalList.add(TechnicalKind.STOCHASTICS);
                    } else if (kind == TechnicalKind.RSI) {
                        technicalList.add(TechnicalKind.RSI);
                    } else if (kind == TechnicalKind.MACD) {
                        technicalList.add(TechnicalKind.MACD);
                    } else if (kind == TechnicalKind.DMI) {
                        technicalList.add(TechnicalKind.DMI);
                    } else if (kind == TechnicalKind.OLDDMI) {
                        technicalList.add(TechnicalKind.OLDDMI);
                    } else if (kind == TechnicalKind.HEIKIN) {
                        technicalList.add(TechnicalKind.HEIKIN);
                    } else if (kind == TechnicalKind.RCI) {
                        technicalList.add(TechnicalKind.RCI);
                    } else if (kind == TechnicalKind.ROC) {
                        technicalList.add(TechnicalKind.ROC);
                    } else if (kind == TechnicalKind.WILLIAMS) {
                        technicalList.add(TechnicalKind.WILLIAMS);
                    } else if (kind == TechnicalKind.ULTIMATEOSC) {
                        technicalList.add(TechnicalKind.ULTIMATEOSC);
                    } else if (kind == TechnicalKind.RVI) {
                        technicalList.add(TechnicalKind.RVI);
                    }
                }
            }
        }
    }

    /**
     * Handles taps on the trend table, keeping at most three non-zero slots in mActiveindex and
     * re-checking the None row when all slots become empty.
     */
    public class ChartTableClickListener implements RoundedTableView.ClickListener {
        /**
         * Private, so only this class creates the listener, in setupView.
         */
        private ChartTableClickListener() {}

        @Override
        public void onClick(int p_position) {


            // Tapping None clears all three slots and every check, then checks only None; it
            // returns before the invalidate below.
            if (p_position == 0) {

                mActiveindex.set(0, 0);
                mActiveindex.set(1, 0);
                mActiveindex.set(2, 0);

                for (int i = 0; i < mListItemChart.size(); i++) {
                    if (mListItemChart.get(i).isChecked()) {
                        mListItemChart.get(i).setCheck(false);
                    }
                }
                mListItemChart.get(p_position).setCheck(true);
                return;

            } else {

                // Tapping a trend that is already in a slot deselects it.
                if (mActiveindex.contains(p_position)) {

                    mListItemChart.get(p_position).setCheck(false);
                    // indexOf turns the row number into a slot position; passing the int row
                    // number to remove directly would remove by position instead. Appending 0
                    // keeps three slots, e.g. [1, 4, 5] tapping 4 gives [1, 5, 0].
                    mActiveindex.remove(mActiveindex.indexOf(p_position));
                    mActiveindex.add(0);

                    // Counts empty slots; once the third is seen all are empty and None is checked
                    // again, e.g. [1, 0, 0] tapping 1 gives [0, 0, 0] and None checked.
                    int count = 0;
                    for (int i = 0; i < mActiveindex.size(); i++) {
                        if (mActiveindex.get(i) == 0) {
                            count++;
                        }
                        if (count == 3) {
                            mListItemChart.get(0).setCheck(true);
                        }
                    }
                } else {
                    // Puts the tapped row into the first empty slot and returns, e.g. [1, 4, 0]
                    // tapping 5 gives [1, 4, 5].
                    for (int i = 0; i < mActiveindex.size(); i++) {
                        if (mActiveindex.get(i) == 0) {

                            mActiveindex.set(i, p_position);

                            mListItemChart.get(p_position).setCheck(true);
                            mListItemChart.get(0).setCheck(false);
                            return;
                        }
                    }

                    // No empty slot is left, so the tap changes nothing and a caution dialog
                    // quotes the MAX_TREND limit.
                    mMainActivity.getHelper().showErrorDialog(getString(R.string.dialog_title_caution),
                            getString(R.string.message_select_over_technical_chart,
                                    ChartSettingContentLayout.MAX_TREND), getString(R.string.label_ok), null);
                }
            }

            (chartSettingLayout).invalidate();
        }
    }

    /**
     * コンストラクタ
     *
     * @param p_mainActivity
     * @param p_savedInstanceState
     */
    public ChartSettingContentLayout(final MainActivity p_mainActivity, final Bundle p_savedInstanceState) {
        super(p_mainActivity, p_savedInstanceState);
        this.setEnabledFXService(false);

        final ChartCommonSettings chartCommonSettings = getMainActivity().getFXManager().getAppSettings()
                .getChartCommonSettings();
        // Snapshot of the old-DMI flag so onBackFromNextScreen can tell whether it changed while a
        // later screen was open.
        showOldDmi = chartCommonSettings.is_show_technical_olddmi;
    }

    /**
     * セットアップ
     *
     * @param p_view
     *            テーブルのあれレイアウト
     */
    private void setupView(final LinearLayout p_view) {
        // Views are looked up inside p_view, which setChartSettings passes as this layout itself.
        TextView chartTitle = (TextView) p_view.findViewById(R.id.lb_title_chart);
        getMainActivity().getThemeManager().formatTextLabel(chartTitle);
        RoundedTableView chartTable = (RoundedTableView) p_view.findViewById(R.id.rounded_table_chart);
        chartTable.setClickListener(new ChartTableClickListener());
        // createSettingTable clears the table first, so calling setupView again replaces the rows
        // instead of adding to them.
        createSettingTable(chartTable, mListItemChart.toArray(new ChartSettingItem[] {}));
        chartTable.process();

        TextView oscillatorTitle = (TextView) p_view.findViewById(R.id.lb_title_technical);
        getMainActivity().getThemeManager().formatTextLabel(oscillatorTitle);
        RoundedTableView techTable = (RoundedTableView) p_view.findViewById(R.id.rounded_table_tech);
        // Oscillator taps are not handled by an inner listener like the trend table; a
        // ListenerForwarder holding this layout is set instead.
        techTable.setClickListener(new ListenerForwarder(ChartSettingContentLayout.this));
        createSettingTable(techTable, mItemOscillator.toArray(new ChartSettingItem[] {}));
        techTable.process();
    }

    @Override
    public String getCurrentCPCode() {
        // Reports the cpCode of screen 01's first individual chart, the same chart this screen
        // edits.
        return String.valueOf(this.getMainActivity().getFXManager().getAppSettings().getChartScreen01().individuals[0].cpCode);
    }

    @Override
    public void onBackFromNextScreen(Object p_result) {
        super.onBackFromNextScreen(p_result);
        ChartCommonSettings chartCommonSettings = this.getMainActivity().getFXManager().getAppSettings().getChartCommonSettings();
        boolean is_show_technical_olddmi = chartCommonSettings.is_show_technical_olddmi;
        // Only a change of the old-DMI flag since the rows were built triggers a rebuild;
        // otherwise the tables are left as they are.
        if (is_show_technical_olddmi != showOldDmi) {
            // When the flag went from shown to hidden, OLDDMI is first taken out of the saved
            // list, since the rebuilt table has no OLDDMI row to show or uncheck it.
            if (showOldDmi && !is_show_technical_olddmi) {
                ChartIndividualSetting[] screenIndividuals = this.getMainActivity().getFXManager().getAppSettings()
                        .getChartScreen01().individuals;
                ChartIndividualSetting individualSetting = screenIndividuals[0];
                if (individualSetting.technicalList.contains(TechnicalKind.OLDDMI)) {
                    individualSetting.technicalList.remove(TechnicalKind.OLDDMI);
                }
            }
            // Rebuilds both tables and their checks from the saved list, then stores the new flag
            // value as the snapshot.
            setChartSettings();
            showOldDmi = chartCommonSettings.is_show_technical_olddmi;
        }
    }

    @Override
    public void onBackToPreviousScreen() {
        // Returning, pausing and destroying this screen all call applySetting, so in-memory edits
        // are written back on each of these exits.
        applySetting();
    }

    @Override
    public View onCreateContentLayout(final Bundle p_savedInstanceState) {
        mContext = getContext();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Kept in chartSettingLayout so trend clicks can invalidate it.
        chartSettingLayout = inflater.inflate(R.layout.chart_setting_layout, null, false);
        setTitle(R.string.CHART_SETTING_HEADER);
        this.setShowSecondBar(false);
        return chartSettingLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        applySetting();
    }

    @Override
    public void onPauseScreen() {
        super.onPauseScreen();
        applySetting();
    }

    /**
     * 設定テーブル生成
     *
     * @param p_table
     *            テーブル
     * @param p_items
     *            テーブルのアイテムたち
     */
    private void createSettingTable(RoundedTableView p_table, ChartSettingItem[] p_items) {
        // Existing rows are dropped first, so each call fully replaces the table's contents.
        p_table.clearTableItemList();
        // The checked-mark drawable is fetched once and set on every row's check image.
        Drawable checked = getThemeManager().getImageFromKey("tableviewcell_accessory_checked");
        for (final ChartSettingItem item : p_items) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout chartLayout = (RelativeLayout) inflater.inflate(R.layout.chart_setting_item_layout, null);
            Button btnSetting = (Button) chartLayout.findViewById(R.id.btn_setting);
            btnSetting.setBackground(getMainActivity().getThemeManager().getImageFromKey("detail_disclosure_button"));
            TextView timeFrame = (TextView) chartLayout.findViewById(R.id.text_type_setting);
            getMainActivity().getThemeManager().formatTextLabel(timeFrame);
            // Rows built without a button, None and HEIKIN, have the detail button removed from
            // their row layout.
            if (!item.isShowButton()) {
                chartLayout.removeView(btnSetting);
            } else {
                // The row title is stored on the button and matched below against the resource
                // strings, so a row's title must come from the same string resource used in this
                // chain for its screen to open.
                btnSetting.setTag(item.getTitle());
                btnSetting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseChartSetting newScreen = null;
                        Resources resource = mContext.getResources();
                        String nameScreen = v.getTag().toString();
                        // Trend titles are tried first, then oscillator titles in the nested
                        // chain.
                        if (nameScreen.equals(resource.getString(R.string.CHART_SETTING_SMA))) {
                            newScreen = new ChartSmaSetting(getMainActivity());
                        } else if (nameScreen.equals(resource.getString(R.string.CHART_SETTING_ESMA))) {
                            newScreen = new ChartEsmaSetting(getMainActivity());
                        } else if (nameScreen.equals(resource.getString(R.string.CHART_SETTING_BOLL))) {
                            newScreen = new ChartBollingerSetting(getMainActivity());
                        } else if (nameScreen.equals(resource.getString(R.string.CHART_SETTING_ICHI))) {
                            newScreen = new ChartIchimokuSetting(getMainActivity());
                        } else if (nameScreen.equals(resource.getString(R.string.CHART_SETTING_PARABOLIC))) {
                            newScreen = new ChartParabolicSetting(getMainActivity());
                        } else if (nameScreen.equals(resource.getString(R.string.CHART_SETTING_SPANMODEL))) {
                            newScreen = new ChartSpanModelSetting(getMainActivity());
                        } else if (nameScreen.equals(resource.getString(R.string.CHART_SETTING_SUPERBOLL))) {
                            newScreen = new ChartSuperBollingerSetting(getMainActivity());
                        } else if (nameScreen.equals(resource.getString(R.string.CHART_SETTING_GMMA))) {
                            newScreen = new ChartGmmaSetting(getMainActivity());
                        } else if (nameScreen.equals(resource.getString(R.string.CHART_SETTING_HLBAND))) {
                            newScreen = new ChartHlbandSetting(getMainActivity());
                        } else {
                            if (nameScreen.equals(resource.getString(R.string.CHART_SETTING_STO))) {
                                newScreen = new ChartStochasticsSetting(getMainActivity());
                            } else if (nameScreen.equals(resource.getString(R.string.CHART_SETTING_RSI))) {
                                newScreen = new ChartRsiSetting(getMainActivity());
                            } else if (nameScreen.equals(resource.getString(R.string.CHART_SETTING_MACD))) {
                                newScreen = new ChartMacdSetting(getMainActivity());
                            } else if (nameScreen.equals(resource.getString(R.string.CHART_SETTING_DMI))) {
                                newScreen = new ChartDmiSetting(getMainActivity());
                            } else if (nameScreen.equals(resource.getString(R.string.CHART_SETTING_OLDDMI))) {
                                newScreen = new ChartOldDmiSetting(getMainActivity());
                            } else if (nameScreen.equals(resource.getString(R.string.CHART_SETTING_RCI))) {
                                newScreen = new ChartRciSetting(getMainActivity());
                            } else if (nameScreen.equals(resource.getString(R.string.CHART_SETTING_ROC))) {
                                newScreen = new ChartRocSetting(getMainActivity());
                            } else if (nameScreen.equals(resource.getString(R.string.CHART_SETTING_WILLIAMS))) {
                                newScreen = new ChartWilliamsSetting(getMainActivity());
                            } else if (nameScreen.equals(resource.getString(R.string.CHART_SETTING_ULTIMATEOSC))) {
                                newScreen = new ChartUltimateOscSetting(getMainActivity());
                            } else if (nameScreen.equals(resource.getString(R.string.CHART_SETTING_RVI))) {
                                newScreen = new ChartRviSetting(getMainActivity());
                            }
                        }

                        // The new screen loads its own values before it is opened, and it copies
                        // this screen's shortcut-bar visibility, which wasLogoutToRootScreen
                        // reads.
                        newScreen.setChartSettings();
                        newScreen.mShortcutLayout.setVisibility(mShortcutLayout.getVisibility());
                        ChartSettingContentLayout.this.openNextScreen(newScreen, null);
                    }
                });
            }

            timeFrame.setText(item.getTitle());
            RoundedTableItem tableItem = new RoundedTableItem(chartLayout);
            ImageView imgChecked = (ImageView) tableItem.getView().findViewById(R.id.img_check);
            imgChecked.setImageDrawable(checked);
            p_table.addTableItem(tableItem);
            // Each item is handed its row here; items are created fresh in setChartSettings, so
            // this link is rebuilt with every table build.
            item.setTableItem(tableItem);
        }
    }

    /**
     * オシレータをクリックした時の処理を行います。
     *
     * @param index インデックス
     */
    private void handleOscillatorClick(final int index) {
        // index is a position in mItemOscillator, so HEIKIN is at 5 without the OLDDMI row and at
        // 6 with it. Index 0 is the None row: tapping it unchecks every oscillator, since only the
        // null-kind row gets true.
        if (index == 0) {
            for (OscillatorSettingItem item : mItemOscillator) {
                item.setCheck(item.kind == null);
            }
        } else if (mItemOscillator.get(index).isChecked()) {
            mItemOscillator.get(index).setCheck(false);
            int count = 0;
            for (OscillatorSettingItem item : mItemOscillator) {
                if (item.kind != null) {
                    count += item.isChecked() ? 1 : 0;
                }
            }
            if (count == 0) {
                mItemOscillator.get(0).setCheck(true);
            }
        } else {
            // The count skips the None row, so only real oscillators count toward MAX_OSCILLATOR;
            // e.g. STOCHASTICS and MACD checked, tapping RVI gives count 2 and shows the caution
            // dialog without changing any check.
            int count = 0;
            for (OscillatorSettingItem item : mItemOscillator) {
                if (item.kind != null) {
                    count += item.isChecked() ? 1 : 0;
                }
            }
            if (count >= MAX_OSCILLATOR) {
                mMainActivity.getHelper().showErrorDialog(getString(R.string.dialog_title_caution),
                        getString(R.string.message_select_over_oscillator, MAX_OSCILLATOR), getString(R.string.label_ok), null);
                return;
            }
            mItemOscillator.get(index).setCheck(true);
            mItemOscillator.get(0).setCheck(false);
        }
    }

    /**
     * オシレータをクリックした時の処理を行います。
     * @param layout this
     * @param index インデックス
     */
    public static void onOscillatorClick(final ChartSettingContentLayout layout, final int index) {
        // Static entry point so code outside the class can route oscillator-row taps, by row
        // position, to the private handler.
        layout.handleOscillatorClick(index);
    }

    /**
     * Oscillator row carrying the TechnicalKind it selects; a null kind marks the None row, which
     * handleOscillatorClick, applySetting and setChartSettings all rely on.
     */
    public class OscillatorSettingItem extends ChartSettingItem {

        /** システム値 */
        public final TechnicalKind kind;

        /**
         * コンストラクタ
         *
         * @param p_kind システム値
         * @param p_title タイトル
         * @param p_showButton ボタン表示
         */
        public OscillatorSettingItem(final TechnicalKind p_kind, final String p_title, final boolean p_showButton) {
            super(false, p_title, p_showButton, "");
            kind = p_kind;
        }
    }

    /**
     * Loads screen 01's first individual setting into the screen: fills the trend slots, builds
     * fresh row lists, builds both tables, then sets the checks. It reads mContext, so it can only
     * run after onCreateContentLayout; onBackFromNextScreen also calls it to rebuild.
     */
    public void setChartSettings() {

        AppSettings appSettings = getMainActivity().getFXManager().getAppSettings();
        ChartIndividualSetting[] screenIndividuals = appSettings.getChartScreen01().individuals;
        ChartIndividualSetting indi = screenIndividuals[0];
        ChartCommonSettings chartCommonSettings = appSettings.getChartCommonSettings();

        // Trend kinds map to their row positions in mListItemChart; this mapping must stay in step
        // with the row order below and the switch in applySetting.
        mActiveindex.clear();
        for (TechnicalKind technical : indi.technicalList) {
            if (technical == TechnicalKind.SMA) {
                mActiveindex.add(1);
            } else if (technical == TechnicalKind.ESMA) {
                mActiveindex.add(2);
            } else if (technical == TechnicalKind.BOLLINGERBANDS) {
                mActiveindex.add(3);

            } else if (technical == TechnicalKind.ICHIMOKU) {
                mActiveindex.add(4);

            } else if (technical == TechnicalKind.GMMA) {
                mActiveindex.add(5);

            } else if (technical == TechnicalKind.PARABOLIC) {
                mActiveindex.add(6);

            } else if (technical == TechnicalKind.SPANMODEL) {
                mActiveindex.add(7);
            } else if (technical == TechnicalKind.SBOLLINGER) {
                mActiveindex.add(8);
            } else if (technical == TechnicalKind.HLBAND) {
                mActiveindex.add(9);
            }
        }
        // Pads to three slots with 0, so zeros always trail, e.g. [1, 4] becomes [1, 4, 0]; with
        // more than three saved trends sizeAdd is negative and nothing is added.
        int sizeAdd = 3 - mActiveindex.size();
        for (int i = 0; i < sizeAdd; i++) {
            mActiveindex.add(0);
        }

        // New lists each call, so items from a previous build are discarded along with their rows.
        mListItemChart = new ArrayList<>();
        mItemOscillator = new ArrayList<>();
        Resources resource = mContext.getResources();

        ChartSettingItem item;
        item = new ChartSettingItem(false, resource.getString(R.string.CHART_SETTING_NONE), false, "");
        mListItemChart.add(item);
        item = new ChartSettingItem(false, resource.getString(R.string.CHART_SETTING_SMA), true, "");
        mListItemChart.add(item);
        item = new ChartSettingItem(false, resource.getString(R.string.CHART_SETTING_ESMA), true, "");
        mListItemChart.add(item);
        item = new ChartSettingItem(false, resource.getString(R.string.CHART_SETTING_BOLL), true, "");
        mListItemChart.add(item);
        item = new ChartSettingItem(false, resource.getString(R.string.CHART_SETTING_ICHI), true, "");
        mListItemChart.add(item);
        item = new ChartSettingItem(false, resource.getString(R.string.CHART_SETTING_GMMA), true, "");
        mListItemChart.add(item);
        item = new ChartSettingItem(false, resource.getString(R.string.CHART_SETTING_PARABOLIC), true, "");
        mListItemChart.add(item);
        item = new ChartSettingItem(false, resource.getString(R.string.CHART_SETTING_SPANMODEL), true, "");
        mListItemChart.add(item);
        item = new ChartSettingItem(false, resource.getString(R.string.CHART_SETTING_SUPERBOLL), true, "");
        mListItemChart.add(item);

        item = new ChartSettingItem(false, resource.getString(R.string.CHART_SETTING_HLBAND), true, "");
        mListItemChart.add(item);


        OscillatorSettingItem itemOscillator;
        // The None row must stay first with a null kind; index 0 and a null kind both mean None in
        // handleOscillatorClick.
        itemOscillator = new OscillatorSettingItem(null, resource.getString(R.string.CHART_SETTING_NONE), false);
        mItemOscillator.add(itemOscillator);
        itemOscillator = new OscillatorSettingItem(TechnicalKind.STOCHASTICS, resource.getString(R.string.CHART_SETTING_STO), true);
        mItemOscillator.add(itemOscillator);
        itemOscillator = new OscillatorSettingItem(TechnicalKind.RSI, resource.getString(R.string.CHART_SETTING_RSI), true);
        mItemOscillator.add(itemOscillator);
        itemOscillator = new OscillatorSettingItem(TechnicalKind.MACD, resource.getString(R.string.CHART_SETTING_MACD), true);
        mItemOscillator.add(itemOscillator);
        itemOscillator = new OscillatorSettingItem(TechnicalKind.DMI, resource.getString(R.string.CHART_SETTING_DMI), true);
        mItemOscillator.add(itemOscillator);
        // The OLDDMI row exists only while the old-DMI flag is on, which shifts every later
        // oscillator row down by one.
        if (chartCommonSettings.is_show_technical_olddmi) {
            itemOscillator = new OscillatorSettingItem(TechnicalKind.OLDDMI, resource.getString(R.string.CHART_SETTING_OLDDMI), true);
            mItemOscillator.add(itemOscillator);
        }
        // HEIKIN has no detail button, so no settings screen can be opened from its row.
        itemOscillator = new OscillatorSettingItem(TechnicalKind.HEIKIN, resource.getString(R.string.CHART_SETTING_HEIKIN), false);
        mItemOscillator.add(itemOscillator);
        itemOscillator = new OscillatorSettingItem(TechnicalKind.RCI, resource.getString(R.string.CHART_SETTING_RCI), true);
        mItemOscillator.add(itemOscillator);
        itemOscillator = new OscillatorSettingItem(TechnicalKind.ROC, resource.getString(R.string.CHART_SETTING_ROC), true);
        mItemOscillator.add(itemOscillator);
        itemOscillator = new OscillatorSettingItem(TechnicalKind.WILLIAMS, resource.getString(R.string.CHART_SETTING_WILLIAMS), true);
        mItemOscillator.add(itemOscillator);
        itemOscillator = new OscillatorSettingItem(TechnicalKind.ULTIMATEOSC, resource.getString(R.string.CHART_SETTING_ULTIMATEOSC), true);
        mItemOscillator.add(itemOscillator);
        itemOscillator = new OscillatorSettingItem(TechnicalKind.RVI, resource.getString(R.string.CHART_SETTING_RVI), true);
        mItemOscillator.add(itemOscillator);
        // The layout passes itself as the view holder, so the tables are found among this layout's
        // own children.
        setupView(this);

        // Checks the rows named by the slots. None (0) is checked only through slot 0, and since
        // zeros trail after padding, that happens only when no trend is saved; e.g. [1, 4, 0]
        // checks SMA and ICHIMOKU and leaves None unchecked.
        for (int hi = 0; hi < mListItemChart.size(); hi++) {
            if (hi == mActiveindex.get(0)) {
                mListItemChart.get(hi).setCheck(true);
            }
            if (hi == mActiveindex.get(1)) {
                if(hi!=0){
                    mListItemChart.get(hi).setCheck(true);
                    mListItemChart.get(0).setCheck(false);
                }
            }
            if (hi == mActiveindex.get(2)) {
                if(hi!=0){
                    mListItemChart.get(hi).setCheck(true);
                    mListItemChart.get(0).setCheck(false);
                }
            }
        }

        // All oscillator checks start cleared before the saved list is applied.
        for (int i = 0; i < mItemOscillator.size(); i++) {
            mItemOscillator.get(i).setCheck(false);
        }

        // Only kinds of the OscillatorKind type are considered, and rows are matched by kind, so a
        // saved OLDDMI with no OLDDMI row checks nothing.
        for (TechnicalKind technical : indi.technicalList) {
            if(technical instanceof TechnicalKind.OscillatorKind){
                for (int hi = 0; hi < mItemOscillator.size(); hi++) {
                    if(mItemOscillator.get(hi).kind == technical){
                        mItemOscillator.get(hi).setCheck(true);
                    }
                }
            }
        }

        // If no oscillator ended up checked, the first null-kind row, None, is checked so the
        // table shows None instead of an empty selection.
        int count = 0;
        for (OscillatorSettingItem cs : mItemOscillator) {
            count += cs.isChecked() ? 1 : 0;
        }
        if (count == 0) {
            for (OscillatorSettingItem cs : mItemOscillator) {
                if (cs.kind == null) {
                    cs.setCheck(true);
                    break;
                }
            }
        }
    }

    @Override
    public boolean wasLogoutToRootScreen() {
        // True when mShortcutLayout is GONE; the detail-button listener copies this visibility
        // onto each settings screen it opens.
        return mShortcutLayout.getVisibility() == View.GONE;
    }
}
