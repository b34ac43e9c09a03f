/*
 * Sets the quantity wheels to a preset stored in the button's Integer tag, splitting it into
 * decimal digits from the most significant wheel down, e.g. 250 on three wheels gives 2, 5, 0; it
 * assumes every item is a digit wheel.
 */
package app.picker;

import android.view.View;

import java.util.List;

public final class PresetClickListener implements View.OnClickListener {
    public final QtyPickerDialog owner;

    public PresetClickListener(QtyPickerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        int value = (Integer) v.getTag();
        List<?> setView = owner.pickerLayout.getPickerItemsLayout();
        int remain = 0;
        for (int i = 0; i < setView.size(); i++) {
            Integer multiplicand = (int) Math.pow(10, (setView.size() - (i + 1)));
            Integer selectedValue = (value - remain) / multiplicand;
            remain += multiplicand * selectedValue;
            ((PickerItemView) setView.get(i)).getWheel().setCurrentItem(selectedValue, true);
        }
    }
}
