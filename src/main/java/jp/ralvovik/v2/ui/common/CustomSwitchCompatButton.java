/*
 * SwitchCompat subclass that sets its on/off labels from string resources when constructed, then
 * looks up the base text and switch tint colors through the activity's ThemeManager.
 */
package jp.ralvovik.v2.ui.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.theme.ThemeManager;

public class CustomSwitchCompatButton extends SwitchCompat {

    public CustomSwitchCompatButton(Context context) {
        this(context, null);
    }

    public CustomSwitchCompatButton(Context context, AttributeSet attrs) {
        // Both shorter constructors fall through to the three-argument one, with the switchStyle
        // attribute as the default style.
        this(context, attrs, R.attr.switchStyle);
    }

    public CustomSwitchCompatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setTextOn(getContext().getString(R.string.switcher_on));
        setTextOff(getContext().getString(R.string.switcher_off));

        // The context must be a MainActivity; any other context makes this cast throw
        // ClassCastException.
        MainActivity activity = (MainActivity) context;
        applyTheme(activity.getThemeManager());
    }

    private void applyTheme(ThemeManager theme) {
        ColorStateList textColor = ColorStateList.valueOf(theme.getColorFromKey("BASE_TEXT_COLOR"));
        int switchTintColor = theme.getColorFromKey("SWITCH_ON_TINT_COLOR");
    }

}
