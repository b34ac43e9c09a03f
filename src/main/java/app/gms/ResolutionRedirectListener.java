/*
 * Dialog click listener that starts a stored resolution intent for a result from the given
 * activity, then dismisses the dialog. A null intent just closes the dialog, and a missing handler
 * activity is logged instead of thrown.
 */
package app.gms;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

public final class ResolutionRedirectListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int requestCode;
    public final Intent intent;

    public ResolutionRedirectListener(Activity activity, Intent resolutionIntent) {
        this.intent = resolutionIntent;
        this.activity = activity;
        // Request code is fixed at 2, so the activity's result handling must match that value to
        // see the outcome.
        this.requestCode = 2;
    }

    public final void redirect(DialogInterface dialog, int which) {
        // onClick forwards here, so every button press takes this same path regardless of which
        // button.
        try {
            if (this.intent != null) {
                this.activity.startActivityForResult(this.intent, this.requestCode);
            }
        } catch (ActivityNotFoundException e) {
            Log.e("DialogRedirect", "Failed to start resolution intent", e);
        } finally {
            // Runs on every path, including when the start fails with an exception other than
            // ActivityNotFoundException, which still propagates after dismissal.
            dialog.dismiss();
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        redirect(dialog, which);
    }
}
