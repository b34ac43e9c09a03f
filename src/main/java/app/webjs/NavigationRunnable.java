/*
 * Carries out the screen changes the web page asks for through the bridge, chosen by an action
 * code and run on the UI thread after the bridge posts it. Codes 0 to 2 open another native
 * screen, and 3 and 4 hand a URL to the activity's open-in-browser dialog. Any other code hides
 * the custom top-left button. Code 4 first fetches a one-time URL from the server: it stores a
 * progress dialog on the bridge and registers RequestCallback objects, whose result path later
 * dismisses that dialog and opens the URL.
 */
package app.webjs;

import android.app.AlertDialog;
import android.os.Bundle;

import app.check.CommonUtils;

import app.trading.AppConfig;
import app.trading.HttpRequest;
import app.trading.TradingClient;

import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.secure_password_save_type_setting.SecurePasswordSaveTypeSettingContentLayout;
import jp.ralvovik.v2.ui.transfer_request.SecurePasswordRegistLayout;

/**
 * Webアプリ用ブリッジクラスの各種ナビゲーションRunnable
 * */
public final class NavigationRunnable implements Runnable {
    /**
     * WebAppBridge.changePage passes 0 to 4 and navigationRemoveButton passes 5, which falls to
     * the default branch.
     */
    public final int action;
    public final WebAppBridge bridge;

    public NavigationRunnable(WebAppBridge bridge, int action) {
        this.action = action;
        this.bridge = bridge;
    }

    @Override
    public final void run() {
        WebAppBridge bridge = this.bridge;
        switch (this.action) {
            case 0:
                // 入出金画面へ遷移
                CommonUtils.requireNonNullParam(bridge, "this$0");
                bridge.contentView.changeScreen(ScreenId.DEPOSITS_N_WITHDRAWALS, null);
                return;
            case 1:
                // 暗証番号登録画面
                CommonUtils.requireNonNullParam(bridge, "this$0");

                // The same bundle goes both to the new layout's constructor and to openNextScreen.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isShowTopLeftButton", true);
                bundle.putBoolean("isShowShortcutMenu", true);

                SecurePasswordRegistLayout layout = new SecurePasswordRegistLayout(bridge.activity, bundle);
                bridge.activity.mContentGroupLayout.openNextScreen(layout, bundle);
                return;
            case 2:
                // 暗証番号保存方法設定画面
                CommonUtils.requireNonNullParam(bridge, "this$0");

                Bundle bundle2 = new Bundle();
                bundle2.putBoolean("isShowTopLeftButton", true);
                bundle2.putBoolean("isShowShortcutMenu", true);

                SecurePasswordSaveTypeSettingContentLayout settingLayout = new SecurePasswordSaveTypeSettingContentLayout(bridge.activity, bundle2);
                bridge.activity.mContentGroupLayout.openNextScreen(settingLayout, bundle2);
                return;
            case 3:
                // ブラウザで暗証番号のロック解除画面を表示する
                {
                    CommonUtils.requireNonNullParam(bridge, "this$0");
                    String url = AppConfig.getString("SecurePasswordUnlockURL");
                    // With no configured URL nothing happens: no dialog appears and the page gets
                    // no reply.
                    if (url != null) {
                        MainActivity activity = bridge.activity;
                        activity.getHelper().showOpenUrlForBrowserDialog(url);
                    }
                    return;
                }
            case 4:
                // CFD口座開設用のワンタイムURLを取得してブラウザで開く
                {
                    CommonUtils.requireNonNullParam(bridge, "this$0");
                    // Any dialog still open from an earlier request is closed before the new one
                    // is stored. The bridge holds only one reference, so an overwritten dialog
                    // could no longer be dismissed.
                    bridge.dismissProgress();
                    MainActivity activity = bridge.activity;
                    AlertDialog showProgress = activity.showProgress();
                    bridge.progressDialog = showProgress;
                    TradingClient raptor = activity.raptor;
                    String cfdOneTimeUrlApi = "/condor-server-ws/services/oneTimeService/getOneTimeUrlCfdOpenAccount";
                    HttpRequest httpRequest = raptor.createCompanyRequest(cfdOneTimeUrlApi);
                    // then handles the reply by posting RequestResultRunnable action 1, which
                    // opens the oneTimeURL. receiver handles failure by posting action 0, an error
                    // dialog. Both dismiss the dialog stored above, and neither reports back to
                    // the page.
                    raptor.startRequest(httpRequest).then(new RequestCallback(bridge)).receiver = new RequestCallback(bridge);
                    return;
                }
            default:
                // ナビゲーションバー左上のカスタムボタンを非表示
                CommonUtils.requireNonNullParam(bridge, "this$0");
                // Reached for action 5 and for any unmatched code. It undoes what TopBarRunnable's
                // button branch sets up.
                bridge.contentView.setShowCustomTopLeftBtn(false, null);
        }
    }


}
