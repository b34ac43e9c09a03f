/*
 * Draws a radio button as one segment of a CustomSegmentedGroup, painting everything itself in
 * onDraw instead of the platform's radio look. Colours are read from the ThemeManager once at
 * construction. Any background given at inflation is held aside and drawn as a centred,
 * white-tinted icon. The parent's orientation and the segment's position decide which corners of
 * the checked fill are rounded. onSizeChanged supplies the horizontal text centre that onDraw
 * uses, and each setter and setChecked call invalidate so the new state is painted.
 */
package jp.ralvovik.v2.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.trading.AppConfig;

import java.util.Arrays;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.theme.ThemeManager;
import jp.ralvovik.v2.ui.order.common.OrderUtils;

import compat.ColorResolver;

@SuppressLint("DrawAllocation")
public class SegmentedButton extends RadioButton {

    /**
     * These colour fields stay 0 (fully transparent black) when the context is not a MainActivity,
     * because initThemeManager only fills them in that case.
     */
    protected int mShadowColor;
    protected int mBaseNormalColor;
    protected int mBaseDisableColor;
    protected int mBaseSelectedColor;

    protected int mTextNormalColor;
    protected int mTextSelectedColor;
    protected int mTextDisableColor;

    protected int mStrokeNormalColor;
    protected int mStrokeSelectedColor;
    protected int mStrokeDisableColor;

    /**
     * Horizontal centre for the centred text, set to half the width in onSizeChanged; it is 0
     * until the first size change.
     */
    protected float mX;
    protected ThemeManager mThemeManager = null;
    /**
     * Background taken over from inflation; onDraw draws it only when it is a BitmapDrawable.
     */
    private Drawable background = null;


    public SegmentedButton(Context context) {
        super(context);
        initThemeManager();
    }


    public SegmentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initThemeManager();
    }

    public SegmentedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initThemeManager();
    }

    /**
     * The background is stored and then removed from the view so the platform does not stretch it
     * over the whole segment; onDraw draws it at its natural size instead.
     */
    private void initThemeManager() {

        if ((Context) getContext() instanceof MainActivity) {

            mThemeManager = ((MainActivity) (Context) getContext()).getThemeManager();
            mBaseNormalColor = mThemeManager.getColorFromKey("SEGMENTEDCONTROL_BACKGROUND_COLOR");
            mBaseDisableColor = mThemeManager.getColorFromKey("SEGMENTEDCONTROL_DISABLED_COLOR");
            mBaseSelectedColor = mThemeManager.getColorFromKey("SEGMENTEDCONTROL_SELECTED_TINT_COLOR");

            mTextNormalColor = mThemeManager.getColorFromKey("SEGMENTEDCONTROL_TITLE_COLOR");
            mTextSelectedColor = mThemeManager.getColorFromKey("SEGMENTEDCONTROL_TITLE_SELECTED_COLOR");
            mTextDisableColor = mThemeManager.getColorFromKey("SEGMENTEDCONTROL_TITLE_DISABLED_COLOR");

            mShadowColor = mThemeManager.getColorFromKey("SEGMENTEDCONTROL_TITLE_SHADOW_COLOR");

            mStrokeNormalColor = mThemeManager.getColorFromKey("SEGMENTEDCONTROL_BACKGROUND_COLOR");
            mStrokeDisableColor = mThemeManager.getColorFromKey("SEGMENTEDCONTROL_DISABLED_COLOR");
            mStrokeSelectedColor = mThemeManager.getColorFromKey("SEGMENTEDCONTROL_SELECTED_TINT_COLOR");
        }
        setPadding(0, 0, 0, 0);
        if (getBackground() != null) {
            background = getBackground();
            setBackground(null);
        }
    }


    /**
     * The parent must be a CustomSegmentedGroup, or the cast throws. This check uses the raw child
     * index, so a hidden sibling at index 0 keeps this segment from counting as first, unlike
     * isLast, which skips hidden siblings.
     */
    private boolean isFirst() {
        CustomSegmentedGroup parent = (CustomSegmentedGroup) getParent();
        return parent.indexOfChild(this) == 0;
    }

    private boolean isHorizontal() {
        CustomSegmentedGroup group = (CustomSegmentedGroup) getParent();
        return group.getOrientation() == RadioGroup.HORIZONTAL;
    }

    /**
     * Counts as last when no later sibling is VISIBLE, so trailing INVISIBLE or GONE segments do
     * not stop this one getting the end corners.
     */
    private boolean isLast() {
        CustomSegmentedGroup parent = (CustomSegmentedGroup) getParent();

        for (int i = parent.indexOfChild(this) + 1; i < parent.getChildCount(); i++) {
            View nextChild = parent.getChildAt(i);

            if (nextChild.getVisibility() == VISIBLE) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Padding is cleared again after a configuration change, matching the value set at
        // construction.
        setPadding(0, 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Draw the selected status
        if (isChecked()) {
            // Radii follow GradientDrawable's top-left, top-right, bottom-right, bottom-left order
            // as x/y pairs. A lone segment rounds all four corners, and a first segment rounds its
            // left side when horizontal or its top when vertical. A last segment rounds its right
            // side or its bottom, and middle segments stay square.
            float[] radii = new float[8];
            int dp = getResources().getDimensionPixelSize(R.dimen.custom_segment_corner_radius);

            if (isFirst() && isLast()) {
                Arrays.fill(radii, dp);
            } else if (isFirst()) {
                if (isHorizontal()) {
                    radii = new float[]{dp, dp, 0, 0, 0, 0, dp, dp};
                } else {
                    radii = new float[]{dp, dp, dp, dp, 0, 0, 0, 0};
                }
            } else if (isLast()) {
                if (isHorizontal()) {
                    radii = new float[]{0, 0, dp, dp, dp, dp, 0, 0};
                } else {
                    radii = new float[]{0, 0, 0, 0, dp, dp, dp, dp};
                }
            } else {
                Arrays.fill(radii, 0);
            }
            int Color1;
            int Color2;
            // With the newLionDesign flag, both stops equal the selected colour, giving a flat
            // fill. Otherwise the top is brightened and the bottom slightly darkened; for example,
            // an HSV value of 0.5 becomes 0.9 at the top and 0.45 at the bottom.
            if (AppConfig.getBoolean("newLionDesign", false)) {
                Color1 = UIUtils.adjustBrightness(mBaseSelectedColor, 1f);
                Color2 = UIUtils.adjustBrightness(mBaseSelectedColor, 1f);
            } else {
                Color1 = UIUtils.adjustBrightness(mBaseSelectedColor, 1.4f);
                Color2 = UIUtils.adjustBrightness(mBaseSelectedColor, 0.95f);

            }
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color1, Color2});
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadii(radii);
            drawable.draw(canvas);
        } else {
            // Unchecked segments get a transparent background rather than a fill.
            setBackgroundColor(ColorResolver.getColor(getContext(), android.R.color.transparent));
        }
        // The stored background is tinted white and centred at its bitmap size. A 24 x 24 px
        // bitmap in a 100 x 40 view gets bounds from (38, 8) to (62, 32).
        if (background instanceof BitmapDrawable) {
            BitmapDrawable d = (BitmapDrawable) background;
            d.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

            Bitmap mBitmap = d.getBitmap();
            int h = (getHeight() - mBitmap.getHeight()) / 2;
            int w = (getWidth() - mBitmap.getWidth()) / 2;
            d.setBounds(w, h, mBitmap.getWidth() + w, mBitmap.getHeight() + h);
            d.draw(canvas);
        }

        // Draw text
        String text = getText().toString();

        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);

        // Disabled takes precedence over checked, so a disabled checked segment is drawn in the
        // disabled colour without bold.
        if (!isEnabled()) {
            mPaint.setColor(mTextDisableColor);
        } else if (isChecked()) {
            mPaint.setColor(mTextSelectedColor);
            mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            mPaint.setColor(mTextNormalColor);
        }

        Rect bounds = new Rect();
        mPaint.setTextSize(getTextSize());
        mPaint.getTextBounds(text, 0, text.length(), bounds);
        int h = bounds.height();
        mPaint.setTextAlign(Paint.Align.CENTER);
        int shadowColor = mShadowColor;
        // The shadow has a 1 px blur, no horizontal shift, and a vertical offset taken from
        // OrderUtils.getShadowOffset for the theme's shadow colour.
        mPaint.setShadowLayer(1f, 0.00f, OrderUtils.getShadowOffset(shadowColor), shadowColor);
        // Integer division happens before the float conversion. For a 40 px view and a 14 px text
        // height, the baseline is (40 + 14) / 2 = 27, which roughly centres the glyphs vertically.
        float y = ((getHeight() + h) / 2);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawText(text, mX, y, mPaint);

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mX = w * 0.5f;
    }


    /**
     * Overrides the themed selected fill; the next draw uses it for both gradient stops.
     */
    public void setBaseSelectedColor(int color) {
        mBaseSelectedColor = color;
        invalidate();
    }

    /**
     * A redraw is needed on every check change because the checked fill and bold text exist only
     * in onDraw.
     */
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    public void setTextNormalColor(int color) {
        mTextNormalColor = color;
        invalidate();
    }
}
