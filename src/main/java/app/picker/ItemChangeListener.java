package app.picker;

import com.isb_vietnam.lib.picker.CustomWheelView;
import com.isb_vietnam.lib.picker.OnWheelChangedListener;

/**
 * Registered as a wheel's changing listener and holds its item view.
 */
public final class ItemChangeListener implements OnWheelChangedListener {
    public final PickerItemView item;

    public ItemChangeListener(PickerItemView item) {
        this.item = item;
    }

    @Override
    public void onChanged(CustomWheelView wheel, int oldValue, int newValue) {
        // Only selectedValue follows the wheel, as in PickerItemView's constructor, and only for
        // an in-range index.
        WheelItemData data = item.item;
        if (data.values != null && newValue >= 0 && newValue < data.values.length) {
            data.selectedValue = data.values[newValue];
        }
    }
}
