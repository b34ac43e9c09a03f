/*
 * Builds a chart screen for placing orders. onCreateContentLayout creates a ChartRootView with one
 * chart and a ChartToolBarHelper around a ChartOrderToolBar, and connects them to this screen
 * through chartToolkit and chartOrderToolKit. While the screen is resumed, it subscribes to
 * connection, login-state and trade events. Each handler feeds orderableLotsCalculator and pushes
 * the recalculated orderable size into the chart order view. Subscriptions are collected in
 * handlerList and disposed on pause and on destroy, so each resume starts with a fresh set.
 */
package jp.ralvovik.v2.ui.newchart;

import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import app.settings.RateCalculator;

import app.trading.KaikeiSummary;
import app.trading.OrderTabs;
import app.trading.ExecutionType;
import app.trading.PriceBounds;
import app.trading.ScreenOrientation;
import app.trading.Side;
import app.trading.SymbolInfo;
import app.trading.TimeFrame;
import app.trading.FixedDecimal;

import app.logging.AppLogger;
import app.logging.DisposeBag;
import app.logging.Event;
import app.logging.EventBus;
import app.logging.ValueStore;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.common.CustomToast;
import jp.ralvovik.v2.ui.dialogs.listener.ConfirmDialogListener;
import jp.ralvovik.v2.ui.newchart.chartViews.ChartRootView;
import jp.ralvovik.v2.ui.newchart.chartViews.ChartView;
import jp.ralvovik.v2.ui.newchart.setting.ChartEnums;
import jp.ralvovik.v2.ui.newchart.setting.ChartScreenSetting;
import jp.ralvovik.v2.util.Tuple2;

import compat.ColorResolver;

import java.util.List;

public final class ChartOrderContentLayout extends ChartContentLayout {

    /**
     * Holds the three subscriptions made in onResumeScreen. disposeAll in onPauseScreen and
     * onDestroy releases them, so repeated resumes do not stack duplicate handlers.
     */
    private final DisposeBag handlerList = new DisposeBag();

    /**
     * Built once in the constructor and reused by every displayOrderableLots variant. Each variant
     * hands it some inputs and then asks calculateOrderSize for the value to show.
     */
    private final RateCalculator orderableLotsCalculator;

    private void log(String action, String label) {
        // An empty label logs nothing. A null label would throw here.
        if (label.length() == 0) return;

        AppLogger.info("App", action + " " + label);
    }

    private void logHide() {
        log("hide", "チャート注文");
    }

    /**
     * Has the chart order view log each of its fields with the "init" action. onResumeScreen calls
     * it after the subscriptions are registered.
     */
    private void logInit() {
        mainView.getChartOrderView().logCurrencyPair("init");
        mainView.getChartOrderView().logSide("init");
        mainView.getChartOrderView().logStraddle("init");
        mainView.getChartOrderView().logClose1st("init");
        mainView.getChartOrderView().logClose2nd("init");
        mainView.getChartOrderView().logRate("init");
        mainView.getChartOrderView().logLot("init");
        mainView.getChartOrderView().logOrderType("init");
        mainView.getChartOrderView().logExpire("init");
    }

    private void logShow() {
        log("show", "チャート注文");
    }

    @Override
    public boolean wasLogoutToRootScreen() {
        return true;
    }

    @Override
    public android.view.View onCreateContentLayout(Bundle arguments) {
        // The image map is recreated on each content creation with one decoded bitmap keyed by its
        // resource id. Charts reach it through chartToolkit.getImageMap.
        imageMap = new ValueStore();
        var icon = BitmapFactory.decodeResource(getResources(), R.drawable.baseline_filter_1_white_24);
        imageMap.values.put(R.drawable.baseline_filter_1_white_24, icon);

        // Bridge from the chart views back to this screen. kickTechnicalCalculation reads
        // technicalCalcLauncher, which is only assigned at the end of this method.
        chartToolkit = new ChartToolkit(){

            @Override
            public void kickTechnicalCalculation() {
                technicalCalcLauncher.kickNow();
            }

            @Override
            public void changeChartScreen(int nextScreen) {
                mainView.changeChartScreen(nextScreen);
            }

            @Override
            public void showErrorMessage(String msg) {
                getMainActivity().getHelper().showErrorDialog(getString(R.string.dialog_title_network_connection_error), msg, getString(R.string.label_close), null);
            }

            @Override
            public MainActivity getMainActivity() {
                return ChartOrderContentLayout.this.getMainActivity();
            }

            @Override
            public ChartContentLayout getContentLayout() {
                return ChartOrderContentLayout.this;
            }

            @Override
            public ValueStore getImageMap() {
                return imageMap;
            }

        };

        chartOrderToolKit = new ChartOrderToolKit() {

            @Override
            public void showToast(String msg, int bottomMargin) {
                var context = getContext();
                var density = chartToolkit.getMainActivity().getResources().getDisplayMetrics().density;
                // The fixed 85 dp offset is converted to pixels and subtracted from the caller's
                // margin. For example, density 2.0 gives 170 px, so a bottomMargin of 400 becomes
                // 230. A small bottomMargin yields a negative value.
                var margin = (int)(85 * density);
                var adjustedBottomMargin = bottomMargin - margin;
                CustomToast.Companion.showToastOrderResult(context, msg, adjustedBottomMargin);
            }

            @Override
            public void showMessage(String msg) {
                // Untitled confirm dialog: confirming opens the order history screen with an empty
                // Bundle, and cancelling does nothing beyond closing.
                ChartOrderContentLayout.this.getMainActivity().getHelper().showConfirmDialog(
                        null, msg,
                        getString(R.string.ALERTVIEW_BUTTON_GO_ORDER_HISTORY), getString(R.string.ALERTVIEW_BUTTON_CLOSE),
                        new ConfirmDialogListener(){

                            @Override
                            public void onConfirmAction() {
                                changeScreen(ScreenId.ORDER_HISTORY, new Bundle());
                            }

                            @Override
                            public void onCancelAction() {
                            }

                        });
            }
        };

        // The helper below keeps this toolbar as its toolbar field, which drawHeaderText later
        // checks and casts.
        var topBar = new ChartOrderToolBar(getContext());
        addLayoutToRightTopBar(topBar);
        setShowTopLeftBtn(false);

        // Only onClose has behaviour. Symbol, bar-type and settings callbacks are empty, so those
        // toolbar actions have no effect on this screen.
        toolBarHelper = new ChartToolBarHelper(chartToolkit, topBar){

            @Override
            public void onCPChanged(SymbolInfo cp) {
            }

            @Override
            public void onAshiBidAskChanged(TimeFrame ashiType, ChartEnums.RMakingType mtypeItem) {
            }

            @Override
            public void onClose() {
                // Hands the first chart's cross-line price back when leaving. This relies on views
                // holding at least one chart.
                mMainActivity.mContentGroupLayout.backToPreviousScreenByLastChild(ChartOrderContentLayout.this.mainView.views.get(0).crossLinePrice);
            }

            @Override
            public void onTechnicalSetting() {
            }

            @Override
            public void onDesignOrderSetting() {
            }

            @Override
            public void onCommonSetting() {
            }

        };

        // 注文の時は1画面のみ
        mainView = new ChartRootView(chartToolkit, chartOrderToolKit, arguments, 1){

            // Returning false turns quick order off in this root view.
            @Override
            public boolean isShowQuickOrder() {
                return false;
            }

            @Override
            public void onChartScreenChanged(int changeToScreen, List<ChartView> chartViewList, ChartScreenSetting chartScreenSetting) {
                // Whatever screen change is requested, the toolbar stays in single-chart mode.
                toolBarHelper.setMode(ChartToolBarHelper.MODE.SINGLE_CHART);
            }
        };

        // Assigned last. A technical calculation requested through chartToolkit before this line
        // would find the field still unset.
        technicalCalcLauncher = new TechnicalCalcLauncher();
        return mainView;
    }

    public void drawHeaderText(Tuple2<PriceBounds, PriceBounds> ashiInfo) {
        var toolBar = toolBarHelper.toolbar;

        // If the helper holds any other toolbar type, the call is silently skipped.
        if (toolBar instanceof ChartOrderToolBar) {
            ((ChartOrderToolBar) toolBar).drawHeaderText(ashiInfo);
        }
    }

    public void setCrossLinePriceForChartOrderPanel(FixedDecimal crossLinePrice) {
        // Unlike setOrderParams, this does not check mainView for null.
        mainView.getChartOrderView().setPrice(crossLinePrice);
    }

    /**
     * Sets side, type and price on the order panel, then mirrors the price onto the first chart's
     * cross line as a double. A null price becomes NaN, so setOrderParams(side, type, null) leaves
     * crossLinePrice at NaN. Both steps are skipped when mainView is null.
     */
    public void setOrderParams(Side side, ExecutionType orderType, FixedDecimal price) {
        if (mainView != null) {
            mainView.setChartOrderParams(side, orderType, price);
        }

        var view0 = mainView != null ? mainView.getView(0) : null;

        if (view0 != null) {
            var priceDouble = Double.NaN;

            if (price != null) {
                priceDouble = price.toDouble();
            }

            view0.crossLinePrice = priceDouble;
        }
    }

    static void handleConnectionState(ChartOrderContentLayout layout, Event e) {
        // Unnamed events are ignored. Only "connected" triggers a full recompute. The other listed
        // states and any unknown name change nothing.
        if (e.name == null) return;

        switch (e.name) {
            case "connected": layout.displayOrderableLots(); break;
            case "reconnecting","cantreconnect","disconnected": break;
        }
    }

    /**
     * Full refresh: passes the current symbol, order tab state and login summary to the
     * calculator, skipping whichever is null. It then shows the computed size even if none was
     * supplied.
     */
    private void displayOrderableLots() {
        var cp = mainView.getChartOrderView().getCp();
        if (cp != null) {
            orderableLotsCalculator.updateRate(cp);
        }

        var orderTabs = mMainActivity.raptor.tradeEvents.tabState;
        if (orderTabs != null) {
            orderableLotsCalculator.updateFromOrder(orderTabs);
        }

        // The cast assumes a non-null summary is a KaikeiSummary. Anything else throws
        // ClassCastException.
        var summary = (KaikeiSummary) mMainActivity.raptor.loginState.summary;
        if (summary != null) {
            orderableLotsCalculator.updateFromTrade(summary);
        }

        mainView.getChartOrderView().setOrderableLots(orderableLotsCalculator.calculateOrderSize());
    }

    /**
     * Partial refresh used for margin events: only the trade summary is passed in. A null summary
     * leaves the shown value as it was.
     */
    private void displayOrderableLots(KaikeiSummary summary) {
        if (summary == null) return;

        orderableLotsCalculator.updateFromTrade(summary);
        mainView.getChartOrderView().setOrderableLots(orderableLotsCalculator.calculateOrderSize());
    }

    /**
     * Partial refresh used for position events: only the order tab state is passed in. A null
     * value leaves the display untouched.
     */
    private void displayOrderableLots(OrderTabs orderTabs) {
        if (orderTabs == null) return;

        orderableLotsCalculator.updateFromOrder(orderTabs);
        mainView.getChartOrderView().setOrderableLots(orderableLotsCalculator.calculateOrderSize());
    }

    /**
     * Reads the tab state from the trade events object at call time instead of from the event.
     */
    static void handlePositionUpdate(ChartOrderContentLayout layout, Event event) {
        layout.displayOrderableLots(
                layout.mMainActivity.raptor.tradeEvents.tabState);
    }

    /**
     * Reads the login summary at call time instead of from the event, then casts it for the
     * partial refresh.
     */
    static void handleMarginUpdate(ChartOrderContentLayout layout, Event event) {
        layout.displayOrderableLots(
                (KaikeiSummary) layout.mMainActivity.raptor.loginState.summary);
    }

    public ChartOrderContentLayout(MainActivity mainActivity, Bundle arguments) {
        super(mainActivity, arguments);
        orderableLotsCalculator = new RateCalculator(mainActivity.getFXManager().getAppSettings());

        // The root screen is set to the chart, and this screen requires login.
        setRootScreenId(ScreenId.CHART);
        setRequireLogin(true);

        mTopBar.setBackground(new ColorDrawable(ColorResolver.resolve(getContext(), R.color.background)));
        mShortcutLayout.setVisibility(View.GONE);
    }

    @Override
    public ScreenOrientation getRotationOption() {
        return ScreenOrientation.ROTATABLE;
    }

    @Override
    public Animation getOpeningAnimation(float phoneWidth, float phoneHeight) {
        // Scales from 0 to 1 on both axes, pivoting on the view's own top-left corner, over 300
        // ms. The closing animation runs the same scale in reverse.
        var anim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        anim.setDuration(300);
        return anim;
    }

    @Override
    public Animation getClosingAnimation(float phoneWidth, float phoneHeight) {
        var anim = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        anim.setDuration(300);
        return anim;
    }

    @Override
    public void onResumeScreen() {
        super.onResumeScreen();
        logShow();

        // Each lambda captures this screen, so only disposing the handle stops it from being
        // called and releases the reference.
        var h0 = getMainActivity().raptor.subscribe(event -> handleConnectionState(this, event));
        handlerList.add(h0);

        var h1 = ((EventBus) mMainActivity.raptor.loginState.eventBus).subscribe(event -> handleMarginUpdate(this, event));
        handlerList.add(h1);

        var h2 = mMainActivity.raptor.tradeEvents.eventTracker.subscribe(event -> handlePositionUpdate(this, event));
        handlerList.add(h2);

        // Field values are logged after the show entry and after the subscriptions are in place.
        logInit();
    }

    @Override
    public void onPauseScreen() {
        logHide();
        // Logs the hide, drops the subscriptions, then lets the base class pause.
        handlerList.disposeAll();
        super.onPauseScreen();
    }

    @Override
    public void onDestroy() {
        logHide();
        // Same release as on pause, so handlers cannot fire after destruction.
        handlerList.disposeAll();
        super.onDestroy();
    }

}
