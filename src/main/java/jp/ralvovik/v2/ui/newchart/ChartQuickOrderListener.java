/*
 * Forwards the quick-order panel's close and setting button callbacks to static methods of
 * ChartLandscapeQuickOrderContentLayout, passing the owning ChartRootView so those methods hide or
 * show the setting on that view.
 */
package jp.ralvovik.v2.ui.newchart;

import jp.ralvovik.v2.ui.newchart.chartViews.ChartRootView;
import jp.ralvovik.v2.ui.newchart.quickOrder.QuickOrderForChart;
import jp.ralvovik.v2.ui.newchart.quickOrder.QuickOrderSetting;

public final class ChartQuickOrderListener
        implements QuickOrderForChart.QuickOrderForChartListener, QuickOrderSetting.QuickOrderSettingListener {
    /**
     * Set once at construction and handed to each forwarded call.
     */
    public final ChartRootView owner;

    public ChartQuickOrderListener(
            ChartRootView owner) {
        this.owner = owner;
    }

    @Override
    public void onCloseBtnClick() {
        ChartLandscapeQuickOrderContentLayout.hideQuickOrderSetting(owner);
    }

    @Override
    public void onSettingBtnClick() {
        ChartLandscapeQuickOrderContentLayout.showQuickOrderSetting(owner);
    }
}
