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
     * The two callbacks cast listener to different types: BaseChartSetting for grid clicks and
     * BaseChartSetting$4 for color changes. An instance therefore serves only the callback that
     * matches its listener.
     */
    public ColorPickForwarder(View.OnClickListener listener, int index, Button button) {
        this.listener = listener;
        this.index = index;
        this.button = button;
    }

    @Override
    public final void onItemClick(View view, int position, long id, boolean selected) {
        BaseChartSetting.onGridItemClick((BaseChartSetting) listener, index, button, view, position, id, selected);
    }

    @Override
    public final void onColorChanged(int color) {
        BaseChartSetting$4.applyColorFromPicker((BaseChartSetting$4) listener, index, button, color);
    }
}
