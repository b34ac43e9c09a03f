/*
 * Draws a filled triangle pointing up or down for a price trend, colored from the app's design
 * settings. onLayout rebuilds both triangle paths to fill the view bounds. onDraw picks the path
 * and color from the current trend and design type, and draws nothing for NONE. setTrend stores
 * the trend, requests a redraw and restarts the 1→0 animator unless the trend is NONE. Drawing
 * casts the context to MainActivity, so the view must be hosted in that activity.
 */
package jp.ralvovik.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import res.Styleable;

import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.design_setting.RDesign;

/**
 * 値動きに応じて上下する、矢印View。
 */
public class AnimateArrowView extends View {

    /**
     * Both arrows share this paint. setupAnimation configures it, and every onDraw recolors it
     * before drawing.
     */
    public final Paint paint = new Paint();

    /**
     * Both paths stay empty until the first onLayout fills them in view-local pixels.
     */
    public final Path upArrowPath = new Path();
    public final Path downArrowPath = new Path();

    /** 動きのアニメーション */
    public final ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);

    /**
     * NONE, the initial value, makes onDraw skip drawing entirely.
     */
    public PriceDirection trend = PriceDirection.NONE;

    /**
     * 画面デザインタイプ。
     */
    public ArrowDesignType designType = ArrowDesignType.NONE;

    //------------------------------------------------------------------------

    public static final int DEFAULT_INDEX = 0;

    //------------------------------------------------------------------------

    public AnimateArrowView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // Attribute index 0 selects the design: 1 maps to RATE and 2 to ORDER. Any other value,
        // including 0 when the attribute is absent, keeps NONE.
        TypedArray a =
                context.getTheme().obtainStyledAttributes(attrs, Styleable.AnimateArrowView, 0, 0);
        try {
            switch (a.getInteger(0, 0)) {
                case 1:
                    designType = ArrowDesignType.RATE;
                    break;
                case 2:
                    designType = ArrowDesignType.ORDER;
                    break;
            }
        } finally {
            // Recycling in finally returns the TypedArray even if reading the attribute throws.
            a.recycle();
        }

        // Sets up antialiased fill painting and a 500 ms default duration before the view is first
        // used.
        setupAnimation();
        setupAnimation();
    }

    //------------------------------------------------------------------------

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        final int w = right - left;
        final int h = bottom - top;

        // 上向き矢印
        upArrowPath.reset();
        // Example: a 40×30 view gives an up triangle with apex (20,0) and base corners (0,30) and
        // (40,30). The down triangle mirrors it, with its apex at (20,30). w / 2 is integer
        // division, so an odd width puts the apex half a pixel left of center.
        upArrowPath.moveTo(w / 2, 0);
        upArrowPath.lineTo(0, h);
        upArrowPath.lineTo(w, h);
        upArrowPath.close();

        // 下向き矢印
        downArrowPath.reset();
        downArrowPath.moveTo(0, 0);
        downArrowPath.lineTo(w / 2, h);
        downArrowPath.lineTo(w, 0);
        downArrowPath.close();
    }

    /**
     * 画面デザインタイプを設定する。
     *
     * @param aDesignType 画面デザインタイプ
     */
    public void setDesignType(ArrowDesignType aDesignType) {
        designType = aDesignType;
    }

    /**
     * 値動きの変化を設定する。
     *
     * @param aTrend 値動きの変化
     */
    public final void setTrend(PriceDirection aTrend) {
        // Cancelling first makes a new trend restart the animation from 1.0 instead of continuing
        // an earlier run.
        if (animator.isRunning()) animator.cancel();

        trend = aTrend;
        invalidate();

        // NONE only clears the arrow; no animation is started for it.
        if (aTrend != PriceDirection.NONE) {
            animator.start();
        }
    }

    /**
     * 値変化アニメーションの時間を指定する。
     */
    public void setDuration(long aDuration) {
        animator.setDuration(aDuration);
    }

    public final void setupAnimation() {
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // setDuration can later replace this 500 ms default.
        animator.setDuration(500);
        animator.addUpdateListener(new IndexedAnimatorUpdateListener(0, this));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Colors are read from the current app design on every frame, so a design change appears
        // at the next redraw.
        final RDesign design = ((MainActivity) getContext()).getFXManager().getAppSettings().design;

        Path path = null;
        switch (trend) {
            case UP:
                switch (designType) {
                    case RATE:
                        paint.setColor(design.getRatePriceUpIconColor());
                        break;
                    case ORDER:
                        paint.setColor(design.getOrderPriceUpIconColor());
                        break;
                    default:
                        // With no design type, the arrow path is still drawn, but in color 0,
                        // which leaves it invisible.
                        paint.setColor(0); // transparent
                }

                path = upArrowPath;
                break;

            case DOWN:
                switch (designType) {
                    case RATE:
                        paint.setColor(design.getRatePriceDownIconColor());
                        break;
                    case ORDER:
                        paint.setColor(design.getOrderPriceDownIconColor());
                        break;
                    default:
                        paint.setColor(0); // transparent
                }

                path = downArrowPath;
                break;
        }

        // path is still null when the trend is neither UP nor DOWN.
        if (path != null) canvas.drawPath(path, paint);
    }
}
