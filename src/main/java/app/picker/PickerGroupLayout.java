/*
 * A row container for picker wheels that inflates picker_group_layout into itself and adds each
 * PickerItemView both to the picker_group child layout and to the items list. The two are kept in
 * the same order, so the list matches what is on screen.
 */
package app.picker;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.co.okasan_online.activefx.R;

public final class PickerGroupLayout extends LinearLayout {
    public final ArrayList<PickerItemView> items = new ArrayList<PickerItemView>();

    public PickerGroupLayout(Context context) {
        super(context);
        // With a null context nothing is inflated.
        if (context == null) return;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.picker_group_layout, this);
    }

    public void addItem(PickerItemView item) {
        items.add(item);

        LinearLayout layout = findViewById(R.id.picker_group);
        ViewGroup.LayoutParams param = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams)param).weight = item.getLayoutWeight();
        item.setLayoutParams(param);
        item.setGravity(Gravity.CENTER);
        layout.addView(item);
    }

    /**
     * Inserts at the same index in the list and in the layout, e.g. 0 puts a sign wheel before the
     * digits.
     */
    public void addItemAt(PickerItemView item, int index) {
        LinearLayout layout = findViewById(R.id.picker_group);
        ViewGroup.LayoutParams param = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        items.add(index, item);
        ((LinearLayout.LayoutParams)param).weight = item.getLayoutWeight();
        item.setLayoutParams(param);
        item.setGravity(Gravity.CENTER);
        layout.addView(item, index);
    }

    /**
     * Returns the live list, not a copy; listeners read and position wheels through it.
     */
    public ArrayList<PickerItemView> getPickerItemsLayout() {
        return items;
    }

}
