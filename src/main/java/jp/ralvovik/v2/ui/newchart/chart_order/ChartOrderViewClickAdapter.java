/*
 * Routes a click to ChartOrderView's static handlers by kind: 0 calls onStraddleClick, 1 calls
 * onClose1stClick, and any other value calls onClose2ndClick, each receiving the owner view and
 * the clicked View.
 */
package jp.ralvovik.v2.ui.newchart.chart_order;

import android.view.View;

public final class ChartOrderViewClickAdapter implements View.OnClickListener {
	public final int kind;
	public final ChartOrderView view;

	public ChartOrderViewClickAdapter(ChartOrderView view, int kind) {
		this.kind = kind;
		this.view = view;
	}

	@Override
	public final void onClick(View v) {
		switch (kind) {
			case 0:
				ChartOrderView.onStraddleClick(view, v);
				return;
			case 1:
				ChartOrderView.onClose1stClick(view, v);
				return;
			default:
				ChartOrderView.onClose2ndClick(view, v);
		}
	}
}
