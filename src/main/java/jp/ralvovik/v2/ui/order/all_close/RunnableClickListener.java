/*
 * Wraps a Runnable as a dialog click listener; each click passes the runnable, the dialog and the
 * pressed button to AllCloseOrderLayout.runOnConfirmAction.
 */
package jp.ralvovik.v2.ui.order.all_close;

import android.content.DialogInterface;

import app.settings.SwitchTask;

public final class RunnableClickListener implements DialogInterface.OnClickListener {

    public final Runnable callback;

    public RunnableClickListener(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AllCloseOrderLayout.runOnConfirmAction(callback, dialog, which);
    }

}
