package jp.ralvovik.v2.ui.profit_loss_summary_search;

import app.trading.Listener;
import app.trading.Transformer;

/**
 * One object serves as both Transformer and Listener for a summary request, forwarding each call
 * to the matching static method on ProfitLossMonthly.
 */
public final class MonthlyForwarder implements Transformer, Listener {

    public final ProfitLossMonthly monthly;

    public MonthlyForwarder(ProfitLossMonthly p4lMonthly) {
        this.monthly = p4lMonthly;
    }

    @Override
    public final Object transform(Object obj) {
        return ProfitLossMonthly.postSummaryCompletion(this.monthly, obj);
    }

    @Override
    public final void accept(Object obj) {
        ProfitLossMonthly.postSummaryResult(this.monthly, obj);
    }
}
