/*
 * Carries a layout and payload into one of two callbacks. onResolve hands them to
 * CreateDemoAccountConfirmContentLayout.onExecuteResponse with the payload as a JsonFieldReader.
 * accept hands them to LoginContentLayout.postLoginRetry with the payload as a Runnable. The
 * layout and payload types must therefore match whichever method is invoked, or the casts fail.
 */
package jp.ralvovik.v2.ui.login;

import app.trading.JsonFieldReader;
import app.trading.Listener;
import app.trading.Transformer;

import jp.ralvovik.v2.base.BaseContentGroupLayout;

public final class DelegatingCallback implements Transformer, Listener {
    public final BaseContentGroupLayout layout;
    public final Object payload;

    @Override
    public final Object onResolve(Object value) {
        return CreateDemoAccountConfirmContentLayout.onExecuteResponse((CreateDemoAccountConfirmContentLayout)layout, (JsonFieldReader)payload, value);
    }

    @Override
    public final void accept(Object value) {
        LoginContentLayout loginLayout = (LoginContentLayout)layout;
        LoginContentLayout.postLoginRetry(value, (Runnable)payload, loginLayout);
    }

    public DelegatingCallback(BaseContentGroupLayout layout, Object payload) {

        this.layout = layout;
        this.payload = payload;
    }
}
