/*
 * Forwards a CompoundButton's check-state changes to a DealingHistoryConditionInputLayout. Kind 0
 * goes to onPrimaryCheckedChanged and any other kind to onSecondaryCheckedChanged, passing the
 * button and its new state unchanged.
 */
package jp.ralvovik.v2.ui.dealing_history;

import android.widget.CompoundButton;

public final class ClickAction implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final DealingHistoryConditionHeaderView.DealingHistoryConditionInputLayout layout;

    public ClickAction(DealingHistoryConditionHeaderView.DealingHistoryConditionInputLayout layout, int kind) {
        this.kind = kind;
        this.layout = layout;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        int kind = this.kind;
        DealingHistoryConditionHeaderView.DealingHistoryConditionInputLayout layout = this.layout;
        switch (kind) {
            case 0:
                layout.onPrimaryCheckedChanged(button, checked);
                return;
            default:
                layout.onSecondaryCheckedChanged(button, checked);
                return;
        }
    }
}
