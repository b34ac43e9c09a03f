/*
 * Routes a click on an order button to ChartOrderButton's static handlers: kind 0 goes to
 * onSellClick, and any other kind goes to onBuyClick.
 */
package jp.ralvovik.v2.ui.newchart.chart_order;

import android.view.View;

public final class ChartOrderButtonClickAdapter implements View.OnClickListener {
	public final int kind;
	public final ChartOrderButton button;

	public ChartOrderButtonClickAdapter(ChartOrderButton button, int kind) {
		this.kind = kind;
		this.button = button;
	}

	@Override
	public final void onClick(View view) {
		switch (kind) {
			case 0:
				ChartOrderButton.onSellClick(button, view);
				return;
			default:
				ChartOrderButton.onBuyClick(button, view);
		}
	}
}
