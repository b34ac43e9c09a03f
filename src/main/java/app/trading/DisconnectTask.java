/*
 * Tears down the trading client's push connection in two stages. Mode 0 only enqueues a mode 1
 * copy of itself on the client's worker looper, and any other mode does the teardown there. The
 * teardown resets the connection, empties the request queue, cancels the rate and login timers,
 * drops reconnect entries and schedules a ConnectTask with mode 2 through the push scheduler. It
 * then logs the outcome and runs the callback if one was given, even when there was no connection.
 */
package app.trading;

import app.logging.AppLogger;
import app.logging.Repeater;
import app.logging.TimerHandle;
import state.Store;
import app.session.SessionHolder;

public final class DisconnectTask implements Runnable {

    public final int mode;
    public final SessionHolder clientRef;
    public final Runnable callback;

    @Override
    public final void run() {
        int mode = this.mode;
        Runnable callback = this.callback;
        SessionHolder clientRef = this.clientRef;
        switch (mode) {
            case 0:
                // run the disconnection on the client's worker thread
                ((TradingClient) clientRef.session).logger.enqueue(new DisconnectTask(clientRef, callback, 1));
                return;
            default:
                {
                    PushSession connection = ((TradingClient) clientRef.session).currentConnection;
                    String result;
                    // With no connection, nothing is reset or scheduled; only the log line and the
                    // callback run.
                    if (connection != null) {
                        connection.reset();
                        TradingClient client = (TradingClient) clientRef.session;
                        client.currentConnection = null;
                        RequestQueue sessionState = client.sessionState;
                        // Both flags go false and pending requests are discarded; connect() later
                        // sets ready back to true.
                        sessionState.busy = false;
                        sessionState.ready = false;
                        sessionState.queue.clear();
                        RateDispatcher dispatcher = ((TradingClient) clientRef.session).connectionState;
                        Repeater rateTimer = dispatcher.timer;
                        // Either timer may be absent, and nulling it after cancel keeps a second
                        // teardown from cancelling it again.
                        if (rateTimer != null) {
                            rateTimer.cancel();
                            dispatcher.timer = null;
                        }
                        Store loginState = ((TradingClient) clientRef.session).loginState;
                        TimerHandle timer = (TimerHandle) loginState.timer;
                        if (timer != null) {
                            timer.cancel();
                            loginState.timer = null;
                        }
                        // Clears the login data and listener; the next two lines also drop the
                        // reconnect entries and hand a ConnectTask with mode 2 to the push
                        // scheduler.
                        loginState.data = null;
                        loginState.listener = null;
                        ((TradingClient) clientRef.session).reconnectState.clearEntries();
                        ((TradingClient) clientRef.session).pushClient.schedule(new ConnectTask(clientRef, 2));
                        result = "disconnection finished";
                    } else {
                        result = "disconnection no need";
                    }
                    AppLogger.info("PushManager", result);
                    // The callback runs on the worker thread whether or not a connection existed.
                    if( callback != null ){
                        callback.run();
                    }
                    return;
                }
        }
    }

    public DisconnectTask(SessionHolder clientRef, Runnable callback, int mode) {
        this.mode = mode;
        this.clientRef = clientRef;
        this.callback = callback;
    }

}
