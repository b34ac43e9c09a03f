/*
 * Routes a click on one of the fluctuation layout's picker fields to its picker, passing along the
 * EditText that receives the chosen text.
 */
package jp.ralvovik.v2.ui.specified_rate_setting_pns.layout;

import android.view.View;
import android.widget.EditText;

public final class FluctuateClickListener implements View.OnClickListener {
    public final int mode;
    public final SpecifiedRateSettingPnsDetailFluctuateContentLayout layout;
    public final EditText text;

    public FluctuateClickListener(SpecifiedRateSettingPnsDetailFluctuateContentLayout screen, EditText editText, int mode) {
        this.mode = mode;
        this.layout = screen;
        this.text = editText;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        EditText text = this.text;
        SpecifiedRateSettingPnsDetailFluctuateContentLayout layout = this.layout;
        // Mode 0 opens the monitoring time unit picker and any other mode opens the rate range
        // picker, so setupView's mode 1 for the rate range field lands in the default branch.
        switch (mode) {
            case 0:
                layout.onUnitClick(text, view); return;
            default:
                layout.onRateRangeClick(text, view); return;
        }
    }

}
