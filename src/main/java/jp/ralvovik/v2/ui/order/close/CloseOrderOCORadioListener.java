package jp.ralvovik.v2.ui.order.close;

import android.widget.RadioGroup;

/**
 * Radio listener for the layout. Kind 0 calls onPrimaryRadioChanged and any other value calls
 * onSecondaryRadioChanged, passing the checked id through.
 */
public final class CloseOrderOCORadioListener implements RadioGroup.OnCheckedChangeListener {
    public final int kind;
    public final CloseOrderOCOPropertiesLayout layout;

    public CloseOrderOCORadioListener(CloseOrderOCOPropertiesLayout closeOrderOCOPropertiesLayout, int kind) {
        this.kind = kind;
        this.layout = closeOrderOCOPropertiesLayout;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (this.kind) {
            case 0:
                CloseOrderOCOPropertiesLayout.onPrimaryRadioChanged(this.layout, radioGroup, i);
                return;
            default:
                CloseOrderOCOPropertiesLayout.onSecondaryRadioChanged(this.layout, radioGroup, i);
                return;
        }
    }
}
