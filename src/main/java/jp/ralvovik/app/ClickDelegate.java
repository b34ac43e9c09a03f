/*
 * Routes a view click to one of two static handlers, chosen by the id fixed at construction, and
 * casts the stored target to the type that handler needs.
 */
package jp.ralvovik.app;

import android.view.View;

// $FF: synthetic class
public final class ClickDelegate implements View.OnClickListener {
    public final Object target;
    public final int id;

    public ClickDelegate(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int action = this.id;
        Object target = this.target;
        // Id 0 casts the target to the init task, and any other id casts it to the menu dialog
        // fragment; the cast is checked only when a click arrives.
        switch (action) {
            case 0:
                jp.ralvovik.app.MainActivity.FirstInitAsyncTask.onSetupViewClick((MainActivity.FirstInitAsyncTask) target, view);
                break;
            default:
                jp.ralvovik.app.VersionMenu.MenuDialogFragment.onLogButtonClick((VersionMenu.MenuDialogFragment) target, view);
                break;
        }
    }
}
