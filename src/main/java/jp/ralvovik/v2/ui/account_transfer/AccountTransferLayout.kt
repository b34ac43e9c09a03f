/*
 * Hosts a web page in this screen's content area. onCreateContentLayout inflates a layout holding
 * a WebView and wraps that view in a WebAppBridge. On the first resume after the session is ready,
 * it asks the bridge to load the account-transfer page. onCreateContentLayout must run before
 * onResumeScreen, because webAppMgr is lateinit and is only assigned there.
 */
package jp.ralvovik.v2.ui.account_transfer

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

class AccountTransferLayout(mainActivity: MainActivity, bundle: Bundle?) : BaseContentGroupLayout(mainActivity, bundle) {

    private lateinit var webAppMgr: WebAppBridge
    private var isFirstResume = true

    init {

        setRequireLogin(true)
        setEnabledFXService(true)
        setShowSecondBar(false)
        rootScreenId = ScreenId.ACCOUNT_TRANSFER
    }

    override fun onResumeScreen() {
        super.onResumeScreen()

        if (mainActivity.raptor.sessionState.ready && isFirstResume) {

            webAppMgr.loadPage("accountTransfer")

            // The flag is cleared only after a load, so a resume before the session is ready gets
            // another chance on a later resume.
            isFirstResume = false
        }
    }

    override fun onCreateContentLayout(bundle: Bundle?): View {

        val layout = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.web_app_layout, null)

        val webView = layout.findViewById<WebView>(R.id.web_view)

        webAppMgr = WebAppBridge(this, webView, mainActivity)

        return layout
    }
}
