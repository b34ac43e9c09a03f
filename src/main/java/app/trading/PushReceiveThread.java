/*
 * Runs the receive loop of one push websocket session. It sends an ARQ message with the session's
 * authKey and sessionId and starts a one-second heartbeat timer. It then reads until an ARS reply
 * arrives, ignoring messages of other kinds. After acceptance it passes each received JSON message
 * to PushSession.dispatch without end. The thread stops only through an exception, and the finally
 * block cancels the timer and closes the connection on every exit.
 */
package app.trading;

import java.util.HashMap;

import app.dispatch.ArrivalTask;
import app.dispatch.DispatchTask;
import app.logging.AppLogger;
import app.logging.Repeater;
import app.logging.TimerHandle;
import websocket.CloseException;
import websocket.ProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public final class PushReceiveThread extends Thread {
	public final PushSession client;

	@Override
	public final void run() {
		HashMap<String, String> message = new HashMap<>();
		message.put("kind", "ARQ");
		PushSession session = this.client;
		String authKey = session.authKey;
		TradingClient manager = session.manager;
		message.put("authKey", authKey);
		message.put("sessionId", session.sessionId);
		String request = new JSONObject(message).toString();
		session.callback.send(request);
		TimerHandle timer = null;
		try {
			try {
				session.lastTime = System.currentTimeMillis();
				timer = Repeater.schedule(1000L, "PushHBT-Timer", new androidx.recyclerview.widget.PushHeartbeat(this));
				// wait for the ARS answer to the ARQ sent above
				boolean accepted = false;
				do {
					String text = session.callback.receive();
					JSONObject object = new JSONObject(text);
					String kind = object.getString("kind");
					// A non-OK result throws TradeException, which is caught below, logged and
					// reported through an ArrivalTask.
					if (kind.equals("ARS")) {
						if (!object.getString("result").equals("OK")) {
							throw new TradeException();
						}
						accepted = true;
					}
				} while (!accepted);
				while (true) {
					String text = session.callback.receive();
					try {
						PushSession.dispatch(session, new JSONObject(text));
					} catch (JSONException e) {
						AppLogger.debug("websocket", String.format("JSON Parse Error! <%s>", text));
					}
				}
			} catch (TradeException e) {
				AppLogger.info("websocket", "ARS Rejected");
				manager.logger.enqueue(new ArrivalTask(5, this));
			} catch (CloseException e) {
				// Close, protocol and other errors are reported only while session.state is 1; in
				// any other state the thread just closes and ends.
				if (session.state == 1) {
					AppLogger.info("websocket", String.format("Push-Thread received CLOSE_FRAME : reason=%s", e.getMessage()));
					manager.logger.enqueue(new DispatchTask(14, this, e));
				}
			} catch (ProtocolException e) {
				if (session.state == 1) {
					AppLogger.info("websocket", String.format("Push-Thread received ERROR_FRAME : code=%d mes=%s", e.code, e.getMessage()));
					manager.logger.enqueue(new DispatchTask(15, this, e));
				}
			} catch (Exception e) {
				if (session.state == 1) {
					e.printStackTrace();
					AppLogger.info("websocket", String.format("Occuring Exception"));
					manager.logger.enqueue(new DispatchTask(16, this, e));
				}
			}
		} finally {
			if (timer != null) {
				timer.cancel();
			}
			session.callback.close();
		}
		AppLogger.info("websocket", String.format("thread finished"));
	}

	public PushReceiveThread(PushSession client) {
		super();
		this.client = client;
	}
}
