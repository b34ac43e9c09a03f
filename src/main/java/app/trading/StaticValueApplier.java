/*
 * Runnable that, when run, sets the controller's tabState to the shared AccountController.NO_OP
 * callback.
 */
package app.trading;

import app.picker.PickerCallback;

public final class StaticValueApplier implements Runnable {
    public final int kind;
    public final AccountController target;

    @Override
    public final void run() {
        PickerCallback noop = AccountController.NO_OP;
        this.target.tabState = noop;
    }

    public StaticValueApplier(AccountController target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
