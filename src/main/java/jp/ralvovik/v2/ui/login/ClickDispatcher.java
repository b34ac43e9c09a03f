/*
 * Routes a click on a CreateDemoAccountContentLayout to its privacy handler when type is 0, and to
 * its browser handler for every other type.
 */
package jp.ralvovik.v2.ui.login;

import android.view.View;

public final class ClickDispatcher implements View.OnClickListener {
    public final int type;
    public final CreateDemoAccountContentLayout layout;

    public ClickDispatcher( CreateDemoAccountContentLayout layout,final int type) {
        this.type = type;
        this.layout = layout;
    }

    @Override
    public final void onClick(View v) {
        switch(this.type) {
            case 0:
                CreateDemoAccountContentLayout.onPrivacyButtonClick(layout, v);
                break;
            default:
                CreateDemoAccountContentLayout.onBrowserButtonClick(layout, v);
        }

    }
}
