/*
 * Runs one step of reconnecting the TradingClient held by target and carries a payload through
 * every step. Type 1, when the client is initialized, sleeps three seconds, clears loggedInFlag,
 * queues type 2 on the logger queue and waits on the flag. Type 2 and any other unlisted code
 * reset requestCounter, schedule type 0 on the push client and call connect(). Type 0 dispatches a
 * "reconnecting" event carrying the payload.
 */
package app.trading;

import app.logging.AppLogger;
import app.logging.Event;
import app.logging.SyncBox;
import app.session.SessionHolder;

public final class ReconnectTask implements Runnable {
    public final int type;
    public final SessionHolder target;
    public final Object payload;

    public ReconnectTask(SessionHolder holder, Object obj, final int n) {
        this.type = n;
        this.target = holder;
        this.payload = obj;
    }

    @Override
    public final void run() {
        final int type = this.type;
        final Object payload = this.payload;
        final SessionHolder target = this.target;
        switch (type) {
            case 0:
                ((TradingClient) target.session).callbackQueue.dispatch(new Event(null, payload, "reconnecting"));
                return;
            case 1: {
                String message;
                // A client that is not initialized gets no reconnect, only the cancel message in
                // the log.
                if (!((TradingClient) target.session).initialized) {
                    message = "cancel re-connecting in pause";
                } else {
                    AppLogger.info("PushManager", "re-connection started");
                    try {
                        // A fixed 3000 ms pause comes before each reconnect; an interrupt only
                        // ends the pause early and the reconnect goes on.
                        Thread.sleep(3000L);
                    } catch (InterruptedException ex) {
                    }
                    final SyncBox loggedInFlag = ((TradingClient) target.session).loggedInFlag;
                    // The flag is cleared before type 2 is queued so the wait that follows cannot
                    // read an earlier attempt's result; "re-connection finished" is logged after
                    // that wait.
                    synchronized (loggedInFlag) {
                        loggedInFlag.value = null;
                        loggedInFlag.extra = null;
                    }
                    ((TradingClient) target.session).logger.enqueue(new ReconnectTask(target, payload, 2));
                    ((TradingClient) target.session).loggedInFlag.get();
                    message = "re-connection finished";
                }
                AppLogger.info("PushManager", message);
                return;
            }
            // Covers type 2 and any code other than 0 and 1.
            default: {
                TradingClient session = (TradingClient) target.session;
                session.requestCounter = 0;
                // The "reconnecting" event task is scheduled on the push client before connect()
                // is called, and it carries the same payload.
                session.pushClient.schedule(new ReconnectTask(target, payload, 0));
                ((TradingClient) target.session).connect();
                return;
            }
        }
    }
}
