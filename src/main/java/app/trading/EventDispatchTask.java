/*
 * When run, passes its stored event to the dispatcher's store; kind 0 and every other kind reach
 * the same dispatch call.
 */
package app.trading;

import app.logging.Event;

public final class EventDispatchTask implements Runnable {
	public final int kind;
	public final RequestQueue dispatcher;
	public final Event event;

	@Override
	public final void run() {
		switch (this.kind) {
			case 0:
				this.dispatcher.store.dispatch(this.event);
				break;
			default:
				this.dispatcher.store.dispatch(this.event);
		}

	}

	public EventDispatchTask(RequestQueue dispatcher, Event event, int kind) {
		this.kind = kind;
		this.dispatcher = dispatcher;
		this.event = event;
	}
}
