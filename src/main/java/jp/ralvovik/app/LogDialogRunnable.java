package jp.ralvovik.app;

// $FF: synthetic class
public final class LogDialogRunnable implements Runnable {
    public final int id;
    public final Object target;

    public LogDialogRunnable(int id, Object target) {
        this.id = id;

        this.target = target;
    }

    @Override
    public final void run() {
        int action = this.id;
        Object target = this.target;

        // Ids 0 to 2 need a LogDialogFragment target. Every other id falls through to the default
        // and needs a MainActivity instead, whose parked init job it runs. The cast happens only
        // when run.
        switch(action) {
            case 0:
                jp.ralvovik.app.VersionMenu.LogDialogFragment.onLoadLogFiles((VersionMenu.LogDialogFragment)target);
                break;
            case 1:
                jp.ralvovik.app.VersionMenu.LogDialogFragment.onLogLoadError((VersionMenu.LogDialogFragment)target);
                break;
            case 2:
                jp.ralvovik.app.VersionMenu.LogDialogFragment.onNoMailAccount((VersionMenu.LogDialogFragment)target);
                break;
            default:
                jp.ralvovik.app.MainActivity.runPendingTask((MainActivity) target);
                break;
        }
    }
}
