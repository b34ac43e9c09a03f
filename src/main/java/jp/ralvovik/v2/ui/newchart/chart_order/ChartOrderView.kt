/*
 * Builds the order-entry panel shown on the chart screen: it inflates its layout, styles each row,
 * and wires the price and lot editors, the straddle and close switches, and the execute button.
 * Property setters store a value and update the matching on-screen text together, and the picker
 * and keyboard callbacks write user input back through those same setters. On execute, fireOrder
 * throttles repeated taps, validates price and lot, chooses one of three order builders from the
 * two close toggles, and submits with a progress indicator that the companion handlers later hide.
 * onConfigurationChanged places paired rows side by side in portrait or stacks them in landscape.
 */
package jp.ralvovik.v2.ui.newchart.chart_order

import android.content.res.Configuration
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import app.check.ScreenUtil
import app.logging.AppLogger
import app.picker.PickerListener
import app.picker.QtyPickerDialog
import app.settings.ThrottleGate
import app.trading.Amount
import app.trading.SimpleDate as BusinessDay
import app.trading.CompositeOrderBuilder
import app.trading.ExpireTime
import app.trading.ExpireType
import app.trading.FirstOrderBuilder
import app.trading.FixedDecimal
import app.trading.HedgeFlag
import app.trading.InputMode
import app.trading.OrderBuilder
import app.trading.OrderRequestBuilder
import app.trading.ExecutionType
import app.trading.Side
import app.trading.SymbolInfo
import app.trading.TextValue
import app.widget.CheckableText
import jp.co.okasan_online.activefx.R
import jp.ralvovik.app.MainActivity
import jp.ralvovik.v2.orderform.Validation
import jp.ralvovik.v2.ui.common.CustomSwitchButton
import jp.ralvovik.v2.ui.common.ImeSwitchableEditText
import jp.ralvovik.v2.ui.common.ImeSwitchableEditTextListener
import jp.ralvovik.v2.ui.newchart.ChartOrderToolKit
import jp.ralvovik.v2.ui.newchart.ChartToolkit
import jp.ralvovik.v2.ui.order.common.OrderUtils

/**
 * チャート注文画面
 */
class ChartOrderView(
    // チャート画面全体に関するツールキット
    private val chartToolKit: ChartToolkit,
    // 注文関係のツールキット
    private val chartOrderToolKit: ChartOrderToolKit
) : RelativeLayout(chartToolKit.mainActivity) {

    /**
     * Reports a rate the user has entered, either through the price picker or by finishing
     * keyboard input. Assigning price from code does not call it.
     */
    interface ChartOrderViewListener {
        fun onChangeRate(rate: FixedDecimal)
    }

    /**
     * Holds one listener, replaced by setChartOrderViewListener. While it is null, rate edits are
     * not reported.
     */
    private var listener: ChartOrderViewListener? = null

    /**
     * A null value is stored but leaves the screen unchanged. A non-null value requires
     * appSettings to hold a settings entry with the same symbolCode, because the !! throws
     * otherwise. It also requires autoDonePips to have at least two entries. Assigning cp resets
     * the close-pip labels, the price scale, the lot label and the lot, so any lot the user typed
     * is replaced by orderQty.
     */
    var cp: SymbolInfo? = null
        set(currencyPair) {
            field = currencyPair
            if (currencyPair == null) return
            // 通貨ペア設定情報を取得
            val settings = chartToolKit.appSettings.currencyPairSettings.find { it.symbolCode == currencyPair.symbolCode }!!
            findViewById<TextView>(R.id.currency_pair_value).text = currencyPair.symbolText

            setClosePips1st(settings.autoDonePips[0]) // 利確Ocoのデフォルト値
            setClosePips2nd(settings.autoDonePips[1]) // 損切Ocoのデフォルト値

            val priceText = findViewById<ImeSwitchableEditText>(R.id.price_text)
            // Sets the price editor's scale to the symbol's decimal digits so that typed rates use
            // the symbol's precision.
            priceText.setScale(currencyPair.decimalDigits)

            // Formats lotAmount with num. For example, a lotAmount of 10000 gives the label
            // "Lot数(1Lot=10,000)".
            findViewById<TextView>(R.id.lot_label).text = "Lot数(1Lot=${num(currencyPair.lotAmount)})"
            // Goes through the lot setter, so the lot editor's text is rewritten as well.
            lot = Amount(settings.orderQty.toLong())
        }

    /**
     * A null side is stored, but the label keeps showing the previous side.
     */
    var side: Side? = null
        set(side) {
            field = side
            if (side != null) {
                with(findViewById<TextView>(R.id.side_value)) {
                    text = side.label
                }
            }
        }

    /**
     * Only ARI checks the switch, and every other non-null flag unchecks it. A null value is
     * stored and leaves the switch as it is.
     */
    var straddle: HedgeFlag? = null
        set(hedgeFlag) {
            field = hedgeFlag
            if (hedgeFlag != null) {
                val straddleSwitchButton = findViewById<CustomSwitchButton>(R.id.straddle_switch)
                straddleSwitchButton.isChecked = (hedgeFlag == HedgeFlag.ARI)
            }
        }

    // 利確Ocoのデフォルト値
    private var closePips1st: Int? = null

    // 損切Ocoのデフォルト値
    private var closePips2nd: Int? = null

    /**
     * Stores the pips and shows them in the label, displaying null as 0. fireOrder dereferences
     * this value with !! whenever the first close toggle is on.
     */
    private fun setClosePips1st(closePips1st: Int?) {
        this.closePips1st = closePips1st
        findViewById<TextView>(R.id.close_1st_label).text = "決済pip差 ${this.closePips1st ?: 0}pips"
    }

    /**
     * Works like setClosePips1st for the second close leg, which fireOrder reads when the second
     * toggle is on.
     */
    private fun setClosePips2nd(closePips2nd: Int?) {
        this.closePips2nd = closePips2nd
        findViewById<TextView>(R.id.close_2nd_label).text = "決済pip差 ${this.closePips2nd ?: 0}pips"
    }

    /**
     * A null value clears the label to an empty string.
     */
    var orderType: ExecutionType? = null
        set(orderType) {
            field = orderType
            val orderTypeValue = findViewById<TextView>(R.id.order_type_value)
            orderTypeValue.text = orderType?.label ?: ""
        }

    var expireType: ExpireType? = null
        set(expireType) {
            field = expireType
            // GTD uses today plus orderExpireInterval at the current time of day, GTDD
            // keeps the same date with no time, and any other value clears both.
            val text: String = when (expireType) {
                ExpireType.GTD -> {
                    // Reads the server calendar once, so the date and the time of day come from
                    // the same instant. The device clock is not used.
                    val now = chartToolKit.raptor.getServerCalendar()
                    expireDate = now.toLocalDate().addDays(chartToolKit.appSettings.orderExpireInterval)
                    expireTime = now.toTimeOfDay()
                    "%s %s".format(expireDate!!.toSlashString(), expireTime!!.toTimeString())
                }
                ExpireType.GTDD -> {
                    expireDate =
                        chartToolKit.raptor.getServerCalendar()
                            .toLocalDate()
                            .addDays(chartToolKit.appSettings.orderExpireInterval)
                    expireTime = null
                    expireDate!!.toSlashString()
                }
                else -> {
                    expireDate = null
                    expireTime = null
                    // By this point field already holds the new value, so the label shows that
                    // type's label, or an empty string when it is null.
                    field?.label ?: ""
                }
            }
            findViewById<TextView>(R.id.expire_value).text = text
        }

    /**
     * Only the expireType setter writes these two fields, and fireOrder passes them unchanged to
     * every order builder.
     */
    private var expireDate: BusinessDay? = null
    private var expireTime: ExpireTime? = null

    /**
     * Unlike price, this setter rewrites the editor text even while the editor has focus. A null
     * lot clears the text.
     */
    var lot: Amount? = null
        set(newLot) {
            field = newLot
            with(findViewById<ImeSwitchableEditText>(R.id.lot_text)) {
                setText(newLot?.toString() ?: "")
            }
        }

    /**
     * A null price is ignored entirely, so both the field and the text keep their previous values.
     * The text is replaced only while the editor is unfocused, so an assignment during typing does
     * not overwrite the user's input. The field still changes in that case.
     */
    var price: FixedDecimal? = null
        set(newPrice) {
            if (newPrice == null) return
            field = newPrice
            with(findViewById<ImeSwitchableEditText>(R.id.price_text)) {
                if (!isFocused) {
                    setText(newPrice.formatGrouped() ?: "0")
                }
            }
        }

    /**
     * A null value clears the label.
     */
    var orderableLots: Amount? = null // 注文可能ロット数
        set(lot) {
            field = lot
            findViewById<TextView>(R.id.orderable_lots_value).text = lot?.formatWithCommas() ?: ""
        }

    /**
     * Inflation must run first, because every findViewById below and in the setters depends on the
     * inflated children. onConfigurationChanged is then called once so that the first layout
     * matches the current orientation.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.chart_order_view, this, true)
        val config = context.resources.configuration
        onConfigurationChanged(config)

        val themeManager = (context as MainActivity).themeManager
        val d = resources.displayMetrics.density
        val relayouts =
            intArrayOf(
                R.id.currency_pair_layout,
                R.id.side_layout,
                R.id.straddle_layout,
                R.id.close_1st_layout,
                R.id.close_2nd_layout,
                R.id.price_layout,
                R.id.lot_layout,
                R.id.orderable_lots_remain_ratio_layout,
                R.id.orderable_lots_layout,
                R.id.order_type_layout,
                R.id.expire_layout
            )
        // Gives each listed row a background from the theme manager, padded 5dp on the left and
        // right and 0 at the top and bottom. For example, a density of 2.0 gives 10 px of side
        // padding.
        for (id in relayouts) {
            val drawable = themeManager.formatOrderRectBackground()
            val pixel_5 = (5 * d).toInt()
            val pixel_0 = (0 * d).toInt()
            drawable.setPadding(pixel_5, pixel_0, pixel_5, pixel_0)
            findViewById<View>(id).background = drawable
        }

        val straddleSwitchButton = findViewById<CustomSwitchButton>(R.id.straddle_switch)
        straddleSwitchButton.setTextOff("なし")
        straddleSwitchButton.setTextOn("あり")
        // A checked change updates straddle through dispatchCheckedChange, while a click only logs
        // the tap.
        straddleSwitchButton.setOnCheckedChangeListener { btn, isChecked -> dispatchCheckedChange(this, btn, isChecked) }
        straddleSwitchButton.setOnClickListener { onStraddleClick(this, it) }

        val close1stSwitchButton = findViewById<ToggleButton>(R.id.close_1st_switch)
        // The close toggles only log taps. fireOrder reads their checked state directly when the
        // order is sent.
        close1stSwitchButton.setOnClickListener { onClose1stClick(this, it) }

        val close2ndSwitchButton = findViewById<ToggleButton>(R.id.close_2nd_switch)
        close2ndSwitchButton.setOnClickListener { onClose2ndClick(this, it) }

        val priceText = findViewById<ImeSwitchableEditText>(R.id.price_text)
        val imeListener = object : ImeSwitchableEditTextListener {
            override fun getSourceText(v: ImeSwitchableEditText): String {
                return v.text.toString()
            }

            override fun onClick(v: View) {
                // The picker's scale is the symbol's decimal digits, or 0 before cp is set. Its
                // starting value is the current text converted with OrderUtils.rateToPips.
                val scale = cp?.decimalDigits ?: 0
                chartToolKit.mainActivity.helper.showPicker(
                    "指定レート",
                    scale,
                    999999,
                    OrderUtils.rateToPips(priceText.text.toString(), scale),
                    object : PickerListener {
                        // Writes the picked text, logs it, stores price from the editor's parsed
                        // value, and then notifies the listener with the picked string parsed
                        // separately.
                        override fun onRespondResultListener(value: String) {
                            priceText.setText(value)
                            logRate("edit")
                            price = priceText.valueAsDecimal
                            listener?.onChangeRate(FixedDecimal.parse(value))
                        }

                        override fun onCancelListener() {}
                    },
                    chartToolKit.mainActivity
                )
            }

            // Saves the chosen input mode's code under the order-price key so that the same mode
            // is used next time.
            override fun setImeType(v: ImeSwitchableEditText, type: InputMode) {
                chartToolKit.appSettings.putInt(type.code, "ime_on_order_price")
            }

            // Runs the same write, log, store and notify sequence as the picker path, and returns
            // the text unchanged.
            override fun completeEditText(v: ImeSwitchableEditText, text: String): String {
                priceText.setText(text)
                logRate("edit")
                price = priceText.valueAsDecimal
                listener?.onChangeRate(FixedDecimal.parse(text))
                return text
            }
        }
        priceText.setup(imeListener, chartToolKit.appSettings.imeOnOrderPrice)

        val lotText = findViewById<ImeSwitchableEditText>(R.id.lot_text)
        val lotImeListener = object : ImeSwitchableEditTextListener {
            override fun getSourceText(v: ImeSwitchableEditText): String {
                return v.text.toString()
            }

            override fun onClick(v: View) {
                val title = resources.getString(R.string.ORDER_ACTIONSHEET_LOT_LABEL)
                // Starts the picker from the editor's current scaled value, truncated to Int.
                val inputQty = lotText.valueAsDecimal.toScaledLong().toInt()
                val presetQtys = chartToolKit.appSettings.presetQtys

                val presets = arrayListOf<Int>()
                // Takes exactly the first three presets, so presetQtys must hold at least three
                // entries.
                for (i in 0..2) {
                    presets.add(presetQtys[i])
                }

                // Creates the quantity picker with a maximum of 9999. The dialog is then
                // configured with done and cancel texts and made not cancelable.
                val dialog =
                    QtyPickerDialog.create(
                        title,
                        9999,
                        inputQty,
                        presets,
                        object : PickerListener {
                            override fun onRespondResultListener(value: String) {
                                lotText.setText(value)
                                logLot("edit")
                                lot = Amount(lotText.valueAsDecimal.toScaledLong())
                            }

                            override fun onCancelListener() {}
                        },
                        chartToolKit.mainActivity
                    )
                dialog.setOkText(resources.getString(R.string.BUTTON_DONE))
                dialog.setCancelText(resources.getString(R.string.ALERTVIEW_BUTTON_CANCEL))
                dialog.setCancelable(false)
            }

            override fun setImeType(v: ImeSwitchableEditText, type: InputMode) {
                chartToolKit.appSettings.putInt(type.code, "ime_on_order_qty")
            }

            override fun completeEditText(v: ImeSwitchableEditText, text: String): String {
                lotText.setText(text)
                logLot("edit")
                // Stores the lot from the editor's scaled value rather than from the raw text.
                lot = Amount(lotText.valueAsDecimal.toScaledLong())
                return text
            }
        }
        lotText.setup(lotImeListener, chartToolKit.appSettings.imeOnOrderQty)
        // Four characters allow values up to 9999, which matches the lot picker's maximum.
        lotText.setMaxLength(4)

        val orderableLotsContainerLayout = findViewById<LinearLayout>(R.id.orderable_lots_container_layout)
        // With GONE, the hidden container takes no space. The same setting also decides whether
        // onConfigurationChanged restacks the rows in landscape.
        if (chartToolKit.appSettings.isDisplayOrderableLots) {
            orderableLotsContainerLayout.visibility = View.VISIBLE
        } else {
            orderableLotsContainerLayout.visibility = View.GONE
        }
        // Shows the remaining ratio from settings with a percent sign, so a ratio of 80 appears as
        // "80%". The orderable-lots value stays empty until orderableLots is assigned.
        findViewById<TextView>(R.id.orderable_lots_remain_ratio_value).text = "${chartToolKit.appSettings.orderableLotsRemainRatio}%"
        findViewById<TextView>(R.id.orderable_lots_value).text = ""

        val executeButton = findViewById<Button>(R.id.execute_button)
        themeManager.formatOrderExecutionButton(executeButton)
        with(executeButton) {
            // Forces the execute button to a height of 30dp. If the button has no layout params
            // yet, new full-width params are created instead.
            var lp = layoutParams
            val pixel_30 = (30 * d).toInt()
            if (lp != null) {
                lp.height = pixel_30
            } else {
                lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pixel_30)
                layoutParams = lp
            }
            setPadding(0, 0, 0, 0)
        }
        executeButton.setOnClickListener { onExecuteClick(this, executeButton, it) }
    }

    private fun fireOrder() {
        // Returns without doing anything inside the throttle window. The timestamp is updated
        // before validation, so a tap that fails validation also starts a new window.
        if (fireControlTimer.isThrottled()) {
            return
        }
        fireControlTimer.updateTimestamp()
        try {
            // A validation failure shows the exception message in a dialog and returns, so no
            // order is sent.
            Validation.validatePrice(price, "指定レートに正しい値を入れてください")
            Validation.validateLot(cp, lot)
        } catch (e: Validation.ValidateException) {
            chartToolKit.mainActivity.helper.showErrorDialog(
                null,
                e.message,
                resources.getString(R.string.ALERTVIEW_BUTTON_CLOSE),
                null
            )
            return
        }
        val closeOco1stChecked = findViewById<ToggleButton>(R.id.close_1st_switch).isChecked
        val closeOco2ndChecked = findViewById<ToggleButton>(R.id.close_2nd_switch).isChecked
        // Picks the builder from the two toggles. With both on, FirstOrderBuilder gets the entry
        // plus two pip legs. With both off, OrderRequestBuilder gets a single order. With exactly
        // one on, CompositeOrderBuilder gets the entry plus one pip leg.
        val req: OrderBuilder = when {
            closeOco1stChecked && closeOco2ndChecked -> {
                val b = FirstOrderBuilder()
                val qty = lot!!.value.toInt()
                val settings = chartToolKit.appSettings
                // SASI selects buildFirstMarketOrder, and every other type, including null,
                // selects buildFirstOrder.
                if (orderType == ExecutionType.SASI) {
                    b.buildFirstMarketOrder(cp, straddle, side, qty, expireType, expireDate, expireTime, price, settings)
                } else {
                    b.buildFirstOrder(cp, straddle, side, qty, expireType, expireDate, expireTime, price, settings)
                }
                b.buildSecondOcoPip(closePips1st!!)
                b.buildThirdOcoPip(closePips2nd!!)
                b
            }
            !closeOco1stChecked && !closeOco2ndChecked -> {
                val b = OrderRequestBuilder()
                val qty = lot!!.value.toInt()
                val settings = chartToolKit.appSettings
                // The price goes into exactly one rate slot, chosen by order type. For example,
                // CSASI with a price of 150.25 gives sasiRate null and csRate 150.25. Any other
                // type leaves both slots null.
                val sasiRate = if (orderType == ExecutionType.SASI) price else null
                val csRate = if (orderType == ExecutionType.CSASI) price else null
                b.buildNormalOrder(cp, straddle, side, qty, orderType, expireType, expireDate, expireTime, sasiRate, csRate, null, settings)
                b
            }
            else -> {
                val b =
                    CompositeOrderBuilder()
                val qty = lot!!.value.toInt()
                val settings = chartToolKit.appSettings
                if (orderType == ExecutionType.SASI) {
                    b.buildLimitOrder(cp, straddle, side, qty, expireType, expireDate, expireTime, price, settings)
                } else {
                    b.buildExpiringFirstOrder(cp, straddle, side, qty, expireType, expireDate, expireTime, price, settings)
                }
                // The first toggle adds a SASI leg at closePips1st. Otherwise the second toggle
                // adds a CSASI leg at closePips2nd.
                if (closeOco1stChecked) {
                    b.buildPipSpreadOrder(
                        ExecutionType.SASI,
                        closePips1st!!
                    )
                } else if (closeOco2ndChecked) {
                    b.buildPipSpreadOrder(
                        ExecutionType.CSASI,
                        closePips2nd!!
                    )
                }
                b
            }
        }

        // The "chart_order" tag must match the tag that onOrderResponded and onOrderSucceeded pass
        // to hide.
        chartToolKit.mainActivity.progress.show("chart_order")
        // Sends the order labelled for this screen and attaches a new
        // ChartOrderViewCallbackAdapter for this view both as the then callback and as the
        // receiver.
        chartToolKit.raptor.orderService
            .orderWithLabel("チャート注文", req)
            .then(ChartOrderViewCallbackAdapter(this))
            .receiver = ChartOrderViewCallbackAdapter(this)
    }

    // タイマーで一定時間内の再実行を防ぐ
    private val fireControlTimer = ThrottleGate()

    /**
     * Drops entries whose message is empty.
     */
    private fun log(state: String, message: String) {
        if (message.isEmpty()) return
        AppLogger.info("App", "$state $message")
    }

    /**
     * Builds "label to data", and skips logging when either part is empty.
     */
    private fun log(state: String, label: String, data: String) {
        if (label.isEmpty() || data.isEmpty()) return
        val message = "$label to $data"
        log(state, message)
    }

    private fun log(state: String, label: String, data: CheckableText) {
        // Logs the switch's on-text or off-text, depending on its checked state.
        log(state, label, (if (data.isChecked) data.textOn else data.textOff).toString())
    }

    /**
     * Shrinks the row labels and values to 11dip, but only when gesture navigation is active. It
     * is called only from the landscape branch of onConfigurationChanged.
     */
    private fun setGestureNavigationLayout() {
        if (!ScreenUtil.isGestureNavigation(context)) {
            return
        }
        findViewById<TextView>(R.id.currency_pair_label).setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            11f
        )
        findViewById<TextView>(R.id.currency_pair_value).setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            11f
        )
        findViewById<TextView>(R.id.side_label).setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            11f
        )
        findViewById<TextView>(R.id.side_value).setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            11f
        )
        findViewById<TextView>(R.id.close_1st_title).setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            11f
        )
        findViewById<TextView>(R.id.close_1st_label).setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            11f
        )
        findViewById<TextView>(R.id.close_2nd_title).setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            11f
        )
        findViewById<TextView>(R.id.close_2nd_label).setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            11f
        )
        findViewById<TextView>(R.id.lot_label).setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            11f
        )
        findViewById<TextView>(R.id.order_type_label).setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            11f
        )
        findViewById<TextView>(R.id.order_type_value).setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            11f
        )
        findViewById<TextView>(R.id.expire_label).setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            11f
        )
        findViewById<TextView>(R.id.expire_value).setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            11f
        )
    }

    /**
     * The label carries the current pips text, and the data part is ON or OFF from the first
     * toggle.
     */
    fun logClose1st(state: String) = log(
        state,
        "利確：" +
            findViewById<TextView>(
                R.id.close_1st_label
            ).text,
        if (findViewById<ToggleButton>(R.id.close_1st_switch).isChecked) "ON" else "OFF"
    )

    fun logClose2nd(state: String) = log(
        state,
        "損切：" +
            findViewById<TextView>(
                R.id.close_2nd_label
            ).text,
        if (findViewById<ToggleButton>(R.id.close_2nd_switch).isChecked) "ON" else "OFF"
    )

    fun logCurrencyPair(state: String) =
        log(
            state,
            "通貨ペア",
            findViewById<TextView>(R.id.currency_pair_value).text.toString()
        )

    fun logExpire(state: String) =
        log(
            state,
            "有効期限",
            findViewById<TextView>(
                R.id.expire_value
            ).text.toString()
        )

    /**
     * Uses the lot label as the log label, so each entry also records the lot size per lot.
     */
    fun logLot(state: String) = log(
        state,
        findViewById<TextView>(R.id.lot_label).text.toString(),
        findViewById<ImeSwitchableEditText>(
            R.id.lot_text
        ).text.toString()
    )

    fun logOrderType(state: String) = log(
        state,
        "執行条件",
        findViewById<TextView>(
            R.id.order_type_value
        ).text.toString()
    )

    /**
     * Logs the editor's raw text, not the stored price, so the two can differ while the user is
     * typing.
     */
    fun logRate(state: String) =
        log(
            state,
            "指定レート",
            findViewById<ImeSwitchableEditText>(
                R.id.price_text
            ).text.toString()
        )

    fun logSide(state: String) =
        log(
            state,
            "売買",
            findViewById<TextView>(
                R.id.side_value
            ).text.toString()
        )

    fun logStraddle(state: String) =
        log(state, "両建", findViewById<CustomSwitchButton>(R.id.straddle_switch))

    /**
     * Portrait lays out three parent rows horizontally, each pair at equal weight, with a 2dp left
     * margin on the second item. Landscape stacks the same pairs vertically at full width with a
     * 2dp top margin, and then applies the gesture-navigation text size. Each parent cast requires
     * the row's parent to be a LinearLayout.
     */
    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val d = resources.displayMetrics.density
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            val parent1 = findViewById<LinearLayout>(R.id.currency_pair_layout).parent as LinearLayout
            parent1.orientation = LinearLayout.HORIZONTAL
            var layoutParams =
                LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1.0F
                )
            layoutParams.setMargins(0, 0, 0, 0)
            findViewById<LinearLayout>(R.id.currency_pair_layout).layoutParams = layoutParams
            layoutParams =
                LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1.0F
                )
            // Converts 2dp to pixels, so a density of 3.0 gives 6 px.
            var marginPx = (2 * d).toInt()
            layoutParams.setMargins(marginPx, 0, 0, 0)
            findViewById<LinearLayout>(R.id.side_layout).layoutParams = layoutParams

            val parent2 =
                findViewById<LinearLayout>(R.id.orderable_lots_remain_ratio_layout).parent as LinearLayout
            parent2.orientation = LinearLayout.HORIZONTAL
            layoutParams =
                LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1.0F
                )
            layoutParams.setMargins(0, 0, 0, 0)
            findViewById<LinearLayout>(R.id.orderable_lots_remain_ratio_layout).layoutParams =
                layoutParams
            layoutParams =
                LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1.0F
                )
            layoutParams.setMargins(marginPx, 0, 0, 0)
            findViewById<LinearLayout>(R.id.orderable_lots_layout).layoutParams = layoutParams

            val parent3 = findViewById<LinearLayout>(R.id.order_type_layout).parent as LinearLayout
            parent3.orientation = LinearLayout.HORIZONTAL
            layoutParams =
                LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1.0F
                )
            layoutParams.setMargins(0, 0, 0, 0)
            findViewById<LinearLayout>(R.id.order_type_layout).layoutParams = layoutParams
            layoutParams =
                LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1.0F
                )
            layoutParams.setMargins(marginPx, 0, 0, 0)
            findViewById<LinearLayout>(R.id.expire_layout).layoutParams = layoutParams
        } else {
            // When orderable lots are displayed, the landscape restack is skipped, and rows keep
            // whatever arrangement they already have.
            if (chartToolKit.appSettings.isDisplayOrderableLots) {
                return
            }
            val parent1 = findViewById<LinearLayout>(R.id.currency_pair_layout).parent as LinearLayout
            parent1.orientation = LinearLayout.VERTICAL
            var layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            layoutParams.setMargins(0, 0, 0, 0)
            findViewById<LinearLayout>(R.id.currency_pair_layout).layoutParams = layoutParams
            layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            var marginPx = (2 * d).toInt()
            layoutParams.setMargins(0, marginPx, 0, 0)
            findViewById<LinearLayout>(R.id.side_layout).layoutParams = layoutParams
            setGestureNavigationLayout()

            val parent2 =
                findViewById<LinearLayout>(R.id.orderable_lots_remain_ratio_layout).parent as LinearLayout
            parent2.orientation = LinearLayout.VERTICAL
            layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            layoutParams.setMargins(0, 0, 0, 0)
            findViewById<LinearLayout>(R.id.orderable_lots_remain_ratio_layout).layoutParams =
                layoutParams
            layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            layoutParams.setMargins(0, marginPx, 0, 0)
            findViewById<LinearLayout>(R.id.orderable_lots_layout).layoutParams = layoutParams
            setGestureNavigationLayout()

            val parent3 = findViewById<LinearLayout>(R.id.order_type_layout).parent as LinearLayout
            parent3.orientation = LinearLayout.VERTICAL
            layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            layoutParams.setMargins(0, 0, 0, 0)
            findViewById<LinearLayout>(R.id.order_type_layout).layoutParams = layoutParams
            layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            layoutParams.setMargins(0, marginPx, 0, 0)
            findViewById<LinearLayout>(R.id.expire_layout).layoutParams = layoutParams
            setGestureNavigationLayout()
        }
    }

    /**
     * The handlers take the view as an explicit argument so that they can reach its private state
     * and methods.
     */
    companion object {
        // 3桁ごとにカンマ区切りした数値文字列
        @JvmStatic
        private fun num(amount: Long): String {
            val sb = StringBuilder()
            // Formats the absolute value. The sign is appended after the digits, so it ends up at
            // the front after the reverse.
            var n = if (amount < 0L) - amount else amount
            var i = 0
            do {
                // Inserts a comma before every fourth digit counted from the right, so values of
                // three digits or fewer get no comma.
                if (i == 3) { sb.append(','); i = 0 }
                sb.append(((n % 10).toInt() + 0x30).toChar())
                n /= 10
                i++
            } while (n > 0)
            if (amount < 0) sb.append("-")
            return sb.reverse().toString()
        }

        @JvmStatic
        fun onStraddleClick(view: ChartOrderView, btn: View) {
            view.logStraddle("tap")
        }

        @JvmStatic
        fun dispatchCheckedChange(view: ChartOrderView, btn: CompoundButton, isChecked: Boolean) {
            // Turns the switch state into ARI or NASI and assigns it through the straddle setter.
            view.straddle = if (isChecked) HedgeFlag.ARI else HedgeFlag.NASI
        }

        @JvmStatic
        fun onClose1stClick(view: ChartOrderView, btn: View) {
            view.logClose1st("tap")
        }

        @JvmStatic
        fun onClose2ndClick(view: ChartOrderView, btn: View) {
            view.logClose2nd("tap")
        }

        @JvmStatic
        fun onExecuteClick(view: ChartOrderView, btn: Button, event: View) {
            // Logs the button's label before firing. fireOrder may still return early because of
            // the throttle or validation.
            view.log("tap", btn.text.toString())
            view.fireOrder()
        }

        @JvmStatic
        fun onOrderResponded(view: ChartOrderView, r: TextValue) {
            view.chartOrderToolKit.showMessage(r.value)
            view.chartToolKit.mainActivity.progress.hide("chart_order")
        }

        @JvmStatic
        fun onOrderSucceeded(view: ChartOrderView, r: TextValue): Any? {
            view.chartOrderToolKit.showMessage(r.value)
            view.chartToolKit.mainActivity.progress.hide("chart_order")
            view.chartToolKit.mainActivity.mContentGroupLayout.backToPreviousScreenByLastChild(null)

            return null
        }
    }

    /**
     * Replaces any earlier listener. Only one listener is notified of rate edits.
     */
    fun setChartOrderViewListener(listener: ChartOrderViewListener) {
        this.listener = listener
    }
}
