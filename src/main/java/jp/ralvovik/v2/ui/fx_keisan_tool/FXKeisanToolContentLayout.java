/*
 * Shows a web-based FX calculation page in a WebView, on a screen that needs no login, no FX
 * service and no second bar. The WebView is built once in onCreateContentLayout. Each
 * onStartScreen shows a progress dialog and reloads the configured URL. The WebViewClient's
 * onPageFinished and onPauseScreen both close that dialog through hideProgress, which is the only
 * place progressDialog is cleared.
 */
package jp.ralvovik.v2.ui.fx_keisan_tool;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.trading.AppConfig;

import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;

/**
 * FX計算ツール画面。<br>
 */
@SuppressLint("ViewConstructor")
public class FXKeisanToolContentLayout extends BaseContentGroupLayout {
    /** webView */
    private WebView webview;

    /**
     * Dialog returned by MainActivity.showProgress while a page loads; null when none is showing.
     */
    private AlertDialog progressDialog;
    /**
     * コンストラクタ。
     * @param mainActivity MainActivity
     */
    public FXKeisanToolContentLayout(MainActivity mainActivity) {
        super(mainActivity);
        setEnabledFXService(false);
        setRequireLogin(false);
        setShowSecondBar(false);

        setScreenId(ScreenId.FX_KEISAN_TOOL);
        setRootScreenId(ScreenId.FX_KEISAN_TOOL);
        // The title depends on whether the companyId config value equals "2"; any other value
        // gives the generic tool name.
        setTitle(AppConfig.get("companyId").equals("2") ? "売買損益・ﾛｽｶｯﾄｼﾐｭﾚｰｼｮﾝ" : "FX計算ツール");
    }

    /**
     * プログレス画面を閉じる。
     */
    private void hideProgress() {
        // The null check makes repeated calls harmless, since page finish, pause and start can
        // each close the dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {
        webview = new WebView(getContext());
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        // Scale 1, together with overview mode and a wide viewport, opens the page zoomed out to
        // fit the screen width.
        webview.setInitialScale(1);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setSupportZoom(true);
        //リンクをタップしたときに標準ブラウザを起動させない
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgress();
                //レイアウトをかけ直す
                webview.requestLayout();
            }
        });
        webview.requestFocus(View.FOCUS_DOWN | View.FOCUS_UP);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());
        //画像を自動で読み込む
        webview.getSettings().setLoadsImagesAutomatically(true);
        //WebViewをソフトウェアレンダリングにする
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint());

        return webview;
    }

    @Override
    public void onPauseScreen() {
        hideProgress();
    }

    @Override
    public void onStartScreen() {
        super.onStartScreen();
        // Closing any earlier dialog first keeps only one progress dialog referenced, so
        // restarting before the previous load finished does not leave an old dialog on screen.
        hideProgress();
        progressDialog = getMainActivity().showProgress();
        final String url = AppConfig.get("fxKeisanToolURL").toString();
        webview.loadUrl(url);
    }

}
