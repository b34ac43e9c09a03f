/*
 * Reacts to push events for one TradingClient: types 0 and 1 ignore the event's contents, and any
 * other type reads its name and JSON source. Most outcomes become a named Event enqueued on
 * sessionState; a fatal disconnect instead schedules reconnection on the connection's looper, and
 * account-info and settlement messages go straight to their handlers.
 */
package app.trading;

import app.data.TaskDispatcher;
import app.logging.AppLogger;
import app.logging.Event;
import app.logging.EventListener;
import app.logging.ThreadLooper;
import app.session.SessionHolder;
import org.json.JSONException;
import org.json.JSONObject;

// Handles push events for a session; the kind selects heartbeat loss, fatal disconnect or a server message.
public final class ServerMessageHandler implements EventListener {
  public final int type;
  public final TradingClient owner;

  public ServerMessageHandler(TradingClient session, int kind) {
    this.type = kind;
    this.owner = session;
  }

  @Override
  public final void onEvent(Event ev) {
    Event out;
    TradingClient session = this.owner;
    switch (this.type) {
      case 0:
        out = new Event(null, null, "onDoNotGetHBT");
        session.sessionState.enqueue(out);
        break;
      case 1:
        AppLogger.info("Raptor", "Push is disconnected by fatal error. start reconnecting..");
        SessionHolder connection = session.httpClient;
        // The connection stops first, and reconnection runs later as a queued ReconnectTask, not
        // inside this callback.
        connection.stop();
        connection.looper.enqueue(new ReconnectTask(connection, null, 1));
        break;
      default:
        String name = ev.name;
        // The cast runs before any name check, so a source of another type fails here whatever the
        // event name.
        JSONObject json = (JSONObject) ev.source;
        try {
          if (name.equals("EVE")) {
            String subType = json.getString("type");
            switch (subType) {
              case "2":
                session.tradeEvents.requestAccountInfo(3).receiver = new TaskDispatcher(12, session.tradeEvents);
                return;
              case "9":
                String status = json.getString("status");
                // Only status "2" is forwarded; any other status is dropped.
                if (status.equals("2")) {
                  out = new Event(null, null, "onOnlineStatus");
                } else {
                  return;
                }
                break;
              case "11":
                session.marketEvents.applySettlement(json);
                return;
              case "12":
                out = new Event(null, null, "onChangeServerSetting");
                break;
              default:
                return;
            }
          } else if (name.equals("ERR")) {
            // optString returns an empty text when message is absent, so this case never throws.
            out = new Event(null, json.optString("message"), "onReceiveErrorMessage");
          } else {
            if (!name.equals("ARS")) {
              return;
            }
            out = new Event(null, null, "onARSRejected");
          }
          session.sessionState.enqueue(out);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;
    }
  }
}
