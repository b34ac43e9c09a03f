/*
 * Callback object holding the RateController; DelayedPost passes it to the Handler once the rate
 * delay ends.
 */
package app.logging;

import app.function.FunctionBase;

public final class RateUpdateTask extends FunctionBase {
    public final RateController controller;

    public RateUpdateTask(RateController rateController) {
        this.controller = rateController;
    }
}
