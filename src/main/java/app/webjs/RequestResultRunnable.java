/*
 * Finishes a bridge-started one-time-URL request on the UI thread. Action 0 shows an error dialog
 * describing the failure, and any other action reads the reply and opens its URL. Both paths first
 * dismiss the progress dialog stored on the bridge.
 */
package app.webjs;

import app.check.CommonUtils;

import app.trading.RawResponse;
import app.trading.TradingClient;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;

import org.json.JSONObject;

/**
 * Webアプリ用ブリッジクラスの通信結果処理Runnable
 * */
public final class RequestResultRunnable implements Runnable {
    public final int action;
    public final WebAppBridge bridge;
    public final Object result;

    public RequestResultRunnable(WebAppBridge bridge, Object result, int action) {
        this.action = action;
        this.bridge = bridge;
        this.result = result;
    }

    @Override
    public final void run() {
        int action = this.action;
        Object result = this.result;
        WebAppBridge bridge = this.bridge;
        switch (action) {
            case 0:
                // 通信エラー時のエラーダイアログ表示
                CommonUtils.requireNonNullParam(bridge, "this$0");
                bridge.dismissProgress();
                MainActivity activity = bridge.activity;

                String title = activity.getString(R.string.dialog_title_error);
                String msg = TradingClient.describeError(result);
                String okLabel = activity.getString(R.string.label_ok);
                activity.getHelper().showErrorDialog(title, msg, okLabel, null);
                return;
            default:
                // 取得したワンタイムURLをブラウザで開く
                CommonUtils.requireNonNullParam(bridge, "this$0");
                bridge.dismissProgress();
                RawResponse response = null;
                // A result that is not a RawResponse, or whose body does not parse to JSON, ends
                // here silently once the progress dialog is gone.
                if (result instanceof RawResponse) {
                    response = (RawResponse) result;
                }
                if (response != null) {
                    JSONObject json = response.parseJson();
                    if (json != null) {
                        // optString gives an empty string when oneTimeURL is missing, and that
                        // empty string is still passed to the dialog.
                        String urlString = json.optString("oneTimeURL");
                        bridge.activity.getHelper().showOpenUrlForBrowserDialog(urlString);
                    }
                }
                return;
        }
    }


}
