/*
 * Builds a landscape chart screen that pairs one chart with a quick-order panel and a setting
 * panel shown over it. onCreateContentLayout wires anonymous collaborators in order: the image map
 * and chartToolkit first, then chartOrderToolKit, the toolbar and its helper, and the
 * ChartRootView, which reads both toolkits and calls back into the helper. technicalCalcLauncher
 * is created last. The root view gives the quick-order view the full area, fits the chart into
 * that view's dummy placeholder, and pins the setting panel to the bottom while visible. Lifecycle
 * hooks forward show/hide logging to the root view, and the first resume hands the first chart's
 * configuration to the quick-order panel.
 */
package jp.ralvovik.v2.ui.newchart;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import compat.ColorResolver;

import java.util.List;
import java.util.NoSuchElementException;

import app.logging.ValueStore;

import app.trading.PriceBounds;
import app.trading.ScreenOrientation;
import app.trading.SymbolInfo;
import app.trading.TimeFrame;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.common.CustomToast;
import jp.ralvovik.v2.ui.design_setting.DesignOrderSettingContentLayout;
import jp.ralvovik.v2.ui.dialogs.listener.ConfirmDialogListener;
import jp.ralvovik.v2.ui.newchart.chartViews.ChartRootView;
import jp.ralvovik.v2.ui.newchart.chartViews.ChartView;
import jp.ralvovik.v2.ui.newchart.quickOrder.QuickOrderForChart;
import jp.ralvovik.v2.ui.newchart.quickOrder.QuickOrderSetting;
import jp.ralvovik.v2.ui.newchart.setting.ChartEnums;
import jp.ralvovik.v2.ui.newchart.setting.ChartScreenSetting;
import jp.ralvovik.v2.ui.newchart.setting_content.ChartCommonSettingContentLayout;
import jp.ralvovik.v2.ui.newchart.setting_content.ChartSettingContentLayout;
import jp.ralvovik.v2.util.Tuple2;

public final class ChartLandscapeQuickOrderContentLayout extends ChartContentLayout {
    /**
     * Cleared on the first onResumeScreen, so the quick-order symbol is copied from the first
     * chart once; later resumes leave the panel's symbol as it is.
     */
    private boolean isFirstResume = true;

@Override
    public ScreenOrientation getRotationOption() {
        return ScreenOrientation.LANDSCAPE;
    }

    /**
     * Marks the screen as rooted at CHART and requiring login, paints the top bar with the
     * background colour and hides the shortcut strip.
     */
    public ChartLandscapeQuickOrderContentLayout(MainActivity activity, Bundle savedInstanceState) {
        super(activity, savedInstanceState);
        setRootScreenId(ScreenId.CHART);
        setRequireLogin(true);
        mTopBar.setBackground(new ColorDrawable(ColorResolver.resolve(getContext(), R.color.background)));
        mShortcutLayout.setVisibility(View.GONE);
    }

    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {
        // imageMapの設定
        ValueStore imageMap = new ValueStore();
        // The image map holds one bitmap keyed by its own drawable resource id; chart code reaches
        // it through chartToolkit.getImageMap().
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.baseline_filter_1_white_24);
        imageMap.values.put(R.drawable.baseline_filter_1_white_24, bitmap);
        // getImageMap reads this field, so it is assigned before the toolkit is created.
        this.imageMap = imageMap;

        // ツールキットの作成
        chartToolkit = new ChartToolkit() {
            @Override
            public MainActivity getMainActivity() {
                return ChartLandscapeQuickOrderContentLayout.this.getMainActivity();
            }

            @Override
            public ChartContentLayout getContentLayout() {
                return ChartLandscapeQuickOrderContentLayout.this;
            }

            @Override
            public ValueStore getImageMap() {
                return ChartLandscapeQuickOrderContentLayout.this.imageMap;
            }

            // technicalCalcLauncher is assigned at the end of onCreateContentLayout, so this
            // relies on being called after that method returns.
            @Override
            public void kickTechnicalCalculation() {
                technicalCalcLauncher.kickNow();
            }

            @Override
            public void showErrorMessage(String message) {
                MainActivity mainActivity = getMainActivity();
                // Every message is titled as a network connection error, and no listener is passed
                // for the close button.
                mainActivity.getHelper().showErrorDialog(//
                        getString(R.string.dialog_title_network_connection_error),
                        message,
                        getString(R.string.label_close),
                        null
                );
            }

            @Override
            public void changeChartScreen(int type) {
                mainView.changeChartScreen(type);
            }
        };

        // 発注メッセージ出力インターフェースの作成
        chartOrderToolKit = new ChartOrderToolKit() {
            @Override
            public void showMessage(final String msg) {
                MainActivity mainActivity = getMainActivity();

                // Confirm opens the order history screen with an empty bundle; cancel does
                // nothing.
                var listener = new ConfirmDialogListener() {

                    @Override
                    public void onConfirmAction() {
                        changeScreen(ScreenId.ORDER_HISTORY, new Bundle());
                    }

                    @Override
                    public void onCancelAction() {
                    }
                };
                mainActivity.getHelper().showConfirmDialog(null, msg, //
                        getString(R.string.ALERTVIEW_BUTTON_GO_ORDER_HISTORY), //
                        getString(R.string.ALERTVIEW_BUTTON_CLOSE), //
                        listener
                );
            }

            @Override
            public void showToast(String msg, int marginTop) {
                var AUTO_CLOSE_WINDOW_ELM_TOP_MARGIN_DP = 85;

                float density = chartToolkit.getMainActivity().getResources().getDisplayMetrics().density;
                // Moves the caller's top margin up by 85 dp in pixels: at density 2.0, a marginTop
                // of 300 px becomes 300 - 170 = 130 px.
                marginTop = marginTop - (int) (AUTO_CLOSE_WINDOW_ELM_TOP_MARGIN_DP * density);

                CustomToast.Companion.showToastOrderResult(getContext(), msg, marginTop);
            }
        };

        // ツールバーの作成
        var topBarLayout = new ChartLandscapeQuickOrderToolBar(getContext());
        // The toolbar goes into the right side of the top bar and the left button is hidden.
        addLayoutToRightTopBar(topBarLayout);
        setShowTopLeftBtn(false);

        // ツールバーヘルパーの作成
        toolBarHelper = new ChartToolBarHelper(chartToolkit, topBarLayout) {

            @Override
            public void onAshiBidAskChanged(TimeFrame ashiType, ChartEnums.RMakingType mtypeItem) {
                // A time frame or bid/ask change restarts the chart through startChartForUI(0) and
                // passes null header info to the toolbar.
                mainView.startChartForUI(0);
                topBarLayout.drawHeaderText(null);
            }

            @Override
            public void onCPChanged(SymbolInfo cp) {
                mainView.startChartForUI(0);
                // Besides restarting the chart, the new symbol is pushed to the quick-order panel
                // so the order side follows the charted symbol.
                mainView.setQuickOrderCP(cp);
                topBarLayout.drawHeaderText(null);
            }

            @Override
            public void onClose() {
                mMainActivity.mContentGroupLayout.backToPreviousScreenByLastChild(null);
            }

            @Override
            public void onTechnicalSetting() {
                // Each of the three setting screens first saves the quick-order parameters, then
                // opens with its shortcut strip hidden; onBackToPreviousScreen saves them again on
                // return.
                mainView.saveQuickOrderSettingParams();
                ChartSettingContentLayout dialogContentLayout = new ChartSettingContentLayout(mMainActivity, null);
                dialogContentLayout.mShortcutLayout.setVisibility(View.GONE);
                // The chart setting screen is given the chart settings before it opens.
                dialogContentLayout.setChartSettings();
                openNextScreen(dialogContentLayout, null);
            }

            @Override
            public void onDesignOrderSetting() {
                mainView.saveQuickOrderSettingParams();
                DesignOrderSettingContentLayout dialogContentLayout = new DesignOrderSettingContentLayout(mMainActivity, getScreenId(), false);
                dialogContentLayout.mShortcutLayout.setVisibility(View.GONE);
                openNextScreen(dialogContentLayout, null);
            }

            @Override
            public void onCommonSetting() {
                mainView.saveQuickOrderSettingParams();
                ChartCommonSettingContentLayout dialogContentLayout = new ChartCommonSettingContentLayout(mMainActivity, null);
                dialogContentLayout.mShortcutLayout.setVisibility(View.GONE);
                openNextScreen(dialogContentLayout, null);
            }

        };

        // チャートビューの作成
        mainView = new ChartRootView(chartToolkit, chartOrderToolKit, savedInstanceState, 1) {
            // The order view is added before the setting view, so the setting view draws on top of
            // it; the setting view starts hidden until showQuickOrderSetting runs.
            @Override
            public void buildQuickOrderView() {
                quickOrderView = new QuickOrderForChart(chartToolkit, chartOrderToolKit);
                // 設定画面が非表示なら、現在の設定を反映して表示する
                quickOrderView.setQuickOrderForChartListener(() -> showQuickOrderSetting(this));

                addView(quickOrderView);

                quickOrderSettingView = new QuickOrderSetting(chartToolkit);
                // 設定を発注画面に反映して、設定画面を閉じる
                quickOrderSettingView.setQuickOrderSettingListener(() -> hideQuickOrderSetting(this));

                addView(quickOrderSettingView);

                quickOrderSettingView.setVisibility(GONE);
            }

            @Override
            public boolean isShowQuickOrder() {
                // This screen always reports that the quick-order panel is shown.
                return true;
            }

            @Override
            public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Charts are measured UNSPECIFIED because onLayout sizes them from the dummy view;
                // the order view gets the exact root size and the setting view the root height
                // minus 50 dp, e.g. 720 px at density 2.0 gives 720 - 100 = 620 px.
                float density = getResources().getDisplayMetrics().density;

                final int rootHeightSpec = MeasureSpec.getSize(heightMeasureSpec);
                final int rootWidthSpec = MeasureSpec.getSize(widthMeasureSpec);

                for (ChartView cv : views) {
                    measureChild(cv, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                }

                if (quickOrderView != null) {
                    measureChild(quickOrderView,
                            MeasureSpec.makeMeasureSpec(rootWidthSpec, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(rootHeightSpec, MeasureSpec.EXACTLY));
                }
                if (quickOrderSettingView != null) {
                    measureChild(quickOrderSettingView,
                            MeasureSpec.makeMeasureSpec(rootWidthSpec, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(rootHeightSpec - (int) (50.0 * density), MeasureSpec.EXACTLY)
                    );

                }
                // Reports exactly the size offered by the parent, whatever the children measured.
                setMeasuredDimension(rootWidthSpec, rootHeightSpec);
            }
            @Override
            public void onChartScreenChanged(int row, List<ChartView> views, ChartScreenSetting rows) {
                // The toolbar is set to single chart mode for any row count.
                toolBarHelper.setMode(ChartToolBarHelper.MODE.SINGLE_CHART);
            }

            @Override
            public void onLayout(boolean changed, int left, int top, int right, int bottom) {
                int rootHeight = bottom - top;
                int rootWidth = right - left;


                // チャートはダミービューの大きさに合わせる
                View stubView = quickOrderView.findViewById(R.id.dummy_chart_view);
                // The placeholder's size comes from the order view's measure pass, so onMeasure
                // must have measured quickOrderView first.
                int stubHeight = stubView.getMeasuredHeight();
                int stubWidth = stubView.getMeasuredWidth();

                // views.get(0) needs at least one chart, so an empty list fails here with an
                // explicit message.
                if (views.isEmpty()) {
                    throw new NoSuchElementException("List is empty.");
                }
                ChartView quickOrderChartView = views.get(0);
                // The chart takes the placeholder's measured size and is placed at the root's
                // top-left corner.
                quickOrderChartView.layout(0, 0, stubWidth, stubHeight);
                quickOrderView.layout(0, 0, rootWidth, rootHeight);
                // The setting panel is placed only while visible and is anchored to the bottom: a
                // 720 px root with a 620 px panel puts its top at 100.
                if (quickOrderSettingView.getVisibility() == VISIBLE) {
                    int settingHeight = quickOrderSettingView.getMeasuredHeight();

                    quickOrderSettingView.layout(0, rootHeight - settingHeight, rootWidth, rootHeight);
                }
            }
        };

        // テクニカル計算ランチャーの作成
        technicalCalcLauncher = new TechnicalCalcLauncher();


        return mainView;
    }

    @Override
    public void onResumeScreen() {
        super.onResumeScreen();

        if(isFirstResume){
            isFirstResume = false;
            // Requires at least one chart view; its chart config becomes the quick-order symbol.
            mainView.setQuickOrderCP(mainView.views.get(0).chartModel.config);
        }

        // Show logging runs after the superclass resume, while hide logging in onPauseScreen runs
        // before the superclass pause.
        logShow();
    }

    @Override
    public void onPauseScreen() {
        logHide();
        super.onPauseScreen();
    }

    @Override
    public void onDestroy() {
        // Hide logging also runs on destroy, before the superclass tears down.
        logHide();

        super.onDestroy();
    }
    private void logHide() {
        mainView.logHide();
    }

    private void logShow() {
        mainView.logShow();
    }

    /**
     * Header info is forwarded only when the helper's toolbar is this screen's landscape toolbar;
     * any other toolbar is left unchanged.
     */
    public final void drawHeaderText(Tuple2<PriceBounds, PriceBounds> ashiInfo) {
        View view = toolBarHelper.toolbar;
        if (view instanceof ChartLandscapeQuickOrderToolBar) {
            ((ChartLandscapeQuickOrderToolBar) view).drawHeaderText(ashiInfo);
        }
    }

    @Override
    public boolean wasLogoutToRootScreen() {
        // Always true for this screen.
        return true;
    }

    @Override
    public Animation getOpeningAnimation(float centerX, float centerY) {
        // Grows from zero to full size over 300 ms around the view's own top-left corner; centerX
        // and centerY are not used.
        Animation animation = new ScaleAnimation(
                0f, 1f,
                0f, 1f,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);

        return animation;
    }

    @Override
    public Animation getClosingAnimation(float centerX, float centerY) {
        // Mirror of the opening animation: shrinks from full size to zero toward the top-left
        // corner in 300 ms.
        Animation animation = new ScaleAnimation(
                1f, 0f,
                1f, 0f,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);

        return animation;
    }

    @Override
    public void onBackToPreviousScreen() {
        super.onBackToPreviousScreen();
        // chartToolkit.getContentLayout() returns this layout, so this saves this screen's
        // quick-order parameters after the superclass has handled going back.
        chartToolkit.getContentLayout().mainView.saveQuickOrderSettingParams();
    }

    /**
     * The setting button of the quick order panel opens the setting panel over it. Opening the
     * panel again while it is visible does nothing. This avoids reapplying the setting and logging
     * show/init twice.
     */
    public static void showQuickOrderSetting(ChartRootView view) {
        if (view.quickOrderSettingView.getVisibility() == View.VISIBLE) {
            return;
        }
        // The panel is loaded with the order view's current setting before it becomes visible.
        view.quickOrderSettingView.applySetting(view.quickOrderView.getSetting());
        view.quickOrderSettingView.setVisibility(View.VISIBLE);
        view.quickOrderSettingView.logShow();
        view.quickOrderSettingView.logInit();
        // A new layout pass is needed because onLayout places the setting panel only while it is
        // visible.
        view.requestLayout();
        view.invalidate();
    }

    /**
     * The close button of the setting panel. The setting is applied to the order view before the
     * panel is hidden. The position summary is redrawn with it.
     */
    public static void hideQuickOrderSetting(ChartRootView view) {
        view.quickOrderView.applySetting(view.quickOrderSettingView.getSetting());
        view.displayPositionSummary();
        // Hidden only after the order view and position summary are updated, so the panel's
        // setting is read while it is still shown.
        view.quickOrderSettingView.setVisibility(View.GONE);
        view.quickOrderSettingView.logHide();
        // Relayout lets onLayout skip the panel now that it is gone.
        view.requestLayout();
        view.invalidate();
    }
}
