/*
 * Intercepts touches on lockable controls so that a locked control swallows the touch and shows a
 * fixed short toast when the finger lifts, instead of acting. The kind field picks the target
 * type: 0 treats the target as a LockableButton and checks its locked flag, while any other value
 * treats it as a LockableFrameLayout and checks whether its lockContainer is visible. Returning
 * true consumes the event, so the underlying view gets no click, and returning false lets normal
 * handling go on.
 */
package jp.ralvovik.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import jp.ralvovik.v2.ui.common.CustomToast;

public final class ButtonTouchListener implements View.OnTouchListener {
    public final int kind;
    public final View target;

    public ButtonTouchListener(int i, View view) {
        this.kind = i;
        this.target = view;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int i = this.kind;
        View view2 = this.target;
        boolean consumed = false;
        switch (i) {
            case 0: {
                LockableButton lockableButton = (LockableButton) view2;
                // A disabled button is let through with false even when locked, so it never shows
                // the toast.
                if (lockableButton.locked && lockableButton.isEnabled()) {
                    // The toast fires only on ACTION_UP, so it appears once per gesture, but every
                    // event of that gesture is still consumed.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        Context context = lockableButton.getContext();
                        CustomToast.Companion.showToastShort(context,
                                "\u6ce8\u6587\u306e\u958b\u59cb\u3092\u300c\u6ce8\u6587\u3059\u308b\u300d\u306b\u3057\u3066\u304f\u3060\u3055\u3044");
                    }
                    consumed = true;
                }
                return consumed;
            }
            default: {
                LockableFrameLayout layout = (LockableFrameLayout) view2;
                boolean enabled;
                if (layout instanceof RateButtonView) {
                    enabled = layout.isEnabled();
                } else {
                    // Enabled only when every child is enabled
                    enabled = true;
                    // With zero children the loop never runs and the layout counts as enabled.
                    for (int j = 0; j < layout.getChildCount(); j++) {
                        enabled = enabled && layout.getChildAt(j).isEnabled();
                    }
                }
                // A VISIBLE lock container marks the layout as locked; INVISIBLE or GONE lets the
                // touch through.
                if (enabled && layout.lockContainer.getVisibility() == View.VISIBLE) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        CustomToast.showToastShort(layout.getContext(),
                                "\u6ce8\u6587\u306e\u958b\u59cb\u3092\u300c\u6ce8\u6587\u3059\u308b\u300d\u306b\u3057\u3066\u304f\u3060\u3055\u3044");
                    }
                    consumed = true;
                }
                return consumed;
            }
        }
    }
}
