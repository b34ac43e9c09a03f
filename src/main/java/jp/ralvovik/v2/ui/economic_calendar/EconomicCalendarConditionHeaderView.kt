/*
 * Builds the economic calendar filter: a header view that holds a ConditionForEconomicCalendar,
 * and a settings screen that edits that condition. The condition is restored from a saved map when
 * it is built. The screen's switches and country selector change it in place, and it is handed
 * back through EconomicCalendarConditionInputLayoutListener when the user goes back. onDestroy
 * then persists it. sortDtos reads the same condition to filter DTOs by currency and importance
 * and to order them, using the outer companion's comparators, which rank by importance or by
 * position in allCountryList and break ties by announcement time.
 */
package jp.ralvovik.v2.ui.economic_calendar

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TableRow
import android.widget.TextView

import app.trading.AppConfig
import app.trading.Currency
import app.trading.Priority
import app.trading.QuoteSource
import app.trading.TradingClient

import app.settings.AppSettings

import jp.co.okasan_online.activefx.R
import jp.ralvovik.ui.CountrySelectionListener
import jp.ralvovik.ui.Condition
import jp.ralvovik.ui.ConditionHeaderView
import jp.ralvovik.ui.CountrySelector
import jp.ralvovik.ui.SwitchButton
import jp.ralvovik.app.MainActivity
import jp.ralvovik.v2.api.dto.EconomicCalendarDto
import jp.ralvovik.v2.base.BaseContentGroupLayout
import jp.ralvovik.v2.ui.dialogs.listener.ConfirmDialogListener

class EconomicCalendarConditionHeaderView(
    context: Context,
    condition: Map<String, Any>?
) : ConditionHeaderView(context) {

    init {
        // Wraps the saved map, or null for all defaults, so the base class's condition property
        // holds the typed object that sortDtos casts back below.
        this.condition = ConditionForEconomicCalendar(condition)
    }

    /**
     * ユーザが選択した条件に基づいて、表示用に絞り込み、並び替えた Dto のリストを返します。
     * @param dtos ソース元になる生 Dto のリスト
     * @param appSettings AppSettings データ
     * @param raptor TradingClient
     */
    fun sortDtos(dtos: List<EconomicCalendarDto>, appSettings: AppSettings, raptor: TradingClient): List<EconomicCalendarDto> {
        // This cast holds because init always stores a ConditionForEconomicCalendar.
        val condition = condition as ConditionForEconomicCalendar

        // In linkage mode the currencies come from the displayed currency pairs, not from the
        // user's list. Each shown pair's text is split on "/", duplicates are dropped, and each
        // part is matched against Currency.alternateCode. For example, shown pairs USD/JPY and
        // EUR/JPY give the parts USD, JPY and EUR, each translated to its Currency code. A symbol
        // missing from symbolTable, or a part with no matching Currency, is skipped.
        val countryKeys = if (condition.isLinkageCPSetting) {
            appSettings.currencyPairSettings.filter { it.display }.mapNotNull { raptor.symbolTable.getById(it.symbolCode) }
                .flatMap { it.currencyPairText.split("/") }.distinct()
                .mapNotNull { currencyCode -> Currency.values().firstOrNull { it.alternateCode == currencyCode.uppercase() }?.code }
        } else {
            condition.countryCodeList.map { it.code }
        }
        // Levels are compared as strings, so a selected level n keeps DTOs whose importance is the
        // text of n; an empty importances list keeps nothing.
        val displayImportances = condition.importances.map { it.level.toString() }
        val filteredList = dtos.filter {
            it.giCurrencyCode in countryKeys && it.importance in displayImportances
        }

        // OLD keeps the incoming order of dtos and NEW only reverses it, so these two orders are
        // chronological only when the source list already is.
        return when (condition.sortOrder) {
            EconomicCalendar.EconomicCalendarDisplaySort.OLD -> filteredList
            EconomicCalendar.EconomicCalendarDisplaySort.NEW -> filteredList.reversed()
            EconomicCalendar.EconomicCalendarDisplaySort.IMPORTANCE -> filteredList.sortedWith { lhs, rhs -> compareByImportance(lhs, rhs) }
            EconomicCalendar.EconomicCalendarDisplaySort.CURRENCYCODE -> filteredList.sortedWith { lhs, rhs -> compareByCurrency(lhs, rhs) }
        }
    }

    /**
     * 経済指標カレンダーの検索条件。
     */
    class ConditionForEconomicCalendar(condition: Map<String, Any>?) : Condition {

        // 表示対象通貨
        var countryCodeList: List<Currency> = allCountryList
        // 表示対象の重要度ソースとなる重要度（即ち、ここに入っている重要度の変動イベントのみが表示される）
        var importances: MutableList<Priority> = Priority.descendingValues()
        /**
         * Saved as its code and read back through getByCode.
         */
        var sortOrder = EconomicCalendar.EconomicCalendarDisplaySort.OLD
        /**
         * When true, sortDtos and getText ignore countryCodeList and use the displayed currency
         * pairs instead.
         */
        var isLinkageCPSetting = false
        /**
         * Decides whether saveCondition writes the map or null.
         */
        var isSave = false

        /**
         * The keys read here are the ones saveCondition writes; any absent key keeps its field
         * default, so a partial map still loads.
         */
        init {
            // 保存されていた条件を読み込む
            if (condition != null) {
                // The map values are typed Any, so these list casts are unchecked.
                @Suppress("UNCHECKED_CAST")
                (condition["currencyCodes"] as List<String>?)?.let { currencyCodes -> this.countryCodeList = currencyCodes.map { Currency.fromCode(it) }.toMutableList() }
                (condition["importances"] as ArrayList<Int>?)?.let { importances -> this.importances = importances.map { level -> Priority.values().firstOrNull { it.level == level } }.toMutableList() as MutableList<Priority> }
                (condition["sortOrder"] as Int?)?.let { sortOrder = EconomicCalendar.EconomicCalendarDisplaySort.getByCode(it) }
                (condition["isLinkageCPSetting"] as Boolean?)?.let { isLinkageCPSetting = it }
                (condition["isSave"] as Boolean?)?.let { isSave = it }
            }
        }

        /**
         * overrides Condition
         */

        // 「設定している」条件を文字列表現で取得します。
        override fun getText(raptor: TradingClient): String {
            // 何も設定されていない場合は「すべて」を返す
            if (isNotSet()) return "すべて"

            // それ以外は選択しているものを表示しながら順に処理していく.
            val texts = ArrayList<String>()

            // With linkage on, the country list is not summarised; a fixed label is shown instead.
            if (!isLinkageCPSetting) {
                if (countryCodeList.isNotEmpty()) {
                    // Names are taken in allCountryList order rather than selection order, so the
                    // summary does not depend on the order of clicks.
                    val titles = allCountryList.filter { c -> countryCodeList.any { it.code == c.code } }
                    // At most five names are printed and the truncated marker carries the
                    // remainder: seven selected currencies give five names plus a count of 2.
                    val title = titles.joinToString(separator = ", ", limit = 5, truncated = "その他${countryCodeList.size - 5}個")
                    // The country part is added only when fewer than all currencies are selected,
                    // since selecting all is the unset state.
                    if (countryCodeList.size < allCountryList.size) texts.add(title)
                }
            } else {
                texts.add("通貨ペア表示と連動")
            }

            // 重要度指定
            if (importances.isNotEmpty()) {
                // Iterating descendingValues lists the labels high to low, even though toggling
                // switches appends to importances in click order.
                val localized = Priority.descendingValues().filter { e -> importances.any { it.level == e.level } }
                val title = localized.joinToString(",") { importanceLabel(it) }
                // As with countries, the importance part is shown only when a strict subset is
                // selected.
                if (importances.size < Priority.values().size) texts.add(title)
            }

            // 最後に連結して返す
            return texts.joinToString(",")
        }

        // 条件をクリアします。
        override fun clear() {
            // Restores the same defaults as the field initialisers; sortOrder is left unchanged.
            countryCodeList = allCountryList
            isLinkageCPSetting = false
            importances = Priority.descendingValues()
            isSave = false
        }

        // 何も設定されていなければ true を返します。
        override fun isNotSet(): Boolean =
            importances.size == Priority.values().size && !isLinkageCPSetting && countryCodeList.size == allCountryList.size

        /**
         * Returns an empty bundle; the condition is persisted as a map through saveCondition
         * instead.
         */
        override fun toBundle(): Bundle {
            return Bundle()
        }

        companion object {
            /**
             * Gives the same text that the screen puts on its importance switch labels.
             */
            @JvmStatic
            fun importanceLabel(priority: Priority): String = priority.importance
        }

        /**
         * With isSave on, writes the fields as plain codes, levels and flags under the keys the
         * init block reads. With isSave off, null is passed in place of the map.
         */
        fun saveCondition(appSettings: AppSettings) {
            val condition = if (isSave) {
                hashMapOf(
                    "currencyCodes" to countryCodeList.map { it.code },
                    "importances" to importances.map { it.level },
                    "sortOrder" to sortOrder.code,
                    "isLinkageCPSetting" to isLinkageCPSetting,
                    "isSave" to isSave
                )
            } else {
                null
            }

            // Both branches use the same settings key, so turning saving off replaces whatever map
            // was stored earlier with null.
            appSettings.saveViewSettings("economic_calendar_condition", condition)
        }
    }

    /**
     * 画面を閉じた時に、呼び出し元に通知するためのリスナーです
     */
    interface EconomicCalendarConditionInputLayoutListener {
        /**
         * Receives the same condition object that the screen edited in place.
         */
        fun onChangeCondition(condition: Condition)
    }

    /**
     * Edits the condition passed in directly rather than a copy, so the caller's object changes as
     * the switches move.
     */
    class EconomicCalendarConditionInputLayout(
        mainActivity: MainActivity,
        condition: Condition,
        private val listener: EconomicCalendarConditionInputLayoutListener
    ) : BaseContentGroupLayout(mainActivity) {

        // 作業文脈用のデータ（メンバ変数）
        val condition = condition as ConditionForEconomicCalendar

        /**
         * overrides ContentGroupLayout
         */

        override fun onCreateContentLayout(savedInstanceState: Bundle?): View {
            // Inflated without a parent; the base layout decides where the content is placed.
            return LayoutInflater.from(context).inflate(R.layout.economic_calendar_condition_header_input_layout, null)
        }

        init {
            // Configures the top bar and login requirement before the reset button and widgets are
            // added to it.
            setShowSecondBar(false)
            isRequireLogin = true
            setEnabledFXService(false)
            title = "検索条件"

            // タイトルを変更
            val layoutParam = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // The title is given full width and centred so it stays centred after the reset button
            // is added on the right.
            topBar.textTitle.gravity = Gravity.CENTER
            topBar.textTitle.layoutParams = layoutParam
            // リセットボタンを追加

            setupResetButton()
            // Binds every widget to the current condition values.
            setupView()
        }

        private fun setupCountrySettingView() {
            themeManager.setBgTable(findViewById(R.id.layout_table_country))

            // 連動
            val switchBtn02 = findViewById<SwitchButton>(R.id.linkagecp_switchBtn)
            // The initial state is set before the listener is attached, so this assignment does
            // not reach the dispatcher.
            switchBtn02.isChecked = condition.isLinkageCPSetting
            // Routes changes through a dispatcher tagged 0, which points back into this layout's
            // companion handlers.
            switchBtn02.setOnCheckedChangeListener(CheckedChangeDispatcher(this, 0))

            // 通貨ペア
            findViewById<CountrySelector>(R.id.country_selector).run {
                // Targets are set before the selection, so the selected currencies are marked
                // within the allowed list.
                setTargetCountries(EconomicCalendarConditionHeaderView.allCountryList)
                setSelectedCountries(condition.countryCodeList)
                setOnCheckedChangeListener(object : CountrySelectionListener {
                    override fun onCheckedChanged() {
                        val selectedCodes = selectedCountries
                        // An empty selection falls back to the full item list from the same config
                        // source as allCountryList, so countryCodeList is never stored empty.
                        condition.countryCodeList = if (selectedCodes.isNotEmpty()) {
                            selectedCodes.toMutableList()
                        } else {
                            (AppConfig.get("economicCalendarType") as QuoteSource).getItems()
                        }
                    }
                })

                // When linkage is already on at open, the selector starts collapsed to zero
                // height; onLinkageCheckedChanged expands it again.
                if (condition.isLinkageCPSetting) {
                    layoutParams.height = 0
                }
            }
        }

        private fun setupImportanceLevelSettingView() {
            themeManager.setBgTable(findViewById(R.id.layout_table_importance_level))

            findViewById<TextView>(R.id.importance_low_text).text = Priority.LOW.importance
            findViewById<TextView>(R.id.importance_mid_text).text = Priority.MIDDLE.importance
            findViewById<TextView>(R.id.importance_high_text).text = Priority.HIGH.importance

            // 重要度の更新はクリック時にのみ行う
            findViewById<SwitchButton>(R.id.importance_low_switchBtn).run {
                // Each switch starts checked when importances holds its level (0 for low, 1 for
                // middle, 2 for high).
                isChecked = condition.importances.any { it.level == 0 }
                setOnCheckedChangeListener(CheckedChangeDispatcher(this@EconomicCalendarConditionInputLayout, 1))
            }

            findViewById<SwitchButton>(R.id.importance_mid_switchBtn).run {
                isChecked = condition.importances.any { it.level == 1 }
                setOnCheckedChangeListener(CheckedChangeDispatcher(this@EconomicCalendarConditionInputLayout, 2))
            }

            findViewById<SwitchButton>(R.id.importance_high_switchBtn).run {
                isChecked = condition.importances.any { it.level == 2 }
                setOnCheckedChangeListener(CheckedChangeDispatcher(this@EconomicCalendarConditionInputLayout, 3))
            }
        }

        /**
         * Checking appends the priority, so importances follows toggle order. Unchecking removes
         * the first entry with the same level.
         */
        private fun switchButtonUpdate(isChecked: Boolean, importances: Priority) {
            if (isChecked) {
                condition.importances.add(importances)
            } else {
                val index = condition.importances.indexOfFirst { it.level == importances.level }
                condition.importances.removeAt(index)
            }
        }

        private fun setupResetButton() {
            // A red text button in the top bar that leads to the confirmation flow in
            // onResetClicked.
            val resetBtn = TextView(context, null, 0, R.style.setting_text).apply {
                text = "既定値に戻す"
                setTextColor(Color.RED)
                setOnClickListener(EconomicCalendarClickListener(this@EconomicCalendarConditionInputLayout, 2))
            }
            addLayoutToRightTopBar(resetBtn)
        }

        private fun setupSaveView() {
            // SWITCH
            themeManager.setBgTable(findViewById(R.id.layout_table_save))
            // Reflects the saved-or-not flag, which takes effect only when the screen is destroyed
            // or reset.
            findViewById<SwitchButton>(R.id.save_switchBtn).run {
                isChecked = condition.isSave
                setOnCheckedChangeListener(CheckedChangeDispatcher(this@EconomicCalendarConditionInputLayout, 4))
            }
        }

        private fun setupView() {
            setupCountrySettingView()
            setupImportanceLevelSettingView()
            setupSaveView()
        }

        /**
         * An empty importances list would make sortDtos drop every DTO, so all priorities are
         * restored before the caller is notified.
         */
        override fun onBackToPreviousScreen() {
            super.onBackToPreviousScreen()

            if (condition.importances.isEmpty()) {
                // importances が空の場合はデフォルト値をセットしておく
                condition.importances = Priority.descendingValues()
            }
            listener.onChangeCondition(condition)
        }

        /**
         * Persists on destruction; when isSave is off this passes null for the stored map.
         */
        override fun onDestroy() {
            super.onDestroy()

            // Save 処理を行う
            condition.saveCondition(fxManager.appSettings)
        }

        // Entry points of the switch and click listeners of this screen.
        companion object {
            @JvmStatic
            fun onLinkageCheckedChanged(layout: EconomicCalendarConditionInputLayout, button: CompoundButton, isChecked: Boolean) = with(layout) {
                // The flag is updated first, so the animation callbacks below read the new state.
                condition.isLinkageCPSetting = isChecked
                val countrySelector = findViewById<CountrySelector>(R.id.country_selector)

                // Measuring with the current exact width and an unspecified height gives the
                // selector's natural height, even while its layout height is 0.
                countrySelector.measure(
                    View.MeasureSpec.makeMeasureSpec(countrySelector.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )

                val targetHeight = countrySelector.measuredHeight

                // Turning linkage on collapses the selector from its natural height to 0; turning
                // it off expands it from 0.
                val animation = if (condition.isLinkageCPSetting) {
                    ValueAnimator.ofInt(targetHeight, 0)
                } else {
                    ValueAnimator.ofInt(0, targetHeight)
                }
                animation.duration = 300
                // Each frame writes the animated height into the layout params and requests a new
                // layout so the change is drawn.
                animation.addUpdateListener { value ->
                    findViewById<CountrySelector>(R.id.country_selector)
                        .run {
                            layoutParams.height = (value.animatedValue as Int)
                            requestLayout()
                        }
                }
                animation.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // After expanding, the fixed pixel height is replaced with TableRow params
                        // (width 0, weight 1, WRAP_CONTENT), so the selector fills its row and
                        // resizes with its content.
                        if (!condition.isLinkageCPSetting) {
                            val targetParams =
                                TableRow.LayoutParams(
                                    0,
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    1.0f)
                            findViewById<CountrySelector>(R.id.country_selector)
                                .run {
                                    layoutParams = targetParams
                                }
                        }
                    }

                    override fun onAnimationStart(animation: Animator) {
                        // Made visible at the start, so an expansion from a hidden state shows
                        // from the first frame.
                        findViewById<CountrySelector>(R.id.country_selector).visibility = View.VISIBLE
                    }
                })

                val set = AnimatorSet()
                // The set only adds an ease-in-ease-out interpolator around the single height
                // animation.
                set.interpolator = AccelerateDecelerateInterpolator()
                set.play(animation)
                set.start()
            }

            @JvmStatic
            fun onLowImportanceSwitchChanged(layout: EconomicCalendarConditionInputLayout, button: CompoundButton, isChecked: Boolean) {
                // Toggling does not change the condition; it installs a click listener carrying
                // the new state, and the click handler then applies it.
                button.setOnClickListener(ClickDispatcher(layout, isChecked, 1))
            }

            @JvmStatic
            fun onMidImportanceSwitchChanged(layout: EconomicCalendarConditionInputLayout, button: CompoundButton, isChecked: Boolean) {
                button.setOnClickListener(ClickDispatcher(layout, isChecked, 2))
            }

            @JvmStatic
            fun onHighImportanceSwitchChanged(layout: EconomicCalendarConditionInputLayout, button: CompoundButton, isChecked: Boolean) {
                button.setOnClickListener(ClickDispatcher(layout, isChecked, 0))
            }

            @JvmStatic
            fun onLowImportanceClicked(layout: EconomicCalendarConditionInputLayout, isChecked: Boolean, view: View) {
                // Reached from the click listener installed above, with the checked state that was
                // captured at toggle time.
                layout.switchButtonUpdate(isChecked, Priority.LOW)
            }

            @JvmStatic
            fun onMidImportanceClicked(layout: EconomicCalendarConditionInputLayout, isChecked: Boolean, view: View) {
                layout.switchButtonUpdate(isChecked, Priority.MIDDLE)
            }

            @JvmStatic
            fun onHighImportanceToggled(layout: EconomicCalendarConditionInputLayout, isChecked: Boolean, view: View) {
                layout.switchButtonUpdate(isChecked, Priority.HIGH)
            }

            @JvmStatic
            fun onSaveChanged(layout: EconomicCalendarConditionInputLayout, button: CompoundButton, isChecked: Boolean) {
                // Only flips the flag; saveCondition reads it on destroy or reset.
                layout.condition.isSave = isChecked
            }

            @JvmStatic
            fun onResetClicked(layout: EconomicCalendarConditionInputLayout, view: View) = with(layout) {
                // Nothing is cleared unless the user confirms the dialog; cancelling leaves the
                // condition and widgets as they are.
                mainActivity.helper.showResetDialog(object :
                    ConfirmDialogListener {
                    override fun onConfirmAction() {
                        // clear sets isSave to false, so the save that follows passes null for the
                        // stored map.
                        condition.clear()
                        condition.saveCondition(fxManager.appSettings)

                        // Each widget is set back from the cleared condition so the screen matches
                        // the defaults.
                        findViewById<SwitchButton>(R.id.linkagecp_switchBtn).isChecked = condition.isLinkageCPSetting

                        val countryCodes  = condition.countryCodeList
                        findViewById<CountrySelector>(R.id.country_selector).setSelectedCountries(countryCodes)

                        findViewById<SwitchButton>(R.id.save_switchBtn).isChecked = condition.isSave

                        // Relies on the layout structure: the second child of
                        // economic_cal_condition_ll holds rows whose third child is a
                        // SwitchButton. All of them are checked because clear selects every
                        // priority. Reordering these views would break the casts.
                        findViewById<LinearLayout>(R.id.economic_cal_condition_ll).getChildAt(1)
                            .let { viewGroup ->
                                for (it in 0 until (viewGroup as LinearLayout).childCount) {
                                    val layout = viewGroup.getChildAt(it) as LinearLayout
                                    val _subView0 = layout.getChildAt(2) as SwitchButton
                                    _subView0.isChecked = true
                                }
                            }
                    }

                    override fun onCancelAction() {}
                })
            }
        }
    }

    companion object {
        /**
         * Read once from config when the companion is first used; it defines both the default
         * selection and the currency sort order.
         */
        val allCountryList: List<Currency> = (AppConfig.get("economicCalendarType") as QuoteSource).getItems()

        /**
         * Higher importance comes first. On a tie, entries are ordered by the HH:MM text, and
         * "--:--" counts as "00:00", so untimed entries lead their group.
         */
        private fun compareByImportance(lhs: EconomicCalendarDto, rhs: EconomicCalendarDto): Int {
            if (lhs.importance == rhs.importance) {
                // レベルが同じなら時間順にソートし直す（"--:--" は "00:00" として扱う）
                val left = if (lhs.announceTime == "--:--") "00:00" else lhs.announceTime
                val right = if (rhs.announceTime == "--:--") "00:00" else rhs.announceTime

                return left.compareTo(right)
            }

            // The operands are swapped to sort in descending order: an importance of "2" comes
            // before "0".
            return rhs.importance.compareTo(lhs.importance)
        }

        private fun compareByCurrency(lhs: EconomicCalendarDto, rhs: EconomicCalendarDto): Int {
            val leftCode = Currency.fromCode(lhs.giCurrencyCode)
            val rightCode = Currency.fromCode(rhs.giCurrencyCode)
            // A currency that is not in allCountryList gets index -1, so it sorts ahead of every
            // listed one.
            val leftIndex = allCountryList.indexOf(leftCode)
            val rightIndex = allCountryList.indexOf(rightCode)

            // Equal indexes mean the same currency, and those entries are ordered by announcement
            // time, with untimed entries first.
            if (leftIndex == rightIndex) {
                // 通貨が同じなら時間順にソートし直す
                val left = if (lhs.announceTime == "--:--") "00:00" else lhs.announceTime
                val right = if (rhs.announceTime == "--:--") "00:00" else rhs.announceTime

                return left.compareTo(right)
            }

            return leftIndex.compareTo(rightIndex)
        }
    }
}
