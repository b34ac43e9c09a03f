/*
 * GridView that, when its layout height is wrap_content, measures with a very large upper bound so
 * its height covers its content.
 */
package jp.ralvovik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public final class CountryGridView extends GridView {

    public CountryGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //------------------------------------------------------------------------

    @Override
    public final void onMeasure(int aWidthMeasureSpec, int aHeightMeasureSpec) {
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            // Integer.MAX_VALUE >> 2 still fits in the 30 size bits of a MeasureSpec, so it does
            // not corrupt the mode bits.
            super.onMeasure(aWidthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        } else {
            super.onMeasure(aWidthMeasureSpec, aHeightMeasureSpec);
        }
    }
}
