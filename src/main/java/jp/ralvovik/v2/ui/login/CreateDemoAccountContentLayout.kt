/*
 * Builds the form for registering a virtual-trade demo account: a nickname, an initial deposit, an
 * optional mail address and a choice about company notices, all inside a scroll view. Saved app
 * settings fill in the starting values. The confirm button starts disabled and is enabled only
 * while the privacy check box is ticked. Pressing it runs the checks in onConfirmButtonClick, and
 * if they all pass, opens the confirmation screen with the values packed into a JsonBuilder. The
 * companion functions take the layout as their first argument and forward to its private members.
 * Whenever a field loses focus, the keyboard is hidden if no field is still focused.
 */
package jp.ralvovik.v2.ui.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.util.Patterns
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import app.settings.AndroidCompat
import app.trading.AppConfig
import app.trading.JsonBuilder

import java.util.regex.Pattern

import jp.co.okasan_online.activefx.R
import jp.ralvovik.app.MainActivity
import jp.ralvovik.v2.base.BaseContentGroupLayout
import jp.ralvovik.v2.base.ScreenId
import jp.ralvovik.v2.orderform.Validation
import jp.ralvovik.v2.orderform.Validation.ValidateException
import jp.ralvovik.v2.theme.CustomizeButton
import jp.ralvovik.v2.ui.dialogs.listener.ConfirmDialogListener
import jp.ralvovik.ui.ChooserOption
import jp.ralvovik.ui.ChooserView
import jp.ralvovik.v2.ui.dialogs.CompoundCheckedDispatcher

@SuppressLint("ViewConstructor")
class CreateDemoAccountContentLayout(mainActivity: MainActivity): BaseContentGroupLayout(mainActivity) {

    /**
     * Stays null until onCreateContentLayout runs, so the non-null assertions in
     * onConfirmButtonClick need the content to have been created first.
     */
    private var nameText: EditText? = null
    private var initialAmountText: EditText? = null
    private var mailText: EditText? = null


    /**
     * Sets up the screen so it can be shown without a login and without the FX service, with only
     * the top bar visible.
     */
    init {
        setRequireLogin(false)
        setEnabledFXService(false)
        setShowTopBar(true)
        setShowSecondBar(false)
        setEnabledTopRightBtn(false)
        rootScreenId = ScreenId.CREATE_DEMO_ACCOUNT
        title = "ﾊﾞｰﾁｬﾙﾄﾚｰﾄﾞ口座登録"
    }

    /**
     * The focus parameters are ignored, and all three handlers do the same thing, so the keyboard
     * state depends only on whether any field still has focus.
     */
    private fun onNameFocusChange(sender: View, hasFocus: Boolean){
        hideKeyboardIfNeed()
    }

    private fun onAmountFocusChange(sender: View, hasFocus: Boolean){
        hideKeyboardIfNeed()
    }

    private fun onMailFocusChange(sender: View, hasFocus: Boolean){
        hideKeyboardIfNeed()
    }

    /**
     * Wraps the inflated form in a scroll view, sets up each input's type, filters, focus handler
     * and saved value, and wires the buttons; the confirm button's enabled state is left to the
     * privacy check box.
     */
    override fun onCreateContentLayout(bundle: Bundle?): View? {
        val density: Float = resources.displayMetrics.density
        val view = object: ScrollView(context) {
                // Every touch that passes through the scroll view switches the window to pan mode
                // and takes focus away from whichever field holds it, so tapping outside a field
                // ends editing.
                override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
                    mainActivity.window.setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                    )
                    listOf(nameText, initialAmountText, mailText).filterNotNull()
                        .filter {it.hasFocus()}
                        .forEach{ it.clearFocus()}
                    return super.onInterceptTouchEvent(event)
                }
            }.also {
                // Padding is in dp, so with a density of 2.0 this gives 20 px on each side.
                val padding = (10 * density).toInt()
                it.setPadding(padding, padding, padding, padding)
                it.isVerticalScrollBarEnabled = false
                it.isFillViewport = true
            }

        val layout = LayoutInflater.from(context)
            .inflate(R.layout.create_demo_account_layout, null)

        // The scroll view is the root returned to the base class, and the inflated form is its
        // single child.
        view.addView(layout, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
        themeManager.setBgTable(layout.findViewById(R.id.table_create_demo_account))

        // 初期値セット
        val setting = fxManager.appSettings

        // ニックネーム入力
        nameText = layout.findViewById(R.id.name_text)
        nameText?.let{
            // 全角文字可
            it.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            // The no-extract flag stops the keyboard from taking over the full screen in
            // landscape.
            it.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
            // 入力文字数制限
            it.filters = arrayOf(InputFilter.LengthFilter(30))
            // フォーカスが外れたらキーボードを隠す
            it.onFocusChangeListener = FocusChangeDispatcher(0, this)
            // nullの場合はクリア
            it.setText(setting.getString("create_demo_name", ""), null)
        }

        // 初期値入力
        initialAmountText = layout.findViewById(R.id.initialAmount_text)
        initialAmountText?.let{
            // 半角数字入力
            it.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            it.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
            // 入力文字数及び入力文字制限
            val maxLength = 4
            // Filters run in array order, so the length cap applies before the digit check; typing
            // a fifth digit after "1234" is cut off by the length filter.
            it.filters = arrayOf(
                InputFilter.LengthFilter(maxLength),
                object : InputFilter {
                    override fun filter(
                        source: CharSequence?, start: Int, end: Int,
                        dest: Spanned?, dstart: Int, dend: Int
                    ): CharSequence {
                        // Returning the source keeps the inserted text, and returning an empty
                        // string drops it; pasting "12a" inserts nothing, while "12" is kept
                        // whole.
                        val text = source.toString()
                        val pattern = Pattern.compile("^[0-9]+$")
                        // A deletion passes an empty source, which fails the pattern and gets back
                        // an empty string, so deleting characters still works.
                        if(pattern.matcher(text).matches()){
                            return source!!
                        }
                        return ""
                    }
                }
            )
            // フォーカスが外れたらキーボードを隠す
            it.onFocusChangeListener = FocusChangeDispatcher(1, this)
            // nullの場合はデフォルト値を入力
            it.setText(setting.getInt(300, "create_demo_amount").toString(), null)
            // Autofill setup is limited to API 26 and later because the autofill framework arrived
            // in that version.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                AndroidCompat.setImportantForAutofill(it)
            }
        }

        // メールアドレス入力
        mailText = layout.findViewById(R.id.mail_text)
        mailText?.let {
            it.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            it.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
            // 入力文字数及び入力文字制限
            val maxLength = 128
            it.filters = arrayOf(
                InputFilter.LengthFilter(maxLength),
                object : InputFilter {
                    override fun filter(
                        source: CharSequence?, start: Int, end: Int,
                        dest: Spanned?, dstart: Int, dend: Int
                    ): CharSequence {
                        val text = source.toString()
                        // Limits the characters allowed in the mail field; the full address format
                        // is checked separately by validateMail when the form is confirmed.
                        val pattern = Pattern.compile("^[0-9a-zA-Z@._\\-]+$")
                        if(pattern.matcher(text).matches()){
                            return source!!
                        }
                        return ""
                    }
                }
            )
            // フォーカスが外れたらキーボードを隠す
            it.onFocusChangeListener = FocusChangeDispatcher(2, this)
            // nullの場合はクリア
            it.setText(setting.getString("create_demo_mail", ""), null)

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                it.setAutofillHints(View.AUTOFILL_HINT_EMAIL_ADDRESS)
            }
        }

        // 当社からのご案内
        val chooserItems = arrayOf(
            ChooserOption(1, "希望する"),
            ChooserOption(2, "希望しない")
        )
        // The chooser's code is read back as selectedItem.value during validation, where 1 makes
        // the mail address required.
        val campaignNewsChooser:ChooserView = layout.findViewById(R.id.campaign_chooser)
        campaignNewsChooser.dialogTitle = "当社からのご案内"
        campaignNewsChooser.items = chooserItems
        campaignNewsChooser.setSelectedItemByCode(setting.getInt(1, "create_demo_campaign"))

        // プライバシーポリシー
        val privacyButton: TextView = layout.findViewById(R.id.privacy_button)
        formatBrowserButton(privacyButton)
        privacyButton.setOnClickListener(ClickDispatcher(this, 0))

        // 口座開設ボタン
        val confirmButton: Button =  layout.findViewById<Button>(R.id.confirm_button).also{
            // The button's background uses the same colour resource twice, once for each argument
            // of the drawable builder.
            it.background = CustomizeButton().getStateListDrawableMoreDarkSelect(
                3,
                Color.parseColor(getString(R.color.create_demo_account_button)),
                Color.parseColor(getString(R.color.create_demo_account_button)))
            // State lists are matched in order, so an enabled button takes the first colour and a
            // disabled button takes the second.
            it.setTextColor(ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_enabled),
                    intArrayOf(-android.R.attr.state_enabled),
                ),
                intArrayOf(-1, -7829368)
            ))
            // This padding is in raw pixels, unlike the density-scaled padding on the scroll view.
            it.setPadding(10,10,10,10)
            it.setOnClickListener(ActionClickListener(this, campaignNewsChooser, 2))
            // The button starts disabled until the privacy check box is ticked.
            it.isEnabled = false
        }

        // 外部ブラウザ起動
        val browserButton: TextView = layout.findViewById(R.id.browser_button)
        formatBrowserButton(browserButton)
        browserButton.setOnClickListener(ClickDispatcher(this, 1))

        // プライバシーポリシー同意有無確認
        val privacyCheckBox: AppCompatCheckBox = layout.findViewById(R.id.privacy_check)
        // The check box's listener is handed the confirm button so that it can toggle the button's
        // enabled state.
        privacyCheckBox.setOnCheckedChangeListener(CompoundCheckedDispatcher(1, confirmButton))
        return view
    }

    /**
     * Shared styling that makes the privacy and browser text views look like links on a
     * transparent background.
     */
    private fun formatBrowserButton(tv: TextView?){
        tv?.typeface = Typeface.create("", Typeface.NORMAL)
        tv?.setBackgroundColor(Color.TRANSPARENT)
        // The pressed colour has to come first, because the empty state set after it matches every
        // state and serves as the default.
        tv?.setTextColor(ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf()
            ),
            intArrayOf(
                Color.parseColor("#004a82"),
                Color.parseColor("#0070c0")
            )
        ))
    }

    private fun hideKeyboard(){
        val imm: InputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The window token of this layout tells the system which window's keyboard to close.
        imm.hideSoftInputFromWindow(windowToken, 0)
    }

    private fun hideKeyboardIfNeed(){
        val views = listOf(nameText, initialAmountText, mailText)
            .filterNotNull()
        // While focus is moving from one field to another, the new field already has focus, so the
        // keyboard stays open.
        if(views.none{ it.hasFocus() }){
            hideKeyboard()
        }
    }

    /**
     * The URL is opened in an external app only when the user confirms the dialog; cancelling does
     * nothing.
     */
    private fun showBrowserConfirmDialog(url: String) {
        mainActivity.helper.showConfirmDialog(
            null,
            getString(R.string.LAUNCH_BROWSER, AppConfig.getStringOrDefault("applicationName", "")),
            getString(R.string.ALERTVIEW_BUTTON_PROCEES),
            getString(R.string.ALERTVIEW_BUTTON_CANCEL),
            object: ConfirmDialogListener{
                override fun onConfirmAction() {
                    Intent(Intent.ACTION_VIEW, Uri.parse(url)).also {
                        context.startActivity(it)
                    }
                }
                override fun onCancelAction() = Unit
            }
        )
    }

    /**
     * Checks the text against the platform email pattern; a value such as "a@b" fails, and the
     * failure goes to the same error dialog as the other checks.
     */
    private fun validateMail(){
        mailText!!.text.let {
           Validation.validateTrue(
               Patterns.EMAIL_ADDRESS.matcher(it).matches(),
               "メールアドレスの形式が不正です")
        }
    }

    /**
     * Clears focus from the fields when the screen pauses, so that no field is still focused when
     * it comes back.
     */
    override fun onPauseScreen() {
        super.onPauseScreen()
        listOf(nameText, initialAmountText, mailText).filterNotNull()
            .filter { it.hasFocus() }
            .forEach { it.clearFocus() }
    }

    // Entry points of the focus, click and check listeners of this screen.
    companion object {
        @JvmStatic
        fun onNameFocusChange(layout: CreateDemoAccountContentLayout, sender: View, hasFocus: Boolean) = layout.onNameFocusChange(sender, hasFocus)

        @JvmStatic
        fun onAmountFocusChange(layout: CreateDemoAccountContentLayout, sender: View, hasFocus: Boolean) = layout.onAmountFocusChange(sender, hasFocus)

        @JvmStatic
        fun onMailFocusChange(layout: CreateDemoAccountContentLayout, sender: View, hasFocus: Boolean) = layout.onMailFocusChange(sender, hasFocus)

        @JvmStatic
        fun onPrivacyButtonClick(layout: CreateDemoAccountContentLayout, view: View) {
            // Both browser actions read their URL from AppConfig by key and go through the same
            // confirmation dialog.
            layout.showBrowserConfirmDialog(AppConfig.getString("privacyURL"))
        }

        @JvmStatic
        fun onBrowserButtonClick(layout: CreateDemoAccountContentLayout, view: View) {
            AppConfig.getString("createDemoAccountURL").let(layout::showBrowserConfirmDialog)
        }

        // The privacy check box enables the confirm button.
        @JvmStatic
        fun dispatchCheckedChange(confirmButton: Button, button: CompoundButton, isChecked: Boolean) {
            // Unticking the box disables the button again, so the form can only be submitted while
            // the box stays ticked.
            confirmButton.isEnabled = isChecked
        }

        @JvmStatic
        fun onConfirmButtonClick(layout: CreateDemoAccountContentLayout, campaignNewsChooser: ChooserView, view: View): Unit = with(layout) {
            // The keyboard is hidden before the checks, so it is already closed whether an error
            // dialog appears or the next screen opens.
            hideKeyboard()
            // Checks run in order: nickname, then amount, then mail; the first ValidateException
            // stops the rest and is shown by the catch below.
            try {
                // ニックネーム入力チェック
                nameText!!.text.let{
                    Validation.validateTrue(it.isNotEmpty(), "ニックネームを入力してください")
                }
                // 初期値入力チェック
                initialAmountText!!.text.let{
                    Validation.validateTrue(it.isNotEmpty(), "預託証拠金を入力してください")
                    run {
                        // Any parsing failure, such as a number too large for an Int, is turned
                        // into a ValidateException so that it reaches the same error dialog.
                        val intValue = try {
                            initialAmountText!!.text.toString().toInt()
                        } catch(e: Throwable){ throw ValidateException("預託証拠金は半角数字のみ入力してください")}
                        // The value must be between 1 and 1000, so "0" is rejected and "1000" is
                        // accepted.
                        Validation.validateTrue(
                            intValue in 1..1000,
                            "預託証拠金は1\uff5e1,000万円のみ入力可能です")
                    }
                }
                // メールアドレス入力チェック
                mailText!!.text.let()  {
                    // With notices requested (code 1), an empty mail address is an error;
                    // otherwise an empty address is allowed, and a non-empty one must still be
                    // well formed.
                    if(campaignNewsChooser.selectedItem.value == 1){
                        Validation.validateTrue(it.isNotEmpty(), "メールアドレスを入力してください")
                        validateMail()
                    } else {
                        if(it.isNotEmpty()){
                            validateMail()
                        }
                    }
                }
                // 入力チェックOK時 確認画面へ遷移
                val json = JsonBuilder().also{
                    it.putString("name", nameText?.text.toString())
                    it.putString("initialAmount", initialAmountText?.text.toString())
                    it.putString("mail", mailText?.text.toString())
                    it.putInt("campaign", campaignNewsChooser.selectedItem.value)
                }
                // The next screen receives the collected values through this JsonBuilder.
                openNextScreen(CreateDemoAccountConfirmContentLayout(mainActivity, json), null)
            } catch(e: ValidateException){
                // Every validation failure ends here and is shown in a dialog with only a close
                // button.
                showErrorDialog(null, e.message, getString(R.string.label_close), null)
            }
        }
    }
}
