/*
 * Routes one decoded push payload by kind. Kind 0 carries quote records, kind 1 an account and
 * order change, kind 2 an event re-dispatched as EVE, and any other kind becomes an ERR event.
 * Quote records go to the session's rate stream and to each matching rate watcher. Kind 1 payloads
 * may trigger an account info request and then go to the order book and the execution store. Each
 * consumer keeps a state: 2 means apply now and 1 means buffer for later.
 */
package app.trading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import app.dispatch.DispatchTask;
import app.logging.Event;
import org.json.JSONException;
import org.json.JSONObject;

public final class PushDispatchTask implements Runnable {
	public final int kind;
	public final PushSession client;
	public final JSONObject payload;

	@Override
	public final void run() {
		PushSession session = this.client;
		JSONObject payload = this.payload;
		switch (this.kind) {
			case 0: {
				// "r" holds records separated by ';', each a comma separated s,t,a,b,n tuple
				ArrayList<QuoteSnapshot> updates;
				try {
					updates = new ArrayList<>();
					// A missing "r" key throws JSONException, and the catch replaces the list with
					// an empty one. As a result none of the payload's records are delivered, even
					// those parsed before the failure.
					String[] records = payload.getString("r").split(";");
					for (String record : records) {
						String[] fields = record.split(",");
						// Records with fewer than five fields, such as "A,1,2,3", are skipped, and
						// fields after the fifth are ignored.
						if (fields.length < 5) {
							continue;
						}
						JSONObject object = new JSONObject();
						object.put("s", fields[0]);
						object.put("t", fields[1]);
						object.put("a", fields[2]);
						object.put("b", fields[3]);
						object.put("n", fields[4]);
						updates.add(session.parseOrder(object));
					}
				} catch (JSONException e) {
					updates = new ArrayList<>();
				}
				for (QuoteSnapshot update : updates) {
					RateDispatcher rateStream = session.currentOrder;
					if (rateStream != null) {
						// Any state other than 1 or 2 drops the update for this stream.
						int state = rateStream.subscribers;
						// state 2 applies the update at once, state 1 keeps it for later
						if (state == 2) {
							ContextHolder subscription = (ContextHolder) rateStream.pendingRates.get(update.commodity);
							if (subscription != null) {
								long time = update.receivedAt;
								RangeTracker rate = subscription.store;
								// Only strictly newer updates are applied, so a tick received out
								// of order cannot replace a later rate.
								if (time > rate.timestamp) {
									rate.update(update.bidTick, update.askTick, update.tickDateTime, time);
									RangeSnapshot snapshot = rate.build();
									rateStream.owner.pushClient.schedule(new DispatchTask(22, rateStream, snapshot));
								}
							}
						} else if (state == 1) {
							rateStream.queue.add(update);
						}
					}
					OrderLog watchers = session.currentAccount;
					if (watchers != null) {
						for (RateCacheKey key : (Set<RateCacheKey>) ((HashMap) watchers.closeSeq).keySet()) {
							// Only watchers whose key kind equals the update's symbol code receive
							// it.
							if (key.kind != update.commodity.symbolCode) {
								continue;
							}
							TaskBase watcher = (TaskBase) ((HashMap) watchers.closeSeq).get(key);
							// Unlike the rate stream, a watcher buffers the update in any state
							// other than 2.
							if (watcher.state == 2) {
								watcher.handle(update);
								continue;
							}
							watcher.pending.add(update);
						}
					}
				}
				return;
			}
			case 1: {
				AccountController accountController = session.position;
				if (accountController != null) {
					String flag = payload.optString("cf");
					// A "cf" value of "1" triggers a fresh account info request with 3 attempts.
					if (flag != null && flag.equals("1")) {
						accountController.requestAccountInfo(3).receiver = new app.data.TaskDispatcher(12, accountController);
					}
				}
				OrderBook notificationFeed = session.quote;
				if (notificationFeed != null) {
					int state = notificationFeed.version;
					if (state == 2) {
						notificationFeed.parseOrders(payload, true);
					} else if (state == 1) {
						((List) notificationFeed.watchers).add(payload);
					}
				}
				state.Store executionFeed = session.listener;
				if (executionFeed != null) {
					int state = executionFeed.state;
					if (state == 2) {
						executionFeed.merge(payload, true);
					} else if (state == 1) {
						executionFeed.pending.add(payload);
					}
				}
				return;
			}
			case 2: {
				Event event = new Event(session, payload, "EVE");
				session.pendingCancels.dispatch(event);
				return;
			}
			default: {
				Event event = new Event(session, payload, "ERR");
				session.pendingCancels.dispatch(event);
				return;
			}
		}
	}

	public PushDispatchTask(PushSession client, JSONObject payload, int kind) {
		this.kind = kind;
		this.client = client;
		this.payload = payload;
	}
}
