/*
 * Builds state-dependent button backgrounds. Each factory brightens its base color for the pressed
 * state, wraps one shared Drawer in three AllKessaiDrawable instances and registers them in a
 * StateListDrawable. At draw time each instance hands itself to its Drawer. The static draw*Button
 * methods take that same self and canvas pair plus a Context and title, and lay out the button
 * from the instance helpers. All drawing goes through the instance's single rect and Paint, so
 * each helper sets the style and color it needs, and rect must be set before drawFrame or
 * drawFrameShadow reads it.
 */
package jp.ralvovik.v2.ui.newchart.quickOrder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class AllKessaiDrawable extends Drawable {

    /**
     * Reused by every render call: the renderers set it to the inset button outline, and drawFrame
     * and drawFrameShadow stroke whatever it last held.
     */
    private final RectF rect = new RectF();
    /**
     * Shared by all helpers, so style, color, stroke width and text settings carry over between
     * calls; a constructor filter stays on it for every shape and glyph.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int background;
    /**
     * Receives this instance on each draw; the three instances made by one factory share it and
     * differ only in background color and filter.
     */
    private final Drawer drawable;

    /**
     * Callback that does the actual painting; it gets the drawable itself so it can read its
     * bounds and use the shared helpers.
     */
    public interface Drawer {

        void draw(AllKessaiDrawable self, Canvas canvas);

    }

    /**
     * The pressed color keeps hue and saturation but multiplies HSV value by 1.5, capped at 1: a
     * value of 0.5 becomes 0.75, while 0.8 would give 1.2 and is clamped to 1.0. StateListDrawable
     * uses the first entry whose states match, so pressed must be added before enabled, since a
     * pressed button is also enabled. The disabled entry reuses the base color and darkens all
     * output through a LightingColorFilter that multiplies each channel and adds nothing.
     */
    public static Drawable create(Context ctx) {
        int c1 = Color.parseColor("#254580");
        int c2;
        {
            float[] hsv = new float[3];
            Color.colorToHSV(c1, hsv);
            hsv[2] = Math.min(hsv[2] * 1.5f, 1.0f);
            c2 = Color.HSVToColor(hsv);
        }

        Drawer drawable = new KessaiDrawer(ctx, "通貨別全決済", 0);

        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{ android.R.attr.state_pressed }, new AllKessaiDrawable(drawable, c2, null));
        d.addState(new int[]{ android.R.attr.state_enabled }, new AllKessaiDrawable(drawable, c1, null));
        d.addState(new int[]{ -android.R.attr.state_enabled }, new AllKessaiDrawable(drawable, c1,
                new LightingColorFilter(Color.parseColor("#A0A0A0"), Color.parseColor("#000000"))));
        return d;
    }

    /**
     * Same construction as create, with another base color, title and mode value passed to
     * KessaiDrawer.
     */
    public static Drawable createBuy(Context ctx) {
        int c1 = Color.parseColor("#E33939");
        int c2;
        {
            float[] hsv = new float[3];
            Color.colorToHSV(c1, hsv);
            hsv[2] = Math.min(hsv[2] * 1.5f, 1.0f);
            c2 = Color.HSVToColor(hsv);
        }

        Drawer drawable = new KessaiDrawer(ctx, "全決済", 1);

        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{ android.R.attr.state_pressed }, new AllKessaiDrawable(drawable, c2, null));
        d.addState(new int[]{ android.R.attr.state_enabled }, new AllKessaiDrawable(drawable, c1, null));
        d.addState(new int[]{ -android.R.attr.state_enabled }, new AllKessaiDrawable(drawable, c1,
                new LightingColorFilter(Color.parseColor("#A0A0A0"), Color.parseColor("#000000"))));
        return d;
    }

    /**
     * Same construction as create, with another base color and mode value passed to KessaiDrawer.
     */
    public static Drawable createSell(Context ctx) {
        int c1 = Color.parseColor("#2F73D3");
        int c2 = 0;
        {
            float[] hsv = new float[3];
            Color.colorToHSV(c1, hsv);
            hsv[2] = Math.min(hsv[2] * 1.5f, 1.0f);
            c2 = Color.HSVToColor(hsv);
        }

        Drawer drawable = new KessaiDrawer(ctx, "全決済", 2);

        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{ android.R.attr.state_pressed }, new AllKessaiDrawable(drawable, c2, null));
        d.addState(new int[]{ android.R.attr.state_enabled }, new AllKessaiDrawable(drawable, c1, null));
        d.addState(new int[]{ -android.R.attr.state_enabled }, new AllKessaiDrawable(drawable, c1,
                new LightingColorFilter(Color.parseColor("#A0A0A0"), Color.parseColor("#000000"))));
        return d;
    }



    /**
     * filter is null for the normal states; when given, it is installed on the shared paint once
     * and never cleared.
     */
    public AllKessaiDrawable(Drawer drawable, int background, ColorFilter filter) {

        this.drawable = drawable;
        this.background = background;

        if (filter != null) paint.setColorFilter(filter);
    }


    /**
     * These public entry points for a Drawer only forward to their private renderers.
     */
    public static void drawSellButton(Context ctx, String title, AllKessaiDrawable self, Canvas canvas) {

        renderSell(ctx, title, self, canvas);
    }

    public static void drawBuyButton(Context ctx, String title, AllKessaiDrawable self, Canvas canvas) {

        renderBuy(ctx, title, self, canvas);
    }

    public static void drawPlainButton(Context ctx, String title, AllKessaiDrawable self, Canvas canvas) {

        renderPlain(ctx, title, self, canvas);
    }

    /**
     * Insets are 1dp at top and left and 2dp at right and bottom, so the shadow stroke shifted by
     * 1dp still fits: for dp = 2, w = 200 and h = 60, rect becomes (2, 2, 196, 56). Order is
     * shadow, fill, white frame, then centered title, so frame and text land on top. Corner radius
     * is 8 raw pixels, not scaled by dp.
     */
    private static void renderPlain(Context ctx, String title, AllKessaiDrawable self, Canvas canvas) {

        RectF rect = self.rect;
        Paint paint = self.paint;

        Resources res = ctx.getResources();
        float dp = res.getDisplayMetrics().density;

        Rect bounds = self.getBounds();

        int w = bounds.width();
        int h = bounds.height();

        rect.set(1.0f*dp, 1.0f*dp, w-2.0f*dp, h-2.0f*dp);

        self.drawFrameShadow(canvas, dp);

        paint.setColor(self.background);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(rect, 8.0f, 8.0f, paint);

        self.drawFrame(canvas, dp);

        self.drawText(canvas, title, dp, 0.0f, 0.0f, w, h);
    }

    private static void renderBuy(Context ctx, String title, AllKessaiDrawable self, Canvas canvas) {

        RectF rect = self.rect;
        Paint paint = self.paint;

        Resources res = ctx.getResources();
        float dp = res.getDisplayMetrics().density;

        Rect bounds = self.getBounds();

        int w = bounds.width();
        int h = bounds.height();

        rect.set(1.0f*dp, 1.0f*dp, w-2.0f*dp, h-2.0f*dp);

        self.drawFrameShadow(canvas, dp);

        paint.setColor(self.background);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(rect, 8.0f, 8.0f, paint);

        // square badge on the right side
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        // The badge is h wide, the full bounds height, but only rect's height tall, so it is 3dp
        // wider than tall: with h = 60 and dp = 2 it is 60 by 54.
        RectF r2 = new RectF(rect.right - h, rect.top, rect.right, rect.bottom);
        canvas.drawRoundRect(r2, 8.0f, 8.0f, paint);

        // The triangle's base sits 5dp left of the badge; ex = -1 mirrors it so the tip points
        // left, away from the badge.
        self.drawTriangle(canvas, dp, r2.left-5.0f*dp, (rect.top+rect.bottom)/2.0f, -1.0f);
        self.drawText(canvas, "買", dp, r2.left, r2.top, r2.width(), r2.height());

        // The frame is drawn after the badge so the white outline also covers the badge corners.
        self.drawFrame(canvas, dp);

        // The title is centered in the area left of the badge, w minus the badge width.
        self.drawText(canvas, title, dp, 0.0f, 0.0f, w-r2.width(), h);
    }

    private static void renderSell(Context ctx, String title, AllKessaiDrawable self, Canvas canvas) {

        RectF rect = self.rect;
        Paint paint = self.paint;

        Resources res = ctx.getResources();
        float dp = res.getDisplayMetrics().density;

        Rect bounds = self.getBounds();

        int w = bounds.width();
        int h = bounds.height();

        rect.set(1.0f*dp, 1.0f*dp, w-2.0f*dp, h-2.0f*dp);

        self.drawFrameShadow(canvas, dp);

        paint.setColor(self.background);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(rect, 8.0f, 8.0f, paint);

        // square badge on the left side
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        // The badge is h wide, anchored at rect's left edge.
        RectF r2 = new RectF(rect.left, rect.top, rect.left+h, rect.bottom);
        canvas.drawRoundRect(r2, 8.0f, 8.0f, paint);

        // The base sits 5dp right of the badge, and ex = 1 keeps the tip pointing right.
        self.drawTriangle(canvas, dp, r2.right+5.0f*dp, (rect.top+rect.bottom)/2.0f, 1.0f);
        self.drawText(canvas, "売", dp, r2.left, r2.top, r2.width(), r2.height());

        self.drawFrame(canvas, dp);

        // The title box starts at the badge's right edge and is w minus the badge width wide.
        self.drawText(canvas, title, dp, r2.right, 0.0f, w-r2.width(), h);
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
        drawable.draw(this, canvas);
    }

    public void drawFrame(Canvas canvas, float dp) {

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.0f*dp);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(rect, 8.0f, 8.0f, paint);
    }

    /**
     * Strokes rect in gray, 1dp down and right; save and restore keep that translation out of
     * later draws. The paint is left in STROKE style.
     */
    public void drawFrameShadow(Canvas canvas, float dp) {

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.0f*dp);

        canvas.save();
        canvas.translate(1.0f*dp, 1.0f*dp);
        paint.setColor(Color.GRAY);
        canvas.drawRoundRect(rect, 8.0f, 8.0f, paint);
        canvas.restore();
    }

    /**
     * Centers title in the box (x, y, w, h): horizontally by CENTER alignment at x + w/2,
     * vertically by placing the baseline so the ascent-to-descent span is centered. With h = 60, y
     * = 0, ascent = -13 and descent = 3, the baseline is (60 - 16)/2 + 13 = 35. A gray copy 1dp
     * down and right is drawn first as a shadow, then the white text on top.
     */
    public void drawText(Canvas canvas, String title, float dp, float x, float y, float w, float h) {

        float ctx = x + w/2.0f;

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14.0f*dp);
        paint.setStyle(Paint.Style.FILL);
        Paint.FontMetrics fm = paint.getFontMetrics();

        float cty = (h - (fm.descent - fm.ascent))/2.0f + y - fm.ascent;

        canvas.save();
        canvas.translate(1.0f*dp, 1.0f*dp);
        paint.setColor(Color.GRAY);
        canvas.drawText(title, ctx, cty, paint);
        canvas.restore();

        paint.setColor(Color.WHITE);
        canvas.drawText(title, ctx, cty, paint);
    }

    /**
     * With v = 8dp, the path's base lies on x = 0 from -v/2 to v/2 and its tip is at (v, 0).
     * Translating to (x, y) anchors the base there, and scaling x by ex flips the tip to the left
     * when ex is negative. A new Path is allocated on each call.
     */
    public void drawTriangle(Canvas canvas, float dp, float x, float y, float ex) {

        canvas.save();
        canvas.translate(x, y);
        canvas.scale(ex, 1.0f);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        float v = 8.0f*dp;
        Path arrow = new Path();
        arrow.moveTo(0.0f, -0.5f*v);
        arrow.lineTo(1.0f*v, 0.0f);
        arrow.lineTo(0.0f, 0.5f*v);
        arrow.close();
        canvas.drawPath(arrow, paint);
        canvas.restore();
    }

}
