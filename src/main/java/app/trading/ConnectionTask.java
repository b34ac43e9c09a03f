/*
 * Performs one step of the TradingClient connection lifecycle on whichever thread runs it. The
 * steps work on the client's shared state, initialized, connected, retryCount and nyclDates
 * fields, and on its httpClient SessionHolder and looper. Action 3 does not reconnect inline: it
 * schedules a further ConnectionTask, with action 6 or 7, on pushClient, and both of those call
 * scheduleReconnect.
 */
package app.trading;

import app.logging.Event;
import app.logging.ThreadLooper;
import app.session.SessionHolder;

/**
 * Runs one TradingClient change selected by action. Values outside 0 to 11 reset retryCount, like action
 * 12.
 */
public final class ConnectionTask implements Runnable {
   public final int action;
   public final TradingClient connection;

   @Override
   public final void run() {
      switch(this.action) {
      // Action 0 sets state 5, which is one of the two states that actions 2 and 3 act on.
      case 0:
         this.connection.state = 5;
         break;
      case 1:
         this.connection.initialized = false;
         break;
      case 2:
         // Only states 2 and 5 close the client and queue a ConnectTask; other states ignore this
         // action.
         if(this.connection.state == 2 || this.connection.state == 5) {
            SessionHolder client = this.connection.httpClient;
            // close is called before the ConnectTask is queued on the client's looper.
            client.close();
            ((ThreadLooper) client.looper).enqueue(new ConnectTask(client, 0));
         }
         break;
      // Action 3 always sets initialized. Only state 2 (giving action 7) or state 5 (giving action
      // 6) schedules a follow-up task; any other state only sets the flag.
      case 3:
         this.connection.initialized = true;
         int state = this.connection.state;
         if(state != 2) {
            if(state == 5) {
               Scheduler scheduler = this.connection.pushClient;
               ConnectionTask task = new ConnectionTask(this.connection, 6);
               scheduler.schedule(task);
            }
         } else {
            Scheduler scheduler = this.connection.pushClient;
            ConnectionTask task = new ConnectionTask(this.connection, 7);
            scheduler.schedule(task);
         }
         break;
      // Unlike action 2, action 4 queues a ConnectTask without checking state and without closing
      // the client first.
      case 4:
         SessionHolder client = this.connection.httpClient;
         ((ThreadLooper) client.looper).enqueue(new ConnectTask(client, 0));
         break;
      case 5:
         this.connection.httpClient.close();
         break;
      case 6:
      case 7:
         this.connection.scheduleReconnect();
         break;
      // Action 8 resets the retry count and clears nyclDates, whereas action 11 clears only
      // nyclDates.
      case 8:
         this.connection.retryCount = 0;
         this.connection.nyclDates.clear();
         break;
      case 9:
         this.connection.connect();
         break;
      case 10:
         // connected is set before the "connected" Event is dispatched, so any listener that reads
         // the flag while handling the event sees true.
         this.connection.connected = true;
         this.connection.callbackQueue.dispatch(new Event(this.connection, null, "connected"));
         break;
      case 11:
         this.connection.nyclDates.clear();
         break;
      default:
         this.connection.retryCount = 0;
      }

   }

   public ConnectionTask(TradingClient connection, int action) {
      this.action = action;
      this.connection = connection;
   }
}
