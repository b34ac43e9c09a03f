/*
 * Forwards a compound button's checked change, with the button and its new state, to one of two
 * handlers on the same condition input layout, chosen by the id fixed at construction.
 */
package jp.ralvovik.v2.ui.receipt_history;

import android.widget.CompoundButton;

public final class ReceiptHistoryConditionCheckListener implements CompoundButton.OnCheckedChangeListener {
    // Selects which handler of the layout this listener forwards to.
    public final int id;
    public final ReceiptHistoryConditionHeaderView.ReceiptHistoryConditionInputLayout layout;

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (this.id) {
            case 0:
                this.layout.onAllDayChanged(buttonView, isChecked);
                break;
            // Every id except 0 is treated as the save-conditions switch.
            default:
                this.layout.onSaveConditionsChanged(buttonView, isChecked);
                break;
        }
    }

    /**
     * The layout comes first and the id second; the layout is stored as given and is only used
     * once a change arrives.
     */
    public ReceiptHistoryConditionCheckListener(ReceiptHistoryConditionHeaderView.ReceiptHistoryConditionInputLayout receiptHistoryConditionInputLayout, int i) {
        this.id = i;
        this.layout = receiptHistoryConditionInputLayout;
    }
}
