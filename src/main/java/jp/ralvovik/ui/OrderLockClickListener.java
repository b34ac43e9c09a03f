/*
 * Click handler that makes its OrderLockSegmentedGroup refresh its background; both position
 * branches do the same, so position does not change the result.
 */
package jp.ralvovik.ui;

import android.view.View;

public final class OrderLockClickListener implements android.view.View.OnClickListener {

	public final OrderLockSegmentedGroup group;
	public final int position;

	public OrderLockClickListener(OrderLockSegmentedGroup group, int pos) {
		this.position = pos;
		this.group = group;
	}

	@Override
	public void onClick(View v) {
		switch (position) {
			case 0: {
				group.updateBackground();
				break;
			}

			default: {
				group.updateBackground();
				break;
			}
		}
	}
}
