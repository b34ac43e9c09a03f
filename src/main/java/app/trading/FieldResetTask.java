/*
 * Runnable that, when run, points target.positionSource at the static
 * AutoSettlementHandler.sharedIdentity. Both switch branches make the same assignment, so mode
 * does not change the result.
 */
package app.trading;

import app.picker.PickerCallback;

public final class FieldResetTask implements Runnable
{
    public final int mode;
    public final AutoSettlementHandler target;
    
    @Override
    public final void run() {
        // Read at run time, so the task uses whatever sharedIdentity holds when it executes, not
        // when it was created.
        final PickerCallback sharedIdentity = AutoSettlementHandler.sharedIdentity;
        switch (this.mode) {
            case 0: {
                this.target.positionSource = sharedIdentity;
                return;
            }
            default: {
                this.target.positionSource = sharedIdentity;
                return;
            }
        }
    }
    
    public FieldResetTask(final AutoSettlementHandler target, final int mode) {
        this.mode = mode;
        this.target = target;
    }
}
