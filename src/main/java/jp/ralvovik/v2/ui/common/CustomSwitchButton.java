/*
 * Switch-style CheckableText whose on/off labels come from string resources and whose text color
 * and on-state background are set from the activity's theme colors when it is constructed.
 */
package jp.ralvovik.v2.ui.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.theme.ThemeManager;
import app.widget.CheckableText;

public class CustomSwitchButton extends CheckableText {

    public CustomSwitchButton(Context context) {
        this(context, null);
    }

    public CustomSwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.switchStyle);
    }

    public CustomSwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setTextOn(getContext().getString(R.string.switcher_on));
        setTextOff(getContext().getString(R.string.switcher_off));

        // The context must be a MainActivity; any other context makes this cast throw
        // ClassCastException, so the view cannot be built there.
        MainActivity activity = (MainActivity) context;
        applyTheme(activity.getThemeManager());
    }

    private void applyTheme(ThemeManager theme) {
        setOnOffTextColor(ColorStateList.valueOf(theme.getColorFromKey("BASE_TEXT_COLOR")));
        setOnOffBackground(theme.getColorFromKey("SWITCH_ON_TINT_COLOR"));
    }
}
