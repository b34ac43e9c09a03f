/*
 * Hosts a web page in a WebView through a WebAppBridge and loads the secure password change page
 * into it. The bridge is built when the content view is inflated. The page is requested on a later
 * resume, and only once the user is logged in.
 */
package jp.ralvovik.v2.ui.secure_password_change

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

class SecurePasswordChangeLayout(
    mainActivity: MainActivity,
    uiState: Bundle?
) : BaseContentGroupLayout(mainActivity, uiState) {

    private lateinit var webAppMgr: WebAppBridge

    /**
     * Stays true until the page has been requested, so a resume while logged out leaves it set and
     * a later logged-in resume still loads the page once.
     */
    private var isFirstResume: Boolean = true

    override fun onResumeScreen() {
        super.onResumeScreen()
        if (mainActivity.raptor.settings.loggedIn && this.isFirstResume) {
            this.webAppMgr.loadPage("securePassChange")
            this.isFirstResume = false
        }
    }

    override fun onCreateContentLayout(savedInstanceState: Bundle?): View {
        val contentLayout = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.web_app_layout, null)
        val web = contentLayout.findViewById(R.id.web_view) as WebView
        webAppMgr = WebAppBridge(this, web, mainActivity)
        return contentLayout
    }

    init {
        setRequireLogin(true)
        setEnabledFXService(false)
        setShowSecondBar(false)
        rootScreenId = ScreenId.SECURE_PASSWORD_CHANGE

    }
}
