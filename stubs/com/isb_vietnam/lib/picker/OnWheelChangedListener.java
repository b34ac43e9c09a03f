/*
 * Stand-in for the change listener of the com.isb_vietnam.lib wheel picker (a library no registry
 * serves): told each time the item at the wheel's centre changes.
 */
package com.isb_vietnam.lib.picker;

public interface OnWheelChangedListener {
    void onChanged(CustomWheelView wheel, int oldValue, int newValue);
}
