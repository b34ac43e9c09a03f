/*
 * Draws a circular magnifier showing an enlarged patch of a ChartView around a touch point.
 * setTouchPoint stores the point; onDraw snapshots the parent into a bitmap, clips to a circle
 * near the top edge, scales the square around the point into it and adds a gray ring. dispose
 * recycles the snapshot.
 */
package jp.ralvovik.v2.ui.newchart.trend_line;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;

import jp.ralvovik.v2.ui.newchart.ChartToolkit;
import jp.ralvovik.v2.ui.newchart.ChartUtil;
import jp.ralvovik.v2.ui.newchart.chartViews.ChartView;

public class MagnifierView extends View {


    private static final float MAGNIFIER_SIZE = 50f;
    private static final float MAGNIFIER_BORDER_SIZE = 2f;
    private static final float SCALE = 1.2f;

    private Paint paint;
    private Path path;
    /**
     * True only while parentView draws into the snapshot, so an onDraw reached during that draw
     * reuses the current bitmap instead of making another.
     */
    private boolean isDrawing;
    private ChartView parentView;
    private PointF touchPoint;
    private ChartToolkit chartToolkit;
    private Bitmap bitmap;

    public MagnifierView(ChartToolkit chartToolkit, ChartView parentView) {

        super(chartToolkit.getMainActivity());

        this.chartToolkit = chartToolkit;
        this.parentView = parentView;
        this.path = new Path();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth((float) ChartUtil.dp2px(chartToolkit.getMainActivity(), MAGNIFIER_BORDER_SIZE));
        paint.setColor(Color.GRAY);
        paint.setFilterBitmap(true);

        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void dispose() {
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        bitmap = null;
    }

    @Override
    public void onDraw(Canvas canvas) {

        float density = getResources().getDisplayMetrics().density;

        if (touchPoint == null) {
            return;
        }

        // 左上かどうか判定
        boolean changeMagnifier = false;
        if (touchPoint != null) {
            // A touch in the top-left quarter moves the magnifier to the top-right, so the lens
            // does not cover the touched area.
            if (touchPoint.x < canvas.getWidth() / 2
                    && touchPoint.y < canvas.getHeight() / 2) {
                changeMagnifier = true;
            }
        }

        // 拡大鏡のサイズ計算
        int size = (int) (MAGNIFIER_SIZE * density);
        float x;
        if (changeMagnifier) {
            // With density 2, size is 100 and the centre sits 130 px from the left edge, or 130 px
            // from the right edge after the switch; y is always 130.
            x = getWidth() - (size + 15 * density);
        } else {
            x = size + 15 * density;
        }
        float y = size + 15 * density;

        path.reset();
        path.addCircle(x, y, size, Path.Direction.CW);
        canvas.clipPath(path);

        super.onDraw(canvas);

        // 親の描画中でなければ親の画像を作る
        if (!isDrawing) {

            // A full-size snapshot is made on every draw, so the previous one is recycled first to
            // free its pixels.
            if (bitmap != null) {
                bitmap.recycle();
            }

            bitmap = Bitmap.createBitmap(parentView.getWidth(), parentView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas foregroundCanvas = new Canvas(bitmap);
            foregroundCanvas.drawColor(Color.BLACK);
            isDrawing = true;
            parentView.draw(foregroundCanvas);
            isDrawing = false;

        }

        int imageX = (int) touchPoint.x;
        int imageY = (int) touchPoint.y;
        // Keeps the source centre at least size pixels from each parent edge; since the source
        // half-width is smaller than size, the source square stays inside the bitmap.
        if (imageX - size < 0) {
            imageX = size;
        } else if (imageX + size > parentView.getWidth()) {
            imageX = parentView.getWidth() - size;
        }

        if (imageY - size < 0) {
            imageY = size;
        } else if (imageY + size > parentView.getHeight()) {
            imageY = parentView.getHeight() - size;
        }

        Rect r2 = new Rect((int) x - size, (int) y - size, (int) x + size, (int) y + size);

        // For size 100, distSize is 83, so a 166-pixel source square fills the 200-pixel circle,
        // about 1.2 times larger.
        int distSize = (int) (size / SCALE);
        Rect rect = new Rect(imageX - distSize, imageY - distSize, imageX + distSize, imageY + distSize);
        canvas.drawBitmap(bitmap, rect, r2, paint);

        // Pulling the radius in by half the stroke width keeps the whole ring inside the circular
        // clip.
        float radius = size - (MAGNIFIER_BORDER_SIZE * density) / 2;
        canvas.drawCircle(x, y, radius, paint);

    }

    public void setTouchPoint(PointF point) {
        touchPoint = point;
    }
}
