/*
 * Wraps a RadioGroup whose children are RadioButtons as a themed segmented control. doTheming
 * draws a rounded, bordered background whose fill color depends on the enabled state, and
 * setSegmentEnabled redraws it after toggling. After inflation, each child uses this group as its
 * touch listener, so setClickable(false) blocks touches on the segments. Selection can be read or
 * set by index or view id. The setters can detach the stored checked-change listener for one
 * setChecked call so that a programmatic selection stays silent.
 */
package jp.ralvovik.v2.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.Arrays;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.ViewClickDispatcher;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.theme.ThemeManager;

@SuppressLint("DrawAllocation")
public class CustomSegmentedGroup extends RadioGroup implements View.OnTouchListener {
    private int mBaseNormalColor;

    private int mStrokeColor;

    private boolean mClickable;

    private View.OnClickListener onChildClickListener;

    /**
     * Copy of the listener given to RadioGroup, kept so setSelectedChild and setSelectedIndex can
     * restore it after detaching it.
     */
    private OnCheckedChangeListener onCheckedChangeListener;

    public CustomSegmentedGroup(Context context) {
        super(context);
    }

    public CustomSegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Static entry point to the private click handler; onChildClickListener must already be set
     * through setOnChildClickListener, or the call throws a NullPointerException.
     */
    public static void forwardChildClick(CustomSegmentedGroup group, View v) {
        group.handleChildClick(v);
    }

    private void handleChildClick(View v) {
        onChildClickListener.onClick(v);
    }

    public void doTheming() {
        // Colors come from the activity's ThemeManager, so with any other context type the
        // background is left unchanged.
        if (getContext() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getContext();
            ThemeManager theme = activity.getThemeManager();

            mBaseNormalColor = theme.getColorFromKey(isEnabled() ? "SEGMENTEDCONTROL_BACKGROUND_COLOR"
                    : "SEGMENTEDCONTROL_DISABLED_COLOR");
            mStrokeColor = theme.getColorFromKey("SEGMENTEDCONTROL_BORDER_COLOR");

            float corner = getResources()
                    .getDimensionPixelSize(R.dimen.custom_segment_corner_radius);
            // All eight corner radius values get the same dimension, so every corner is rounded
            // equally.
            float[] radii = new float[8];
            Arrays.fill(radii, corner);
            final int strokeColor = UIUtils.adjustBrightness(mStrokeColor, 1.0f);

            GradientDrawable shape = new GradientDrawable();
            shape.setColor(mBaseNormalColor);
            shape.setBounds(0, 0, getWidth(), getHeight());
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setStroke(getResources().getDimensionPixelSize(R.dimen.custom_segment_border_stroke), strokeColor);
            shape.setCornerRadii(radii);

            ThemeManager.setBackground(this, shape);
        }
    }

    public RadioButton getSelectedChild() {
        int index = getSelectedIndex();

        if (index < 0) {
            return null;
        }

        return (RadioButton) getChildAt(index);
    }

    /**
     * Scans children in order and returns the first checked one; every child must be a RadioButton
     * or the cast throws.
     */
    public int getSelectedIndex() {
        for (int i = 0; i < getChildCount(); i++) {
            RadioButton btn = (RadioButton) getChildAt(i);
            if (btn.isChecked()) {
                return i;
            }
        }
        return -1; //根本にラジオボタンが選択されていない
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Touch listeners are attached only to children present after inflation; segments added
        // later need setOnTouchChildListener called again.
        setOnTouchChildListener();
        setClickable(true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return !mClickable;
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        this.mClickable = clickable;
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener);
        this.onCheckedChangeListener = listener;
    }

    public void setOnChildClickListener(View.OnClickListener onChildClickListener) {
        this.onChildClickListener = onChildClickListener;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only children present at this call get a dispatcher, and each dispatcher is built
            // with this group.
            child.setOnClickListener(new ViewClickDispatcher(10, this));
        }
    }

    public void setOnTouchChildListener() {
        int count = super.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = super.getChildAt(i);
            child.setOnTouchListener(this);
        }
    }

    /**
     * Enables or disables the group and every child except the one at index. For example, with
     * three children and index 1, children 0 and 2 change while child 1 keeps its state; an index
     * outside 0..count-1 changes all children.
     */
    public void setSegmentEnabled(boolean enable, int index) {
        this.setEnabled(enable);
        int count = super.getChildCount();
        for (int i = 0; i < count; i++) {
            if (i != index) {
                View child = super.getChildAt(i);
                if (child != null) {
                    child.setEnabled(enable);
                }
            }
        }
        // The background color depends on isEnabled, so it is redrawn after the change.
        doTheming();
    }

    /**
     * Matches children by view id rather than position; with no match the selection is unchanged.
     */
    public void setSelectedChild(int id, boolean fireListener) {
        for (int i = 0; i < getChildCount(); i++) {
            RadioButton btn = (RadioButton) getChildAt(i);
            if (btn.getId() == id) {
                // Detaching the RadioGroup listener around setChecked stops the callback when
                // fireListener is false; with no stored listener there is nothing to suppress.
                if (!fireListener && this.onCheckedChangeListener != null) {
                    super.setOnCheckedChangeListener(null);
                }
                btn.setChecked(true);
                if (!fireListener && this.onCheckedChangeListener != null) {
                    super.setOnCheckedChangeListener(this.onCheckedChangeListener);
                }
            }
        }
    }

    public void setSelectedIndex(int selectedIndex, boolean fireListener) {
        // Indexes outside 0..childCount-1 are ignored without error.
        if (selectedIndex >= 0 && selectedIndex < getChildCount()) {
        	
	        if (!fireListener && this.onCheckedChangeListener != null) {
	            super.setOnCheckedChangeListener(null);
	        }
	        
	        ((RadioButton) getChildAt(selectedIndex)).setChecked(true);
	        
	        if (!fireListener && this.onCheckedChangeListener != null) {
	            super.setOnCheckedChangeListener(this.onCheckedChangeListener);
	        }
        }
    }

    public void setTextSize(float textSize) {
        int count = super.getChildCount();
        for (int i = 0; i < count; i++) {
            Button btn = (Button) super.getChildAt(i);
            if (btn != null) {
                btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
        }
    }
}
