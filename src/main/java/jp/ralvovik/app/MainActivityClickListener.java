/*
 * Forwards a click to one of two reconnect handlers on the stored activity, chosen by the action
 * code.
 */
package jp.ralvovik.app;

import android.view.View;

// $FF: synthetic class
public final class MainActivityClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int id;

    public MainActivityClickListener(MainActivity target, int action) {
        this.id = action;
        this.activity = target;
    }

    @Override
    public final void onClick(View view) {
        int action = this.id;
        MainActivity activity = this.activity;
        // Only 0 selects the first reconnect handler; any other code, including a negative one,
        // selects the alternate handler.
        switch (action) {
            case 0:
                jp.ralvovik.app.MainActivity.onReconnectButtonClick(activity, view);
                break;
            default:
                jp.ralvovik.app.MainActivity.onReconnectAltButtonClick(activity, view);
                break;
        }
    }
}
