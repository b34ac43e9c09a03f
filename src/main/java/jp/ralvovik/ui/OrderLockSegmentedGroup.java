/*
 * A two-segment control whose first segment, index 0, stands for the locked choice and whose
 * second, index 1, stands for the allowed choice. Its colors come from the activity's design
 * settings or, when the "newLionDesign" config flag is set, partly from the theme manager. The
 * field initializers cast the context to MainActivity, so the view works only inside that
 * activity. updateBackground rebuilds the rounded outer border, with a stroke color that depends
 * on which segment is selected; setLock selects a segment and then refreshes the border.
 */
package jp.ralvovik.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.util.Arrays;

import app.trading.AppConfig;
import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.theme.ThemeManager;
import jp.ralvovik.v2.ui.common.CustomSegmentedGroup;
import jp.ralvovik.v2.ui.common.SegmentedButton;
import jp.ralvovik.v2.ui.common.UIUtils;
import jp.ralvovik.v2.ui.design_setting.RDesign;

public class OrderLockSegmentedGroup extends CustomSegmentedGroup {
    public static final int DEFAULT_FLAG;
    static {
        DEFAULT_FLAG = 0;
    }

    /**
     * Field initializers run after super(context, attrs) returns and before the constructor body,
     * so resources and the activity are available to them.
     */
    public final float density = getResources().getDisplayMetrics().density;
    public final RDesign design = ((MainActivity) getContext()).getFXManager().getAppSettings().design;
    public final SegmentedButton disallowButton;
    public final SegmentedButton allowButton;

    public OrderLockSegmentedGroup(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final LinearLayout.LayoutParams params;
        int gravity;
        int textSize;
        // The orientation comes from the XML through the superclass. Horizontal buttons are 100dp
        // x 35dp with text size 13; vertical buttons fill the width, are 30dp tall and use text
        // size 11.
        if (getOrientation() == HORIZONTAL) {
            params = new LinearLayout.LayoutParams((int) (100 * density), (int) (35 * density));
            gravity = Gravity.CENTER_VERTICAL;
            textSize = 13;
        } else {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (30 * density));
            gravity = Gravity.CENTER_HORIZONTAL;
            textSize = 11;
        }
        setGravity(gravity);

        final int baseColor = getResources().getColor(R.color.segment_text_color);
        // Both buttons use baseColor for setTextColor and this value, baseColor passed through
        // adjustBrightness with 0.8, for setTextNormalColor.
        final int idleColor = UIUtils.adjustBrightness(baseColor, 0.8f);

        // 発注画面・しない
        disallowButton = new SegmentedButton(getContext());
        disallowButton.setText("\u6ce8\u6587\u3057\u306a\u3044");
        // The config flag defaults to false when the key is absent, which picks the design's
        // disallow color.
        disallowButton.setBaseSelectedColor(
                AppConfig.getBoolean("newLionDesign", Boolean.FALSE).booleanValue()
                        ? ((MainActivity) context).getThemeManager().getColorFromKey("SEGMENTEDCONTROL_SELECTED_TINT_COLOR")
                        : design.getOrderOrderableSegmentDisallowColor());
        disallowButton.setTextColor(baseColor);
        disallowButton.setTextNormalColor(idleColor);
        disallowButton.setTextSize(textSize);
        disallowButton.setGravity(Gravity.CENTER);
        // The second argument matches the segment index, 0 here and 1 for the allow button.
        disallowButton.setOnClickListener(new OrderLockClickListener(this, 0));
        // The same LayoutParams object is passed to both buttons.
        addView(disallowButton, params);

        // 発注画面・する
        allowButton = new SegmentedButton(getContext());
        allowButton.setText("\u6ce8\u6587\u3059\u308b");
        allowButton.setBaseSelectedColor(design.getOrderOrderableSegmentAllowColor());
        allowButton.setTextColor(baseColor);
        allowButton.setTextNormalColor(idleColor);
        allowButton.setTextSize(textSize);
        allowButton.setGravity(Gravity.CENTER);
        allowButton.setOnClickListener(new OrderLockClickListener(this, 1));
        addView(allowButton, params);

        // Draws the border once for the selection that exists at construction; later changes need
        // setLock or another call to updateBackground.
        updateBackground();
    }

    @Override
    public void setTextSize(final float textSize) {
        final int width;
        final int height;
        if (getOrientation() == HORIZONTAL) {
            width = (int) (100 * density);
            // The height is 2.8 times the text size in dp. Example: text size 13 at density 2
            // gives (int) 72.8 = 72px. Only the width depends on orientation.
            height = (int) (2.8 * textSize * density);
        } else {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
            height = (int) (2.8 * textSize * density);
        }
        // One RadioGroup.LayoutParams object replaces the constructor's params and is shared by
        // both buttons.
        final RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(width, height);
        disallowButton.setLayoutParams(params);
        disallowButton.setTextSize(textSize);
        allowButton.setLayoutParams(params);
        allowButton.setTextSize(textSize);
    }

    public final boolean isFirstSelected() {
        return getSelectedIndex() == 0;
    }

    public final void updateBackground() {
        int color;
        // When the flag is on, the first segment uses the theme's selected tint. In both modes the
        // second segment uses the design's allow color.
        if (AppConfig.getBoolean("newLionDesign", Boolean.FALSE)) {
            ThemeManager themeManager = ((MainActivity) getContext()).getThemeManager();
            if (isFirstSelected()) {
                color = themeManager.getColorFromKey("SEGMENTEDCONTROL_SELECTED_TINT_COLOR");
            } else {
                color = design.getOrderOrderableSegmentAllowColor();
            }
        } else {
            if (isFirstSelected()) {
                color = design.getOrderOrderableSegmentDisallowColor();
            } else {
                color = design.getOrderOrderableSegmentAllowColor();
            }
        }
        final float radius = getResources().getDimensionPixelSize(R.dimen.custom_segment_corner_radius);
        final float[] outerR = new float[8];
        // All eight values, an x and y radius for each of the four corners, are the same, so every
        // corner gets the same rounding.
        Arrays.fill(outerR, radius);

        final int border = getResources().getDimensionPixelSize(R.dimen.custom_segment_border_stroke);

        // セグメント外周の角丸、境界線、背景色
        final GradientDrawable drawable = new GradientDrawable();
        // A transparent fill means only the stroke shows, so the segments' own colors show
        // through.
        drawable.setColor(Color.TRANSPARENT);
        // Bounds come from the current size, which is 0 x 0 when this runs from the constructor
        // before layout.
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(border, UIUtils.adjustBrightness(color, 1f));
        drawable.setCornerRadii(outerR);
        setBackground(drawable);
    }

    public void setLock(boolean lock) {
        // true selects index 0 and false selects index 1, animated; the border is refreshed right
        // after so its color follows the new selection.
        super.setSelectedIndex(lock ? 0 : 1, true);
        updateBackground();
    }

    @Override
    public final void setSelectedIndex(final int index, boolean animated) {
        super.setSelectedIndex(index, animated);
    }
}
