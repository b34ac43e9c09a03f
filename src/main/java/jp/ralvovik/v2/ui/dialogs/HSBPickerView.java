/*
 * Combines a hue-saturation area above a brightness strip into one HSB color picker and reports
 * the combined color as an int. Each child calls back into this view with its own components. The
 * view stores the latest hue, saturation and brightness, rebuilds the color with Color.HSVToColor,
 * and passes it to its listener. setColor pushes a color into the stored components and both
 * children without calling the listener. All three constructors build the same two children and
 * the same constraints.
 */
package jp.ralvovik.v2.ui.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.check.CommonUtils;

import jp.co.okasan_online.activefx.R;

/**
 * Both child interfaces declare onColorChanged with different parameters, so the two overloads
 * below tell the sources apart: two floats come from the hue-saturation area, one float from the
 * brightness strip.
 */
public final class HSBPickerView extends ConstraintLayout implements HueSaturationPickerView.OnColorChangedListener, BrightnessPickerView.OnColorChangedListener {

    /**
     * Receives the full color built from all three stored components whenever either child
     * changes.
     */
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private final HueSaturationPickerView hueSaturationPickerView;
    private final BrightnessPickerView brightnessPickerView;
    private HSBPickerView.OnColorChangedListener listener;
    /**
     * Until setColor or a brightness callback runs, brightness stays at 0, and HSVToColor then
     * yields black whatever hue and saturation are chosen.
     */
    private float hue;
    private float saturation;
    private float brightness;
    /**
     * Pixels per dp, used to turn the 10 dp gap and the 50 dp strip height into pixels.
     */
    private final float density;

    @Override
    public void onColorChanged(float hue, float saturation) {
        this.hue = hue;
        this.saturation = saturation;
        // For example, hue 120, saturation 1 and brightness 1 give opaque green, 0xFF00FF00.
        final int color = Color.HSVToColor(new float[] {hue, saturation, brightness});
        final OnColorChangedListener listener = this.listener;

        if (listener != null) {
            listener.onColorChanged(color);
        }

        // The strip is told the new hue and saturation only after the listener has run.
        brightnessPickerView.setHueAndSaturation(hue, saturation);
    }

    @Override
    public void onColorChanged(float brightness) {
        this.brightness = brightness;
        final int color = Color.HSVToColor(new float[] {hue, saturation, brightness});
        final OnColorChangedListener listener = this.listener;

        if (listener != null) {
            listener.onColorChanged(color);
        }
    }

    public HSBPickerView(@NonNull Context context) {
        super(context);
        CommonUtils.requireNonNullParam(context, "context");
        hueSaturationPickerView = new HueSaturationPickerView(getContext());
        brightnessPickerView = new BrightnessPickerView(getContext());
        density = getContext().getResources().getDisplayMetrics().density;
        // The ConstraintSet below addresses the children by these ids, so they must be set before
        // the constraints are built.
        hueSaturationPickerView.setId(R.id.hue_saturation_picker_view);
        hueSaturationPickerView.setOnColorChangedListener(this);
        addView(hueSaturationPickerView);
        brightnessPickerView.setId(R.id.brightness_picker_view);
        brightnessPickerView.setOnColorChangedListener(this);
        addView(brightnessPickerView);
        // sides: 3 = top, 4 = bottom; target 0 = parent
        final ConstraintSet constraintSet = new ConstraintSet();
        // Cloning copies the layout params of the children just added, so the set contains both
        // views.
        constraintSet.clone(this);
        constraintSet.constrainWidth(hueSaturationPickerView.getId(), ViewGroup.LayoutParams.MATCH_PARENT);
        // A height of 0 lets the constraints decide, so this area fills the space from the
        // parent's top down to 10 dp above the strip.
        constraintSet.constrainHeight(hueSaturationPickerView.getId(), 0);
        constraintSet.connect(hueSaturationPickerView.getId(), 3, 0, 3, 0);
        // At a density of 2, the 10 dp gap is 20 px.
        constraintSet.connect(hueSaturationPickerView.getId(), 4, brightnessPickerView.getId(), 3, (int) (10 * density));
        constraintSet.constrainWidth(brightnessPickerView.getId(), ViewGroup.LayoutParams.MATCH_PARENT);
        // At a density of 2, the strip is 100 px tall.
        constraintSet.constrainHeight(brightnessPickerView.getId(), (int) (50 * density));
        // Pinning the strip to the parent's bottom keeps it at the foot of the view, while the
        // area above takes the remaining height.
        constraintSet.connect(brightnessPickerView.getId(), 4, 0, 4, 0);
        // Writes the constraints back onto the children's layout params.
        constraintSet.applyTo(this);
    }

    /**
     * The same setup as the one-argument constructor; attrs must also be non-null.
     */
    public HSBPickerView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        CommonUtils.requireNonNullParam(context, "context");
        CommonUtils.requireNonNullParam(attrs, "attrs");
        hueSaturationPickerView = new HueSaturationPickerView(getContext());
        brightnessPickerView = new BrightnessPickerView(getContext());
        density = getContext().getResources().getDisplayMetrics().density;
        hueSaturationPickerView.setId(R.id.hue_saturation_picker_view);
        hueSaturationPickerView.setOnColorChangedListener(this);
        addView(hueSaturationPickerView);
        brightnessPickerView.setId(R.id.brightness_picker_view);
        brightnessPickerView.setOnColorChangedListener(this);
        addView(brightnessPickerView);
        // sides: 3 = top, 4 = bottom; target 0 = parent
        final ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        constraintSet.constrainWidth(hueSaturationPickerView.getId(), ViewGroup.LayoutParams.MATCH_PARENT);
        constraintSet.constrainHeight(hueSaturationPickerView.getId(), 0);
        constraintSet.connect(hueSaturationPickerView.getId(), 3, 0, 3, 0);
        constraintSet.connect(hueSaturationPickerView.getId(), 4, brightnessPickerView.getId(), 3, (int) (10 * density));
        constraintSet.constrainWidth(brightnessPickerView.getId(), ViewGroup.LayoutParams.MATCH_PARENT);
        constraintSet.constrainHeight(brightnessPickerView.getId(), (int) (50 * density));
        constraintSet.connect(brightnessPickerView.getId(), 4, 0, 4, 0);
        constraintSet.applyTo(this);
    }

    /**
     * The same setup again; defStyleAttr is passed only to the superclass.
     */
    public HSBPickerView(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CommonUtils.requireNonNullParam(context, "context");
        CommonUtils.requireNonNullParam(attrs, "attrs");
        hueSaturationPickerView = new HueSaturationPickerView(getContext());
        brightnessPickerView = new BrightnessPickerView(getContext());
        density = getContext().getResources().getDisplayMetrics().density;
        hueSaturationPickerView.setId(R.id.hue_saturation_picker_view);
        hueSaturationPickerView.setOnColorChangedListener(this);
        addView(hueSaturationPickerView);
        brightnessPickerView.setId(R.id.brightness_picker_view);
        brightnessPickerView.setOnColorChangedListener(this);
        addView(brightnessPickerView);
        // sides: 3 = top, 4 = bottom; target 0 = parent
        final ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        constraintSet.constrainWidth(hueSaturationPickerView.getId(), ViewGroup.LayoutParams.MATCH_PARENT);
        constraintSet.constrainHeight(hueSaturationPickerView.getId(), 0);
        constraintSet.connect(hueSaturationPickerView.getId(), 3, 0, 3, 0);
        constraintSet.connect(hueSaturationPickerView.getId(), 4, brightnessPickerView.getId(), 3, (int) (10 * density));
        constraintSet.constrainWidth(brightnessPickerView.getId(), ViewGroup.LayoutParams.MATCH_PARENT);
        constraintSet.constrainHeight(brightnessPickerView.getId(), (int) (50 * density));
        constraintSet.connect(brightnessPickerView.getId(), 4, 0, 4, 0);
        constraintSet.applyTo(this);
    }

    public final void setColor(int color) {
        // The components are stored so that later callbacks from one child combine with the values
        // set here.
        final float[] hsb = ColorPickerUtil.Companion.getHSB(color);
        hue = hsb[0];
        saturation = hsb[1];
        brightness = hsb[2];
        // Both children receive the raw color; the listener is not called by this method.
        hueSaturationPickerView.setColor(color);
        brightnessPickerView.setColor(color);
    }

    /**
     * Replaces any earlier listener.
     */
    public final void setOnColorChangedListener(@NonNull HSBPickerView.OnColorChangedListener listener) {
        CommonUtils.requireNonNullParam(listener, "listener");
        this.listener = listener;
    }
}
