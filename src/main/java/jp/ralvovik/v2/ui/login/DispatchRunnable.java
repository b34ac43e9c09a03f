/*
 * When run, calls one of two static handlers: type 0 passes the stored value to
 * CreateDemoAccountConfirmContentLayout.onOpenFailed, and any other type passes it to
 * LoginContentLayout.onAgreementError. The stored layout must be of the matching class, or the
 * cast fails.
 */
package jp.ralvovik.v2.ui.login;

import jp.ralvovik.v2.base.BaseContentGroupLayout;

public final class DispatchRunnable implements Runnable {
    public final BaseContentGroupLayout layout;
    public final Object value;
    public final  int type;

    public DispatchRunnable(BaseContentGroupLayout layout, Object value, final int type) {

        this.type = type;
        this.layout = layout;
        this.value = value;
    }

    @Override
    public final void run() {
        switch(this.type) {
            case 0:
                CreateDemoAccountConfirmContentLayout confirmLayout =(CreateDemoAccountConfirmContentLayout) (layout);
                CreateDemoAccountConfirmContentLayout.onOpenFailed(confirmLayout, value);
                break;
            default:
                LoginContentLayout loginLayout = (LoginContentLayout)layout;
                LoginContentLayout.onAgreementError(loginLayout, value);
        }

    }
}
