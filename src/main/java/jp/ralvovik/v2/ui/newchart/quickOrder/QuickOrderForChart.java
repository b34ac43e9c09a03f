/*
 * Shows a quick-order panel on a chart, for one symbol at a time. Its rate buttons send market
 * orders, and its close-all buttons settle either every position of the symbol or only one side.
 * `init` inflates one of two layouts, depending on whether the chart content layout is the
 * landscape quick-order variant, and wires every control. `setCP` binds the symbol and builds a
 * settings param. `applySetting` stores that param and renders it as text. The param is then read
 * by the order, logging and position-summary paths. Each order request shows the "order" progress
 * indicator, and each result or error callback shows a message and hides it again. `setCP` must
 * therefore run before any tap or summary update.
 */
package jp.ralvovik.v2.ui.newchart.quickOrder;

import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import currency.CurrencyFlagIcon;

import app.check.ScreenUtil;
import app.check.CommonUtils;

import app.trading.Amount;
import app.trading.OrderRequestBuilder;
import app.trading.AppConfig;
import app.trading.TextValue;
import app.trading.CompositeOrderBuilder;
import app.trading.CommodityProfitInfo;
import app.trading.FirstOrderBuilder;
import app.trading.OrderBuilder;
import app.trading.ExecutionType;
import app.trading.SymbolInfo;
import app.trading.Side;
import app.trading.HedgeFlag;
import app.trading.RangeSnapshot;
import app.trading.Rate;
import app.trading.FixedDecimal;

import app.settings.AppSettings;
import app.settings.OrderSettings;
import app.settings.ThrottleGate;

import app.logging.RateController;
import app.logging.AppLogger;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.LockableButton;
import jp.ralvovik.ui.OrderLockSegmentedGroup;
import jp.ralvovik.ui.RateButtonView;
import jp.ralvovik.ui.LockListener;
import jp.ralvovik.v2.orderform.Validation;
import jp.ralvovik.v2.theme.ThemeManager;
import jp.ralvovik.v2.ui.common.CustomSegmentedGroup;
import jp.ralvovik.v2.ui.newchart.ChartLandscapeQuickOrderContentLayout;
import jp.ralvovik.v2.ui.newchart.ChartOrderToolKit;
import jp.ralvovik.v2.ui.newchart.ChartToolkit;
import jp.ralvovik.v2.ui.newchart.ChartUtil;
import jp.ralvovik.v2.ui.newchart.setting.ChartCommonSettings;

import app.format.AutoDoneFormatter;

/**
 * Its Context is the main activity taken from the chart toolkit. It is registered as the lock
 * listener of both rate buttons.
 */
public class QuickOrderForChart extends RelativeLayout implements LockListener {

    /**
     * The symbol currently shown. It is null until `setCP` runs. Every settings lookup compares
     * its `symbolCode` against each `OrderSettings`.
     */
    private SymbolInfo cp;

    /**
     * Used only to show order result messages and toasts.
     */
    private ChartOrderToolKit chartOrderToolkit;

    private ChartToolkit chartToolkit;

    /**
     * The active quick-order settings. They stay null until `applySetting` finds `OrderSettings`
     * for `cp`, and they keep their previous value when no match is found. `fireQuickOrder`, the
     * log helpers, the close-all paths and the non-null branch of `displayPositionSummary` all
     * read it.
     */
    private QuickOrderSetting.QuickOrderSettingParam param;

    /**
     * One gate is shared by both close-all paths. An accepted tap on any of the three close-all
     * buttons therefore also throttles the other two.
     */
    private final ThrottleGate fireControlTimer = new ThrottleGate();

    /**
     * The same instance is given to both rate buttons in `setup`. `fireQuickOrder` refuses an
     * order while the controller it receives has a non-null timer.
     */
    private RateController locker = new RateController();

    /**
     * Optional. It is null-checked before each notification.
     */
    private QuickOrderForChartListener listener;

    // レイアウト
    private TextView cpText;
    private TextView settingStr;
    private TextView orderLockLabel;
    private OrderLockSegmentedGroup orderLockSegmentedGroup;
    private ImageView cpFlag1;
    private ImageView cpFlag2;

    // 注文可能ロット
    private LinearLayout orderableLotsLayout;
    private TextView orderableLotsLabel;
    private TextView orderableLotsValue;
    private TextView orderableLotsRemainRatioLabel;
    private TextView orderableLotsRemainRatioValue;

    /**
     * The sell-side position summary fields are filled by `displayPositionSummary`, which sets
     * them to "0" when there is no summary.
     */
    private TextView sellLotValue;
    private TextView sellRateValue;
    private TextView sellPipValue;
    private TextView sellPnValue;

    /**
     * The buy-side counterparts of the sell fields above, filled the same way.
     */
    private TextView buyLotValue;
    private TextView buyRateValue;
    private TextView buyPipValue;
    private TextView buyPnValue;

    /**
     * The enabled state of these buttons comes from `applySetting` and `displayPositionSummary`.
     * Their locked state follows the order lock segment.
     */
    private LockableButton allSellButton;
    private LockableButton allCloseButton;
    private LockableButton allBuyButton;

    // ボタン
    private RateButtonView sellRateButton;
    private RateButtonView buyRateButton;

    // スプレッド
    private TextView spread;


    /**
     * Passes a null `AttributeSet`, and the next constructor adds a default style of 0.
     */
    public QuickOrderForChart(ChartToolkit chartToolkit, ChartOrderToolKit chartOrderToolkit) {
        this(chartToolkit, chartOrderToolkit, null);
    }

    public QuickOrderForChart(ChartToolkit chartToolkit, ChartOrderToolKit chartOrderToolkit,
                              AttributeSet attrs) {
        this(chartToolkit, chartOrderToolkit, attrs, 0);
    }

    /**
     * The toolkits are assigned before `init()`, because `init` reads `chartToolkit` throughout.
     */
    public QuickOrderForChart(ChartToolkit chartToolkit, ChartOrderToolKit chartOrderToolkit,
                              AttributeSet attrs, int defStyleAttr) {
        super(chartToolkit.getMainActivity(), attrs, defStyleAttr);

        this.chartToolkit = chartToolkit;
        this.chartOrderToolkit = chartOrderToolkit;
        this.init();
    }

    /**
     * Click target for the all-close button, set in `init`.
     */
    void onAllCloseClick(View v) {
        fireAllCloseOrder();
    }

    /**
     * Settles every position of `cp`. The throttle check comes first, and the timestamp is
     * refreshed only for an accepted tap. A rejected tap only logs.
     */
    private void fireAllCloseOrder() {
        log("tap", "通貨別全決済");

        if (fireControlTimer.isThrottled()) {
            return;
        }

        fireControlTimer.updateTimestamp();

        // The settlement is wrapped in one `Runnable` so the confirmation path and the direct path
        // run the same code.
        Runnable action = this::runAllCloseOrder;

        // When confirmation is on, it shows an action sheet with a single option titled with the
        // confirm string. The callback logs that title and then runs the action.
        if (param.autoSettlementConfirm) {
            String title = chartToolkit.getMainActivity().getString(R.string.CONFIRM_ALLCLOSE_BUTTON);
            DialogInterface.OnClickListener callback = (dialog, which) -> onConfirmAllClose(title, action, dialog, which);
            String[] otherButtonTitles = {title};

            chartToolkit.getMainActivity().getHelper()
                    .displayActionSheet(otherButtonTitles, callback, chartToolkit.getMainActivity().getThemeManager());
        } else {
            action.run();
        }
    }

    /**
     * Like `fireAllCloseOrder`, but it settles only one side and shares the same throttle gate.
     */
    private void fireAllCloseOrderBySide(Side side) {
        log("tap", side == Side.BUY ? "全決済 ◀\ufe0e 買" : "売 ▶\ufe0e 全決済");

        if (fireControlTimer.isThrottled()) {
            return;
        }

        fireControlTimer.updateTimestamp();

        Runnable r = () -> runAllCloseOrderBySide(side);

        if (param.autoSettlementConfirm) {
            // `BUY` gets the buy confirm title. Any other side gets the sell confirm title.
            String title = (side.equals(Side.BUY))
                    ? chartToolkit.getMainActivity().getString(R.string.CONFIRM_BUY_ALLCLOSE_BUTTON)
                    : chartToolkit.getMainActivity().getString(R.string.CONFIRM_SELL_ALLCLOSE_BUTTON);
            DialogInterface.OnClickListener callback = (dialog, which) -> onConfirmAllCloseBySide(title, r, dialog, which);
            String[] otherButtonTitles = {title};
            chartToolkit.getMainActivity().getHelper()
                    .displayActionSheet(otherButtonTitles, callback, chartToolkit.getMainActivity().getThemeManager());
        } else {
            r.run();
        }
    }

    /**
     * Inflates the layout into this view and then looks up every child, so each `findViewById`
     * below depends on the ids present in both layouts.
     */
    private void init() {
        // The landscape quick-order content layout gets its own layout file. Every other content
        // layout uses the standard chart order layout.
        final int layoutId = chartToolkit.getContentLayout() instanceof ChartLandscapeQuickOrderContentLayout
                ? R.layout.chart_order_layout_for_landscape_quick_order : R.layout.chart_order_layout;

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(layoutId, this, true);


        // 表示設定ボタン
        settingStr = (TextView) findViewById(R.id.settings_view);
        // The frame mark of the settings view sits at the bottom in the landscape quick-order
        // layout and at the left otherwise.
        final DQFrameDrawable.MarkPosition tagPosition = chartToolkit.getContentLayout() instanceof ChartLandscapeQuickOrderContentLayout
                ? DQFrameDrawable.MarkPosition.BOTTOM : DQFrameDrawable.MarkPosition.LEFT;
        settingStr.setBackground(new DQFrameDrawable(this.getContext(), tagPosition));
        settingStr.setOnClickListener(this::onSettingButtonClick);

        // 注文可能ロット
        orderableLotsLayout = (LinearLayout) findViewById(R.id.orderable_lots_layout);
        // 横画面クイック注文以外では下マージンを付ける
        if (!(chartToolkit.getContentLayout() instanceof ChartLandscapeQuickOrderContentLayout)) {
            // This assumes the parent gives `MarginLayoutParams`. The 2dp bottom margin is
            // `density*2` truncated to an int, so a density of 3 gives 6px.
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) orderableLotsLayout.getLayoutParams();
            lp.setMargins(0, 0, 0, (int) (chartToolkit.getMainActivity().getResources().getDisplayMetrics().density * 2));
            orderableLotsLayout.setLayoutParams(lp);

        }
        // ユーザー設定によって、注文可能ロットのレイアウトを表示/非表示を切り替える
        orderableLotsLayout.setVisibility(chartToolkit.getAppSettings().isDisplayOrderableLots() ? View.VISIBLE : View.GONE);
        ThemeManager.setBackground(orderableLotsLayout, chartToolkit.getMainActivity().getThemeManager().formatOrderRectBackground());
        orderableLotsRemainRatioLabel = (TextView) findViewById(R.id.orderable_lots_remain_ratio_label);
        orderableLotsRemainRatioValue = (TextView) findViewById(R.id.orderable_lots_remain_ratio_value);
        // The ratio is shown as an integer followed by "%", so a setting of 80 shows "80%".
        orderableLotsRemainRatioValue.setText(Integer.valueOf(chartToolkit.getAppSettings().getOrderableLotsRemainRatio()).toString()+"%");
        orderableLotsLabel = (TextView) findViewById(R.id.orderable_lots_label);
        orderableLotsValue = (TextView) findViewById(R.id.orderable_lots_value);
        // Stays blank until `displayOrderableLots` receives a value.
        orderableLotsValue.setText("");

        // 全決済ボタン(売り)
        allSellButton = (LockableButton) findViewById(R.id.btn_sell_all_close_order_for_chart);
        allSellButton.setBackground(AllKessaiDrawable.createSell(getContext()));
        allSellButton.setOnClickListener(this::onSellAllCloseClick);

        // 全決済ボタン
        allCloseButton = (LockableButton) findViewById(R.id.btn_all_close_order_for_chart);
        allCloseButton.setBackground(AllKessaiDrawable.create(getContext()));
        allCloseButton.setOnClickListener(this::onAllCloseClick);

        // 全決済ボタン(買い)
        allBuyButton = (LockableButton) findViewById(R.id.btn_buy_all_close_order_for_chart);
        allBuyButton.setBackground(AllKessaiDrawable.createBuy(getContext()));
        allBuyButton.setOnClickListener(this::onBuyAllCloseClick);

        // 通貨別ポジション
        sellLotValue = (TextView) findViewById(R.id.sell_pos_lot_value);
        sellRateValue = (TextView) findViewById(R.id.sell_pos_rate);
        sellPipValue = (TextView) findViewById(R.id.sell_pos_pip_pn_value);
        sellPnValue = (TextView) findViewById(R.id.sell_pos_pn_value);

        buyLotValue = (TextView) findViewById(R.id.buy_pos_lot_value);
        buyRateValue = (TextView) findViewById(R.id.buy_pos_rate_value);
        buyPipValue = (TextView) findViewById(R.id.buy_pos_pip_pn_value);
        buyPnValue = (TextView) findViewById(R.id.buy_pos_pn_value);

        // レートボタン
        sellRateButton = (RateButtonView) findViewById(R.id.id_chart_order_rate_sell_btn);
        sellRateButton.setOnTapListener(this::runQuickOrder);
        // Both rate buttons get the same locker instance, and each taps into `runQuickOrder` with
        // its own side.
        sellRateButton.setup(Side.SELL, chartToolkit.getAppSettings().design, 0.95d, locker);
        sellRateButton.setLockListener(this);

        buyRateButton = (RateButtonView) findViewById(R.id.id_chart_order_rate_buy_btn);
        buyRateButton.setOnTapListener(this::runQuickOrder);
        buyRateButton.setup(Side.BUY, chartToolkit.getAppSettings().design, 0.92d, locker);
        buyRateButton.setLockListener(this);

        // スプレッド
        spread = (TextView) findViewById(R.id.chart_order_spread);

        // 通貨ペア
        cpFlag1 = (ImageView) findViewById(R.id.currency_pair_flag_1);
        cpFlag2 = (ImageView) findViewById(R.id.currency_pair_flag_2);
        cpText = (TextView) findViewById(R.id.currency_pair_text);

        // 新Lionスキン時のレイアウト補正
        if (AppConfig.getBoolean("newLionDesign", false)) {
            // `dp2px` truncates, so 14dp at a density of 2.625 gives 36.75, which becomes 36px.
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp2px(14f), dp2px(14f));
            layoutParams.setMargins(0, 0, 0, 0);
            if (cpFlag1 != null) cpFlag1.setLayoutParams(layoutParams);
            if (cpFlag2 != null) cpFlag2.setLayoutParams(layoutParams);
        }

        // 注文ロックセグメント
        orderLockLabel = (TextView) findViewById(R.id.order_lock_label);
        orderLockSegmentedGroup = (OrderLockSegmentedGroup) findViewById(R.id.order_lock_segment);
        orderLockSegmentedGroup.setOnCheckedChangeListener(this::onOrderLockChanged);
        orderLockSegmentedGroup.setOnChildClickListener(this::onOrderLockLabelClick);
        // The panel starts in the locked state.
        orderLockSegmentedGroup.setLock(true);

        // Text shrinking applies only to the landscape quick-order layout.
        if (chartToolkit.getContentLayout() instanceof ChartLandscapeQuickOrderContentLayout) {
            // Takes the display height when in landscape and the width otherwise, so this is the
            // shorter side in dp. For example, a 1080px short side at density 3 gives 360dp, which
            // is below 390, so the text is shrunk.
            float screenDpWidth = (ChartUtil.isLandScape(chartToolkit.getMainActivity())
                    ? chartToolkit.getMainActivity().getWindowManager().getDefaultDisplay().getHeight()
                    : chartToolkit.getMainActivity().getWindowManager().getDefaultDisplay().getWidth()) /
                    chartToolkit.getMainActivity().getResources().getDisplayMetrics().density;
            if (screenDpWidth < 390) {
                // Small screens get 7.5sp, with 7sp for the remain-ratio label. Other narrow
                // screens get 8sp, with 7.5sp for that label.
                if (ScreenUtil.isSmallScreen(getContext())) {
                    settingStr.setTextSize(7.5f);
                    orderLockLabel.setTextSize(7.5f);
                    orderLockSegmentedGroup.setTextSize(7.5f);
                    orderableLotsRemainRatioLabel.setTextSize(7f);
                    orderableLotsRemainRatioValue.setTextSize(7.5f);
                    orderableLotsLabel.setTextSize(7.5f);
                    orderableLotsValue.setTextSize(7.5f);
                } else {
                    settingStr.setTextSize(8f);
                    orderLockLabel.setTextSize(8f);
                    orderLockSegmentedGroup.setTextSize(8f);
                    orderableLotsRemainRatioLabel.setTextSize(7.5f);
                    orderableLotsRemainRatioValue.setTextSize(8f);
                    orderableLotsLabel.setTextSize(8f);
                    orderableLotsValue.setTextSize(8f);
                }
            }
        }
    }

    void onBuyAllCloseClick(View v) {
        fireAllCloseOrderBySide(Side.BUY);
    }

    void onOrderLockLabelClick(View v) {
        logOrderLock("tap");
    }

    /**
     * Selecting the first segment means locked. All five order controls are locked or unlocked
     * together, whichever radio id triggered the change.
     */
    void onOrderLockChanged(RadioGroup group, int checkedId) {
        boolean isLock = orderLockSegmentedGroup.isFirstSelected();
        sellRateButton.setLocked(isLock);
        buyRateButton.setLocked(isLock);
        allSellButton.setLocked(isLock);
        allCloseButton.setLocked(isLock);
        allBuyButton.setLocked(isLock);
    }

    void onSellAllCloseClick(View v) {
        fireAllCloseOrderBySide(Side.SELL);
    }

    /**
     * Forwards to the listener only when one has been set.
     */
    void onSettingButtonClick(View v) {
        if (listener != null) {
            listener.onSettingBtnClick();
        }
    }

    /**
     * Applies a new param only if the per-pair settings list has an entry for the current `cp`.
     * Otherwise it returns before storing anything. It then pushes the hedge flag to the FX
     * manager and the two close-all flags into the shared chart settings. It enables or disables
     * the close-all buttons and rebuilds the settings text.
     */
    public void applySetting(QuickOrderSetting.QuickOrderSettingParam param) {
        OrderSettings orderSettings = null;
        List<OrderSettings> ordSettings = chartToolkit.getAppSettings().getCurrencyPairSettings();
        // The match uses the field `cp`, not `param.cp`, so `setCP` must have run first.
        Iterator it = ordSettings.iterator();
        while (it.hasNext()) {
            OrderSettings os = (OrderSettings) it.next();
            if (matchesSymbol(os)) {
                orderSettings = os;
                break;
            }
        }

        if (orderSettings == null) {
            return;
        }

        // QuickOrderSetting.QuickOrderSettingParam を設定
        this.param = param;

        // The hedge choice is stored as a boolean, true only for `ARI`. `setCP` reads it back when
        // it rebuilds the param.
        chartToolkit.getMainActivity().getFXManager().setQuickOrderStraddle(param.straddle == HedgeFlag.ARI);

        ChartCommonSettings settings = chartToolkit.getChartCommonSetting();
        settings.autosettlement_confirmation = param.autoSettlementConfirm;
        settings.autosettlement = param.autoSettlementEnable;

        // 全決済可否設定を適用
        allSellButton.setEnabled(settings.autosettlement);
        allBuyButton.setEnabled(param.autoSettlementEnable);
        allCloseButton.setEnabled(param.autoSettlementEnable);

        // Text is white on enabled buttons and dark gray on disabled ones. The same rule appears
        // again in `displayPositionSummary`.
        Button[] allButtons = new Button[]{allSellButton, allCloseButton, allBuyButton};
        for(Button b : allButtons) {
            b.setTextColor(b.isEnabled() ? Color.WHITE : Color.DKGRAY);
        }

        // 決済パラメータを作成
        AutoDoneFormatter formatter = new AutoDoneFormatter(orderSettings);

        String disp;
        // In the landscape layout, each setting becomes its own line. The other layout uses a
        // fixed two-line template.
        if (chartToolkit.getContentLayout() instanceof ChartLandscapeQuickOrderContentLayout) {
            final ArrayList<String> tokens = new ArrayList<>();
            tokens.add(String.format("両建：%s", param.straddle.shortLabel));
            tokens.add(String.format("許容スリップ：%s", param.slippage != null ? param.slippage.formatWithCommas() : "−"));
            tokens.add(String.format("Lot数：%s", param.lot != null ? param.lot.formatWithCommas() : "−"));
            if (param.pipDone) {
                if (formatter.firstType == ExecutionType.SASI) {
                    String s = ((Amount)formatter.firstPips).formatWithCommas();
                    // A line break is added after the label when the formatted pips are longer
                    // than 3 characters. For example, "1,000" breaks, but "50" stays on one line.
                    final String spaceForLineBreak = (s.length() > 3 ? "\n" : "");
                    tokens.add(String.format("決済指値：" + spaceForLineBreak + "%spips", s));
                } else if (formatter.firstType == ExecutionType.CSASI) {
                    String s = ((Amount) formatter.firstPips).formatWithCommas();
                    final String spaceForLineBreak = (s.length() > 3 ? "\n" : "");
                    tokens.add(String.format("決済逆指：" + spaceForLineBreak + "%spips", s));
                } else if (formatter.firstType == ExecutionType.TRAIL) {
                    // The trail amount is truncated to an int and shown as a `FixedDecimal` with
                    // the pair's `decimalDigits`.
                    tokens.add(String.format("決済トレール：\n%s", new FixedDecimal(param.cp.decimalDigits, (int) ((Amount) formatter.firstPips).value).toString()));
                }
                // Only `CSASI` and `TRAIL` are rendered for the second settlement order, so any
                // other second type adds no line.
                if (formatter.secondType == ExecutionType.CSASI) {
                    String s = ((Amount) formatter.secondPips).formatWithCommas();
                    final String spaceForLineBreak = (s.length() > 3 ? "\n" : "");
                    tokens.add(String.format("決済逆指：" + spaceForLineBreak + "%spips", s));
                } else if (formatter.secondType == ExecutionType.TRAIL) {
                    tokens.add(String.format("決済トレール：\n%s", new FixedDecimal(param.cp.decimalDigits, (int) ((Amount) formatter.secondPips).value).toString()));
                }
            } else {
                tokens.add("決済：オフ");
            }
            tokens.add("全決済確認：" + (param.autoSettlementConfirm ? "オン" : "オフ"));
            // The tokens are joined with newlines and no prefix or suffix.
            disp = CommonUtils.joinToString(tokens, null, "\n", null);
        } else {
            // `formatter.format` is used only when `pipDone` is true. Missing lot or slippage
            // values show a dash.
            disp = String.format(
                    "▶両建：%s ▶許容スリップ：%s ▶Lot数：%s\n" +
                            "▶決済注文：%s ▶全決済確認：%s",
                    param.straddle.shortLabel,
                    param.slippage != null ? param.slippage.formatWithCommas() : "−",
                    param.lot != null ? param.lot.formatWithCommas() : "−",
                    param.pipDone ? formatter.format(param.cp) : "オフ",
                    param.autoSettlementConfirm ? "オン" : "オフ"
            );
        }
        settingStr.setText(disp);
    }

    /**
     * A null amount clears the value.
     */
    public void displayOrderableLots(Amount orderableLots) {
        if (orderableLots != null) {
            orderableLotsValue.setText(orderableLots.formatWithCommas());
        } else {
            orderableLotsValue.setText("");
        }
    }

    /**
     * A null summary disables all three buttons, writes "0" to all eight fields and returns before
     * `param` is read. Otherwise, when close-all is enabled, each side button needs a positive lot
     * count, and all-close needs either side. For example, sell 0 and buy 3 disables sell and
     * enables buy and all-close. When close-all is disabled, the states set by `applySetting`
     * stay.
     */
    public void displayPositionSummary(CommodityProfitInfo posSum) {
        // ポジションを持っていないときは、決済ボタンを無効にする
        // あればポジションの内容に合わせて、決済ボタンの有効・無効を制御する
        if (posSum == null) {
            Button[] allButtons = new Button[]{allSellButton, allCloseButton, allBuyButton};

            for (Button b : allButtons) {
                b.setEnabled(false);
                b.setTextColor(Color.DKGRAY);
            }

            sellLotValue.setText("0");
            sellRateValue.setText("0");
            sellPipValue.setText("0");
            sellPnValue.setText("0");

            buyLotValue.setText("0");
            buyRateValue.setText("0");
            buyPipValue.setText("0");
            buyPnValue.setText("0");
            return;
        }

        if (param.autoSettlementEnable) {
            allSellButton.setEnabled(posSum.sellLotCount.signum() > 0);     // 売りカラのときは無効
            allBuyButton.setEnabled(posSum.buyLotCount.signum() > 0);       // 買いカラのときは無効
            allCloseButton.setEnabled(allSellButton.isEnabled() || allBuyButton.isEnabled());
        }

        Button[] allButtons = new Button[]{allSellButton, allCloseButton, allBuyButton};
        for (Button b : allButtons) {
            b.setTextColor(b.isEnabled() ? Color.WHITE : Color.DKGRAY);
        }

        // Lot counts are formatted with the default-locale number format. The other six fields are
        // shown exactly as the strings held in the summary.
        NumberFormat nf = NumberFormat.getNumberInstance();

        final String sellLot = nf.format(posSum.sellLotCount);
        final String sellRate = posSum.remark;
        final String sellPip = posSum.rateDate;
        final String sellPn = posSum.startDate;

        sellLotValue.setText(sellLot);
        sellRateValue.setText(sellRate);
        sellPipValue.setText(sellPip);
        sellPnValue.setText(sellPn);

        final String buyLot = nf.format(posSum.buyLotCount);
        final String buyRate = posSum.memo;
        final String buyPip = posSum.rateTime;
        final String buyPn = posSum.endDate;

        buyLotValue.setText(buyLot);
        buyRateValue.setText(buyRate);
        buyPipValue.setText(buyPip);
        buyPnValue.setText(buyPn);
    }

    /**
     * A null rate is ignored. Both buttons get the same rate. The rate is cast to `RangeSnapshot`,
     * and `spanText` is shown when `span` is non-null, otherwise "-".
     */
    public void displayRate(Rate rate) {
        if (rate == null) return;

        sellRateButton.setRate(rate);
        buyRateButton.setRate(rate);
        spread.setText(((RangeSnapshot) rate).span != null ? ((RangeSnapshot) rate).spanText : "-");
    }

    public OrderLockSegmentedGroup getOrderLockSegmentedGroup() {
        return orderLockSegmentedGroup;
    }

    public QuickOrderSetting.QuickOrderSettingParam getSetting() {
        return param;
    }

    /**
     * This and the other `log*` helpers that read `param` must not run before `applySetting` has
     * stored one.
     */
    private void logAutoSettlementConfirm(String act) {
        log(act, "全決済確認", param.autoSettlementConfirm ? "オン" : "オフ");
    }

    private void logAutoSettlementEnable(String act) {
        log(act, "全決済注文ボタンを有効にする", param.autoSettlementEnable ? "オン" : "オフ");
    }

    public void logHide() {
        log("hide", chartToolkit.getContentLayout() instanceof ChartLandscapeQuickOrderContentLayout ?
                "チャート横画面クイック注文" : "チャートクイック注文");
    }

    /**
     * Logs each current setting with the "init" action, ending with the order lock state.
     */
    public void logInit() {
        logStraddle("init");
        logLot("init");
        logSlippage("init");
        logPipDone("init");
        logAutoSettlementConfirm("init");
        logAutoSettlementEnable("init");
        logOrderLock("init");
    }

    private void logLot(String act) {
        log(act, "Lot数", param.lot != null ? param.lot.formatWithCommas() : "−");
    }

    private void logSlippage(String act) {
        log(act, "許容スリップ", param.slippage != null ? param.slippage.formatWithCommas() : "−");
    }

    private void logStraddle(String act) {
        log(act, "両建", param.straddle.shortLabel);
    }

    /**
     * Binds both rate buttons and the flag and name views to the symbol. It then rebuilds the
     * param, unless the pair has no `OrderSettings`, in which case `param` is left as it was.
     */
    public void setCP(SymbolInfo cp) {
        this.cp = cp;
        this.sellRateButton.bind(this.cp, chartToolkit.getRaptor());
        this.buyRateButton.bind(this.cp, chartToolkit.getRaptor());

        ThemeManager themeManager = chartToolkit.getMainActivity().getThemeManager();
        if (this.cpFlag1 != null) {
            // Base and quote currencies are cast to `CurrencyFlagIcon` to get themed flag bitmaps.
            final CurrencyFlagIcon flag = (CurrencyFlagIcon) cp.currencyPair.base;
            this.cpFlag1.setImageBitmap(flag.getFlagBitmap(themeManager));
        }
        if (this.cpFlag2 != null) {
            final CurrencyFlagIcon flag = (CurrencyFlagIcon) cp.currencyPair.quote;
            this.cpFlag2.setImageBitmap(flag.getFlagBitmap(themeManager));
        }

        if (this.cpText != null) {
            this.cpText.setText(cp.symbolText);
        }

        AppSettings appSettings = chartToolkit.getAppSettings();
        ChartCommonSettings commonSettings = chartToolkit.getChartCommonSetting();

        // 通貨ペア設定を取得
        OrderSettings orderSettings = null;
        List<OrderSettings> ordSettings = appSettings.getCurrencyPairSettings();
        Iterator it = ordSettings.iterator();
        while (it.hasNext()) {
            OrderSettings os = (OrderSettings) it.next();
            if (matchesCurrencyPair(cp, os)) {
                orderSettings = os;
                break;
            }
        }

        // 通貨ペア設定がなければ何もしない
        if (orderSettings == null) {
            return;
        }

        // 保存された値があればそれを適用、なければ現在の通貨設定値を適用
        Map<String, Object> conf = appSettings.getViewSettings("CHART_QUICK_ORDER");
        if (conf != null) {
            // Lot and slippage are parsed from their string form and become null when absent. A
            // null shows as a dash in the settings text.
            Amount lot = conf.get("lot") != null ? Amount.parse(conf.get("lot").toString()) : null;
            boolean pipDone = (Boolean) conf.get("pipDone");
            Amount slippage = conf.get("slippage") != null ? Amount.parse(conf.get("slippage").toString()) : null;
            appSettings.saveViewSettings("CHART_QUICK_ORDER", null);
            // The hedge flag comes from the FX manager, and the close-all flags come from the
            // shared chart settings. These carry over across symbol changes, while lot, slippage
            // and `pipDone` come from the saved map or the pair defaults.
            applySetting(new QuickOrderSetting.QuickOrderSettingParam(cp,
                    chartToolkit.getMainActivity().getFXManager().getQuickOrderStraddle() ? HedgeFlag.ARI : HedgeFlag.NASI,
                    lot,
                    pipDone,
                    slippage,
                    commonSettings.autosettlement_confirmation,
                    commonSettings.autosettlement));
        } else {
            // Defaults come from the pair's order quantity, its slippage and its
            // auto-done-on-quick flag.
            Amount lot = new Amount(orderSettings.orderQty);
            boolean pipDone = orderSettings.autoDoneOnQuick;
            Amount slippage = new Amount(orderSettings.slippage);
            applySetting(new QuickOrderSetting.QuickOrderSettingParam(cp,
                    chartToolkit.getMainActivity().getFXManager().getQuickOrderStraddle() ? HedgeFlag.ARI : HedgeFlag.NASI,
                    lot,
                    pipDone,
                    slippage,
                    commonSettings.autosettlement_confirmation,
                    commonSettings.autosettlement));
        }
    }

    /**
     * Static form of the symbol test. `matchesSymbol`, `isPipDoneSettingMatch` and
     * `isQuickOrderSettingMatch` apply the same `symbolCode` comparison against the field `cp`.
     */
    public static boolean matchesCurrencyPair(SymbolInfo cp, OrderSettings os) {
        return os.symbolCode == cp.symbolCode;
    }

    private boolean matchesSymbol(OrderSettings os) {
        return os.symbolCode == cp.symbolCode;
    }

    /**
     * Finds the pair's `OrderSettings` with the first match. The formatter's text is logged only
     * when `pipDone` is on.
     */
    private void logPipDone(String act) {
        OrderSettings orderSettings = null;
        List<OrderSettings> ordSettings = chartToolkit.getAppSettings().getCurrencyPairSettings();
        Iterator it = ordSettings.iterator();
        while (it.hasNext()) {
            OrderSettings os = (OrderSettings) it.next();
            if (isPipDoneSettingMatch(os)) {
                orderSettings = os;
                break;
            }
        }

        AutoDoneFormatter formatter = new AutoDoneFormatter(orderSettings);
        log(act, "決済注文", param.pipDone ? formatter.format(param.cp) : "オフ");
    }

    /**
     * Shows the "order" progress indicator, then asks the main activity's raptor order service to
     * settle all of `cp`. The success handler and the receiver both show the returned text and
     * hide the progress indicator.
     */
    private void runAllCloseOrder() {
        chartToolkit.getMainActivity().progress.show("order");
        chartToolkit.getMainActivity().raptor.orderService.settleAll(cp).then(
                this::onAllCloseResultValue
        ).receiver = this::onAllCloseResult;
    }

    /**
     * Same as `runAllCloseOrder`, but limited to one side, and it goes through
     * `chartToolkit.getRaptor()`.
     */
    void runAllCloseOrderBySide(Side side) {
        chartToolkit.getMainActivity().progress.show("order");
        chartToolkit.getRaptor().orderService.settleBySide(cp, side).then(
                this::onAllCloseBySideResultValue
        ).receiver = this::onAllCloseBySideResult;
    }

    private boolean isPipDoneSettingMatch(OrderSettings os) {
        return os.symbolCode == cp.symbolCode;
    }

    boolean isQuickOrderSettingMatch(OrderSettings os) {
        return os.symbolCode == cp.symbolCode;
    }

    @Override
    public void onLock() {
    }

    @Override
    public void onUnlock() {
    }

    /**
     * Refuses while the tapped button's locker still has a timer. It validates symbol, lot,
     * slippage, rate and price, then picks a builder by how many settlement orders the pair
     * defines. A `ValidateException` shows its message in a dialog and sends nothing.
     */
    private void fireQuickOrder(Side side, Rate rate, FixedDecimal timing, RateController locker) {
        log("tap", side == Side.BUY ? "買注文" : "売注文");

        if (locker.timer != null) {
            AppLogger.info("QuickOrderForChart", "fireQuickOrder : locker.isLock");
            return;
        }

        OrderBuilder builder;
        try {
            Validation.validateCP(cp);
            Validation.validateLot(cp, param.lot);
            Validation.validateSlippage(param.slippage);
            Validation.validateRate(rate);
            Validation.validatePrice(timing, "レートに正しい値を入れてください");

            AutoDoneFormatter formatter = null;
            // The formatter stays null when `pipDone` is off, which leads to the plain order
            // branch below.
            if (param.pipDone) {
                AppSettings appSettings = chartToolkit.getAppSettings();
                OrderSettings settings = null;
                for (OrderSettings s : appSettings.getCurrencyPairSettings()) {
                    if (isQuickOrderSettingMatch(s)) {
                        settings = s;
                        break;
                    }
                }
                formatter = new AutoDoneFormatter(settings);
            }

            // Plain slippage order. Lot and slippage values are truncated to int for the builder.
            if (formatter == null || formatter.firstType == null) {
                // 決済注文なし
                OrderRequestBuilder b = new OrderRequestBuilder();
                b.buildSlippageOrder(cp,
                        param.straddle,
                        side,
                        (int) param.lot.value,
                        (int) param.slippage.value,
                        timing,
                        rate,
                        chartToolkit.getAppSettings());
                builder = b;
            } else if (formatter.firstType != null && formatter.secondType == null) {
                // 決済注文1つ
                CompositeOrderBuilder b = new CompositeOrderBuilder();
                b.buildStopLimitOrder(cp,
                        param.straddle,
                        side,
                        (int) param.lot.value,
                        (int) param.slippage.value,
                        timing,
                        rate,
                        chartToolkit.getAppSettings());
                // There is no default case, so any other first type adds no settlement order.
                switch ((ExecutionType) formatter.firstType) {
                    case CSASI:
                        Validation.validatePip((Amount) formatter.firstPips, "決済逆指に正しい値を入れてください");
                        b.buildPipSpreadOrder(ExecutionType.CSASI, (int) ((Amount) formatter.firstPips).value);
                        break;
                    case SASI:
                        Validation.validatePip((Amount) formatter.firstPips, "決済指値に正しい値を入れてください");
                        b.buildPipSpreadOrder(ExecutionType.SASI, (int) ((Amount) formatter.firstPips).value);
                        break;
                    case TRAIL:
                        Validation.validatePip((Amount) formatter.firstPips, "決済トレールに正しい値を入れてください");
                        b.buildAdjustOrder(new FixedDecimal(cp.decimalDigits, (int) ((Amount) formatter.firstPips).value));
                }
                builder = b;
            } else if (formatter.firstType != null && formatter.secondType != null) {
                // 決済注文2つ
                FirstOrderBuilder b = new FirstOrderBuilder();
                b.buildSlippageOrder(cp,
                        param.straddle,
                        side,
                        (int) param.lot.value,
                        (int) param.slippage.value,
                        timing,
                        rate,
                        chartToolkit.getAppSettings());
                if (formatter.firstType == ExecutionType.SASI) {
                    // 決済指値
                    Validation.validatePip((Amount) formatter.firstPips, "決済指値に正しい値を入れてください");
                    b.buildSecondOcoPip((int) ((Amount) formatter.firstPips).value);
                }
                // Only `CSASI` and `TRAIL` add a third order.
                switch ((ExecutionType) formatter.secondType) {
                    case CSASI:
                        Validation.validatePip((Amount) formatter.secondPips, "決済逆指に正しい値を入れてください");
                        b.buildThirdOcoPip((int) ((Amount) formatter.secondPips).value);
                        break;
                    case TRAIL:
                        Validation.validatePip((Amount) formatter.secondPips, "決済トレールに正しい値を入れてください");
                        b.buildThirdAdjOrder(new FixedDecimal(cp.decimalDigits, ((Amount) formatter.secondPips).value));
                }
                builder = b;
            } else {
                builder = null;
            }
        } catch (Validation.ValidateException e) {
            chartToolkit.getMainActivity().getHelper().showErrorDialog(null, e.getMessage(), chartToolkit.getMainActivity().getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);
            return;
        }

        // The lock is scheduled only after validation passes, so a rejected order does not lock
        // the buttons. It receives the lot value.
        locker.schedule((int) param.lot.value);
        chartToolkit.getMainActivity().progress.show("order");
        // The order is sent under the quick-order label. Success goes to `onQuickOrderResult`, and
        // the receiver handles errors.
        chartToolkit.getRaptor().orderService.orderWithLabel("クイック注文", builder).then(
                this::onQuickOrderResult
        ).receiver = this::onQuickOrderError;
    }

    /**
     * A null or empty message is dropped. Every entry is logged under the "App" tag as action,
     * space, message.
     */
    private void log(String act, String msg) {
        if (msg != null && !msg.isEmpty()) {
            AppLogger.info("App", act + " " + msg);
        }
    }

    /**
     * Logs "key to value". Nothing is logged when either part is null or empty.
     */
    private void log(String act, String key, String value) {
        if (key == null || value == null || key.isEmpty() || value.isEmpty()) return;
        log(act, key + " to " + value);
    }

    /**
     * Logs the text of the selected child button and returns when there is no child at the
     * selected index.
     */
    public void log(String act, String key, CustomSegmentedGroup group) {
        Button b = (Button) group.getChildAt(group.getSelectedIndex());
        if (b == null) return;
        log(act, key, b.getText().toString());
    }

    public void logOrderLock(String act) {
        log(act, orderLockLabel.getText().toString(), orderLockSegmentedGroup);
    }

    public void logShow() {
        log("show", chartToolkit.getContentLayout() instanceof ChartLandscapeQuickOrderContentLayout ?
                "チャート横画面クイック注文" : "チャートクイック注文");
    }

    /**
     * Casts the result to `TextValue`, shows its text and hides the "order" progress indicator.
     */
    void onAllCloseResult(Object tv) {
        TextValue tvv = (TextValue) tv;

        chartOrderToolkit.showMessage(tvv.value);
        chartToolkit.getMainActivity().progress.hide("order");
    }

    /**
     * Adapter for `then`. It delegates to the receiver form and returns null.
     */
    Object onAllCloseResultValue(Object tv) {
        onAllCloseResult((TextValue) tv);
        return null;
    }

    /**
     * Used as the action-sheet callback. It ignores the dialog and the button index, logs the
     * title and runs the settlement.
     */
    void onConfirmAllClose(String tag, Runnable action, DialogInterface dialog, int which) {
        log("tap", tag);
        action.run();
    }

    void onAllCloseBySideResult(Object tv) {
        TextValue tvv = (TextValue) tv;

        chartOrderToolkit.showMessage(tvv.value);
        chartToolkit.getMainActivity().progress.hide("order");
    }

    Object onAllCloseBySideResultValue(Object tv) {
        onAllCloseBySideResult((TextValue) tv);
        return null;
    }

    void onConfirmAllCloseBySide(String tag, Runnable action, DialogInterface dialog, int which) {
        log("tap", tag);
        action.run();
    }

    /**
     * Errors are shown through the same message path as successes, and then the progress indicator
     * is hidden.
     */
    void onQuickOrderError(Object tv) {
        TextValue tvv = (TextValue) tv;

        // エラー時はダイアログ表示
        chartOrderToolkit.showMessage(tvv.value);
        chartToolkit.getMainActivity().progress.hide("order");
    }

    /**
     * Success handler. It shows the result as a dialog or a toast, hides the progress indicator
     * and returns null for `then`.
     */
    Object onQuickOrderResult(Object tv) {
        showOrderResultDialogOrToast(((TextValue) tv).value);

        chartToolkit.getMainActivity().progress.hide("order");
        return null;
    }

    /**
     * The "yakujyo_message_quick_type" setting defaults to 0. A value of 0 shows a dialog. Any
     * other value shows a toast 25dp above the all-close button's window position. For example, a
     * y of 1500 at density 3 gives 1425.
     */
    private void showOrderResultDialogOrToast(String message) {
        AppSettings settings = chartToolkit.getAppSettings();
        int defaultValue = 0;
        int type = settings.getInt(defaultValue, "yakujyo_message_quick_type");
        if (type == 0) {
            // ダイアログ表示
            chartOrderToolkit.showMessage(message);
        } else {
            // ボタン直上(25dp)にTOAST表示
            int[] btnPos = new int[2];
            allCloseButton.getLocationInWindow(btnPos);
            int yPos = btnPos[1] - (int) (chartToolkit.getMainActivity().getResources().getDisplayMetrics().density * 25);
            chartOrderToolkit.showToast(message, yPos);
        }
    }

    /**
     * Tap target of both rate buttons. It forwards the button's side, rate, timing and locker
     * unchanged.
     */
    void runQuickOrder(Side side, Rate rate, FixedDecimal timing, RateController locker) {
        fireQuickOrder(side, rate, timing, locker);
    }

    public void setQuickOrderForChartListener(QuickOrderForChartListener listener) {
        this.listener = listener;
    }

    /**
     * Multiplies by the display density and truncates toward zero.
     */
    private int dp2px(float dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Implemented by the host to react to taps on the settings text.
     */
    public interface QuickOrderForChartListener {

        void onSettingBtnClick();
    }
}
