/*
 * Routes a click to one of three static handlers on a ColorPickerDialogFragment, chosen by the
 * action code fixed at construction, so a single listener class can serve several buttons.
 */
package jp.ralvovik.v2.ui.dialogs;

import android.view.View;

public final class ColorPickerClickListener implements View.OnClickListener {

    public final int action;
    public final ColorPickerDialogFragment fragment;

    /**
     * The fragment comes first and the code second, the reverse of CompoundCheckedDispatcher's
     * constructor.
     */
    public ColorPickerClickListener(ColorPickerDialogFragment fragment, int i) {
        this.action = i;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        ColorPickerDialogFragment colorPickerDialogFragment = this.fragment;
        // Only 0 and 1 are matched; any other code, such as 2 or -1, goes to the third handler.
        switch (i) {
            case 0:
                {
                    ColorPickerDialogFragment.dispatchFirstClick(colorPickerDialogFragment, view);
                    break;
                }
            case 1:
                {
                    ColorPickerDialogFragment.dispatchSecondClick(colorPickerDialogFragment, view);
                    break;
                }
            default:
                {
                    ColorPickerDialogFragment.dispatchThirdClick(colorPickerDialogFragment, view);
                    break;
                }
        }
    }
}
