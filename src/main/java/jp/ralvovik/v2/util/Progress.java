package jp.ralvovik.v2.util;

import android.app.AlertDialog;

import java.util.HashSet;

import jp.ralvovik.app.MainActivity;

/**
 * The activity's progress dialog, shown for named tasks: it opens with the first show and closes
 * when every task that showed it has called hide with the same key. Showing a key twice counts
 * once.
 */
public final class Progress {
    private final MainActivity activity;
    private final HashSet<String> keys = new HashSet<>();
    private AlertDialog dialog;

    public Progress(MainActivity activity) {
        this.activity = activity;
    }

    public void show(String key) {
        this.keys.add(key);
        if (this.dialog == null) {
            this.dialog = this.activity.showProgress();
        }
    }

    /**
     * A key that was not shown changes nothing.
     */
    public void hide(String key) {
        if (!this.keys.remove(key)) {
            return;
        }
        if (this.keys.isEmpty() && this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }
}
