/*
 * Routes a checkbox's checked-state change to one of four update methods on the auto-settlement
 * layout. The method is chosen by the branch index fixed at construction, and the listener keeps
 * no other state.
 */
package jp.ralvovik.v2.ui.auto_settlement;

import android.widget.CompoundButton;

public final class AutoSettlementToggleListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Selects the layout method: 0 for upper amount, 1 for lower amount, 2 for time controls, and
     * any other value for the execute button text.
     */
    public final int branchIndex;
    public final AutoSettlementContentLayout layout;

    public AutoSettlementToggleListener(AutoSettlementContentLayout autoSettlementContentLayout, int i) {
        this.branchIndex = i;
        this.layout = autoSettlementContentLayout;
    }

    @Override
    public final void onCheckedChanged(CompoundButton checkBox, boolean z) {
        int branchIndex = this.branchIndex;
        AutoSettlementContentLayout autoSettlementContentLayout = this.layout;
        // Each case returns, so the call after the switch runs only for indices outside 0 to 2.
        // For example, index 3 or -1 updates the execute button text.
        switch (branchIndex) {
            case 1: {
                AutoSettlementContentLayout autoSettlementContentLayout2 = autoSettlementContentLayout;
                autoSettlementContentLayout2.updateLowerAmountEnabled(checkBox, z);
                return;
            }
            case 0: {
                AutoSettlementContentLayout autoSettlementContentLayout3 = autoSettlementContentLayout;
                autoSettlementContentLayout3.updateUpperAmountEnabled(checkBox, z);
                return;
            }
            case 2: {
                AutoSettlementContentLayout autoSettlementContentLayout4 = autoSettlementContentLayout;
                autoSettlementContentLayout4.updateTimeControlsEnabled(checkBox, z);
                return;
            }
        }
        AutoSettlementContentLayout autoSettlementContentLayout5 = autoSettlementContentLayout;
        autoSettlementContentLayout5.updateExecuteButtonText(checkBox, z);
    }
}
