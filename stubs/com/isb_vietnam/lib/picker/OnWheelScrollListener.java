/*
 * Stand-in for the scroll listener of the com.isb_vietnam.lib wheel picker (a library no registry
 * serves): told when the wheel has come to rest on an item after a drag, a fling or an animated
 * move.
 */
package com.isb_vietnam.lib.picker;

public interface OnWheelScrollListener {
    void onScrollingFinished(CustomWheelView wheel);
}
