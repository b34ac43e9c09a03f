/*
 * Forwards trading-client events to one of two screens, chosen by mode. The layout and client are
 * fixed at construction and passed through with each event.
 */
package jp.ralvovik.v2.ui.auto_settlement;

import app.logging.Event;
import app.logging.EventListener;
import app.trading.TradingClient;

import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.ui.position_list.PositionListContentLayout;

public final class RaptorStatusListener implements EventListener {

	public final int mode;
	public final BaseContentGroupLayout layout;
	public final TradingClient raptor;

	public RaptorStatusListener(BaseContentGroupLayout layout, TradingClient raptor, int mode) {
		super();
		this.mode = mode;
		this.layout = layout;
		this.raptor = raptor;
	}

	@Override
	public void onEvent(Event ev) { switch(mode) {
	// Mode 0 needs an AutoSettlementContentLayout and any other mode a PositionListContentLayout.
	// A mismatch makes the cast throw ClassCastException.
	case 0: AutoSettlementContentLayout.onRaptorEvent((AutoSettlementContentLayout) layout, raptor, ev); return;
	default: ((PositionListContentLayout) layout).onOrderMapChanged(raptor, ev); return;
	}}
}
