package jp.ralvovik.v2.ui.profit_loss_summary_search;

import app.trading.Listener;
import app.trading.Transformer;

/**
 * One object serves both interfaces: onResolve posts the reply and returns null, and accept
 * posts the error (ProfitLossPeriodTask).
 */
public final class ProfitLossPeriodCallback implements Transformer, Listener {
    public final ProfitLossPeriod period;

    @Override
    public final Object onResolve(Object o) {
        period.post(new ProfitLossPeriodTask(period, o, 0));
        return null;
    }

    @Override
    public final void accept(Object o) {
        period.post(new ProfitLossPeriodTask(period, o, 1));
    }

    public ProfitLossPeriodCallback(ProfitLossPeriod period) {
        this.period = period;
    }
}
