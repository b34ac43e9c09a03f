package androidx.recyclerview.widget;

import app.dispatch.DispatchTask;
import app.logging.Repeater;
import app.logging.TickListener;
import app.trading.PushReceiveThread;

/**
 * The push heartbeat of one PushReceiveThread (d): each tick of its timer queues the check
 * (DispatchTask 17) on the trading client's worker, which drops a session that has not heard from
 * the server for too long and sends a BCN when c, the time of the last one sent, is old enough.
 */
public final class c_2 implements TickListener {
    public final Object d;
    public long c;

    public c_2(PushReceiveThread thread) {
        this.d = thread;
        this.c = System.currentTimeMillis();
    }

    @Override
    public final void onTick(Repeater repeater) {
        ((PushReceiveThread) this.d).client.manager.logger.enqueue(new DispatchTask(17, this, repeater));
    }
}
