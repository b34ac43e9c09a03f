package app.picker;

import com.isb_vietnam.lib.picker.CustomWheelView;
import com.isb_vietnam.lib.picker.OnWheelScrollListener;

/**
 * Pairs a number picker dialog with its value for wheel listeners.
 */
public final class PickerResult implements OnWheelScrollListener {
    public final NumberPickerDialog dialog;
    public final Integer value;

    public PickerResult(NumberPickerDialog dialog, Integer value) {
        this.dialog = dialog;
        this.value = value;
    }

    /**
     * When the digit wheels (those tagged with a digit of value) read more than value, each is
     * set back to its tagged digit, so the result never exceeds value. Untagged wheels, such as
     * the sign, are skipped.
     */
    @Override
    public void onScrollingFinished(CustomWheelView wheel) {
        long selected = 0;
        for (PickerItemView item : dialog.pickerLayout.getPickerItemsLayout()) {
            if (item.getWheel().getTag() instanceof Integer) {
                selected = selected * 10 + item.getWheel().getCurrentItem();
            }
        }
        if (selected > value) {
            for (PickerItemView item : dialog.pickerLayout.getPickerItemsLayout()) {
                if (item.getWheel().getTag() instanceof Integer) {
                    item.getWheel().setCurrentItem((Integer) item.getWheel().getTag(), true);
                }
            }
        }
    }
}
