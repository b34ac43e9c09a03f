/*
 * Routes a click to one of three static handlers according to type, passing along the stored
 * layout and value. Type 0 expects a LoginContentLayout with an AgreementDialog, and type 1 a
 * CreateDemoAccountConfirmContentLayout with a JsonFieldReader. Any other type expects a
 * CreateDemoAccountContentLayout with a ChooserView. A mismatched pair fails with a
 * ClassCastException on click.
 */
package jp.ralvovik.v2.ui.login;

import android.view.View;

import app.trading.JsonFieldReader;

import jp.ralvovik.ui.ChooserView;
import jp.ralvovik.v2.base.BaseContentGroupLayout;

public final class ActionClickListener implements View.OnClickListener {
    public final int type;
    public final BaseContentGroupLayout layout;
    public final Object value;

    public ActionClickListener( BaseContentGroupLayout layout, Object value, final int type) {

        this.type = type;
        this.layout = layout;
        this.value = value;
    }

    @Override
    public final void onClick(View clickedView) {
        switch(this.type) {
            case 0:
                LoginContentLayout loginLayout = (LoginContentLayout) this.layout;
                LoginContentLayout.onAgreementDismissConfirm(loginLayout, (AgreementDialog) value, clickedView);
                break;
            case 1:
                CreateDemoAccountConfirmContentLayout confirmLayout = (CreateDemoAccountConfirmContentLayout) this.layout;
                CreateDemoAccountConfirmContentLayout.onSubmitClicked(confirmLayout, (JsonFieldReader) this.value, clickedView);
                break;
            // Every type other than 0 and 1 lands here.
            default:
                CreateDemoAccountContentLayout inputLayout = (CreateDemoAccountContentLayout) this.layout;
                CreateDemoAccountContentLayout.onConfirmButtonClick(inputLayout, (ChooserView) this.value, clickedView);
        }

    }
}
