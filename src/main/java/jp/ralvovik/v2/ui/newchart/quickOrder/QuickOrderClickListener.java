/*
 * Forwards a view click to one of five click handlers on QuickOrderForChart, chosen by the kind
 * fixed at construction.
 */
package jp.ralvovik.v2.ui.newchart.quickOrder;

import android.view.View;

public final class QuickOrderClickListener implements View.OnClickListener {
    public final QuickOrderForChart chart;
    public final int kind;

    public QuickOrderClickListener(final QuickOrderForChart chart, final int kind) {
        this.kind = kind;
        this.chart = chart;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                chart.onOrderLockLabelClick(view);
                return;
            case 1:
                chart.onAllCloseClick(view);
                return;
            case 2:
                chart.onSellAllCloseClick(view);
                return;
            case 3:
                chart.onSettingButtonClick(view);
                return;
            // Kind 4 and any value outside 0 to 3 reach the buy-side close handler.
            default:
                chart.onBuyAllCloseClick(view);
                return;
        }
    }
}
