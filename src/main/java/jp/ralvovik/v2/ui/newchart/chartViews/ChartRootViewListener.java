/*
 * Forwards two callbacks to a ChartRootView: each tick calls its tick method, and each rate change
 * from the chart order view is passed on as the cross-line price; it keeps no state besides that
 * view.
 */
package jp.ralvovik.v2.ui.newchart.chartViews;

import app.logging.Repeater;
import app.logging.TickListener;
import app.trading.FixedDecimal;

import jp.ralvovik.v2.ui.newchart.chart_order.ChartOrderView;

public final class ChartRootViewListener implements ChartOrderView.ChartOrderViewListener, TickListener {
    public final ChartRootView rootView;

    public ChartRootViewListener(ChartRootView rootView) {
        this.rootView = rootView;
    }

    @Override
    public final void onTick(Repeater repeater) {
        this.rootView.tick();
    }

    @Override
    public final void onChangeRate(FixedDecimal fixedDecimal) {
        this.rootView.forwardCrossLinePrice(fixedDecimal);
    }
}
