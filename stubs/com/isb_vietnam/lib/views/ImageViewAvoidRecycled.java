/*
 * Stand-in for com.isb_vietnam.lib.views.ImageViewAvoidRecycled (a view library no registry
 * serves): an ImageView that skips drawing while its bitmap has been recycled, where a plain
 * ImageView would throw "Canvas: trying to use a recycled bitmap".
 */
package com.isb_vietnam.lib.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewAvoidRecycled extends ImageView {
    public ImageViewAvoidRecycled(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && bitmap.isRecycled()) {
                return;
            }
        }
        super.onDraw(canvas);
    }
}
