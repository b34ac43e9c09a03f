/*
 * Handles the picker's cancel button: notifies the dialog's result listener, if one is set, then
 * dismisses the dialog.
 */
package app.picker;

import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
    public final PickerDialog dialog;

    public CancelClickListener(PickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.listener != null) {
            dialog.listener.onCancelListener();
        }

        dialog.dismiss();
    }
}
