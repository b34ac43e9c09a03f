/*
 * Sends a click to the OK handler of an ErrorDialog for code 0, and to its extra-button handler
 * for any other code.
 */
package jp.ralvovik.v2.ui.dialogs;

import android.view.View;

public final class ErrorClickListener implements View.OnClickListener {

    public final int action;
    public final ErrorDialog dialog;

    /**
     * ErrorDialog passes 0 for its OK button and 1 for its extra button.
     */
    public ErrorClickListener(ErrorDialog dialog, int i) {
        this.action = i;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        ErrorDialog errorDialog = this.dialog;
        switch (i) {
            case 0:
                {
                    ErrorDialog.dispatchOkClick(errorDialog, view);
                    break;
                }
            default:
                {
                    ErrorDialog.dispatchEtcClick(errorDialog, view);
                    break;
                }
        }
    }
}
