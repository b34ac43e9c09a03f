/*
 * Shows one labeled wheel backed by a WheelItemData: a WheelAdapter reads the wheel's text from
 * the data's values, an ItemChangeListener copies the chosen value back into selectedValue when
 * the wheel moves, and the constructor positions the wheel at selectedIndex. The data object is
 * shared, so whoever built it can read the current choice from it.
 */
package app.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.isb_vietnam.lib.picker.CustomWheelView;

import jp.co.okasan_online.activefx.R;

public final class PickerItemView extends LinearLayout {
    public CustomWheelView wheel = null;
    public TextView title = null;
    public WheelItemData item = null;
    /**
     * Read by PickerGroupLayout as the LinearLayout weight when the view is added; changing it
     * later does not alter params already set.
     */
    public float layoutWeight;

    public PickerItemView(Context context, WheelItemData item, float layoutWeight, int visibleItems) {
        super(context);

        OnDateBridge onItemSelectedListener = new OnDateBridge();
        ItemChangeListener l = new ItemChangeListener(this);

        this.item = item;
        this.layoutWeight = layoutWeight;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.wheel_item_view, this);

        this.title = (TextView) findViewById(R.id.name);
        // The label shows only when non-null and non-empty; item itself must be non-null.
        if (item.label != null && !item.label.equalsIgnoreCase("")) {
            this.title.setVisibility(View.VISIBLE);
            this.title.setText(item.label);
        } else {
            this.title.setVisibility(View.GONE);
        }

        this.wheel = (CustomWheelView) findViewById(R.id.spinner_item);

        WheelAdapter adapter = new WheelAdapter(this, context);
        this.wheel.setViewAdapter(adapter);
        this.wheel.setVisibleItems(visibleItems);
        this.wheel.changingListeners.add(l);
        this.wheel.clickingListeners.add(onItemSelectedListener);
        this.wheel.setCyclic(false);
        this.wheel.setInterpolator(new AnticipateOvershootInterpolator());
        this.wheel.setCurrentItem(item.selectedIndex);

        // Fills selectedValue directly so it holds the starting choice before any wheel change,
        // and only for an in-range index.
        if (item.values != null && item.selectedIndex >= 0 && item.selectedIndex < item.values.length) {
            item.selectedValue = item.values[item.selectedIndex];
        }
    }

    public CustomWheelView getWheel() {
        return wheel;
    }

    public TextView getTitleView() {
        return title;
    }

    public void setLayoutWeight(float layoutWeight) {
        this.layoutWeight = layoutWeight;
    }
    public float getLayoutWeight() {
        return layoutWeight;
    }

    public void setAlign(int align) {
    }

    public void setEnableCyclic(boolean enable) {
        wheel.setCyclic(enable);
    }

    public WheelItemData getSelectedItem() {
        return item;
    }

    public int getSelectedIndex() {
        // Returns -1 only when no wheel is attached.
        return wheel == null ? -1 : (int)wheel.getCurrentItem();
    }
}
