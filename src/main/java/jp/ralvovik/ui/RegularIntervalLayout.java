/*
 * Spreads children evenly along a horizontal row: each child gets an equal slot of the padded
 * width and is centered in that slot, horizontally and vertically, at its own measured size. In
 * vertical orientation, or with no children, onLayout positions nothing.
 */
package jp.ralvovik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class RegularIntervalLayout extends LinearLayout {

    public RegularIntervalLayout(final Context context, final AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 子の配置設定
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            );
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (getOrientation() == VERTICAL) {
            return;
        }
        if (getChildCount() == 0) {
            return;
        }

        int w = getWidth() - (getPaddingLeft() + getPaddingRight());
        int h = getHeight() - (getPaddingTop() + getPaddingBottom());

        int childCenter = h / 2 + getPaddingTop(); // 子の中央位置(y軸)
        // Slot width uses integer division. With a padded width of 302 and 4 children each slot is
        // 75 px and 2 px stay unused; a child 40 px wide goes from 37 − 20 = 17 to 57 in the first
        // slot.
        int width = w / getChildCount();
        int startLeft = getPaddingLeft();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            // Half sizes are truncated, so a child with an odd width or height is laid out one
            // pixel smaller than measured.
            int halfHeight = child.getMeasuredHeight() / 2;
            int childLeft = width / 2 + startLeft - childWidth / 2;
            int childRight = width / 2 + startLeft + childWidth / 2;
            child.layout(
                    childLeft,
                    childCenter - halfHeight,
                    childRight,
                    childCenter + halfHeight
            );
            startLeft += width;
        }
    }

}
