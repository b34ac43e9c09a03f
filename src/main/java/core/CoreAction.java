package core;

import java.util.concurrent.Callable;

import check.ReportConfig;

/**
 * One piece of work of the report core. Kind 2 makes the core take new settings.
 */
public final class CoreAction implements Callable {
    public final int kind;
    public final ReportCore owner;
    public final Object arg;

    public CoreAction(int kind, ReportCore owner, Object arg) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    @Override
    public Object call() {
        switch (kind) {
            default:
                owner.config = (ReportConfig) arg;
                return null;
        }
    }
}
