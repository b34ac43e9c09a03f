/*
 * Stand-in for the click listener of the com.isb_vietnam.lib wheel picker (a library no registry
 * serves): told which item a tap on the wheel landed on.
 */
package com.isb_vietnam.lib.picker;

public interface OnWheelClickedListener {
    void onItemClicked(CustomWheelView wheel, int itemIndex);
}
