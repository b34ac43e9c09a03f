/*
 * Builds the screen that shows a web page through WebAppBridge. onCreateContentLayout inflates the
 * web layout and creates the bridge around its WebView. onResumeScreen then loads the "withdraw"
 * page through that bridge. Because webAppMgr is lateinit, onCreateContentLayout must run before
 * the first resume that finds the user logged in.
 */
package jp.ralvovik.v2.ui.transfer_request

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView

import app.webjs.WebAppBridge

import jp.co.okasan_online.activefx.R
import jp.ralvovik.app.MainActivity
import jp.ralvovik.v2.base.BaseContentGroupLayout
import jp.ralvovik.v2.base.ScreenId

/**
 *TransferRequest画面レイアウト
 */
class TransferRequestLayout(mainActivity: MainActivity, savedInstanceState: Bundle?) :
    BaseContentGroupLayout(mainActivity, savedInstanceState) {

    init {
        // 初期化
        setRequireLogin(true)
        setEnabledFXService(true)
        setShowSecondBar(false)
        rootScreenId = ScreenId.TRANSFER_REQUEST
    }

    //WebView
    private lateinit var webAppMgr: WebAppBridge
    //初回表示フラグ
    private var isFirstResume: Boolean = true

    //レイアウト生成
    @SuppressLint("InflateParams")
    override fun onCreateContentLayout(savedInstanceState: Bundle?): View {
        val mInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = mInflater.inflate(R.layout.web_app_layout, null)
        val webView = view.findViewById<WebView>(R.id.web_view)
        // Stored here and used only by onResumeScreen.
        webAppMgr = WebAppBridge(this, webView, mainActivity)
        return view
    }

    //画面再開処理
    override fun onResumeScreen() {
        // A resume while logged out leaves isFirstResume true. The page therefore loads on the
        // first resume after login, and later resumes never reload it.
        super.onResumeScreen()
        //ログイン中の場合
        if (mainActivity.raptor.settings.loggedIn) {
            //初回表示時のみ
            if (isFirstResume) {
                //指定ページの読み込み
                webAppMgr.loadPage("withdraw")
                //初回表示完了
                isFirstResume = false
            }
        }
    }
}
