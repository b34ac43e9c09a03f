/*
 * Forwards order-action and resolve callbacks to static or instance methods on several screen
 * layouts, so one class serves many call sites. The index fixed at construction picks the
 * destination in both doAction and onResolve. Each branch casts target and argument to the types
 * it expects, so a caller must pair each index with a matching target and argument, or the call
 * throws a ClassCastException.
 */
package jp.ralvovik.v2.ui.order.open;

import app.trading.OrderBuilder;
import app.trading.Transformer;

import app.settings.PushNotificationChannels;

import jp.ralvovik.v2.ui.order.common.OrderListener;
import jp.ralvovik.v2.ui.order_history.OrderHistoryDetailContentLayout;
import jp.ralvovik.v2.ui.order_list.OrderDetailContentLayout;
import jp.ralvovik.v2.ui.position_list.PositionListContentLayout;
import jp.ralvovik.v2.ui.push_notification_setting.PushNotificationSettingContentLayout;
import jp.ralvovik.v2.ui.transfer_request.SecurePasswordRegistLayout;

public final class OpenOrderDispatchListener implements OrderListener, Transformer {

	// selects which callback this instance forwards to
	public final int index;
	public final Object target;
	public final Object argument;

	public OpenOrderDispatchListener(int index, Object target, Object argument) {
		this.index = index;
		this.target = target;
		this.argument = argument;
	}

	@Override
	public final void doAction(ACTION_TYPES action, Object o) {
		// Index 0 goes to the NMO layout and index 1 to the OCO layout. Every other index,
		// including 3 through 6, lands on the STO layout, so its target must be an
		// OpenOrderSTOPropertiesLayout.
		switch (index) {
			case 0:
				OpenOrderNMOPropertiesLayout.sendSasiOrder((OpenOrderNMOPropertiesLayout) target, (OrderBuilder) argument, action, o);
				break;
			case 1:
				OpenOrderOCOPropertiesLayout.submitOcoOrderStatic((OpenOrderOCOPropertiesLayout) target, (OrderBuilder) argument, action, o);
				break;
			default:
				OpenOrderSTOPropertiesLayout.invokeExecuteOrderAction((OpenOrderSTOPropertiesLayout) target, (OrderBuilder) argument, action, o);
				break;
		}
	}

	@Override
	public final Object onResolve(Object o) {
		switch (index) {
			case 3:
				return OrderHistoryDetailContentLayout.onSainComplete(o, (String) argument, (OrderHistoryDetailContentLayout) target);
			case 4:
				return ((OrderDetailContentLayout) target).onOrderDetailLoaded(o, (String) argument);
			case 5:
				return ((PositionListContentLayout) target).postPositionLockResult((String) argument, o);
			case 6:
				PushNotificationSettingContentLayout pushLayout = (PushNotificationSettingContentLayout) target;
				// The success handler is queued with post instead of running inline, and onResolve
				// returns null for this index.
				pushLayout.post(() -> pushLayout.onPushSettingSucceeded((PushNotificationChannels) argument));
				return null;
			default:
				return SecurePasswordRegistLayout.handleRegistSuccess((SecurePasswordRegistLayout) target, (String) argument, o);
		}
	}
}
