/*
 * Builds the chart screen and ties its parts to the screen lifecycle. onCreateContentLayout loads
 * a bitmap into a shared ValueStore and wires callback objects that route chart requests back to
 * the root view, the activity's dialogs and navigation. It also creates the toolbar helper and the
 * ChartRootView it returns as content. onResumeScreen resumes the view with the configured update
 * interval and starts the periodic technical calculation, and onPauseScreen stops both. onDestroy
 * also recycles the bitmaps and disposes the view, and since the lifecycle methods use fields
 * assigned in onCreateContentLayout, that method must run first.
 */
package jp.ralvovik.v2.ui.newchart;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import app.logging.AppLogger;
import app.logging.ThreadLooper;
import app.logging.ValueStore;
import app.task.DispatchTask;
import app.trading.ChartModel;
import app.trading.PriceBounds;
import app.trading.SymbolInfo;
import app.trading.TimeFrame;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.common.CustomToast;
import jp.ralvovik.v2.ui.design_setting.DesignOrderSettingContentLayout;
import jp.ralvovik.v2.ui.dialogs.listener.ConfirmDialogListener;
import jp.ralvovik.v2.ui.newchart.chartViews.ChartRootView;
import jp.ralvovik.v2.ui.newchart.chartViews.ChartView;
import jp.ralvovik.v2.ui.newchart.setting.ChartEnums;
import jp.ralvovik.v2.ui.newchart.setting.ChartScreenSetting;
import jp.ralvovik.v2.ui.newchart.setting_content.ChartCommonSettingContentLayout;
import jp.ralvovik.v2.ui.newchart.setting_content.ChartDualSettingContentLayout;
import jp.ralvovik.v2.ui.newchart.setting_content.ChartQuadSettingContentLayout;
import jp.ralvovik.v2.ui.newchart.setting_content.ChartSettingContentLayout;

@SuppressLint("ViewConstructor")
public class ChartContentLayout extends BaseContentGroupLayout {
    public final static String TAG = "ChartContentLayout2";
    /**
     * Bitmaps keyed by drawable resource id, handed to chart parts through getImageMap and
     * recycled in onDestroy.
     */
    protected ValueStore imageMap;
    protected ChartToolkit chartToolkit;
    protected ChartOrderToolKit chartOrderToolKit;
    protected TechnicalCalcLauncher technicalCalcLauncher;
    protected ChartToolBarHelper toolBarHelper;
    protected ChartRootView mainView;
    /**
     * False until the first onResumeScreen, so the ashi coordinate reset happens only on later
     * resumes.
     */
    private boolean hasResumed = false;

    public ChartContentLayout(MainActivity activity, Bundle state) {
        super(activity, state);

        setRootScreenId(ScreenId.CHART);
        setRequireLogin(false);
        setShowSecondBar(false);
    }

    @Override
    public View onCreateContentLayout(Bundle state) {
        // A missing saved state is replaced by an empty Bundle so ChartRootView always receives a
        // non-null one.
        if (state == null)
            state = new Bundle();
        imageMap = new ValueStore();

        Bitmap checkedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.baseline_filter_1_white_24);
        imageMap.values.put(R.drawable.baseline_filter_1_white_24, checkedBitmap);

        // These callbacks read mainView and technicalCalcLauncher when called, not when created,
        // and those fields are assigned further down, so the toolkit must not be invoked before
        // this method finishes.
        chartToolkit = new ChartToolkit() {
            @Override
            public void changeChartScreen(int chartCount) {
                mainView.changeChartScreen(chartCount);
            }

            @Override
            public ChartContentLayout getContentLayout() {
                return ChartContentLayout.this;
            }

            @Override
            public ValueStore getImageMap() {
                return imageMap;
            }

            @Override
            public MainActivity getMainActivity() {
                return ChartContentLayout.this.getMainActivity();
            }

            @Override
            public void kickTechnicalCalculation() {
                technicalCalcLauncher.kickNow();
            }

            @Override
            public void showErrorMessage(String message) {
                mMainActivity.getHelper().showErrorDialog(
                        mMainActivity.getString(R.string.dialog_title_network_connection_error),
                        message,
                        mMainActivity.getString(R.string.label_close),
                        null
                );
            }
        };

        // showMessage offers a jump to the order history screen; the cancel action does nothing.
        chartOrderToolKit = new ChartOrderToolKit() {
            @Override
            public void showMessage(String msg) {
               mMainActivity.getHelper().showConfirmDialog(null,
                        msg,
                        getString(R.string.ALERTVIEW_BUTTON_GO_ORDER_HISTORY),
                        getString(R.string.ALERTVIEW_BUTTON_CLOSE),
                        new ConfirmDialogListener() {
                    @Override
                    public void onCancelAction() {
                    }

                    @Override
                    public void onConfirmAction() {
                        Bundle nextState = new Bundle();
                        changeScreen(ScreenId.ORDER_HISTORY, nextState);
                    }
                });
            }

            @Override
            public void showToast(String msg, int avoid) {
                CustomToast.showToastOrderResult(getContext(), msg, avoid);
            }
        };

        View topBar=getLayoutInflater().inflate(R.layout.chart_top_bar_layout,null,false);

        addLayoutToRightTopBar(topBar);

        // Created before mainView because the root view's onChartScreenChanged reads
        // toolBarHelper.
        toolBarHelper = new ChartToolBarHelper(chartToolkit,topBar
        ) {

            @Override
            public void onAshiBidAskChanged(TimeFrame timeFrame, ChartEnums.RMakingType type) {
                mainView.startChartForUI(0);
            }

            @Override
            public void onCPChanged(SymbolInfo cp) {
                // One flag per chart slot, four in all, with only the first set, so just chart 0
                // drops its old trend line; the cross line price becomes NaN so the previous
                // pair's value does not carry over.
                mainView.doRemoveOldTrendLine = new boolean[]{true, false, false, false};
                mainView.startChartForUI(0);
                mainView.setQuickOrderCP(cp);
                mainView.views.get(0).crossLinePrice = Double.NaN;
            }

            @Override
            public void onCommonSetting() {
                // Quick-order parameters are saved only in single-chart mode, before leaving for
                // the settings screen.
                if (mainView.getChartCount() == 1) {
                    mainView.saveQuickOrderSettingParams();
                }
                BaseContentGroupLayout nextLayout= new ChartCommonSettingContentLayout(mMainActivity,null);

                openNextScreen(nextLayout,null);
            }

            @Override
            public void onDesignOrderSetting() {
                if (mainView.getChartCount() == 1) {
                    mainView.saveQuickOrderSettingParams();
                }
                BaseContentGroupLayout nextLayout= new DesignOrderSettingContentLayout(mMainActivity,
                        getScreenId(),false);

                openNextScreen(nextLayout,null);
            }

            @Override
            public void onTechnicalSetting() {
                BaseContentGroupLayout nextLayout;
                // Picks the settings screen for 1, 2 or 4 charts; any other count returns without
                // opening a screen.
                switch (mainView.getChartCount()) {
                    case 1:
                        mainView.saveQuickOrderSettingParams();
                        nextLayout = new ChartSettingContentLayout(mMainActivity,null);
                        ((ChartSettingContentLayout) nextLayout).setChartSettings();
                        break;
                    case 2:
                        nextLayout = new ChartDualSettingContentLayout(mMainActivity,null);

                        break;
                    case 4:
                        nextLayout = new ChartQuadSettingContentLayout(mMainActivity,null);
                        break;
                    default:
                        return;
                }

                openNextScreen(nextLayout,null);
            }
        };

        mainView = new ChartRootView(chartToolkit, chartOrderToolKit, state) {
            @Override
            public void onChartScreenChanged(int chartCount, List<ChartView> views,
                                                ChartScreenSetting layouts) {
                // Switches the toolbar between single and multi-chart mode whenever the chart
                // count changes.
                toolBarHelper.setMode(chartCount == 1 ? ChartToolBarHelper.MODE.SINGLE_CHART : ChartToolBarHelper.MODE.MULTI_CHART);
            }
        };

        technicalCalcLauncher = new TechnicalCalcLauncher();
        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Exact class match, so subclasses skip this screen's hide logging.
        if (this.getClass().equals(ChartContentLayout.class)) {
            logHide();
        }
        // Stops the periodic calculation and disposes its looper before the bitmaps are recycled
        // and the view is disposed.
        technicalCalcLauncher.stop();
        for (Bitmap bitmap : (Iterable<Bitmap>) imageMap.values.values()) {
            // Already recycled bitmaps are skipped, and the map is emptied afterwards so it holds
            // no recycled bitmaps.
            if (!bitmap.isRecycled())
                bitmap.recycle();
        }
        imageMap.values.clear();

        mainView.dispose();
        saveSetting();
    }

    @Override
    public void onResumeScreen() {
        super.onResumeScreen();
        if (this.getClass().equals(ChartContentLayout.class)) {
            logShow();
        }
        // The update interval is read from the app settings and passed to the view's resume.
        int updateSpan = getMainActivity().getFXManager().getAppSettings().getInt(1000,"chart_update_interval");
        mainView.resume(updateSpan);
        technicalCalcLauncher.start();
        // Skipped on the first resume; every later resume resets the ashi coordinate.
        if (hasResumed) {
            mainView.resetAshiCoordinate();
        }
        hasResumed = true;
        getMainActivity().setRequestedOrientation(getRotationOption().rotationMode);
        if (this.getClass().equals(ChartContentLayout.class)) {
            logInit();
        }
    }

    private void log(String act, String label) {
        // A null or empty label produces no log line.
        if (label == null || label.isEmpty())
            return;
        AppLogger.info("App", act + " " + label);
    }

    private void logHide() {
        log("hide", "チャート");
        mainView.logHide();
    }

    private void logInit() {
        toolBarHelper.logCurrencyPair("init");
    }

    private void logShow() {
        log("show", "チャート");
        mainView.logShow();
    }

    private void saveSetting() {
    }

    @Override
    public void onBackFromNextScreen(Object result) {
        super.onBackFromNextScreen(result);
        // Reapplies the current chart count to the root view after returning from another screen.
        mainView.changeChartScreen(mainView.getChartCount());
        ChartRootView view=mainView;
        // A Double result becomes the cross line price of the first chart; any other result leaves
        // it unchanged.
        if (result instanceof Double) {
            view.views.get(0).crossLinePrice = (Double) result;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mainView.configurationChanged(newConfig);
        toolBarHelper.configurationChanged(newConfig);
    }

    @Override
    public void onLogouted() {
        super.onLogouted();
        mainView.logout();
    }

    @Override
    public void onPauseScreen() {
        super.onPauseScreen();
        if (this.getClass().equals(ChartContentLayout.class)) {
            logHide();
        }
        technicalCalcLauncher.stop();
        mainView.pause();
        saveSetting();
    }

    @Override
    public void onStartScreen() {
        super.onStartScreen();
        getMainActivity().setRequestedOrientation(getRotationOption().rotationMode);
    }

    /**
     * Runs the technical calculation every 5 seconds on this layout's message queue and hands the
     * work to a background ThreadLooper. start must come before the first run because run enqueues
     * onto that looper. stop removes the pending run and disposes the looper.
     */
    public class TechnicalCalcLauncher implements Runnable {
        private ThreadLooper chartTechnicalLooper = new ThreadLooper("technical");

        @Override
        public void run() {
            for (ChartView view : mainView.views) {
                ChartModel model = view.chartModel;
                ThreadLooper looper = chartTechnicalLooper;
                // A model is skipped while dirty or when it has no calculators; setting dirty
                // before enqueueing keeps later ticks from queueing it again until the flag is
                // cleared.
                if (!model.dirty && !model.calculators.isEmpty()) {
                    List<PriceBounds> priceList = Arrays.asList((PriceBounds[]) model.buffers.normalCandles);
                    // An empty candle array queues nothing and leaves dirty unset.
                    if (!priceList.isEmpty()) {
                        model.dirty = true;
                        looper.enqueue(new DispatchTask(model,
                                model.calculators.values(), priceList, model.config, 2));
                    }
                }
            }
            // Reposts itself every 5000 ms until stop removes the callback.
            postDelayed(this, 5000L);
        }

        public void kickNow() {
            // Removing the pending run first means kickNow restarts the 5-second cycle instead of
            // adding a second one.
            removeCallbacks(this);
            post(this);
        }

        public void start() {
            chartTechnicalLooper.start();
            post(this);
        }

        public void stop() {
            removeCallbacks(this);
            chartTechnicalLooper.dispose();
        }
    }
}
