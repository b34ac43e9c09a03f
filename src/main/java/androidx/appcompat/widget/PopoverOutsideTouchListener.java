package androidx.appcompat.widget;

import android.view.MotionEvent;
import android.view.View;

import app.popover.Popover;

/**
 * Touch interceptor of a popup window. kind 2 serves a Popover: a touch outside the popup closes
 * the popover and is consumed; every other touch goes on to the popup's content.
 */
public final class PopoverOutsideTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public PopoverOutsideTouchListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            ((Popover) this.target).dismiss();
            return true;
        }
        return false;
    }
}
