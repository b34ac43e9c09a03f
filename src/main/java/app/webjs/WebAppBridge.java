/*
 * Connects a WebView page to the native app. The constructor enables JavaScript and registers this
 * object as Android, so the page calls the @JavascriptInterface methods. WebView invokes those
 * methods off the UI thread, so view work is wrapped in runnables and posted to the content view.
 * Replies go back as javascript: URLs built by JsCallbackRunnable and are matched by the id the
 * page supplied. progressDialog is the shared state: a request shows it, and dismissProgress
 * closes it when the answer arrives.
 */
package app.webjs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;


import app.check.CommonUtils;

import app.settings.AppSettings;

import app.trading.AppConfig;
import app.trading.HttpRequest;
import app.trading.JsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentLayout;

import mode.ModeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Webアプリ用ブリッジクラス
 * */
public final class WebAppBridge {
    public final BaseContentLayout contentView;
    public final WebView webView;
    public final MainActivity activity;
    /**
     * Set by the posted request runnables to the dialog they show, and cleared by dismissProgress.
     */
    public AlertDialog progressDialog;

    public WebAppBridge(BaseContentLayout view, WebView webView, MainActivity activity) {
        CommonUtils.requireNonNullParam(view, "view");
        this.contentView = view;
        this.webView = webView;
        this.activity = activity;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // From here on, the page's script can call each @JavascriptInterface method below as
        // Android.methodName(...).
        webView.addJavascriptInterface(this, "Android");
        WebSettings settings2 = webView.getSettings();
        settings2.setAllowUniversalAccessFromFileURLs(false);
        WebSettings settings3 = webView.getSettings();
        settings3.setDomStorageEnabled(true);
        // Color 0 is fully transparent, so the native layout behind the WebView shows through
        // areas the page leaves uncolored.
        webView.setBackgroundColor(0);
    }

    public final void dismissProgress() {
        Dialog dialog = this.progressDialog;
        // Resetting the field to null makes repeated calls harmless: a later call finds null and
        // does nothing.
        if (dialog != null) {
            CommonUtils.checkNotNull(dialog);
            dialog.dismiss();
            this.progressDialog = null;
        }
    }

    public final void loadPage(String name) {
        // 会社IDに応じたcompanyNameを付与する
        int companyId = AppConfig.getCompanyId();
        // Company ids 1, 2, 4 and 7 each map to a fixed companyName. Any other id keeps the empty
        // string; for example, id 3 produces companyName= with no value.
        String logoName = "";
        if (companyId != 1) {
            if (companyId == 2) {
                logoName = "brandeast";
            } else if (companyId != 4) {
                if (companyId == 7) {
                    logoName = "brandwest";
                }
            } else {
                logoName = "brandsouth";
            }
        } else {
            logoName = "brandnorth";
        }
        String baseUrl = "file:///android_asset/brandnorth-webapp/index.html";
        // Every page comes from the same bundled index.html. The page and the brand are chosen
        // only by these query parameters.
        String url = baseUrl + "?page=" + name + "&platform=android&companyName=" + logoName;
        this.webView.loadUrl(url);
    }

    @JavascriptInterface
    public final void appSettingsRequest(String key, String id) {
        CommonUtils.requireNonNullParam(key, "key");
        CommonUtils.requireNonNullParam(id, "id");

        // Stays empty when no value is found, so the page receives an empty string rather than no
        // reply.
        String value = "";
        int keyHash = key.hashCode();
        MainActivity activity = this.activity;
        // The labeled block lets the three special keys skip the generic settings lookup. If the
        // hash matches but the equals check fails, only the switch is left, so the key falls
        // through to that lookup.
        resolved:
        {
            switch (keyHash) {
                case -1957649091:
                    if (key.equals("cfdAccountHoldStatus")) {
                        // The hold status is sent as its numeric code, converted to text.
                        value = String.valueOf(ModeUtil.codeOf(activity.raptor.settings.holdStatus));
                        break resolved;
                    }
                    break;
                case -1455196039:
                    if (key.equals("securePasswordUnlockURL")) {
                        String unlockUrl = AppConfig.getString("SecurePasswordUnlockURL");
                        if (unlockUrl != null) {
                            value = unlockUrl;
                        }
                        break resolved;
                    }
                    break;
                case 715395890:
                    if (key.equals("securePassword")) {
                        AppSettings appSettings = activity.getFXManager().getAppSettings();
                        int saveType = appSettings.getSecurePasswordSaveType();
                        String decode = null;
                        // 保存タイプが2の場合のみ、保存済みの暗証番号を復号して返す
                        if (saveType == 2) {
                            String defaultValue = "";
                            String settingKey = "secure_password";
                            String encodedSecurePassword = appSettings.getString(settingKey, defaultValue);
                            MainActivity context = this.activity;
                            // If decrypt returns null, or the save type is not 2, value stays
                            // empty.
                            decode = AppSettings.decrypt(context, encodedSecurePassword);
                        }
                        if (decode != null) {
                            value = decode;
                        }
                        break resolved;
                    }
                    break;
            }

            // 上記以外のキーはアプリ設定の値を返す
            String settingValue = activity.getFXManager().getAppSettings().getString(key, null);
            if (settingValue != null) {
                value = settingValue;
            }
        }

        JsCallbackRunnable callback = new JsCallbackRunnable(this, value, id, 0);
        // Posted because the callback's loadUrl must run on the UI thread, not on the JavaScript
        // interface thread that called this method.
        this.contentView.post(callback);
    }

    @JavascriptInterface
    public final void sendRequest(String serviceUrl, String params, String id) {
        CommonUtils.requireNonNullParam(serviceUrl, "serviceUrl");
        CommonUtils.requireNonNullParam(params, "params");
        CommonUtils.requireNonNullParam(id, "id");


        JSONObject paramJson;
        try {
            // Unparseable params are answered at once as action 1, with a fixed error message in
            // the error slot. No request is built and no progress dialog is shown.
            paramJson = new JSONObject(params);
        } catch (JSONException e) {
            JsCallbackRunnable errorCallback = new JsCallbackRunnable(this, "JSONException\u304c\u767a\u751f\u3057\u307e\u3057\u305f", id, 1);
            this.contentView.post(errorCallback);
            return;
        }

        MainActivity activity = this.activity;
        HttpRequest httpRequest = activity.raptor.createCompanyRequest(serviceUrl);
        Iterator<String> keys = paramJson.keys();
        while (keys.hasNext()) {
            String paramKey = keys.next();
            // optJSONObject returns null for values that are not objects. Strings, numbers,
            // booleans and arrays are therefore sent in their string form through putString.
            JSONObject innerJson = paramJson.optJSONObject(paramKey);
            if (innerJson == null) {
                String paramValue = paramJson.optString(paramKey);
                JsonBuilder body = httpRequest.body;
                body.putString(paramKey, paramValue);
                continue;
            }

            // ネストしたオブジェクトは値を文字列にして詰め直す
            JSONObject copiedJson = new JSONObject();
            Iterator<String> innerKeys = innerJson.keys();
            while (innerKeys.hasNext()) {
                String key = innerKeys.next();
                // Values one level down are also turned into strings. For example, {"a":{"n":1}}
                // is sent as {"a":{"n":"1"}}, and a deeper object becomes its JSON text.
                String innerValue = innerJson.optString(key);

                try {
                    copiedJson.put(key, innerValue);
                } catch (JSONException e) {
                    // 無視する
                }
            }

            JsonBuilder body = httpRequest.body;
            try {
                // Written straight to the builder's JSONObject because this value is an object,
                // not a string.
                body.json.put(paramKey, copiedJson);
            } catch (JSONException e) {
                // 無視する
            }
        }
        // The request is built on the interface thread, but showing the dialog and starting the
        // request are posted to the UI thread. Any earlier dialog is dismissed first, so
        // progressDialog refers to the one now shown.
        this.contentView.post(new Runnable() {
            @Override
            public void run() {
                WebAppBridge.this.dismissProgress();
                WebAppBridge.this.progressDialog = activity.showProgress();
                // The reply (then) and the failure (receiver) each go to a WebAppCallback that
                // holds the page's id, so the answer can be matched to this call.
                activity.raptor.startRequest(httpRequest).then(new WebAppCallback(WebAppBridge.this, id)).receiver = new WebAppCallback(WebAppBridge.this, id);
            }
        });
    }

    @JavascriptInterface
    public final void changePage(String id) {
        Runnable runnable;
        CommonUtils.requireNonNullParam(id, "id");
        // The hash picks a candidate name and equals confirms it. An id that is not one of the
        // five names returns without posting anything, and the page gets no reply.
        switch (id.hashCode()) {
            case -2101607627:
                if (id.equals("openCfdAccountForBrowser")) {
                    runnable = new NavigationRunnable(this, 4);
                    break;
                } else {
                    return;
                }
            case -1666287288:
                if (id.equals("securePasswordRegist")) {
                    runnable = new NavigationRunnable(this, 1);
                    break;
                } else {
                    return;
                }
            case -286581803:
                if (id.equals("securePasswordUnlockForBrowser")) {
                    runnable = new NavigationRunnable(this, 3);
                    break;
                } else {
                    return;
                }
            case 649864585:
                if (id.equals("depositsWithdrawals")) {
                    runnable = new NavigationRunnable(this, 0);
                    break;
                } else {
                    return;
                }
            case 1352204903:
                if (id.equals("securePasswordSaveTypeSetting")) {
                    runnable = new NavigationRunnable(this, 2);
                    break;
                } else {
                    return;
                }
            default:
                return;
        }
        this.contentView.post(runnable);
    }

    @JavascriptInterface
    public final void changeSecureNumber(String secureNumber) {
        CommonUtils.requireNonNullParam(secureNumber, "secureNumber");
        MainActivity activity = this.activity;
        AppSettings appSettings = activity.getFXManager().getAppSettings();
        // Runs on the interface thread and posts nothing back, so the page gets no confirmation.
        appSettings.saveSecurePassword(activity, secureNumber);
    }

    @JavascriptInterface
    public final void navigationSetTitle(String title) {
        CommonUtils.requireNonNullParam(title, "title");
        // Posted because setTitle changes a view, which the interface thread may not do.
        TopBarRunnable runnable = new TopBarRunnable(this, title, 0);
        this.contentView.post(runnable);
    }

    @JavascriptInterface
    public final void navigationPutButton(String btnId) {
        CommonUtils.requireNonNullParam(btnId, "btnId");
        // Only "back" is recognized; any other id is ignored.
        if (CommonUtils.areEqual(btnId, "back")) {
            TopBarRunnable runnable = new TopBarRunnable(this, btnId, 1);
            this.contentView.post(runnable);
        }

    }

    @JavascriptInterface
    public final void navigationRemoveButton(String btnId) {
        CommonUtils.requireNonNullParam(btnId, "btnId");
        // Mirrors navigationPutButton: "back" hides the button through NavigationRunnable's
        // default branch.
        if (CommonUtils.areEqual(btnId, "back")) {
            NavigationRunnable runnable = new NavigationRunnable(this, 5);
            this.contentView.post(runnable);
        }

    }

    /**
     * Percent-encodes str as UTF-8 and turns each + into %20. URLEncoder writes a literal + as
     * %2B, so any + left stands for a space. It then Base64-encodes the UTF-8 bytes. For example,
     * "a b" becomes a+b, then a%20b, then YSUyMGI= followed by the newline that the DEFAULT flag
     * appends.
     */
    public static String encodeParam(String str) {
        try {
            String encodedStr = URLEncoder.encode(str, "UTF-8");
            CommonUtils.checkNotNullExpressionValue(encodedStr, "encode(str, \"UTF-8\")");
            String spaceEncodedStr = encodedStr;
            int i = 0;

            // 「+」を「%20」に置換する
            int index = spaceEncodedStr.indexOf("+", i);
            if (index >= 0) {
                // The initial capacity is the length plus two, enough for one replacement that
                // grows the text by two characters. The builder grows beyond that as needed, and a
                // negative value would mean int overflow.
                int capacity = spaceEncodedStr.length() - 1 + 1 + 2;
                if (capacity < 0) {
                    throw new OutOfMemoryError();
                }

                StringBuilder sb = new StringBuilder(capacity);

                do {
                    sb = sb.append(spaceEncodedStr, i, index).append("%20");
                    i = index + 1;
                    if (index >= spaceEncodedStr.length()) {
                        break;
                    }

                } while ((index = spaceEncodedStr.indexOf("+", i)) > 0);


                sb.append(spaceEncodedStr, i, spaceEncodedStr.length());
                spaceEncodedStr = sb.toString();
                CommonUtils.checkNotNullExpressionValue(spaceEncodedStr, "stringBuilder.append(this, i, length).toString()");
            }


            byte[] _data = spaceEncodedStr.getBytes(StandardCharsets.UTF_8);
            CommonUtils.checkNotNullExpressionValue(_data, "this as java.lang.String).getBytes(charset)");
            String encodedData = Base64.encodeToString(_data, 0);
            CommonUtils.checkNotNullExpressionValue(encodedData, "encodeToString(encodedSt\u2026roid.util.Base64.DEFAULT)");
            return encodedData;
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this catch is not expected to run. rethrow passes
            // the checked exception on unchanged.
            throw rethrow(e);
        }
    }

    // 検査例外を宣言せずにそのまま投げ直す
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception leave a method that does not declare it. The
        // RuntimeException return type only lets callers write throw rethrow(e); the method never
        // returns.
        throw (T) thrown;
    }

}
