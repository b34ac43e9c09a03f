/*
 * Routes taps on the quick order layout and passes the tapped view along. Index 0 opens the
 * settings popover; every other index goes to the order-lock handler.
 */
package jp.ralvovik.v2.ui.order.quick;

import android.view.View;

public final class QuickOrderClickListener implements View.OnClickListener {

	// selects which layout callback this instance forwards to
	public final int index;
	public final QuickOrderLayout layout;

	public QuickOrderClickListener(QuickOrderLayout layout, int index) {
		this.index = index;
		this.layout = layout;
	}

	@Override
	public final void onClick(View v) {
		switch (index) {
			case 0:
				QuickOrderLayout.showSettingsPopover(layout, v);
				break;
			default:
				QuickOrderLayout.onOrderLockTapped(layout, v);
				break;
		}
	}
}
