package jp.ralvovik.v2.ui.currency_pair_setting;

import app.trading.Listener;

import jp.ralvovik.v2.ui.transfer_request.SecurePasswordRegistLayout;

/**
 * Receives the failure of a settings request: kind 11 passes it to the secure password
 * registration screen.
 */
public final class SettingDispatchCallback implements Listener {
    public final int kind;
    public final Object target;

    public SettingDispatchCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(Object obj) {
        SecurePasswordRegistLayout.handleRegistFailure((SecurePasswordRegistLayout) this.target, obj);
    }
}
