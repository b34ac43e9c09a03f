package androidx.recyclerview.widget;

import app.dispatch.DispatchTask;
import app.logging.Repeater;
import app.logging.TickListener;
import app.trading.PushReceiveThread;

/**
 * The push heartbeat of one PushReceiveThread (thread): each tick of its timer queues the check
 * (DispatchTask 17) on the trading client's worker, which drops a session that has not heard from
 * the server for too long and sends a BCN when lastBeaconAt, the time of the last one sent, is old enough.
 */
public final class PushHeartbeat implements TickListener {
    public final Object thread;
    public long lastBeaconAt;

    public PushHeartbeat(PushReceiveThread thread) {
        this.thread = thread;
        this.lastBeaconAt = System.currentTimeMillis();
    }

    @Override
    public final void onTick(Repeater repeater) {
        ((PushReceiveThread) this.thread).client.manager.logger.enqueue(new DispatchTask(17, this, repeater));
    }
}
