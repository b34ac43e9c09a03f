/*
 * Turns a click into one of two static handlers on LoginContentLayout, so one listener class
 * serves both the agreement link and the execute-agreement action. Each constructor fixes `kind`
 * and what `payload` holds, and onClick casts the payload back to the matching type.
 */
package jp.ralvovik.v2.ui.login;

import android.view.View;

import app.trading.AgreementDocument;
import app.trading.TradingClient;

public final class LoginAgreementClickListener implements View.OnClickListener {
    // 0: agreement link, otherwise: execute agreement
    public final int kind;
    public final LoginContentLayout layout;
    public final AgreementDocument holder;
    public final AgreementDialog dialog;
    public final Object payload;

    /**
     * Link form: kind 0, with the fixed string "agreement" as payload, which onClick passes on as
     * the String argument.
     */
    public LoginAgreementClickListener(LoginContentLayout layout, AgreementDocument parentObj, AgreementDialog dialogObj) {
        this.kind = 0;
        this.layout = layout;
        this.holder = parentObj;
        this.dialog = dialogObj;
        this.payload = "agreement";
    }

    /**
     * Execute form: kind 1, with the TradingClient kept in payload and the dialog and document
     * passed on in a different argument order.
     */
    public LoginAgreementClickListener(LoginContentLayout layout, AgreementDialog dialogObj, AgreementDocument serviceObj, TradingClient clientObj) {
        this.kind = 1;
        this.layout = layout;
        this.dialog = dialogObj;
        this.holder = serviceObj;
        this.payload = clientObj;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                LoginContentLayout.onAgreementLinkClick(layout, holder, dialog, (String) payload, v);
                break;
            default:
                LoginContentLayout.onExecuteAgreementClick(layout, dialog, holder, (TradingClient) payload, v);
                break;
        }
    }
}
