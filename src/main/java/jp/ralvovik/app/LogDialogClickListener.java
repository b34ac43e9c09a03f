/*
 * Binds one of three log dialog button handlers to a click, chosen by the action code given with
 * the fragment.
 */
package jp.ralvovik.app;

import android.view.View;

// $FF: synthetic class
public final class LogDialogClickListener implements View.OnClickListener {
    final public int action;
    final public VersionMenu.LogDialogFragment mFragment;

    public LogDialogClickListener(VersionMenu.LogDialogFragment target, int action) {
        this.action = action;
        this.mFragment = target;
    }

    @Override
    public final void onClick(View view) {
        // Action 0 goes to the copy handler and 1 to the mail handler; any other value goes to the
        // close handler, and each handler receives the fragment and the clicked view.
        switch(action) {
            case 0:
                VersionMenu.LogDialogFragment.onCopyButtonClick(mFragment, view);
                break;
            case 1:
                VersionMenu.LogDialogFragment.onMailButtonClick(mFragment, view);
                break;
            default:
                VersionMenu.LogDialogFragment.onCloseButtonClick(mFragment, view);
                break;
        }
    }
}
