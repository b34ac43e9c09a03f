/*
 * Holds the delayed tasks still waiting to fire. add and clear lock this instance, the same
 * monitor that other code locks when removing entries.
 */
package app.logging;

import java.util.LinkedList;

public final class TaskQueue {
    public final LinkedList tasks = new LinkedList();

    public final synchronized void add(DelayedTask delayedTask) {
        this.tasks.add(delayedTask);
    }

    public final synchronized void clear() {
        this.tasks.clear();
    }
}
