package jp.ralvovik.v2.ui.newchart.setting_content;

import android.view.View;
import android.widget.Button;

import jp.ralvovik.v2.ui.dialogs.ColorPickerDialogFragment;
import app.popover.OnGridItemClickListener;

// Forwards grid and color callbacks to the captured listener.
public final class ColorPickForwarder implements ColorPickerDialogFragment.OnColorChangedListener, OnGridItemClickListener {

    public final Button button;
    public final View.OnClickListener listener;
    public final int index;

    /**
     * The two callbacks cast listener to different types: BaseChartSetting for both. An instance
     * serves the callback of one row of buttons (index) and its button.
     */
    public ColorPickForwarder(View.OnClickListener listener, int index, Button button) {
        this.listener = listener;
        this.index = index;
        this.button = button;
    }

    @Override
    public final void onItemClick(View view, int position, long id, boolean selected) {
        BaseChartSetting.forwardLineTypeSelected((BaseChartSetting) listener, index, button, view, position, id, selected);
    }

    @Override
    public final void onColorChanged(int color) {
        BaseChartSetting.applyColorFromPicker((BaseChartSetting) listener, index, button, color);
    }
}
