package app.session;

import app.logging.ThreadLooper;
import app.trading.DisconnectTask;
import app.trading.TradingClient;

/**
 * Drives the trading client's push session from a thread of its own: the connect and reconnect
 * jobs (ConnectTask, ReconnectTask) queued on looper run here one at a time and wait for the login
 * result, while the session work itself runs on the client's worker.
 */
public final class SessionHolder {
    public final TradingClient session;
    public final ThreadLooper looper = new ThreadLooper("Raptor Session");

    public SessionHolder(TradingClient session) {
        this.session = session;
    }

    /**
     * Drops the connect and reconnect jobs still waiting in the queue; a job already running goes
     * on.
     */
    public final void stop() {
        synchronized (this.looper.queue) {
            this.looper.queue.clear();
        }
    }

    /**
     * Queues the teardown of the current push session, after the jobs already queued.
     */
    public final void close() {
        this.looper.enqueue(new DisconnectTask(this, null, 0));
    }
}
