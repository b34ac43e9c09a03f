/*
 * Defers one of two LoginContentLayout steps until run() is called: kind 0 runs the password
 * expiry check, and any other kind finishes login after the agreement.
 */
package jp.ralvovik.v2.ui.login;

public final class LoginContentRunnable implements Runnable {
    public final int kind;
    public final LoginContentLayout layout;

    public LoginContentRunnable(LoginContentLayout layout, int kind) {
        this.kind = kind;
        this.layout = layout;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                LoginContentLayout.runPasswordExpiryCheck(layout);
                break;
            default:
                LoginContentLayout.finishLoginAfterAgreement(layout);
                break;
        }
    }
}
