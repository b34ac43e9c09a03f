/*
 * Callable that, when enabled is set, queues a CoreAction of kind 2 for owner and config on the
 * owner's executor, wrapped in a LogWriter with a new TaskSource. It returns null whether or not
 * work was queued, so callers learn nothing from the result.
 */
package crashlytics.bridge;

import check.ReportConfig;

import core.CoreAction;
import core.ExecutorProvider;
import core.ReportCore;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import tasks.TaskSource;

public final class ReportTask implements Callable {

    public final boolean enabled;
    public final ReportCore owner;
    public final ReportConfig config;

    public ReportTask(boolean enabled, ReportCore owner, ReportConfig config) {
        this.enabled = enabled;
        this.owner = owner;
        this.config = config;
    }

    @Override
    public Object call() {
        if (enabled) {
            ReportCore owner = this.owner;
            owner.getClass();
            CoreAction updateTask = new CoreAction(2, owner, config);
            ExecutorService executor = ExecutorProvider.common;
            TaskSource source = new TaskSource();
            androidx.appcompat.widget.LogWriter future = new androidx.appcompat.widget.LogWriter(updateTask, source, 17);
            owner.executor.execute(future);
        }

        return null;    // happens always
    }
}
