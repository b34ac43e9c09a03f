package app.picker;

/**
 * Pairs a number picker dialog with its value for wheel listeners.
 */
public final class PickerResult {
    public final NumberPickerDialog dialog;
    public final Integer value;

    public PickerResult(NumberPickerDialog dialog, Integer value) {
        this.dialog = dialog;
        this.value = value;
    }
}
