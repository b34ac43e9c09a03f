/*
 * Carries a period summary result or error to the period screen as a Runnable;
 * ProfitLossPeriodCallback posts kind 0 for replies and kind 1 for errors.
 */
package jp.ralvovik.v2.ui.profit_loss_summary_search;

public final class ProfitLossPeriodTask implements Runnable {
    public final int kind;
    public final ProfitLossPeriod period;
    public final Object argument;

    public ProfitLossPeriodTask(ProfitLossPeriod period, Object argument, int kind) {
        this.kind = kind;
        this.period = period;
        this.argument = argument;
    }

    @Override
    public final void run() {
        Object data = this.argument;
        ProfitLossPeriod period = this.period;
        // Any kind other than 0 is treated as an error.
        if (kind == 0) {
            period.onSummaryReceived(data);
        } else {
            period.showSummaryError(data);
        }
    }
}
