package jp.ralvovik.v2.ui.order.open;

import android.view.View;

/**
 * Routes a click to one of six base-layout callbacks. Indexes 0 to 4 are named, and 5 or any
 * unlisted value takes the default.
 */
public final class OpenOrderPropertiesClickListener implements View.OnClickListener {

	// selects which layout callback this instance forwards to
	public final int index;
	public final OpenOrderPropertiesBaseLayout layout;

	public OpenOrderPropertiesClickListener(OpenOrderPropertiesBaseLayout layout, int index) {
		this.index = index;
		this.layout = layout;
	}

	@Override
	public final void onClick(View v) {
		switch (index) {
			case 0:
				OpenOrderPropertiesBaseLayout.m(layout, v);
				break;
			case 1:
				OpenOrderPropertiesBaseLayout.a(layout, v);
				break;
			case 2:
				OpenOrderPropertiesBaseLayout.c(layout, v);
				break;
			case 3:
				OpenOrderPropertiesBaseLayout.k(layout, v);
				break;
			case 4:
				OpenOrderPropertiesBaseLayout.e(layout, v);
				break;
			default:
				OpenOrderPropertiesBaseLayout.l(layout, v);
				break;
		}
	}
}
