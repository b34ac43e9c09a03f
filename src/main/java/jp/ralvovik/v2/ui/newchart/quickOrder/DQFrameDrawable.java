/*
 * Paints a filled rounded frame with a 1dp outline and a small triangular mark whose place depends
 * on markPosition. The mark path is built once in the constructor from the density at that moment,
 * while draw reads the density again for the frame; both use the fixed background and foreground
 * colors.
 */
package jp.ralvovik.v2.ui.newchart.quickOrder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class DQFrameDrawable extends Drawable {

    public enum MarkPosition {
        LEFT,
        BOTTOM,
    }

    private final RectF rect = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int background = Color.parseColor("#000000");
    private final int foreground = Color.parseColor("#FFFFFF");
    private final Context context;

    /**
     * Public and mutable; draw checks it on each call, and any value other than BOTTOM, null
     * included, takes the right-edge placement.
     */
    public MarkPosition markPosition;

    public DQFrameDrawable(Context context) {
        this(context, MarkPosition.LEFT);
    }

    public DQFrameDrawable(Context context, MarkPosition pos) {
        this.context = context;

        Resources res = context.getResources();
        float dp = res.getDisplayMetrics().density;

        // This makes a downward-pointing triangle whose top edge runs from (-v, 0) to (0, 0) with
        // its apex at (-v/2, v/2); for dp = 2 that is (-16, 0), (0, 0) and (-8, 8).
        float v = 8.0f*dp;
        Path arrow = this.path;
        arrow.moveTo(-1.0f*v, 0.0f);
        arrow.lineTo(0.0f, 0.0f);
        arrow.lineTo(-0.5f*v, 0.5f*v);
        arrow.close();

        this.markPosition = pos;
    }

    @Override
    public void setAlpha(int i) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return -3;  // PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(Canvas canvas) {

        RectF rect = this.rect;
        Paint paint = this.paint;

        float dp = context.getResources().getDisplayMetrics().density;

        Rect bounds = this.getBounds();

        int w = bounds.width();
        int h = bounds.height();

        // This uses the same 1dp and 2dp insets as the button drawables: a fill in background
        // color, then an outline in foreground color.
        rect.set(1.0f*dp, 1.0f*dp, w-2.0f*dp, h-2.0f*dp);

        paint.setColor(background);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(rect, 8.0f, 8.0f, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.0f*dp);
        paint.setColor(foreground);
        canvas.drawRoundRect(rect, 8.0f, 8.0f, paint);

        canvas.save();
        paint.setColor(foreground);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // BOTTOM puts the path's top-right corner at the horizontal center, 10dp above the bottom,
        // so the mark sits just left of center. Otherwise that corner goes 4dp in from the right
        // edge at mid-height, and the mark hangs below the center line.
        if (this.markPosition == MarkPosition.BOTTOM) {
            canvas.translate((rect.left + rect.right) / 2.0f, rect.bottom - 10.0f * dp);
        } else {
            canvas.translate(rect.right - 4.0f * dp, (rect.top + rect.bottom) / 2.0f);
        }
        canvas.drawPath(path, paint);
        canvas.restore();
    }

}
