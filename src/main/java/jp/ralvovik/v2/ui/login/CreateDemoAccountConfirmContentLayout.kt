/*
 * Shows a read-only confirmation of the demo account entries passed in from the input screen,
 * submits them to the demo account service and then opens the completion screen. The constructor
 * turns the passed JsonBuilder into a JsonFieldReader, and that reader supplies both the on-screen
 * rows and the request body. A submit tap passes a throttle gate, shows a progress dialog and
 * starts an HTTP request, and the companion functions route its success and failure back onto the
 * instance. On success the entered values and the returned credentials go into app settings.
 * Success, failure, pause and destroy each dismiss the progress dialog through hideProgress.
 */
package jp.ralvovik.v2.ui.login

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import jp.co.okasan_online.activefx.R
import jp.ralvovik.app.MainActivity
import jp.ralvovik.v2.base.BaseContentGroupLayout
import jp.ralvovik.v2.base.ScreenId
import jp.ralvovik.v2.theme.CustomizeButton
import jp.ralvovik.v2.util.Tuple3
import org.json.JSONException
import org.json.JSONObject
import app.trading.AppConfig
import app.trading.HttpRequest
import app.trading.JsonBuilder
import app.trading.JsonFieldReader
import app.trading.RawResponse
import app.trading.TradingClient
import app.settings.AppSettings
import app.settings.SwitchTask
import app.settings.ThrottleGate
import jp.ralvovik.ui.ViewClickDispatcher
import java.io.IOException
import java.net.URL
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * The suppression is here because the only constructor takes a MainActivity and a JsonBuilder, not
 * the Context/AttributeSet signatures that the layout inflater uses.
 */
@SuppressLint("ViewConstructor")
class CreateDemoAccountConfirmContentLayout(mainActivity: MainActivity, paramObj: JsonBuilder) : BaseContentGroupLayout(mainActivity) {
    /**
     * The progress dialog currently shown, or null. hideProgress clears it after dismissing it.
     */
    private var progressDlg: AlertDialog? = null
    /**
     * Root vertical container created in onCreateContentLayout. setupView adds the scroll view and
     * the submit button to it through ?. calls, so they are attached only when it is non-null.
     */
    private var layout:LinearLayout? = null;

    /**
     * execute checks this gate to drop repeated submissions.
     */
    private val fireControlTimer = ThrottleGate()

    init {
        setRequireLogin(false)
        setEnabledFXService(true)
        setShowTopBar(true)
        setShowSecondBar(false)
        setEnabledTopRightBtn(false)
        setRootScreenId(ScreenId.CREATE_DEMO_ACCOUNT)
        setTitle("ﾊﾞｰﾁｬﾙﾄﾚｰﾄﾞ口座登録確認")
        setupView(paramObj)
    }

    private fun execute(requestDataJson: JsonFieldReader) {
        // When the gate reports throttled, the tap is ignored: no progress dialog is shown and no
        // request is sent.
        if (fireControlTimer.isThrottled()) {
            return
        }
        // The gate is updated before the request starts, so the gate's next check sees this
        // submission.
        fireControlTimer.updateTimestamp()

        // プログレスの表示
        hideProgress()
        // The hideProgress call just before this dismisses any earlier dialog, so progressDlg
        // tracks the one shown here.
        progressDlg = mMainActivity.showProgress()
        var url: URL? = null
        // MalformedURLException is a subclass of IOException, so a bad configured base URL is
        // caught here and url stays null. HttpRequest still receives the service path.
        try {
            url = URL(AppConfig.getString("pullServerURLForCreateDemoAccount") + "/condor-server-ws/services/demoAccountService/openDemoAccount")
        } catch (e: IOException) {
            // 不正なURLの場合はnullのまま
        }
        val request = HttpRequest("/condor-server-ws/services/demoAccountService/openDemoAccount", url)
        // The body joins the configured companyId with the four values read back from the input
        // data. initialAmount and campaign are sent as ints taken from readValue(...).value.
        request.body.putString("companyId", AppConfig.getString("companyId"))
        request.body.putString("name", requestDataJson.readString("name"))
        request.body.putInt ("initialAmount", requestDataJson.readValue("initialAmount").value.toInt())
        request.body.putString("mail", requestDataJson.readString("mail"))
        request.body.putInt("campaign", requestDataJson.readValue("campaign").value.toInt())
        // then attaches the success callback together with the same input reader. The receiver
        // lambda wraps the failure reason in a DispatchRunnable and posts it to this view's queue.
        mMainActivity.raptor.startRequest(request).then(DelegatingCallback(this, requestDataJson)).receiver = { reason ->
            post(DispatchRunnable(this, reason, 0))
        }
    }

    /**
     * デモ口座開設エラー処理
     */
    private fun onOpenFailed(reason:Any?) {
        // The message text comes from TradingClient.describeError(reason). The progress dialog is
        // dismissed after the error dialog is requested.
        mMainActivity.helper.showErrorDialog(getString(R.string.dialog_title_error), TradingClient.describeError(reason), getString(R.string.label_ok), ViewClickDispatcher(16, this))
        hideProgress()
    }

    /**
     * デモ口座開設完了処理
     */
    private fun onDemoAccountOpened(requestDataJson: JsonFieldReader, resp:Any?) {
        hideProgress()

        // userIdなどを保持する
        val setting = fxManager.appSettings
        // putValue and putInt take the value first and the settings key second. These four keys
        // keep the entries that were just submitted.
        setting.putValue(requestDataJson.readString("name"), "create_demo_name")
        setting.putInt(requestDataJson.readValue("initialAmount").value.toInt(), "create_demo_amount")
        setting.putValue(requestDataJson.readString("mail"), "create_demo_mail")
        setting.putInt(requestDataJson.readValue("campaign").value.toInt(), "create_demo_campaign")

        // 開設完了画面へ遷移
        Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
        val raptor = mainActivity.raptor
        // The response is cast to RawResponse, so any other type throws ClassCastException here.
        val json = (resp as RawResponse).parseJson()
        val responseBuilder = JsonBuilder()
        // org.json optString does not throw when the key is missing, unlike getString.
        val loginId = json.optString("loginId")
        val password = json.optString("password")
        responseBuilder.putString("loginId", loginId)
        responseBuilder.putString("password", password)
        // Both learn flags are set and the returned loginId is saved as user_id. The password is
        // stored only after AppSettings.encrypt, while the plain password goes to the completion
        // screen in responseBuilder.
        setting.putValue(true, "learn_user_id")
        setting.putValue(true, "learn_password")
        setting.putValue(loginId, "user_id")
        setting.putValue(AppSettings.encrypt(context, password), "password")
        openNextScreen(CreateDemoAccountCompleteContentLayout(mainActivity, responseBuilder), null)
    }

    /**
     * Dismisses the dialog and forgets it. With no dialog it does nothing, so pause, destroy and
     * both request outcomes can all call it.
     */
    private fun hideProgress() {
        progressDlg?.let {
            it.dismiss()
            progressDlg = null
        }
    }

    /**
     * 入力内容の確認画面を構築します。
     *
     * @param data 入力画面からの入力データになります。
     */
    private fun setupView(data: JsonBuilder) {
        // The builder is round-tripped through its string form into a JSONObject. If parsing
        // fails, the reader is left as constructed and the rows and request read from it
        // unchanged.
        val lData = JsonFieldReader()
        try{
            lData.json = JSONObject(data.toString());
        }catch (ex: JSONException){
            // 変換できない場合は空のまま
        }

        val layoutWidth = ViewGroup.LayoutParams.MATCH_PARENT
        val layoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        val resources = resources
        // Sizes below are given in dp and multiplied by density. For example, 10 dp at density 2.0
        // gives 20 px.
        val density = resources.displayMetrics.density

        val scrollView = ScrollView(context)
        // Height 0 with weight 1 makes the scroll view take the space the root has left after the
        // button, which is added later with a fixed 45 dp height.
        scrollView.setLayoutParams(LinearLayout.LayoutParams(layoutWidth, 0, 1f).apply {
            bottomMargin = (10 * density).toInt()
        })
        scrollView.isVerticalScrollBarEnabled = false
        layout?.addView(scrollView)

        // This local layout shadows the field. Rows go into it inside the scroll view, while
        // this.layout further down refers to the root.
        val layout = LinearLayout(context)
        layout.setLayoutParams(LinearLayout.LayoutParams(layoutWidth, layoutHeight))
        layout.orientation = LinearLayout.VERTICAL
        scrollView.addView(layout)

        val txvLabelDescription = TextView(context)
        txvLabelDescription.setLayoutParams(LinearLayout.LayoutParams(layoutWidth, layoutHeight))
        themeManager.formatTextLabel(txvLabelDescription)
        txvLabelDescription.text = getString(R.string.label_create_demo_account_confirm)
        txvLabelDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11F)
        layout.addView(txvLabelDescription)

        // start list
        val linearList = LinearLayout(context)
        linearList.setLayoutParams(LinearLayout.LayoutParams(layoutWidth, layoutHeight).apply {
            topMargin = (5 * density).toInt()
        })
        themeManager.setBgTable(linearList)
        linearList.orientation = LinearLayout.VERTICAL
        layout.addView(linearList)

        // Each Tuple3 holds a label, the displayed value and whether a 1 px separator follows the
        // row. The last row has false, so no line is drawn after it. initialAmount is shown
        // grouped with " 万円" appended. A campaign value of 1 shows 希望する, and any other value shows
        // 希望しない.
        listOf(
            Tuple3(
                "個人情報の取り扱いについて",
                "同意しました",
                true
            ),
            Tuple3(
                "ニックネーム",
                lData.readString("name"),
                true
            ),
            Tuple3(
                "預託証拠金",
                lData.readAmount("initialAmount").formatGrouped() + " 万円",
                true
            ),
            Tuple3(
                "メールアドレス",
                lData.readString("mail"),
                true
            ),
            Tuple3(
                "当社からのご案内",
                (if ((lData.readValue("campaign").value.toInt()) == 1) "希望する" else "希望しない"),
                false
            )
        ).forEach { data ->
            // start list item
            val llay = LinearLayout(context)
            llay.setLayoutParams(LinearLayout.LayoutParams(layoutWidth, layoutHeight).apply {
                setMargins(
                    (5 * density).toInt(),
                    (10 * density).toInt(),
                    (5 * density).toInt(),
                    (10 * density).toInt()
                )
            })
            llay.orientation = LinearLayout.HORIZONTAL
            linearList.addView(llay)

            val tvLabel = TextView(context)
            // Label and value both get width 0 and weight 1, so each takes half of the row.
            tvLabel.setLayoutParams(LinearLayout.LayoutParams(0, layoutHeight, 1f))
            themeManager.formatTextLabel(tvLabel)
            tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17F)
            tvLabel.text = data.first
            // Only the right padding changes, which adds a 5 dp gap before the value column.
            tvLabel.setPadding(
                tvLabel.paddingLeft, tvLabel.paddingTop,
                (5 * density).toInt(), tvLabel.paddingBottom
            )
            llay.addView(tvLabel)

            val tvData = TextView(context)
            tvData.setLayoutParams(LinearLayout.LayoutParams(0, layoutHeight, 1f))
            themeManager.formatTextLabel(tvData)
            tvData.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17F)
            tvData.text = data.second
            // Values are right-aligned against the row's end, opposite their labels.
            tvData.gravity = Gravity.RIGHT
            llay.addView(tvData)

            if (data.third) {
                val separator = View(context)
                separator!!.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1
                )
                separator!!.setBackgroundColor(Color.parseColor(getString(android.R.color.darker_gray)))
                linearList.addView(separator)
            }

        }

        // 入力内容を送信する
        val cashinButton = Button(context)
        cashinButton.setLayoutParams(LinearLayout.LayoutParams(layoutWidth, (45 * density).toInt()))
        cashinButton.text = "入力内容を送信する"
        cashinButton.setBackground(
            CustomizeButton().getStateListDrawableMoreDarkSelect(
                3,
                Color.parseColor(getString(R.color.create_demo_account_button)),
                Color.parseColor(getString(R.color.create_demo_account_button))
            )
        );
        cashinButton.setTextColor(Color.WHITE)
        // This 10 px padding is not scaled by density, unlike the other sizes in this method.
        with(cashinButton) { setPadding(10, 10, 10, 10) }
        // The listener receives this screen and the parsed reader, which execute later reads for
        // the request body.
        cashinButton!!.setOnClickListener(ActionClickListener(this, lData, 1))
        // The button is added to the root after the scroll view, so it sits below the list.
        this.layout?.addView(cashinButton)
    }

    /**
     * コンテンツのレイアウトを返します。
     */
    override fun onCreateContentLayout(savedInstanceState: Bundle?): View {
        val resources = resources
        val density = resources.displayMetrics.density

        // The root is stored in the field so that setupView can attach the scroll view and the
        // button to it.
        layout = LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        };
        layout?.orientation = LinearLayout.VERTICAL
        // 10 dp of padding on every side of the root.
        val layoutPadding = (10 * density).toInt()
        layout?.setPadding(layoutPadding, layoutPadding, layoutPadding, layoutPadding)

        return layout!!
    }

    /**
     * 表示停止アクション (子画面を開く時等) を処理します。
     */
    override fun onPauseScreen() {
        super.onPauseScreen()
        // Pausing dismisses the progress dialog. The request itself is not cancelled here.
        hideProgress();
    }

    /**
     * ビュー破棄アクション (子画面を開く時またはクローズボタン押下時) を処理します。
     */
    override fun onDestroy() {
        super.onDestroy()
        hideProgress()
    }

    // Entry points of the click listeners, request callback and posted tasks of this screen.
    companion object {
        @JvmStatic
        fun onSubmitClicked(layout: CreateDemoAccountConfirmContentLayout, requestDataJson: JsonFieldReader, view: View) = layout.execute(requestDataJson)

        // The result is handled on the UI thread.
        @JvmStatic
        fun onExecuteResponse(layout: CreateDemoAccountConfirmContentLayout, requestDataJson: JsonFieldReader, resp: Any?): Any? {
            // The response is wrapped in a SwitchTask with the same input reader and posted to the
            // view's queue, and null is returned to the caller.
            layout.post(SwitchTask(layout, requestDataJson, resp, 9))
            return null
        }

        @JvmStatic
        fun onCreateAccountResult(layout: CreateDemoAccountConfirmContentLayout, requestDataJson: JsonFieldReader, resp: Any?) = layout.onDemoAccountOpened(requestDataJson, resp)

        @JvmStatic
        fun onOpenFailed(layout: CreateDemoAccountConfirmContentLayout, reason: Any?) = layout.onOpenFailed(reason)

        /**
         * A back tap returns to the previous screen, passing null.
         */
        @JvmStatic
        fun onBackClicked(layout: CreateDemoAccountConfirmContentLayout, view: View) = layout.backToPreviousScreen(null)
    }
}
