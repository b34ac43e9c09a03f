package jp.ralvovik.v2.ui.profit_loss_summary_search;

import app.trading.Listener;
import app.trading.Transformer;

/**
 * One object serves both interfaces: transform2 returns the completion step's value, and accept
 * posts the result.
 */
public final class ProfitLossPeriodCallback implements Transformer, Listener {
    public final ProfitLossPeriod period;

    @Override
    public final Object transform2(Object o) {
        return ProfitLossPeriod.postSummaryCompletion(period, o);
    }

    @Override
    public final void accept(Object o) {
        ProfitLossPeriod.postSummaryResult(period, o);
    }

    public ProfitLossPeriodCallback(ProfitLossPeriod period) {
        this.period = period;
    }
}
