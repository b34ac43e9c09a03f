/*
 * Adapts a LoginContentLayout to the Transformer and Listener callbacks. onResolve calls
 * onAgreementPostDone whatever the type. accept calls postAgreementResult for type 1 and
 * logLoginError for every other type.
 */
package jp.ralvovik.v2.ui.login;

import app.trading.Listener;
import app.trading.Transformer;

public final class LoginCallback implements Transformer, Listener {
    public final LoginContentLayout layout;
    public final  int type;

    public LoginCallback(LoginContentLayout layout, final int type) {
        this.type = type;
        this.layout = layout;
    }

    @Override
    public final Object onResolve(Object value) {
        return LoginContentLayout.onAgreementPostDone(this.layout, value);
    }

    @Override
    public final void accept(Object value) {
        switch(this.type) {
            case 1:
                LoginContentLayout.postAgreementResult(this.layout, value);
                break;
            default:
                LoginContentLayout.logLoginError(this.layout, value);
        }

    }
}
