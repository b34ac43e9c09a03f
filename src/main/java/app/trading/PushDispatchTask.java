package app.trading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import app.callbacks.ResultCallback;
import app.dispatch.DispatchTask;
import app.feed.NotificationFeed;
import app.logging.Event;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes one push payload by kind. 0 carries rate records, 1 carries account, notification and
 * execution news, 2 is logged as an "EVE" event, and any other kind is logged as an "ERR" event.
 */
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
				ArrayList<RateUpdate> updates;
				// Any JSONException drops the whole batch, including the records already parsed
				// before it.
				try {
					updates = new ArrayList<>();
					String[] records = payload.getString("r").split(";");
					for (String record : records) {
						String[] fields = record.split(",");
						JSONObject object = new JSONObject();
						object.put("s", fields[0]);
						object.put("t", fields[1]);
						object.put("a", fields[2]);
						object.put("b", fields[3]);
						object.put("n", fields[4]);
						updates.add(session.parseRate(object));
					}
				} catch (JSONException e) {
					updates = new ArrayList<>();
				}
				for (RateUpdate update : updates) {
					RateStream rateStream = session.rateStream;
					if (rateStream != null) {
						int state = rateStream.state;
						// state 2 applies the update at once, state 1 keeps it for later
						if (state == 2) {
							RateSubscription subscription = (RateSubscription) rateStream.subscriptions.get(update.pair);
							if (subscription != null) {
								long time = update.time;
								RateHolder rate = subscription.rate;
								// Only a strictly newer timestamp is applied. An update with an
								// equal or older time is ignored and nothing is submitted.
								if (time > rate.updatedAt) {
									rate.update(update.ask, update.bid, update.change, time);
									RateSnapshot snapshot = rate.snapshot();
									rateStream.owner.worker.submit(new DispatchTask(22, rateStream, snapshot));
								}
							}
						} else if (state == 1) {
							rateStream.pending.add(update);
						}
					}
					ObjectPair watchers = session.rateWatchers;
					if (watchers != null) {
						// Only watchers whose key matches the update's pair id see it. Unlike the
						// rate stream, any watcher state other than 2 queues the update.
						for (WatchKey key : (Set<WatchKey>) ((HashMap) watchers.second).keySet()) {
							if (key.pairId != update.pair.id) {
								continue;
							}
							RateWatcher watcher = (RateWatcher) ((HashMap) watchers.second).get(key);
							if (watcher.state == 2) {
								watcher.apply(update);
								continue;
							}
							watcher.pending.add(update);
						}
					}
				}
				return;
			}
			case 1: {
				AccountController accountController = session.accountController;
				if (accountController != null) {
					// optString gives "" for a missing key, so only an explicit "1" triggers the
					// account refresh.
					String flag = payload.optString("cf");
					if (flag != null && flag.equals("1")) {
						// The refresh request is given 3 attempts.
						accountController.requestAccountInfo(3).receiver = new ResultCallback(12, accountController);
					}
				}
				NotificationFeed notificationFeed = session.notificationFeed;
				if (notificationFeed != null) {
					int state = notificationFeed.state;
					// State 2 handles now and state 1 buffers. Any other state drops the payload.
					if (state == 2) {
						notificationFeed.handle(payload, true);
					} else if (state == 1) {
						((List) notificationFeed.pending).add(payload);
					}
				}
				ExecutionFeed executionFeed = session.executionFeed;
				if (executionFeed != null) {
					int state = executionFeed.state;
					if (state == 2) {
						executionFeed.handle(payload, true);
					} else if (state == 1) {
						executionFeed.pending.add(payload);
					}
				}
				return;
			}
			case 2: {
				Event event = new Event(session, payload, "EVE");
				session.eventStore.dispatch(event);
				return;
			}
			default: {
				Event event = new Event(session, payload, "ERR");
				session.eventStore.dispatch(event);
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
