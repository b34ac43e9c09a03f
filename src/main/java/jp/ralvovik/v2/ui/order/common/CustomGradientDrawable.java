package jp.ralvovik.v2.ui.order.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

/**
 * The background of a disabled order button: the button's gradient, washed over with its base
 * colour at half opacity so that it looks flat, inside the same rounded corners.
 */
public class CustomGradientDrawable extends GradientDrawable {

    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path overlayPath = new Path();
    private final RectF overlayRect = new RectF();
    private float[] cornerRadii;

    public CustomGradientDrawable(Orientation orientation, int[] colors, int baseColor) {
        super(orientation, colors);
        this.overlayPaint.setColor(Color.argb(0x80, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor)));
    }

    @Override
    public void setCornerRadii(float[] radii) {
        super.setCornerRadii(radii);
        this.cornerRadii = radii != null ? radii.clone() : null;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        this.overlayRect.set(getBounds());
        this.overlayPath.reset();
        if (this.cornerRadii != null) {
            this.overlayPath.addRoundRect(this.overlayRect, this.cornerRadii, Path.Direction.CW);
        } else {
            this.overlayPath.addRect(this.overlayRect, Path.Direction.CW);
        }
        canvas.drawPath(this.overlayPath, this.overlayPaint);
    }
}
