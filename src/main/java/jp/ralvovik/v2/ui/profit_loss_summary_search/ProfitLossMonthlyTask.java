/*
 * Wraps a summary result or an error for the monthly screen as a Runnable, so it can be posted and
 * run later.
 */
package jp.ralvovik.v2.ui.profit_loss_summary_search;

public final class ProfitLossMonthlyTask implements Runnable {
    public final int kind;
    public final ProfitLossMonthly monthly;
    public final Object argument;

    public ProfitLossMonthlyTask(ProfitLossMonthly monthly, Object argument, int kind) {
        this.kind = kind;
        this.monthly = monthly;
        this.argument = argument;
    }

    @Override
    public final void run() {
        Object data = this.argument;
        ProfitLossMonthly monthly = this.monthly;
        // Kind 0 delivers received data, and any other kind shows the argument as an error.
        if (kind == 0) {
            monthly.onSummaryReceived(data);
        } else {
            monthly.showSummaryError(data);
        }
    }
}
