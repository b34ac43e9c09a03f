/*
 * Receives the dialog's item views on OK, or a cancel notice.
 */
package app.picker;

import java.util.ArrayList;

public interface PickerResultListener {
    void onRespondResultListener(ArrayList listItem);

    void onCancelListener();
}
