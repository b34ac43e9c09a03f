package jp.ralvovik.v2.ui.profit_loss_summary_search;

import app.trading.Listener;
import app.trading.Transformer;

/**
 * One object serves as both Transformer and Listener for a summary request, posting the reply or
 * the error back to ProfitLossMonthly's view thread (ProfitLossMonthlyTask).
 */
public final class MonthlyForwarder implements Transformer, Listener {

    public final ProfitLossMonthly monthly;

    public MonthlyForwarder(ProfitLossMonthly p4lMonthly) {
        this.monthly = p4lMonthly;
    }

    @Override
    public final Object onResolve(Object obj) {
        this.monthly.post(new ProfitLossMonthlyTask(this.monthly, obj, 0));
        return null;
    }

    @Override
    public final void accept(Object obj) {
        this.monthly.post(new ProfitLossMonthlyTask(this.monthly, obj, 1));
    }
}
