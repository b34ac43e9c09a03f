package app.async;

import app.trading.EventRelay;
import app.trading.OrderFactory;
import app.trading.Promise;

/**
 * Runs the requests of a task one after the other: request number {@code state} is made with
 * task.create(state), and when it succeeds the next one is made, until create gives null. Then
 * the target relay is posted the number of requests made; the first failure is handed to the
 * relay's receivers instead, and no later request is made.
 */
public final class TaskLauncher {
    public final int kind;
    public Object target;
    public int state;

    public TaskLauncher(int kind) {
        this.kind = kind;
    }

    public final void launch(final OrderFactory task) {
        final EventRelay relay = (EventRelay) this.target;
        Promise step = task.create(this.state);
        if (step == null) {
            relay.post(Integer.valueOf(this.state));
            return;
        }
        step.then(result -> {
            this.state++;
            launch(task);
            return null;
        }).receiver = relay::postNow;
    }
}
