/*
 * Callbacks for a picker that reports its result as a string, or cancellation.
 */
package app.picker;

public interface PickerListener {
    void onRespondResultListener(String result);
    void onCancelListener();
}
