/*
 * Routes a click on the login screen to one of three static LoginContentLayout handlers, chosen by
 * the `kind` given at construction: 0 login, 1 create account, and any other value the
 * demo-account handler.
 */
package jp.ralvovik.v2.ui.login;

import android.view.View;

public final class LoginContentClickListener implements View.OnClickListener {
    public final int kind;
    public final LoginContentLayout layout;

    public LoginContentClickListener(LoginContentLayout layout, int kind) {
        this.kind = kind;
        this.layout = layout;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                LoginContentLayout.onLoginButtonClick(layout, v);
                break;
            case 1:
                LoginContentLayout.onCreateAccountClick(layout, v);
                break;
            default:
                LoginContentLayout.onCreateDemoAccountClick(layout, v);
                break;
        }
    }
}
