/*
 * Shows a selected color as the view's background: a rounded rectangle filled with that color and
 * outlined by a 2 dp white stroke. The corner radius is read once from attribute index 0 and is
 * final, so later calls only change the fill color. Clicks go to a ViewClickDispatcher bound to
 * this view. The title, defaultColor, listener and selector are only stored by this class.
 */
package jp.ralvovik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import app.settings.ThrottleGate;

import res.Styleable;

public class ColorPickerView extends View {

    /**  現在選択されている色 */
    public int selectedColor = Color.BLACK;

    /**  ピッカータイトル */
    public String title = "";

    /**  デフォルト色 */
    public int defaultColor = Color.BLACK;

    /**  選択後通知リスナ */
    public IntValueListener onSelectedColorListener = null;

    /**  ロジッククラス */
    public final ThrottleGate selector = new ThrottleGate();

    public final float cornerRadius;

    //------------------------------------------------------------------------

    public static final int DEFAULT_INDEX = 0;

    //------------------------------------------------------------------------

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        TypedArray a =
                getContext().getTheme().obtainStyledAttributes(attrs, Styleable.ColorPickerView, 0, 0);

        float initRadius = 7 * getContext().getResources().getDisplayMetrics().density;
        // getDimension returns pixels, so the 7 dp default is converted first; at density 3.0 it
        // becomes 21 px.
        cornerRadius = a.getDimension(0, initRadius);

        a.recycle();

        // This runs after cornerRadius is assigned, because setSelectedColor reads it to build the
        // background.
        setSelectedColor(selectedColor);

        setOnClickListener(new ViewClickDispatcher(2, this));
    }

    //------------------------------------------------------------------------

    public int getSelectedColor() {
        return selectedColor;
    }
    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }
    public void setOnSelectedColorListener(IntValueListener onSelectedColorListener) {
        this.onSelectedColorListener = onSelectedColorListener;
    }
    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;

        final float density = getContext().getResources().getDisplayMetrics().density;
        int strokeWidth = (int) (2 * density);

        // A new drawable is built on every call.
        GradientDrawable gradientDrawable = new GradientDrawable();

        gradientDrawable.setStroke(strokeWidth, Color.WHITE);
        // The radius is truncated, so 10.5 px becomes 10.
        gradientDrawable.setCornerRadius((int) cornerRadius);
        gradientDrawable.setColor(selectedColor);

        setBackground(gradientDrawable);
    }
    public void setTitle(String title) {
        this.title = title;
    }
}
