/*
 * Runs a security setting screen that reads the useWithdrawalMfaFlag setting from the server and
 * shows it as a checkbox, then sends a changed checkbox state together with an entered secure
 * password. The setting is fetched on the first resume while logged in. The change button
 * validates the password and starts a throttled update request. Request callbacks and posted tasks
 * reach the private handlers through the companion's static functions, and the handlers that end a
 * request dismiss the single progress dialog held in progressDialog, which every request start
 * replaces.
 */
package jp.ralvovik.v2.ui.security_setting

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox

import app.settings.ThrottleGate

import app.trading.ApiResponse
import app.trading.AppConfig
import app.trading.RawResponse
import app.trading.TradingClient

import jp.co.okasan_online.activefx.R
import jp.ralvovik.app.MainActivity
import jp.ralvovik.v2.base.BaseContentGroupLayout
import jp.ralvovik.v2.base.ScreenId
import jp.ralvovik.v2.ui.common.layout.SecureEditTextView
import jp.ralvovik.v2.ui.design_setting.DispatchingClickListener
import jp.ralvovik.v2.ui.dialogs.ConfirmDialog
import jp.ralvovik.v2.ui.dialogs.listener.ConfirmDialogListener
import jp.ralvovik.v2.ui.transfer_request.SecurePasswordRegistLayout

import org.json.JSONException
import org.json.JSONObject

class SecuritySettingContentLayout(mainActivity: MainActivity) : BaseContentGroupLayout(mainActivity) {

    private lateinit var checkbox: AppCompatCheckBox

    /**
     * Drops update taps that arrive while the gate reports throttled, before any progress dialog
     * or request is made.
     */
    private val fireControlTimer: ThrottleGate = ThrottleGate()

    /**
     * Set before the first getSetting call so the setting is fetched once per instance; a resume
     * while logged out leaves it false for a later attempt.
     */
    private var wasFirstAccess: Boolean = false

    /**
     * The one progress dialog this screen tracks; each request start dismisses any earlier one
     * before storing the new dialog.
     */
    private var progressDialog: AlertDialog? = null

    init {
        setRequireLogin(true)
        setShowSecondBar(false)
        setRootScreenId(ScreenId.SECURITY_SETTING)
        setTitle(R.string.MENUITEM_SECURITY_SETTING)
        setupView()
    }

    /**
     * Does nothing when no dialog is stored, and clears the field so a second call cannot dismiss
     * the same dialog twice.
     */
    private fun hideProgress() {
        this.progressDialog?.let {
            it.dismiss()
            this.progressDialog = null
        }
    }

    override fun onCreateContentLayout(savedInstanceState: Bundle?): View {
        return View.inflate(this.context, R.layout.security_setting, null)
    }

    override fun onResumeScreen() {
        super.onResumeScreen()
        if (this.mainActivity.raptor.settings.loggedIn && !this.wasFirstAccess) {
            this.wasFirstAccess = true
            this.getSetting()
        }
    }

    private fun setupView() {
        this.checkbox = findViewById<AppCompatCheckBox>(R.id.checkbox)

        val editText = findViewById<SecureEditTextView>(R.id.secure_password_view).getEditText()
        // Keeps the keyboard from opening the full-screen extract editor and gives it a Done
        // action.
        editText.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_DONE

        val button = findViewById<AppCompatButton>(R.id.change_button)
        mainActivity.getThemeManager().formatOrderExecutionButton(button)
        // Hands the edit text and this layout to the listener so a click can reach
        // onChangeButtonClick through the companion.
        button.setOnClickListener(DispatchingClickListener(8, editText, this))
    }

    private fun onChangeButtonClick(editText: EditText, view: View) {
        val editable = editText.getText()
        var errorMessage: String? = null
        // Null, empty or whitespace-only input, for example three spaces, shows an error dialog
        // asking for the PIN and sends nothing.
        if (editable.isNullOrBlank()) {
            errorMessage = "暗証番号を入力してください。"
        }

        if (errorMessage != null) {
            this.mainActivity.getHelper().showErrorDialog(this.getString(R.string.dialog_title_error), errorMessage, this.getString(R.string.label_ok), null)
        } else {
            // Sends the current checkbox state with the entered text; the text is not trimmed, so
            // spaces around the PIN are sent as typed.
            this.mfaUpdateSetting(this.checkbox.isChecked, editText.getText().toString())
        }
    }

    /**
     * Only posts a task carrying the raw response, so the checkbox work happens through post, and
     * returns null as the mapped result.
     */
    private fun onGetSettingResponse(raw: Any?): Any? {
        this.post(SecuritySettingTask(this, raw, 0))
        return null
    }

    private fun onGetSettingError(raw: Any?) {
        this.post(SecuritySettingTask(this, raw, 1))
    }

    private fun onMfaUpdateResponse(raw: Any?) {
        this.post(SecuritySettingTask(this, raw, 2))
    }

    private fun applySettingToCheckbox(raw: Any?) {
        this.hideProgress()
        // A passwordInfoDto with useWithdrawalMfaFlag 1 checks the box, while 0 or any other
        // number unchecks it.
        val obj = (raw as RawResponse).parseJson().optJSONObject("passwordInfoDto")
        this.checkbox.isChecked = (obj.getInt("useWithdrawalMfaFlag") == 1)
    }

    private fun showGetSettingError(raw: Any?) {
        this.hideProgress()
        this.mMainActivity.getHelper().showErrorDialog(this.getString(R.string.dialog_title_error), TradingClient.describeError(raw), this.getString(R.string.label_ok), null)
    }

    /**
     * Ignores the response content, posts the completion dialog and returns null as the mapped
     * result.
     */
    private fun onMfaUpdateRequested(rawResponse: Any?): Any? {
        this.post { showMfaUpdateComplete() }
        return null
    }

    /**
     * Only an ApiResponse is inspected for result codes; any other value, or a code that yields no
     * confirm dialog, ends in the generic error dialog at the bottom.
     */
    private fun processMfaUpdateResult(raw: Any?) {
        this.hideProgress();
        (raw as? ApiResponse)?.let {
            val res = it.response
            // A result of WSGT_AUTH_0020 takes the branch offering PIN registration; a missing
            // result key counts as no match.
            val senderIsPublic = try {
                res.getString("result")?.equals("WSGT_AUTH_0020") ?: false
            } catch (exception: JSONException) {
                false
            }
            val dialog: ConfirmDialog? = if (!senderIsPublic) {
                // WSGT_AUTH_0030 offers the unlock request, but only when AppConfig returns a
                // SecurePasswordUnlockURL; without one the dialog stays null and the error dialog
                // follows.
                val isLocked = try {
                    res.getString("result")?.equals("WSGT_AUTH_0030") ?: false
                } catch (exception: JSONException) {
                    false
                }
                if (isLocked) {
                    //ロック解除申請に遷移
                    AppConfig.getString("SecurePasswordUnlockURL")?.let { url ->
                        mainActivity.getHelper().showConfirmDialog(
                            null,
                            it.getMessage(),
                            "ロック解除申請",
                            "閉じる",
                            object : ConfirmDialogListener {
                                override fun onCancelAction() {
                                }

                                override fun onConfirmAction() {
                                    mainActivity.getHelper().showOpenUrlForBrowserDialog(url)
                                }
                            }
                        )
                    }
                } else {
                    //エラーダイアログ
                    null
                }
            } else {
                //暗証番号登録誘導ダイアログ表示
                this.mainActivity.getHelper().showConfirmDialog(
                    null,
                    it.getMessage(),
                    "暗証番号登録へ",
                    "閉じる",
                    object : ConfirmDialogListener {
                        override fun onCancelAction() {
                        }

                        override fun onConfirmAction() {
                            // Opens the registration screen with a top-left button and no shortcut
                            // menu, passing the same bundle as its state and as the open
                            // arguments.
                            val bundle = Bundle().apply {
                                this.putBoolean("isShowTopLeftButton", true)
                                this.putBoolean("isShowShortcutMenu", false)
                            }
                            val layout = SecurePasswordRegistLayout(
                                mainActivity,
                                bundle
                            )
                            mainActivity.mContentGroupLayout.openNextScreen(layout, bundle)
                        }
                    }
                )
            }
            // A shown confirm dialog takes the place of the error dialog; a null one falls through
            // to it.
            if (dialog != null) {
                return
            }
        }
        this.mMainActivity.getHelper().showErrorDialog(this.getString(R.string.dialog_title_error), TradingClient.describeError(raw), this.getString(R.string.label_ok), null)
    }

    private fun getSetting() {
        // Dismisses any earlier progress dialog before showing a new one, so only the latest is
        // tracked.
        this.hideProgress()
        this.progressDialog = mainActivity.showProgress()

        val req = mMainActivity.raptor.createCompanyRequest("/condor-server-ws/services/passwordChangeService/getSetting")
        mMainActivity.raptor.startRequest(req).then(SecuritySettingCallback(this, 0)).receiver = SecuritySettingCallback(this, 0)
    }

    private fun mfaUpdateSetting(isChecked: Boolean, securePassword: String) {
        // The timestamp is updated before the request is built, so repeated taps during the send
        // hit the gate and return here.
        if (fireControlTimer.isThrottled) {
            return
        }
        this.fireControlTimer.updateTimestamp()

        this.hideProgress()
        this.progressDialog = this.mainActivity.showProgress()

        val request = this.mMainActivity.raptor.createCompanyRequest("/condor-server-ws/services/multiFactorAuthenticationService/mfaUpdateSetting")

        // The settings object holds string values, with passwordType and useMfaFlag as "1" or "0",
        // and the secure password goes in as a separate body field.
        request.body.json.put("mfaSettingDto", JSONObject().also {
            try {
                it.put("passwordType", 3.toString())
            } catch (exception: JSONException) {
            }
            try {
                it.put("useMfaFlag", if (isChecked) "1" else "0")
            } catch (exception: JSONException) {
            }
        })
        request.body.putString("securePassword", securePassword)

        this.mMainActivity.raptor.startRequest(request).then(SecuritySettingCallback(this, 1)).receiver = SecuritySettingCallback(this, 1)
    }

    private fun showMfaUpdateComplete() {
        this.hideProgress()
        // Shows the completion message with no title and a close button.
        this.mMainActivity.getHelper().showErrorDialog(null, String.format("セキュリティ設定を変更しました。"), this.getString(R.string.ALERTVIEW_BUTTON_CLOSE), null)
    }

    // Entry points of the click listener, request callbacks and posted tasks of this screen.
    companion object {
        @JvmStatic
        fun onChangeButtonClick(editText: EditText, layout: SecuritySettingContentLayout, view: View) = layout.onChangeButtonClick(editText, view)

        @JvmStatic
        fun mapFirstResponse(layout: SecuritySettingContentLayout, raw: Any?): Any? = layout.onGetSettingResponse(raw)

        @JvmStatic
        fun acceptFirstResponse(layout: SecuritySettingContentLayout, raw: Any?) = layout.onGetSettingError(raw)

        @JvmStatic
        fun mapSecondResponse(layout: SecuritySettingContentLayout, raw: Any?): Any? = layout.onMfaUpdateRequested(raw)

        @JvmStatic
        fun acceptSecondResponse(layout: SecuritySettingContentLayout, raw: Any?) = layout.onMfaUpdateResponse(raw)

        @JvmStatic
        fun runFirstTask(layout: SecuritySettingContentLayout, raw: Any?) = layout.applySettingToCheckbox(raw)

        @JvmStatic
        fun runSecondTask(layout: SecuritySettingContentLayout, raw: Any?) = layout.showGetSettingError(raw)

        @JvmStatic
        fun runThirdTask(layout: SecuritySettingContentLayout, raw: Any?) = layout.processMfaUpdateResult(raw)
    }
}
