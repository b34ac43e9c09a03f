/*
 * Defers a close-all order for one side: run hands the stored side to
 * QuickOrderForChart.runAllCloseOrderBySide.
 */
package jp.ralvovik.v2.ui.newchart.quickOrder;

import app.trading.Side;

public final class QuickOrderRunnable implements Runnable {
    public final QuickOrderForChart chart;
    public final Side order;

    public QuickOrderRunnable(QuickOrderForChart chart, Side order) {
        this.chart = chart;
        this.order = order;
    }

    @Override
    public void run() {
        chart.runAllCloseOrderBySide(order);
    }
}
