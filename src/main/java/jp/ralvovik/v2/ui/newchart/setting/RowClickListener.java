package jp.ralvovik.v2.ui.newchart.setting;

import android.view.View;

/**
 * Click on a button of a chart setting row: kind 0 the colour button, kind 1 the line type
 * button.
 */
public final class RowClickListener implements View.OnClickListener {
    public final ChartSettingRowView row;
    public final int kind;

    public RowClickListener(ChartSettingRowView row, int kind) {
        this.row = row;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (this.kind == 0) {
            ChartSettingRowView.onColorBtnClick(this.row, v);
        } else {
            ChartSettingRowView.onLineTypeBtnClick(this.row, v);
        }
    }
}
