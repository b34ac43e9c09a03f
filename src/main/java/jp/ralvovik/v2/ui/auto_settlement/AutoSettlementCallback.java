/*
 * Adapts the auto-settlement screen's callbacks to one object type, and mode picks the route.
 * Selections are relayed to AutoSettlementContentLayout as a criterion pick (mode 2) or a
 * repeat-interval pick (any other mode), and request results are relayed as success or failure.
 */
package jp.ralvovik.v2.ui.auto_settlement;

import app.trading.Listener;
import app.trading.Transformer;

import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ChooserSelectionListener;

public final class AutoSettlementCallback implements Transformer, Listener, ChooserSelectionListener {

	public final int mode;
	public final AutoSettlementContentLayout layout;

	public AutoSettlementCallback(AutoSettlementContentLayout layout, int mode) {
		super();
		this.mode = mode;
		this.layout = layout;
	}

	@Override
	public void onItemSelected(ChooserOption newValue) {switch(mode) {
	// Mode 2 is the criterion chooser's instance. Every other mode, including the 3 given to the
	// interval chooser, falls to the default branch.
	case 2: AutoSettlementContentLayout.onCriterionSelected(layout, newValue); break;
	default: AutoSettlementContentLayout.onRepeatIntervalSelected(layout, newValue); break;
	}}

	@Override
	public Object onResolve(Object result) {
		// onResolve and accept ignore mode.
		return AutoSettlementContentLayout.onUpdateSucceeded(layout, result);
	}

	@Override
	public void accept(Object value) {
		AutoSettlementContentLayout.onUpdateFailed(layout, value);
	}
}
