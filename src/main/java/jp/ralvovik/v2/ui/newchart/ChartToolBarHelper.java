/*
 * Wires up a chart toolbar's controls: screen division, quick order, currency pair, time frame
 * (ashi), Bid/Ask making type, settings and close. It keeps their labels and flag icons in step
 * with the first individual setting of chart screen 01. The public static methods forward to
 * private show and apply methods. Each apply method writes into screenSetting01.individuals[0],
 * calls applySingleSetting to redraw labels and flags, then calls an empty hook such as
 * onAshiBidAskChanged or onCPChanged. setMode switches between a single-chart layout that shows
 * the per-chart controls and a multi-chart layout that hides them, and also picks which
 * settings-menu labels are offered.
 */
package jp.ralvovik.v2.ui.newchart;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import currency.CurrencyFlagIcon;

import app.check.CommonUtils;
import app.check.ScreenUtil;

import app.logging.AppLogger;

import app.popover.Popover;

import app.task.PopoverSelectListener;

import app.trading.AppConfig;
import app.trading.Currency;
import app.trading.SwitchDispatcher;
import app.trading.SymbolInfo;
import app.trading.TimeFrame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.orderform.CPSelector;
import jp.ralvovik.v2.ui.newchart.chartViews.ChartRootView;
import jp.ralvovik.v2.ui.newchart.chartViews.ChartView;
import jp.ralvovik.v2.ui.newchart.setting.ChartEnums;
import jp.ralvovik.v2.ui.newchart.setting.ChartIndividualSetting;
import jp.ralvovik.v2.ui.newchart.setting.ChartScreenSetting;

public class ChartToolBarHelper {

    /**
     * Root view in which every control below is looked up by id.
     */
    public View toolbar;
    /**
     * Final and assigned a new instance in the constructor whether or not the currency-pair button
     * exists, so it is never null after construction.
     */
    final CPSelector cpSelector;
    ImageView mFlag1Img;
    Button mBtnCurrencyPair;
    Button mBtnBidAsk;
    Button mBtnAshi;
    ImageView mFlag2Img;

    MainActivity mMainActivity;
    ChartToolkit chartToolkit;
    /**
     * Held for the helper's lifetime; every read and write of individuals[0] in this class goes
     * through this reference.
     */
    ChartScreenSetting screenSetting01;

    ImageButton quickOrderButton;

    /**
     * Starts as SINGLE_CHART; it also selects the labels that showModeMenu offers and that
     * applyMenuItem indexes.
     */
    MODE mode;

    /**
     * items are the settings-menu labels for each mode, in display order; applyMenuItem switches
     * on these exact strings, so renaming one here needs the matching case label changed too.
     */
    public enum MODE {

        SINGLE_CHART(new String[]{
                "テクニカル", "共通設定", "注文画面のデザイン設定"
        }),

        MULTI_CHART(new String[]{
                "チャート設定", "共通設定", "注文画面のデザイン設定"
        }),
        ;

        public final String[] items;

        MODE(String[] items) {
            this.items = items;
        }
    }


    /**
     * Time-frame choices; declaration order is menu order, because getAllTexts and getAtPosition
     * both walk values().
     */
    public enum AshiItem {

        TICK("Tick", TimeFrame.TICK),
        SEC10("10秒足", TimeFrame.SEC10),
        N1("1分足", TimeFrame.N1),
        N5("5分足", TimeFrame.N5),
        N10("10分足", TimeFrame.N10),
        N15("15分足", TimeFrame.N15),
        N30("30分足", TimeFrame.N30),
        N60("60分足", TimeFrame.N60),
        N120("2時間足", TimeFrame.N120),
        N240("4時間足", TimeFrame.N240),
        N480("8時間足", TimeFrame.N480),
        N720("12時間足", TimeFrame.N720),
        DAY("日足", TimeFrame.DAY),
        WEEK("週足", TimeFrame.WEEK),
        MONTH("月足", TimeFrame.MONTH),
        ;

        public final String text;
        public final TimeFrame origin;

        AshiItem(String text, TimeFrame origin) {
            this.text = text;
            this.origin = origin;
        }

        public static String[] getAllTexts() {
            List<String> list = new ArrayList<>();
            for (AshiItem item : AshiItem.values()) {
                list.add(item.text);
            }
            return list.toArray(new String[0]);
        }

        /**
         * A position outside 0..14 (there are 15 items) throws ArrayIndexOutOfBoundsException.
         */
        public static AshiItem getAtPosition(int position) {
            return AshiItem.values()[position];
        }

        /**
         * Linear search by TimeFrame; returns null when no item wraps the given frame, and
         * applySingleSetting dereferences the result, so a stored ashiType must be one of these
         * 15.
         */
        public static AshiItem getByOrigin(TimeFrame origin) {
            AshiItem[] values = AshiItem.values();
            for (AshiItem item : values) {
                if (item.origin.equals(origin)) {
                    return item;
                }
            }
            return null;
        }

    }

    /**
     * num is the screen count handed to changeChartScreen; CROSS_LINE carries 0 because
     * applyDivNumClick handles it on its own path and never reads its num.
     */
    public enum DivNumItem {

        DIV1("1画面", 1),
        DIV2("2画面", 2),
        DIV4("4画面", 4),
        CROSS_LINE("クロスラインを表示する", 0),
        ;

        public final String text;
        public final int num;

        DivNumItem(String text, int num) {
            this.text = text;
            this.num = num;
        }

        public static String[] getAllTexts() {
            List<String> list = new ArrayList<>();
            for (DivNumItem item : DivNumItem.values()) {
                list.add(item.text);
            }
            return list.toArray(new String[0]);
        }

        /**
         * A position outside 0..3 throws ArrayIndexOutOfBoundsException.
         */
        public static DivNumItem getAtPosition(int position) {
            return DivNumItem.values()[position];
        }
    }

    public Popover displayPopover(String title, String[] items, int spanCount, View moreButton) {
        return mMainActivity.getHelper().displayPopover(title, items, spanCount, moreButton);
    }

    /**
     * Nothing is written when text is null or empty.
     */
    private void log(String menuName, String text) {
        if (text != null && !text.isEmpty()) {
            AppLogger.info("App", menuName + " " + text);
        }
    }

    /**
     * Builds "fromText to toText" only when both sides are non-empty, then logs it under menuName.
     */
    private void log(String menuName, String fromText, String toText) {
        if (fromText != null && toText != null && !fromText.isEmpty() && !toText.isEmpty()) {
            log(menuName, fromText + " to " + toText);
        }
    }

    /**
     * The label ends in "\n▼" (see applySingleSetting), which is stripped so the entry reads, for
     * example, "tap 通貨ペア to USD/JPY".
     */
    public void logCurrencyPair(String operation) {
        log(operation, "通貨ペア", mBtnCurrencyPair.getText().toString().replace("\n▼", ""));
    }

    /**
     * Each control is looked up in toolbarView and given a listener that receives this helper plus
     * an index that differs per control; missing controls are skipped.
     */
    public ChartToolBarHelper(ChartToolkit chartToolkit, View toolbarView) {
        this.chartToolkit = chartToolkit;
        this.mMainActivity = chartToolkit.getMainActivity();

        toolbar = toolbarView;
        mode = MODE.SINGLE_CHART;

        screenSetting01 = mMainActivity.getFXManager().getAppSettings().getChartScreen01();

        /* 画面分割 */
        ImageButton divNumBtn = toolbar.findViewById(R.id.btn_screen_devide);
        if (divNumBtn != null) {
            divNumBtn.setVisibility(View.VISIBLE);
            divNumBtn.setOnClickListener(new ChartToolBarClickListener(this, chartToolkit, 0));
        }

        /* クイック注文表 */
        quickOrderButton = toolbar.findViewById(R.id.quick_order_button);
        if (quickOrderButton != null) {
            quickOrderButton.setOnClickListener(new ChartToolBarClickListener(this, chartToolkit, 1));
        }

        // Runs before the flag views are looked up; it needs only the toolbar and the activity's
        // display metrics.
        displayFlags();
        /* ラージアイコン１ */
        mFlag1Img = (ImageView) toolbar.findViewById(R.id.img_rate_panel_large_currency_icon1);
        /* ラージアイコン２ */
        mFlag2Img = (ImageView) toolbar.findViewById(R.id.img_rate_panel_large_currency_icon2);
        // Under the newLionDesign flag both flag icons become 25dp squares with no margins.
        if (AppConfig.getBoolean("newLionDesign", false)) {
            int w_h = dp2px(25);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w_h, w_h);
            layoutParams.setMargins(0, 0, 0, 0);
            if (mFlag1Img != null) {
                mFlag1Img.setLayoutParams(layoutParams);
            }
            if (mFlag2Img != null) {
                mFlag2Img.setLayoutParams(layoutParams);
            }
        }

        /* 通貨ペア */
        cpSelector = new CPSelector();
        mBtnCurrencyPair = toolbar.findViewById(R.id.btn_currency_pair);
        // formatButton tolerates null, so it can run before the null check.
        formatButton(mBtnCurrencyPair);
        if (mBtnCurrencyPair != null) {
            cpSelector.setView(mMainActivity, mBtnCurrencyPair);
            mBtnCurrencyPair.setPadding(2, 2, 2, 2);
            cpSelector.setCPChangeListener(new ChartToolBarCpListener(this, 0));
        }
        /* 足指 */
        mBtnAshi = toolbar.findViewById(R.id.btn_ashi);
        formatButton(mBtnAshi);
        if (mBtnAshi != null) {
            mBtnAshi.setOnClickListener(new ChartToolBarButtonListener(this, 0));
        }

        /* Bid/Ask */
        mBtnBidAsk = toolbar.findViewById(R.id.btn_bid_ask);
        formatButton(mBtnBidAsk);
        if (mBtnBidAsk != null) {
            mBtnBidAsk.setOnClickListener(new ChartToolBarButtonListener(this, 1));
        }

        /* 設定アイコンボタン */
        View settingButton = toolbar.findViewById(R.id.btn_chart_setting);
        if (settingButton != null) {
            settingButton.setOnClickListener(new ChartToolBarButtonListener(this, 2));
            if (AppConfig.getBoolean("newLionDesign", false)) {
                LinearLayout.LayoutParams layoutParamsS = new LinearLayout.LayoutParams(dp2px(28), dp2px(28));
                // dp2px takes a float, so 6.5dp works; at density 2 it gives 13px.
                layoutParamsS.setMargins(dp2px(5f), 0, dp2px(6.5f), 0);
                settingButton.setLayoutParams(layoutParamsS);
            }
        }
        /* 閉じるボタン */
        View closeButton = toolbar.findViewById(R.id.chart_close_button);
        if (closeButton != null) {
            closeButton.setOnClickListener(new ChartToolBarButtonListener(this, 3));
        }

    }

    /**
     * Passes a null AdapterView, which applyDivNumClick never reads.
     */
    public static void divNumClick(ChartToolkit toolkit, View view, int index, long id, boolean fromTouch) {
        applyDivNumClick(toolkit, null, view, index, id, fromTouch);
    }

    /**
     * CROSS_LINE moves the cross line of every chart view in the main root view; DIV1, DIV2 and
     * DIV4 ask the toolkit for 1, 2 or 4 screens. id and fromTouch are not used.
     */
    private static void applyDivNumClick(ChartToolkit toolkit, AdapterView adapterView, View view, int index, long id, boolean fromTouch) {
        DivNumItem item = DivNumItem.getAtPosition(index);
        if (item == DivNumItem.CROSS_LINE) {
            ChartContentLayout contentLayout = toolkit.getContentLayout();
            ChartRootView mainView = contentLayout.mainView;
            for (ChartView chartView : mainView.views) {
                chartView.setCrossLineToNowAndLatestPosition();
            }
        } else {
            toolkit.changeChartScreen(item.num);
        }
    }

    /**
     * Offers all four DivNumItem texts with no title, in the same order DivNumItem.getAtPosition
     * uses.
     */
    private void showDivNumMenu(ChartToolkit toolkit, View divNumBtn) {
        String title = null;
        String[] items = DivNumItem.getAllTexts();
        int spanCount = 1;
        Popover popover = displayPopover(title, items, spanCount, divNumBtn);
        ChartToolkitListener listener = new ChartToolkitListener(toolkit);
        popover.setOnGridItemClickListener(listener);
    }

    /**
     * Offers the current mode's three labels, whose positions line up with the mode.items array
     * that applyMenuItem indexes.
     */
    private void showModeMenu(View modeBtn) {
        String title = null;
        String[] items = mode.items;
        int spanCount = 1;
        Popover popover = displayPopover(title, items, spanCount, modeBtn);
        ChartToolBarCpListener listener = new ChartToolBarCpListener(this, 1);
        popover.setOnGridItemClickListener(listener);
    }

    /**
     * Empty here; the class is public and non-final, so a subclass can override it to handle
     * closing.
     */
    public void onClose() {
    }

    /**
     * The close button view is not used.
     */
    private void handleClose(View closeButton) {
        onClose();
    }

    /**
     * The quick-order setting view is hidden and its parameters saved before the landscape
     * quick-order layout is pushed. The same new, empty Bundle goes to both the layout and
     * openNextScreen. The button view is not used.
     */
    private void openQuickOrderScreen(ChartToolkit toolkit, View quickOrderButton) {
        ChartContentLayout contentLayout = toolkit.getContentLayout();
        ChartRootView mainView = contentLayout.mainView;
        mainView.hideQuickOrderSettingView();
        mainView.saveQuickOrderSettingParams();

        Bundle bundle = new Bundle();
        ChartLandscapeQuickOrderContentLayout nextLayout =
                new ChartLandscapeQuickOrderContentLayout(mMainActivity, bundle);
        toolkit.getContentLayout().openNextScreen(nextLayout, bundle);
    }

    /**
     * Logs first, while the button still shows the old pair. It then stores the selector's current
     * pair (cpSelector.getCP(), not the cp argument) as cpCode, redraws, and fires onCPChanged
     * with that pair.
     */
    private void applyCpPicked(CPSelector cpSelector, SymbolInfo cp) {
        logCurrencyPair("tap");

        SymbolInfo currentCP = cpSelector.getCP();
        screenSetting01.individuals[0].cpCode = currentCP.symbolCode;
        applySingleSetting();

        onCPChanged(currentCP);
    }

    /**
     * Only TICK changes anything: BID_AVERAGE becomes BID and ASK_AVERAGE becomes ASK. For
     * example, moving from 1分足 with BID_AVERAGE to Tick leaves BID. Any other time frame or making
     * type comes back unchanged.
     */
    private ChartEnums.RMakingType adjustMakingType(AshiItem ashiItem, ChartEnums.RMakingType makingType) {
        if (ashiItem.equals(AshiItem.TICK)) {
            if (makingType.equals(ChartEnums.RMakingType.BID_AVERAGE)) {
                makingType = ChartEnums.RMakingType.BID;
            } else if (makingType.equals(ChartEnums.RMakingType.ASK_AVERAGE)) {
                makingType = ChartEnums.RMakingType.ASK;
            }
        }
        return makingType;
    }

    /**
     * idx indexes candidates, so candidates must be the same array the menu's labels were built
     * from.
     */
    public static void makingTypeClick(ChartToolBarHelper helper, ChartEnums.RMakingType[] candidates, TimeFrame ashiTypeToApply, View view, int idx, long id, boolean fromTouch) {
        helper.applyMakingType(candidates, ashiTypeToApply, null, view, idx, id, fromTouch);
    }

    /**
     * Only the making type is stored; ashiTypeToApply goes to the hook but is not written to the
     * settings.
     */
    private void applyMakingType(ChartEnums.RMakingType[] candidates, TimeFrame ashiTypeToApply, AdapterView adapterView, View view, int idx, long id, boolean fromTouch) {
        ChartEnums.RMakingType makingTypeToApply = candidates[idx];
        screenSetting01.individuals[0].makingType = makingTypeToApply;
        applySingleSetting();
        onAshiBidAskChanged(ashiTypeToApply, makingTypeToApply);
    }

    public static void cpPicked(ChartToolBarHelper helper, CPSelector picker, SymbolInfo cp) {
        helper.applyCpPicked(picker, cp);
    }

    public static void ashiClick(ChartToolBarHelper helper, View view, int idx, long id, boolean fromTouch) {
        helper.applyAshiClick(null, view, idx, id, fromTouch);
    }

    /**
     * adjustMakingType reads the old makingType before both fields are overwritten. For example,
     * idx 0 gives TICK, so an averaged type falls back to plain BID or ASK; labels are then
     * redrawn and the hook gets the new values.
     */
    private void applyAshiClick(AdapterView adapterView, View view, int idx, long id, boolean fromTouch) {
        AshiItem item = AshiItem.getAtPosition(idx);
        ChartEnums.RMakingType makingType = adjustMakingType(item, screenSetting01.individuals[0].makingType);
        ChartIndividualSetting indivSettingToChange = screenSetting01.individuals[0];
        indivSettingToChange.ashiType = item.origin;
        indivSettingToChange.makingType = makingType;
        applySingleSetting();
        onAshiBidAskChanged(item.origin, makingType);
    }

    /**
     * All 15 time-frame labels; a tapped index matches AshiItem.getAtPosition because both come
     * from values().
     */
    private void showAshiMenu(View ashiBtn) {
        String title = null;
        String[] items = AshiItem.getAllTexts();
        int spanCount = 3;
        Popover popover = displayPopover(title, items, spanCount, ashiBtn);
        ChartToolBarCpListener listener = new ChartToolBarCpListener(this, 2);
        popover.setOnGridItemClickListener(listener);
    }

    /**
     * Returns text; the Bid/Ask button label in applySingleSetting uses sstext instead.
     */
    private static String toMakingTypeLabel(ChartEnums.RMakingType m) {
        return m.text;
    }

    /**
     * Converts the screen width from pixels to dp and shows the flag row only at 415dp or more;
     * for example, 1080px at density 2.625 is about 411dp, so the flags are hidden.
     */
    private void displayFlags() {
        WindowManager windowManager = (WindowManager) mMainActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        float widthInDPI = outMetrics.widthPixels / mMainActivity.getResources().getDisplayMetrics().density;

        LinearLayout flagsLayout = toolbar.findViewById(R.id.flags_layout);
        if (flagsLayout != null) {
            int value = View.GONE;
            if (widthInDPI >= 415) {
                value = View.VISIBLE;
            }
            flagsLayout.setVisibility(value);
        }
    }

    /**
     * Screen width can change with the configuration, so the flag row is checked again.
     */
    public void configurationChanged(Configuration newConfig) {
        displayFlags();
    }

    /**
     * Maps the index to a label of the current mode and dispatches on the label; "テクニカル" and
     * "チャート設定" both reach onTechnicalSetting. An unmatched label does nothing, and an index
     * outside 0..2 throws.
     */
    private void applyMenuItem(AdapterView adapterView, View popoverView, int index, long id, boolean touchOrClick) {
        String modeItem = mode.items[index];
        switch (modeItem) {
            case "テクニカル":
            case "チャート設定":
                onTechnicalSetting();
                break;

            case "共通設定":
                onCommonSetting();
                break;

            case "注文画面のデザイン設定":
                onDesignOrderSetting();
                break;
        }
    }

    /**
     * Empty hook, like the others below it, that a subclass can override to react to a menu choice
     * or a setting change.
     */
    public void onTechnicalSetting() {

    }

    public void onDesignOrderSetting() {

    }

    public void onCommonSetting() {

    }

    public void onAshiBidAskChanged(TimeFrame ashi, ChartEnums.RMakingType makingType) {

    }

    public void onCPChanged(SymbolInfo cp) {

    }

    /**
     * Truncates toward zero: 25dp at density 2.625 is 65.625, giving 65px.
     */
    private int dp2px(float dp) {
        float scale = mMainActivity.getResources().getDisplayMetrics().density;
        return (int) (scale * dp);
    }

    public static void divNumMenuClick(ChartToolBarHelper helper, ChartToolkit toolkit, View view) {
        helper.showDivNumMenu(toolkit, view);
    }

    public static void quickOrderClick(ChartToolBarHelper helper, ChartToolkit toolkit, View quickOrderButton) {
        helper.openQuickOrderScreen(toolkit, quickOrderButton);
    }

    public static void closeButtonClick(ChartToolBarHelper helper, View closeButton) {
        helper.handleClose(closeButton);
    }

    public static String makingTypeLabel(ChartEnums.RMakingType m) {
        return toMakingTypeLabel(m);
    }

    public static void ashiMenuClick(ChartToolBarHelper helper, View ashiBtn) {
        helper.showAshiMenu(ashiBtn);
    }

    public static void showMakingTypeMenu(ChartToolBarHelper helper, View modeBtn) {
        helper.showMakingTypeMenuInternal(modeBtn);
    }

    /**
     * Candidates depend on the current time frame through getSelectableItems. The same array and
     * frame go to the listener, so a tapped position selects the matching entry.
     */
    private void showMakingTypeMenuInternal(View bidAsk) {
        TimeFrame timeFrame = screenSetting01.individuals[0].ashiType;
        ChartEnums.RMakingType[] candidates = ChartEnums.RMakingType.getSelectableItems(timeFrame);
        List<ChartEnums.RMakingType> makingTypes = Arrays.asList(candidates);
        String[] candidateTexts = CommonUtils.mapToStringArray(makingTypes, new SwitchDispatcher(14));

        String title = null;
        int spanCount = 1;
        Popover popover = displayPopover(title, candidateTexts, spanCount, bidAsk);
        PopoverSelectListener listener = new PopoverSelectListener(
                this,
                candidates,
                timeFrame,
                9
        );
        popover.setOnGridItemClickListener(listener);
    }

    public static void modeMenuClick(ChartToolBarHelper helper, View modeBtn) {
        helper.showModeMenu(modeBtn);
    }

    public static void menuItemClick(ChartToolBarHelper helper, View popoverView, int index, long id, boolean touchOrClick) {
        helper.applyMenuItem(null, popoverView, index, id, touchOrClick);
    }

    /**
     * Redraws flags, currency pair, time frame and Bid/Ask labels from individuals[0]. The symbol
     * is looked up by cpCode, and its base and quote currencies are cast to CurrencyFlagIcon.
     */
    public void applySingleSetting() {
        ChartIndividualSetting indivSetting = screenSetting01.individuals[0];
        SymbolInfo cpInfo = mMainActivity.raptor.symbolTable.getById(indivSetting.cpCode);

        /* 国旗の表示を設定 */
        if (mFlag1Img != null) {
            final CurrencyFlagIcon baseCurrIcon = (CurrencyFlagIcon) cpInfo.currencyPair.base;
            String iconName = getIconNameForCurrencyCode(baseCurrIcon.currencyCode);
            Bitmap baseCurrency = mMainActivity.getThemeManager().getLargeFlagImageByCurrency(iconName);
            // A null bitmap leaves the previous image in place.
            if (baseCurrency != null) {
                mFlag1Img.setImageBitmap(baseCurrency);
            }
        }
        if (mFlag2Img != null) {
            final CurrencyFlagIcon quoteCurrencyIcon = (CurrencyFlagIcon) cpInfo.currencyPair.quote;
            String iconName = getIconNameForCurrencyCode(quoteCurrencyIcon.currencyCode);
            Bitmap quoteCurrency = mMainActivity.getThemeManager().getLargeFlagImageByCurrency(iconName);
            if (quoteCurrency != null) {
                mFlag2Img.setImageBitmap(quoteCurrency);
            }
        }

        /* 通貨ペアを設定 */
        if (cpSelector != null) {
            cpSelector.setCP(cpInfo);
        }
        if (mBtnCurrencyPair != null) {
            // The label is the symbol, a newline and ▼, and both spans start at length + 1, so
            // only the ▼ is red and half size. For "USD/JPY" (7 chars) the string has 9 chars and
            // the spans cover [8, 9).
            SpannableString ss = new SpannableString(cpInfo.symbolText + "\n▼");
            ss.setSpan(new ForegroundColorSpan(Color.RED), cpInfo.symbolText.length() + 1, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ss.setSpan(new RelativeSizeSpan(0.5f), cpInfo.symbolText.length() + 1, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mBtnCurrencyPair.setText(ss);
        }

        /* 足指 */
        if (mBtnAshi != null) {
            // Needs the stored ashiType to map to an AshiItem; getByOrigin returns null otherwise.
            AshiItem ashiItem = AshiItem.getByOrigin(indivSetting.ashiType);
            SpannableString makingTypeText = new SpannableString(ashiItem.text + "\n▼");
            makingTypeText.setSpan(new ForegroundColorSpan(Color.RED), ashiItem.text.length() + 1, makingTypeText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            makingTypeText.setSpan(new RelativeSizeSpan(0.5f), ashiItem.text.length() + 1, makingTypeText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mBtnAshi.setText(makingTypeText);
        }

        /* Bid/Ask */
        if (mBtnBidAsk != null) {
            // Same red, half-size arrow layout, built from the making type's sstext.
            SpannableString makingTypeText = new SpannableString(indivSetting.makingType.sstext + "\n▼");
            makingTypeText.setSpan(new ForegroundColorSpan(Color.RED), indivSetting.makingType.sstext.length() + 1, makingTypeText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            makingTypeText.setSpan(new RelativeSizeSpan(0.5f), indivSetting.makingType.sstext.length() + 1, makingTypeText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mBtnBidAsk.setText(makingTypeText);
        }

    }

    /**
     * Tries the primary code first; failing that, it compares the upper-cased input with each
     * alternateCode. It returns the matched primary code in lower case with Locale.ROOT, or an
     * empty string when neither matches.
     */
    private String getIconNameForCurrencyCode(String currency) {
        Currency currencyEnum = Currency.fromCode(currency);
        if (currencyEnum == null) {
            for (Currency alternateCurrency : Currency.values()) {
                if (alternateCurrency.alternateCode.equals(currency.toUpperCase())) {
                    currencyEnum = alternateCurrency;
                    break;
                }
            }
            return currencyEnum != null ? currencyEnum.code.toLowerCase(Locale.ROOT) : "";
        }
        return currencyEnum.code.toLowerCase(Locale.ROOT);
    }

    /**
     * The mode is stored first, which also changes the settings-menu labels; the per-chart
     * controls are then shown or hidden.
     */
    public void setMode(MODE mode) {
        this.mode = mode;
        switch (mode) {
            case SINGLE_CHART:
                if (quickOrderButton != null) {
                    Activity activity = mMainActivity;
                    Resources resources = activity.getResources();
                    // Quick order needs 360dp of display width in portrait, or of display height
                    // in landscape, plus 16dp there when the screen has a cutout. For example, at
                    // density 3 the need is 1080px, so a landscape height of 1050px with a cutout
                    // becomes 1098px and the button shows.
                    int widthNeeded = (int) (360f * resources.getDisplayMetrics().density);
                    int width;
                    if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        width = ScreenUtil.getDisplayWidth(activity);
                    } else {
                        width = ScreenUtil.getDisplayHeight(activity);
                        if (ScreenUtil.hasCutout(activity)) {
                            // 切り欠きがある場合は16dp分を加える
                            width += (int) (16f * resources.getDisplayMetrics().density);
                        }
                    }
                    quickOrderButton.setVisibility(width >= widthNeeded ? View.VISIBLE : View.GONE);
                }
                if (mFlag1Img != null) {
                    mFlag1Img.setVisibility(View.VISIBLE);
                }
                if (mFlag2Img != null) {
                    mFlag2Img.setVisibility(View.VISIBLE);
                }
                if (cpSelector != null) {
                    cpSelector.setVisibility(View.VISIBLE);
                }
                if (mBtnAshi != null) {
                    mBtnAshi.setVisibility(View.VISIBLE);
                }
                if (mBtnBidAsk != null) {
                    mBtnBidAsk.setVisibility(View.VISIBLE);
                }
                // Labels are refreshed only here; MULTI_CHART hides the controls and leaves their
                // text as it was.
                this.applySingleSetting();
                break;

            case MULTI_CHART:
                if (quickOrderButton != null) {
                    quickOrderButton.setVisibility(View.GONE);
                }
                if (mFlag1Img != null) {
                    mFlag1Img.setVisibility(View.GONE);
                }
                if (mFlag2Img != null) {
                    mFlag2Img.setVisibility(View.GONE);
                }
                if (cpSelector != null) {
                    cpSelector.setVisibility(View.GONE);
                }
                if (mBtnAshi != null) {
                    mBtnAshi.setVisibility(View.GONE);
                }
                if (mBtnBidAsk != null) {
                    mBtnBidAsk.setVisibility(View.GONE);
                }

                break;
        }
    }

    private void formatButton(Button button) {
        if (button != null) {
            Context context = mMainActivity;
            mMainActivity.getThemeManager().formatBottomBarBtn(button, 3, 1);
            // getDimension returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid scaling
            // it a second time.
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.chart_bottom_button_text_size));
        }
    }
}
