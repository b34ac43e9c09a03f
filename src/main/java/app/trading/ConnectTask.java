/*
 * Runs one step of connecting the TradingClient held by target, picked by the type code. Type 0,
 * when the client is initialized, clears loggedInFlag, queues type 1 on the logger queue and waits
 * on the flag. Type 1 resets requestCounter, schedules type 3 on the push client and calls
 * connect(). Type 2 marks the client disconnected and dispatches "disconnected", and any other
 * type dispatches "connecting".
 */
package app.trading;

import app.logging.AppLogger;
import app.logging.Event;
import app.logging.SyncBox;
import app.session.SessionHolder;

public final class ConnectTask implements Runnable {
    public final int type;
    public final SessionHolder target;

    public ConnectTask(SessionHolder holder, final int n) {
        this.type = n;
        this.target = holder;
    }

    @Override
    public final void run() {
        final SessionHolder target = this.target;
        switch (type) {
            case 0: {
                TradingClient session = (TradingClient) target.session;
                String message;
                // A client that is not initialized gets no connection attempt, only the cancel
                // message in the log.
                if (!session.initialized) {
                    message = "cancel connecting in pause";
                } else {
                    // value and extra are cleared under the box's lock before type 1 is queued, so
                    // the get() that follows cannot read a result left by an earlier attempt; this
                    // thread waits on the flag before logging "connection finished".
                    final SyncBox loggedInFlag = session.loggedInFlag;
                    synchronized (loggedInFlag) {
                        loggedInFlag.value = null;
                        loggedInFlag.extra = null;
                    }
                    ((TradingClient) target.session).logger.enqueue(new ConnectTask(target, 1));
                    ((TradingClient) target.session).loggedInFlag.get();
                    message = "connection finished";
                }
                AppLogger.info("PushManager", message);
                return;
            }
            case 1: {
                TradingClient session = (TradingClient) target.session;
                // The request counter restarts at 0 for each new connection.
                session.requestCounter = 0;
                // Type 3 falls to the default branch, which dispatches the "connecting" event; it
                // is scheduled before connect() is called.
                session.pushClient.schedule(new ConnectTask(target, 3));
                ((TradingClient) target.session).connect();
                return;
            }
            case 2: {
                ((TradingClient) target.session).connected = false;
                ((TradingClient) target.session).callbackQueue.dispatch(new Event(null, null, "disconnected"));
                return;
            }
            // Covers type 3 and any other code not listed above.
            default:
                ((TradingClient) target.session).callbackQueue.dispatch(new Event(null, null, "connecting"));
                return;
        }
    }
}
