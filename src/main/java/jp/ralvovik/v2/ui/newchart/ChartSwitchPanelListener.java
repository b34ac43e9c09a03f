package jp.ralvovik.v2.ui.newchart;

import android.widget.CompoundButton;

public final class ChartSwitchPanelListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final ChartSwitchPanel panel;

    public ChartSwitchPanelListener(ChartSwitchPanel panel, int kind) {
        this.kind = kind;
        this.panel = panel;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 0 is chart order and 1 is quick order. Any other kind goes to tech detail. Both checking
        // and unchecking are forwarded.
        switch (kind) {
            case 0:
                ChartSwitchPanel.dispatchChartOrderChecked(panel, buttonView, isChecked);
                break;
            case 1:
                ChartSwitchPanel.dispatchQuickOrderChecked(panel, buttonView, isChecked);
                break;
            default:
                ChartSwitchPanel.dispatchTechDetailChecked(panel, buttonView, isChecked);
                break;
        }
    }
}
