/*
 * Delivers a string result and the page's request id back into the page by loading a javascript:
 * URL on the bridge's WebView, picking the page function and the argument slot by action code. The
 * bridge posts it to the content view, so run executes on the UI thread, where the WebView may be
 * used. Action 0 answers a settings request through appSettingsReceived. The other codes call
 * responseReceived, and codes 2 and above also dismiss the bridge's progress dialog.
 */
package app.webjs;

import app.check.CommonUtils;

/**
 * Webアプリ用ブリッジクラスの各種パラメータのサーバ通信とアプリ設定のJSコールバックRunnable
 * */
public final class JsCallbackRunnable implements Runnable {
    public final int action;
    public final WebAppBridge bridge;
    public final String value;
    public final String requestId;


    public JsCallbackRunnable(WebAppBridge bridge, String value, String requestId, int action) {
        this.action = action;
        this.bridge = bridge;
        this.value = value;
        this.requestId = requestId;
    }

    // JSの文字列リテラル内に埋め込めるようにエスケープする
    private static String escapeJs(String text) {
        // Backslashes are doubled before quotes are escaped. In the reverse order, the backslash
        // added for a quote would be doubled too: it's would become it\\'s, which ends the literal
        // early, instead of it\'s.
        return text.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    public final void run() {
        String value = this.value;
        int action = this.action;
        String requestId = this.requestId;
        WebAppBridge bridge = this.bridge;
        switch (action) {
            case 0:
                CommonUtils.requireNonNullParam(bridge, "this$0");
                CommonUtils.requireNonNullParam(value, "$value");
                CommonUtils.requireNonNullParam(requestId, "$id");

                String callBackUrl = "javascript:appSettingsReceived('" + escapeJs(value) + "', '" + escapeJs(requestId) + "');";
                bridge.webView.loadUrl(callBackUrl);
                return;
            case 1:
                CommonUtils.requireNonNullParam(bridge, "this$0");
                CommonUtils.requireNonNullParam(value, "$errMsg");
                CommonUtils.requireNonNullParam(requestId, "$id");

                String errCallBackUrl = "javascript:responseReceived('', '" + escapeJs(value) + "', '" + escapeJs(requestId) + "');";
                bridge.webView.loadUrl(errCallBackUrl);
                return;
            case 2:
                CommonUtils.requireNonNullParam(bridge, "this$0");
                CommonUtils.requireNonNullParam(value, "$encodedResParams");
                CommonUtils.requireNonNullParam(requestId, "$id");
                bridge.dismissProgress();

                // responseReceived takes (result, error, id). Success fills the first slot and
                // leaves the error slot empty, and the error branches do the reverse.
                String successUrl = "javascript:responseReceived('" + escapeJs(value) + "', '', '" + escapeJs(requestId) + "');";
                bridge.webView.loadUrl(successUrl);
                return;
            default:
                CommonUtils.requireNonNullParam(bridge, "this$0");
                CommonUtils.requireNonNullParam(value, "$encodedErrMsg");
                CommonUtils.requireNonNullParam(requestId, "$id");
                bridge.dismissProgress();

                String callbackUrl = "javascript:responseReceived('', '" + escapeJs(value) + "', '" + escapeJs(requestId) + "');";
                bridge.webView.loadUrl(callbackUrl);
                return;
        }
    }


}
