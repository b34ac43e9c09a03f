/*
 * Handles the OK button: hands the live list of item views to the result listener, which reads the
 * wheels before the dialog is dismissed.
 */
package app.picker;

import android.view.View;

import java.util.ArrayList;

public final class OkClickListener implements View.OnClickListener {
    public final PickerDialog dialog;

    public OkClickListener(PickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ArrayList<PickerItemView> list = dialog.contentLayout.getPickerItemsLayout();

        if (dialog.listener != null) {
            dialog.listener.onRespondResultListener(list);
        }

        dialog.dismiss();
    }
}
