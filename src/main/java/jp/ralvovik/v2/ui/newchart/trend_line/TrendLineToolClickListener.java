/*
 * Routes a click to TrendLineToolView by the action code fixed at construction: 0 opens or closes
 * the panel, any other value runs the trash handler.
 */
package jp.ralvovik.v2.ui.newchart.trend_line;

import android.view.View;

/**
 * テクニカルツールボタンClickListener.<br>
 */
final class TrendLineToolClickListener implements View.OnClickListener {
	private final int action;
	private final TrendLineToolView view;
	TrendLineToolClickListener(TrendLineToolView view, int action) {
		this.action = action;
		this.view = view;
	}
	public final void onClick(View view) {
		switch (action) {
		case 0:
			this.view.handleOpenCloseClick(view); break;
		default:
			this.view.handleTrashClick(view); break;
		}
	}
}
