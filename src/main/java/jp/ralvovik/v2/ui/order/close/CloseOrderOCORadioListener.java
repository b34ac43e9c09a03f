package jp.ralvovik.v2.ui.order.close;

import android.widget.RadioGroup;

/**
 * Radio listener for the layout. Kind 0 calls refreshOco2OrderType and any other value calls
 * applyOco2RateType, passing the checked id through.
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
                this.layout.refreshOco2OrderType(radioGroup, i);
                return;
            default:
                this.layout.applyOco2RateType(radioGroup, i);
                return;
        }
    }
}
