/*
 * Sends one switch's change to the matching static handler of AutoSettlementContentLayout, passing
 * the layout, the switch and its new state; the kind fixed at construction picks the handler.
 */
package jp.ralvovik.v2.ui.auto_settlement;

import android.widget.CompoundButton;

/**
 * The switches of the auto settlement screen: kind 0 the upper base amount, 1 the lower base
 * amount, 2 the time settlement, 3 the confirm screen switch.
 */
public final class CheckedChangeDispatcher implements CompoundButton.OnCheckedChangeListener {
    public final AutoSettlementContentLayout layout;
    public final int kind;

    public CheckedChangeDispatcher(AutoSettlementContentLayout layout, int kind) {
        this.layout = layout;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (this.kind) {
            case 0:
                AutoSettlementContentLayout.onUseUpperAmountSwitchChanged(this.layout, button, isChecked);
                return;
            case 1:
                AutoSettlementContentLayout.onUseLowerAmountSwitchChanged(this.layout, button, isChecked);
                return;
            case 2:
                AutoSettlementContentLayout.onTimeAutoSettlementSwitchChanged(this.layout, button, isChecked);
                return;
            // Every kind other than 0, 1 and 2 lands here, not just 3, so a kind of 7 would also
            // reach the confirm handler.
            default:
                AutoSettlementContentLayout.onDoConfirmSwitchChanged(this.layout, button, isChecked);
                return;
        }
    }
}
