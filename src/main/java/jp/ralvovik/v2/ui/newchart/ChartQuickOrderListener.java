package jp.ralvovik.v2.ui.newchart;

import jp.ralvovik.v2.ui.newchart.quickOrder.QuickOrderForChart;
import jp.ralvovik.v2.ui.newchart.quickOrder.QuickOrderSetting;

/**
 * Close hides the quick-order setting and the setting button shows it. Both are forwarded to the
 * owner passed in at construction.
 */
public final class ChartQuickOrderListener
        implements QuickOrderForChart.QuickOrderForChartListener, QuickOrderSetting.QuickOrderSettingListener {
    public final ChartLandscapeQuickOrderContentLayout$onCreateContentLayout$4 owner;

    public ChartQuickOrderListener(
            ChartLandscapeQuickOrderContentLayout$onCreateContentLayout$4 owner) {
        this.owner = owner;
    }

    @Override
    public void onCloseBtnClick() {
        ChartLandscapeQuickOrderContentLayout$onCreateContentLayout$4.hideQuickOrderSetting(owner);
    }

    @Override
    public void onSettingBtnClick() {
        ChartLandscapeQuickOrderContentLayout$onCreateContentLayout$4.showQuickOrderSetting(owner);
    }
}
