/*
 * Adapts QuickOrderForChart to four callback interfaces, so one object can be handed to the
 * trading, logging and range-selection code while each call lands on a chart method.
 */
package jp.ralvovik.v2.ui.newchart.quickOrder;

import app.logging.Filter;
import app.logging.RateController;
import app.settings.OrderSettings;
import app.trading.FixedDecimal;
import app.trading.Listener;
import app.trading.Rate;
import app.trading.Side;
import app.trading.Transformer;

import jp.ralvovik.ui.RangeSelectedCallback;

/**
 * One class serves as transformer, listener, filter and range callback. kind decides which handler
 * onResolve and accept route to, while the other two methods ignore it.
 */
public final class QuickOrderForChartCallback implements Transformer, Listener, Filter, RangeSelectedCallback {
    public final QuickOrderForChart chart;
    public final int kind;

    public QuickOrderForChartCallback(final QuickOrderForChart chart, final int kind) {
        this.kind = kind;
        this.chart = chart;
    }

    @Override
    public void onRangeSelected(Side side, Rate rate1, FixedDecimal lot, RateController controller) {
        // A selected range always starts a quick order, whatever kind is.
        chart.runQuickOrder(side, rate1, lot, controller);
    }

    @Override
    public Object onResolve(Object o) {
        // The two switches use different kind values: an instance built with kind 0 resolves
        // through onQuickOrderResult, but its accept falls to onQuickOrderError; kind 4 resolves
        // to the all-close value yet also accepts as an error.
        switch (kind) {
            case 0:
                return chart.onQuickOrderResult(o);
            case 4:
                return chart.onAllCloseResultValue(o);
            default:
                return chart.onAllCloseBySideResultValue(o);
        }
    }

    @Override
    public void accept(Object o) {
        switch (kind) {
            case 1:
                chart.onAllCloseBySideResult(o);
                return;
            case 5:
                chart.onAllCloseResult(o);
                return;
            default:
                chart.onQuickOrderError(o);
                return;
        }
    }

    @Override
    public boolean test(Object o) {
        // The argument is cast to OrderSettings, so any other type throws ClassCastException.
        return chart.isQuickOrderSettingMatch((OrderSettings) o);
    }
}
