/*
 * Forwards a click to one of three static handlers on ConditionHeaderView, chosen by the action
 * code fixed at construction: 0 runs the condition handler, 1 runs the order handler, and any
 * other value runs the reset handler.
 */
package jp.ralvovik.ui;

import android.view.View;

public final class ActionClickListener implements android.view.View.OnClickListener {

	public final int action;
	public final ConditionHeaderView target;

	public ActionClickListener(ConditionHeaderView target, int action) {
		super();

		this.action = action;
		this.target = target;
	}

	@Override
	public void onClick(android.view.View v) {
		switch (action) {
			case 0: {
				ConditionHeaderView target = this.target;
				ConditionHeaderView.handleConditionClick(target);
				break;
			}
			case 1: {
				ConditionHeaderView target = this.target;
				ConditionHeaderView.handleOrderClick(target);
				break;
			}
			default: {
				ConditionHeaderView target = this.target;
				ConditionHeaderView.handleConditionReset(target);
				break;
			}
		}
	}
}
