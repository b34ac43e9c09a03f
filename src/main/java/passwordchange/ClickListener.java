package passwordchange;

import android.view.View;

import jp.ralvovik.v2.ui.change_password.ChangePasswordContentLayout;

/**
 * Taps of the password change screen: kind 0 the execute button, kind 1 the OK button of the
 * "password changed" dialog (which empties the fields).
 */
public final class ClickListener implements View.OnClickListener {
    public final ChangePasswordContentLayout layout;
    public final int kind;

    public ClickListener(ChangePasswordContentLayout layout, int kind) {
        this.layout = layout;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (this.kind == 0) {
            ChangePasswordContentLayout.dispatchExecuteButtonClick(this.layout, view);
        } else {
            ChangePasswordContentLayout.dispatchClearButtonClick(this.layout, view);
        }
    }
}
