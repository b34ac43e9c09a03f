/*
 * Applies top-bar changes the page requests, run on the UI thread after the bridge posts it.
 * Action 0 sets the title. Any other action shows a back-arrow custom left button and attaches a
 * click listener to it.
 */
package app.webjs;

import app.check.CommonUtils;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.v2.base.BaseContentLayout;
import jp.ralvovik.v2.ui.design_setting.DispatchingClickListener;

/**
 * Webアプリ用ブリッジクラスの各種TopBar Runnable
 * */
public final class TopBarRunnable implements Runnable {
    public final int action;
    public final WebAppBridge bridge;
    public final String value;

    public TopBarRunnable(WebAppBridge bridge, String value, int action) {
        this.action = action;
        this.bridge = bridge;
        this.value = value;
    }

    @Override
    public final void run() {
        String value = this.value;
        WebAppBridge bridge = this.bridge;
        switch (this.action) {
            case 0:
                CommonUtils.requireNonNullParam(bridge, "this$0");
                CommonUtils.requireNonNullParam(value, "$title");

                bridge.contentView.setTitle(value);
                return;
            default:
                CommonUtils.requireNonNullParam(bridge, "this$0");
                // This branch receives only "back", because navigationPutButton filters on that
                // id.
                CommonUtils.requireNonNullParam(value, "$btnId");
                Integer imgResId = R.drawable.baseline_arrow_back_white_24;
                BaseContentLayout contentView = bridge.contentView;
                contentView.setShowCustomTopLeftBtn(true, imgResId);

                // The listener gets the code 10, the bridge and the button id. Setting it replaces
                // any listener attached by an earlier call, so repeated requests do not stack
                // handlers.
                DispatchingClickListener listener = new DispatchingClickListener(10, bridge, value);
                contentView.mTopBar.mBtnLeftCustom.setOnClickListener(listener);
        }
    }


}
