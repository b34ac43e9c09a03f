/*
 * Forwards each click to the layout's handleCpButtonClick, together with the value view and choice
 * list captured at construction, so one layout method serves several buttons that differ only in
 * those two arguments.
 */
package jp.ralvovik.v2.ui.order_history;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class ConditionInputClickListener implements View.OnClickListener {
	public final OrderHistoryConditionHeaderView.OrderHistoryConditionInputLayout layout;
	public final TextView valueView;
	public final List choices;

	public ConditionInputClickListener(OrderHistoryConditionHeaderView.OrderHistoryConditionInputLayout layout,
			TextView valueView, ArrayList choices) {
		this.layout = layout;
		this.valueView = valueView;
		this.choices = choices;
	}

	@Override
	public final void onClick(View v) {
		layout.handleCpButtonClick(valueView, choices, v);
	}
}
