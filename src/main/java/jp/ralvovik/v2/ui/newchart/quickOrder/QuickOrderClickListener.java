package jp.ralvovik.v2.ui.newchart.quickOrder;

import android.view.View;

/**
 * kind selects the handler: 0 is the order lock label, 1 is all close, 2 is sell all close, 3 is
 * the settings button, and any other value is buy all close.
 */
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
                QuickOrderForChart.onOrderLockLabelClick(chart, view);
                return;
            case 1:
                QuickOrderForChart.onAllCloseClick(chart, view);
                return;
            case 2:
                QuickOrderForChart.onSellAllCloseClick(chart, view);
                return;
            case 3:
                QuickOrderForChart.onSettingButtonClick(chart, view);
                return;
            default:
                QuickOrderForChart.onBuyAllCloseClick(chart, view);
                return;
        }
    }
}
