/*
 * Feeds a wheel the strings of its owner's WheelItemData, reading values on each call, so they
 * must be non-null.
 */
package app.picker;

import android.content.Context;

import jp.co.okasan_online.activefx.R;

import wheeladapter.TextWheelAdapter;

public final class WheelAdapter extends TextWheelAdapter {
    public final PickerItemView owner;

    public WheelAdapter(PickerItemView owner, Context context) {
        super(context);

        this.owner = owner;
        // Rows are inflated from wheel_text_item, with the text going into its text view.
        itemResourceId = R.layout.wheel_text_item;
        itemTextResourceId = R.id.text;
    }

    @Override
    public final int getItemCount() {
        return owner.item.values.length;
    }

    @Override
    public final CharSequence getItemText(int index) {
        return owner.item.values[index];
    }
}
