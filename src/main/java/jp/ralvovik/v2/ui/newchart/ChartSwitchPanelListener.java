/*
 * Relays a compound button's checked state to the listener held by ChartSwitchPanel, with the kind
 * fixed at construction choosing which of three toggles is reported.
 */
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
        // Kind 0 is chart order, 1 quick order and any other value tech detail; panel.listener is
        // read on each change, and if it is null the change is dropped.
        switch (kind) {
            case 0:
                if (panel.listener != null) panel.listener.onCheckChangedChartOrder(isChecked);
                break;
            case 1:
                if (panel.listener != null) panel.listener.onCheckChangedQuickOrder(isChecked);
                break;
            default:
                if (panel.listener != null) panel.listener.onCheckChangedTechDetail(isChecked);
                break;
        }
    }
}
