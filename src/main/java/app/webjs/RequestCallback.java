/*
 * Routes the outcome of a server request to whoever started it. Each instance holds either a
 * bridge or a screen layout, depending on the constructor used, and the other field stays null.
 * onResolve handles the reply and accept handles the failure. Both test the screen's type first
 * and call that layout's static handler. With no screen, they post a RequestResultRunnable to the
 * bridge's content view so the result is handled on the UI thread.
 */
package app.webjs;

import app.check.CommonUtils;

import app.trading.Listener;
import app.trading.Transformer;

import jp.ralvovik.v2.ui.cfd_new_account.CfdNewAccountContentLayout;
import jp.ralvovik.v2.ui.change_password.ChangePasswordContentLayout;
import jp.ralvovik.v2.ui.quick_deposit.QuickDepositContentLayout;

/**
 * Webアプリ用ブリッジクラスの通信結果のコールバック
 * The same callback serves the request of the password change, CFD account opening and quick
 * deposit screens: the reply (then) and the failure (receiver) go to the screen that sent it.
 * */
public final class RequestCallback implements Transformer, Listener {
    /**
     * Set only by the bridge constructor. The screen constructors leave it null, and a screen
     * branch returns before this field is read.
     */
    public final WebAppBridge bridge;
    public final Object screen;

    public RequestCallback(WebAppBridge bridge) {
        this.bridge = bridge;
        this.screen = null;
    }

    public RequestCallback(ChangePasswordContentLayout screen) {
        this.bridge = null;
        this.screen = screen;
    }

    public RequestCallback(CfdNewAccountContentLayout screen) {
        this.bridge = null;
        this.screen = screen;
    }

    public RequestCallback(QuickDepositContentLayout screen) {
        this.bridge = null;
        this.screen = screen;
    }

    @Override
    public final Object onResolve(Object it) {
        // The instanceof chain is the dispatch. Each screen constructor stores one of these three
        // types, so exactly one branch matches. A null screen matches none and falls through to
        // the bridge path.
        if (this.screen instanceof ChangePasswordContentLayout) {
            return ChangePasswordContentLayout.dispatchChangeResponse((ChangePasswordContentLayout) this.screen, it);
        }
        if (this.screen instanceof CfdNewAccountContentLayout) {
            return CfdNewAccountContentLayout.dispatchOneTimeUrlResponse((CfdNewAccountContentLayout) this.screen, it);
        }
        if (this.screen instanceof QuickDepositContentLayout) {
            return QuickDepositContentLayout.onUrlRequestResponse((QuickDepositContentLayout) this.screen, it);
        }
        WebAppBridge bridge = this.bridge;
        CommonUtils.requireNonNullParam(bridge, "this$0");
        // Action 1 treats the reply as a one-time URL response and opens that URL in the browser
        // dialog.
        RequestResultRunnable runnable = new RequestResultRunnable(bridge, it, 1);
        // The boxed result of post is returned as this step's value.
        return bridge.contentView.post(runnable);
    }

    @Override
    public final void accept(Object it) {
        if (this.screen instanceof ChangePasswordContentLayout) {
            ChangePasswordContentLayout.dispatchChangeResult((ChangePasswordContentLayout) this.screen, it);
            return;
        }
        if (this.screen instanceof CfdNewAccountContentLayout) {
            CfdNewAccountContentLayout.dispatchOneTimeUrlFailure((CfdNewAccountContentLayout) this.screen, it);
            return;
        }
        if (this.screen instanceof QuickDepositContentLayout) {
            QuickDepositContentLayout.onUrlRequestFailure((QuickDepositContentLayout) this.screen, it);
            return;
        }
        WebAppBridge bridge = this.bridge;
        CommonUtils.requireNonNullParam(bridge, "this$0");
        // Action 0 shows an error dialog built from the failure object.
        RequestResultRunnable runnable = new RequestResultRunnable(bridge, it, 0);
        bridge.contentView.post(runnable);
    }
}
