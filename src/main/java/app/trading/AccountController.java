/*
 * Requests account information from the trading client and keeps two tab state references, both of
 * which start as NO_OP. requestAccountInfo returns its relay's promise at once. The promise
 * settles later, through a queued task when the client is not logged in, or else through the
 * started request's callback chain.
 */
package app.trading;

import app.dispatch.DispatchTask;
import app.dispatch.TaskDispatcher;
import app.logging.EventBus;
import app.picker.PickerCallback;

public final class AccountController {
	public static final PickerCallback NO_OP = new PickerCallback(23);
	public final TradingClient api;
	public final EventBus eventTracker;
	public OrderTabs tabState;
	public OrderTabs currentState;

	public final Promise requestAccountInfo(int i) {
		EventRelay relay = new EventRelay();
		boolean notLoggedIn = !this.api.settings.loggedIn;
		Promise promise = relay.queue;
		if (notLoggedIn) {
			this.api.logger.enqueue(new DispatchTask(7, this, relay));
			return promise;
		}

		HttpRequest request = this.api.createSessionRequest("/condor-server-ws/services/accountReferenceService/getAccountInfo");
		// The caller's argument becomes the request's attempts value; PushDispatchTask passes 3.
		request.attempts = i;
		this.api.startRequest(request).then(new TaskDispatcher(5, this, relay)).receiver = new RoutedCallback(relay, 0);

		return promise;
	}

	public AccountController(TradingClient api) {
		this.eventTracker = new EventBus();
		this.tabState = NO_OP;
		this.currentState = this.tabState;
		this.api = api;
	}
}
