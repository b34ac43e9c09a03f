/*
 * Forwards a toggle button's check change to one TrendLineToolView handler, chosen by the action
 * code fixed at construction: 0 straight, 1 horizontal, 2 vertical, 3 Fibonacci retracement, 4
 * magnet, and any other value goes to the eraser handler.
 */
package jp.ralvovik.v2.ui.newchart.trend_line;

import android.widget.CompoundButton;

/**
 * テクニカルツールボタンsetOnCheckChangeListener.<br>
 */
final class TrendLineToolCheckListener implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Set once per instance; init gives each toggle its own code, 0 to 5.
	 */
	private final int action;
	private final TrendLineToolView view;
	TrendLineToolCheckListener(TrendLineToolView view, int action) {
		this.action = action;
		this.view = view;
	}
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		switch (action) {
		case 0:
			this.view.handleStraightChecked(button, isChecked); break;
		case 1:
			this.view.handleHorizontalChecked(button, isChecked); break;
		case 2:
			this.view.handleVerticalChecked(button, isChecked); break;
		case 3:
			this.view.handleFiboRetChecked(button, isChecked); break;
		case 4:
			this.view.handleMagnetChecked(button, isChecked); break;
		default: // case 5
			this.view.handleEraserChecked(button, isChecked); break;
		}
	}
}
