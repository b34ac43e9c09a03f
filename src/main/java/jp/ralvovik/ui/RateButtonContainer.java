/*
 * Hosts the lock icon of a RateButtonView. It sizes its first child to a fixed 24dp square and
 * places it in the top corner chosen by the group's lockIconPosition; any further children are
 * neither measured nor laid out here.
 */
package jp.ralvovik.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class RateButtonContainer extends ViewGroup {
    public final LockableFrameLayout group;

    public RateButtonContainer(RateButtonView rateButtonView, Context context) {
        super(context);
        this.group = rateButtonView;
    }

    @Override // android.view.View
    public final void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
        if (getChildCount() > 0) {
            // At density 2.0 this is 48 px, and any fractional part is cut off by the int cast.
            float dp = 24 * getResources().getDisplayMetrics().density;
            View childAt = getChildAt(0);
            measureChild(childAt, View.MeasureSpec.makeMeasureSpec((int) dp, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int) dp, View.MeasureSpec.EXACTLY));
        }
    }

    @Override // android.view.ViewGroup
    public final void onLayout(boolean z, int i, int i2, int i3, int i4) {
        if (getChildCount() > 0) {
            View childAt = getChildAt(0);
            int margin = (int) (getResources().getDisplayMetrics().density * 3.0f);
            // The height is clamped so the icon fits the container height minus a 3dp margin above
            // and below, and the width is then capped at that height.
            int min = Math.min((i4 - i2) - (margin * 2), childAt.getMeasuredHeight());
            int min2 = Math.min(min, childAt.getMeasuredWidth());
            int ordinal = this.group.lockIconPosition.ordinal();
            int left;
            // Ordinal 0 puts the icon at the left margin and 1 at the right edge; any other
            // position returns without laying out the child.
            if (ordinal != 0) {
                if (ordinal != 1) {
                    return;
                }
                // For example, a width of 200, a margin of 6 and an icon width of 48 give a left
                // edge of 146.
                left = (i3 - i) - margin - min2;
            } else {
                left = margin;
            }
            int top = margin;
            childAt.layout(left, top, min2 + left, min + top);
        }
    }
}
