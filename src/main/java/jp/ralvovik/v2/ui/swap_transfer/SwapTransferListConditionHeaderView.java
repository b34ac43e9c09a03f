/*
 * Defines the filter used by the swap transfer list, with three filters (currency pair, buy/sell
 * side and execution date-time range) and an input screen that edits them.
 * ConditionForSwapTransferList is built from a saved settings map. It turns itself into summary
 * text or a Bundle, tests positions with isMatch, and writes itself back to AppSettings under
 * "SWAPTRANSFER". The input layout changes the same condition instance directly from its widget
 * handlers. The date range is different: it is copied from the widgets into the condition only on
 * back navigation and on destroy. Back navigation then hands the condition to the listener, and
 * destroy saves it.
 */
package jp.ralvovik.v2.ui.swap_transfer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.check.CommonUtils;

import app.settings.AppSettings;
import app.settings.OrderSettings;

import app.trading.Position;
import app.trading.PositionData;
import app.trading.TradingClient;
import app.trading.Side;
import app.trading.SymbolInfo;
import app.trading.SimpleDate;
import app.trading.DateTime;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ChooserView;
import jp.ralvovik.ui.Condition;
import jp.ralvovik.ui.ConditionHeaderView;
import jp.ralvovik.ui.DateTimeRange;
import jp.ralvovik.ui.DateTimeView;
import jp.ralvovik.ui.DateView;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.ui.common.CustomSwitchButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Header view whose condition is rebuilt from a saved view-setting map, so a saved filter is in
 * effect as soon as the view is created.
 */
public class SwapTransferListConditionHeaderView extends ConditionHeaderView {
    /**
     * A null field means that filter is off. isSave and sortOrder are not filters, so clear and
     * isNotSet ignore them.
     */
    public static class ConditionForSwapTransferList implements Condition {

        /**
         * 通貨ペア
         */
        @Nullable
        private String cpCode;

        /**
         * 売買区分
         */
        @Nullable
        private Side side;

        /**
         * 約定日
         */
        @Nullable
        private DateTimeRange dateTimeRange;

        /**
         * Boxed flag that decides whether saveCondition writes the full map or null. The map
         * constructor sets it to false when the key is missing.
         */
        private Boolean isSave = false;

        /**
         * Restored from settings and written by saveCondition, but left alone by clear, isNotSet,
         * getText and toBundle.
         */
        protected SwapTransferListAdapter.SortOrder sortOrder;

        /**
         * Resets only the three filters, so the save flag and sort order carry over a clear.
         */
        @Override
        public void clear() {
            cpCode = null;
            side = null;
            dateTimeRange = null;
        }

        /**
         * True only when all three filters are null. getText uses it to show "すべて" instead of an
         * empty list.
         */
        @Override
        public boolean isNotSet() {
            return cpCode == null && side == null && dateTimeRange == null;
        }

        /**
         * The keys and value forms written here match what the map constructor reads back. Side
         * goes in as its code string for Side.parse, the range as a map for DateTimeRange.fromMap,
         * and sortOrder as its code. With isSave off, null is passed in place of the map.
         */
        public void saveCondition(AppSettings appSettings) {
            // 保存する条件
            if (isSave) {
                HashMap<String, Object> condition = new HashMap<>();
                condition.put("cpCode", cpCode); // 通貨ペア
                condition.put("side", side != null ? Integer.toString(side.code) : null); // 売買区分
                condition.put("dateTimeRange", dateTimeRange != null ? dateTimeRange.toMap() : null); // 約定日
                // The map constructor casts this key back to Integer when it restores the sort
                // order.
                condition.put("sortOrder", sortOrder != null ? sortOrder.code : null); // 並べ替え順
                condition.put("isSave", isSave); // 保存チェックボックス
                appSettings.saveViewSettings("SWAPTRANSFER", condition);
            } else {
                appSettings.saveViewSettings("SWAPTRANSFER", null);
            }
        }

        /**
         * Adds one part per set filter and joins them with ",". For a currency pair, the table's
         * symbolText is used, or the raw code when the table has no entry. With a pair and a side
         * set, the result is "symbolText,label".
         */
        @NonNull
        @Override
        public String getText(@NonNull TradingClient session) {
            if (isNotSet()) {
                return "すべて";
            } else {
                ArrayList<String> strings = new ArrayList<>();
                if (cpCode != null) {
                    final SymbolInfo symbol = session.symbolTable.getBySymbolCodeText(cpCode);
                    strings.add(symbol != null ? symbol.symbolText : cpCode);
                }
                if (side != null) {
                    strings.add(side.label);
                }
                if (dateTimeRange != null) {
                    strings.add(dateTimeRange.toString());
                }
                return CommonUtils.joinToString(strings, null, ",", null);
            }
        }

        /**
         * Carries only the three filters, with side as its code string. The save flag and sort
         * order are not included.
         */
        @NonNull
        @Override
        public Bundle toBundle() {
            final Bundle bundle = new Bundle();
            bundle.putString("cpCode", cpCode);
            bundle.putString("side", side != null ? Integer.toString(side.code) : null);
            bundle.putBundle("dateTimeRange", dateTimeRange != null ? dateTimeRange.toBundle() : null);
            return bundle;
        }

        /**
         * A null map leaves every filter null and isSave false. Each missing key gives null, or
         * false for isSave. Present values are cast to String, String, Map, Integer and Boolean in
         * that order.
         */
        public ConditionForSwapTransferList(Map viewSetting) {
            if (viewSetting != null) {
                cpCode = viewSetting.get("cpCode") != null ? (String) viewSetting.get("cpCode") : null;
                side = viewSetting.get("side") != null ? Side.parse((String) viewSetting.get("side")) : null;
                dateTimeRange = viewSetting.get("dateTimeRange") != null ? DateTimeRange.fromMap((Map) viewSetting.get("dateTimeRange")) : null;
                sortOrder = viewSetting.get("sortOrder") != null ? SwapTransferListAdapter.SortOrder.getByCode((Integer) viewSetting.get("sortOrder")) : null;
                isSave = viewSetting.get("isSave") != null ? (Boolean) viewSetting.get("isSave") : false;
            }
        }

        /**
         * A position passes when every set filter accepts it, and unset filters always pass. The
         * pair is checked against the account's symbolCodeText, the side against getMarket(), and
         * the range against getOpenTime().
         */
        public boolean isMatch(PositionData position) {
            // Each position is cast to Position. Any other PositionData would throw
            // ClassCastException.
            if (cpCode != null && !cpCode.equals(((Position) position).getAccount().symbolCodeText)) {
                return false;
            }
            if (side != null && !side.equals(((Position) position).getMarket())) {
                return false;
            }
            if (dateTimeRange != null && !dateTimeRange.contains(((Position) position).getOpenTime())) {
                return false;
            }
            return true;
        }

    }

    /**
     * The condition is installed through setCondition, so the header starts out showing the
     * restored filter.
     */
    public SwapTransferListConditionHeaderView(@NonNull Context context, @NonNull Map viewSetting) {
        super(context);
        setCondition(new SwapTransferListConditionHeaderView.ConditionForSwapTransferList(viewSetting));
    }

    /**
     * Called from onBackToPreviousScreen with the same condition instance the input layout has
     * been editing.
     */
    public interface SwapTransferListConditionInputLayoutListener {
        void onChangeCondition(@NonNull Condition newCondition);
    }

/**
 * Edits the passed-in condition in place. Pair, side and save flag change as soon as the user
 * picks them. The date range changes only through setDateTimeRangeToCondition.
 */
public static class SwapTransferListConditionInputLayout extends BaseContentGroupLayout {

    /**
     * Cast from Condition in the constructor, so callers must pass a ConditionForSwapTransferList.
     */
    @NonNull
    private ConditionForSwapTransferList condition;

    @Nullable
    private SwapTransferListConditionInputLayoutListener listener;

    // region Views
    private View view;

    private ChooserView buttonSide;

    private CustomSwitchButton switchValidDate;
    private DateView textStartDate;
    private DateTimeView textStartTime;
    private DateView textEndDate;
    private DateTimeView textEndTime;
    private CustomSwitchButton switchAllDay;

    private CustomSwitchButton switchSaveConditions;
    // endregion

    public SwapTransferListConditionInputLayout(@NonNull MainActivity mainActivity, @NonNull Condition condition, @Nullable SwapTransferListConditionInputLayoutListener listener) {
        super(mainActivity);
        this.condition = (ConditionForSwapTransferList) condition;
        this.listener = listener;

        setShowSecondBar(false);
        setRequireLogin(true);
        setEnabledFXService(false);
        setTitle("検索条件");

        // setupView reads widgets from view, which is assigned only in onCreateContentLayout, so
        // the content layout must already be inflated when this runs.
        setupView();
    }

    /**
     * Multiplies by screen density and truncates. For example, 6 dp at density 2.75 gives 16.5,
     * which becomes 16 px.
     */
    private int dp2px(float dip) {
        float dx = getResources().getDisplayMetrics().density;
        return (int) (dip * dx);
    }

    /**
     * Popover row 0 is "すべて", so every symbol row is shifted by one. Row 2 maps to symbols.get(1),
     * while row 0 clears the pair filter. The button text is updated together with the condition.
     */
    void handleCpButtonClick(@NonNull TextView buttonCp, @NonNull List<SymbolInfo> symbols, @NonNull View view) {
        showCPPopover(getMainActivity(), buttonCp, symbols, (v, position, id, checked) -> {
            // 先頭の行は「すべて」
            String text;
            if (position == 0) {
                condition.cpCode = null;
                text = "すべて";
            } else {
                final SymbolInfo symbolInfo = symbols.get(position - 1);
                condition.cpCode = symbolInfo.symbolCodeText;
                text = symbolInfo.symbolText;
            }
            buttonCp.setText(text);
        });
    }

    /**
     * Option code 0 ("すべて") turns the side filter off. Codes 1 and 2 are passed through Side.parse
     * as strings.
     */
    void handleSideSelected(ChooserOption item) {
        condition.side = item.value > 0 ? Side.parse(Integer.toString(item.value)) : null;
    }

    /**
     * Changes only whether the pickers can be used. The range itself is applied or dropped later,
     * when setDateTimeRangeToCondition reads this switch.
     */
    void handleValidDateToggled(CompoundButton sw, boolean isChecked) {
        textStartDate.setEnabled(isChecked);
        textStartTime.setEnabled(isChecked);
        textEndDate.setEnabled(isChecked);
        textEndTime.setEnabled(isChecked);
        switchAllDay.setEnabled(isChecked);
    }

    /**
     * In all-day mode the end is the chosen date at 23:59:59.000 Japan time. Otherwise it is the
     * picker's date, hour and minute with seconds set to 59, so an end of 10:30 covers up to
     * 10:30:59.
     */
    private DateTime getEndDate() {
        if (switchAllDay.isChecked()) {
            SimpleDate endTime = textEndDate.getDate();
            // getInstance starts from the current instant, so every field down to MILLISECOND is
            // overwritten to leave none of the current time behind.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
            calendar.set(Calendar.YEAR, endTime.year);
            // Calendar.MONTH is zero-based while SimpleDate months start at 1, so March (3)
            // becomes 2.
            calendar.set(Calendar.MONTH, endTime.month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, endTime.day);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 0);
            return new DateTime(calendar);
        } else {
            SimpleDate endDate = textEndTime.getDateTime().toLocalDate();
            int endHour = textEndTime.getDateTime().hour;
            int endMinute = textEndTime.getDateTime().minute;
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
            calendar.set(Calendar.YEAR, endDate.year);
            calendar.set(Calendar.MONTH, endDate.month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, endDate.day);
            calendar.set(Calendar.HOUR_OF_DAY, endHour);
            calendar.set(Calendar.MINUTE, endMinute);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 0);
            return new DateTime(calendar);
        }
    }

    /**
     * Mirror of getEndDate for the start, using 00:00:00.000 in all-day mode and seconds 0
     * otherwise. A range of 9:15 to 10:30 therefore spans 9:15:00 to 10:30:59.
     */
    private DateTime getStartDate() {
        if (switchAllDay.isChecked()) {
            SimpleDate startTime = textStartDate.getDate();
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
            calendar.set(Calendar.YEAR, startTime.year);
            calendar.set(Calendar.MONTH, startTime.month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, startTime.day);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return new DateTime(calendar);
        } else {
            SimpleDate startDate = textStartTime.getDateTime().toLocalDate();
            int startHour = textStartTime.getDateTime().hour;
            int startMinute = textStartTime.getDateTime().minute;
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
            calendar.set(Calendar.YEAR, startDate.year);
            calendar.set(Calendar.MONTH, startDate.month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, startDate.day);
            calendar.set(Calendar.HOUR_OF_DAY, startHour);
            calendar.set(Calendar.MINUTE, startMinute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return new DateTime(calendar);
        }
    }

    /**
     * The passed value is ignored, and the start is recomputed from the widgets that the all-day
     * switch selects. The time picker is then synced. If the start is now after the end, the end
     * is pulled up to it. For example, moving the all-day start to 7 Mar while the end is 5 Mar
     * moves the end to 7 Mar.
     */
    void handleStartDateChanged(SimpleDate value) {
        DateTime newStartDateTime = getStartDate();
        textStartTime.setDateTime(newStartDateTime);
        if (newStartDateTime.compareMillis(getEndDate()) > 0) {
            textEndDate.setDate(newStartDateTime.toLocalDate());
            textEndTime.setDateTime(newStartDateTime);
        }
    }

    /**
     * Same as handleStartDateChanged, but triggered by the time picker, so the date picker is the
     * one that gets synced.
     */
    void handleStartDateTimeChanged(DateTime value) {
        DateTime newStartDateTime = getStartDate();
        textStartDate.setDate(newStartDateTime.toLocalDate());
        if (newStartDateTime.compareMillis(getEndDate()) > 0) {
            textEndDate.setDate(newStartDateTime.toLocalDate());
            textEndTime.setDateTime(newStartDateTime);
        }
    }

    /**
     * Keeps start ≤ end from the other side. An end moved before the start drags both start
     * widgets back to the new end.
     */
    void handleEndDateChanged(SimpleDate value) {
        DateTime newEndDateTime = getEndDate();
        textEndTime.setDateTime(newEndDateTime);
        if (newEndDateTime.compareMillis(getStartDate()) < 0) {
            textStartDate.setDate(newEndDateTime.toLocalDate());
            textStartTime.setDateTime(newEndDateTime);
        }
    }

    /**
     * Time-picker counterpart of handleEndDateChanged: it syncs the end date picker, then applies
     * the same start ≤ end correction.
     */
    void handleEndDateTimeChanged(DateTime value) {
        DateTime newEndDateTime = getEndDate();
        textEndDate.setDate(newEndDateTime.toLocalDate());
        if (newEndDateTime.compareMillis(getStartDate()) < 0) {
            textStartDate.setDate(newEndDateTime.toLocalDate());
            textStartTime.setDateTime(newEndDateTime);
        }
    }

    /**
     * Written to the condition immediately. It takes effect when onDestroy calls saveCondition.
     */
    void handleSaveConditionsToggled(CompoundButton button, boolean isChecked) {
        condition.isSave = isChecked;
    }

    /**
     * Shows either the date pickers (all day) or the date-time pickers, never both. getStartDate
     * and getEndDate also read this switch to decide which widgets to use.
     */
    void handleAllDayVisibilityToggled(CompoundButton button, boolean isChecked) {
        textStartDate.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        textStartTime.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        textEndDate.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        textEndTime.setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }

    /**
     * Binds the widgets, builds the pair list, hides rows this screen does not use, and fills the
     * widgets from the condition. Change listeners are attached last, so the setChecked and
     * setDate calls made while filling run before any handler is assigned.
     */
    private void setupView() {
        final TradingClient raptor = getMainActivity().raptor;

        getThemeManager().setBgTable(view.findViewById(R.id.layout_table));

        // 通貨ペア
        TextView buttonCp = view.findViewById(R.id.button_cp);

        // 売買区分
        buttonSide = view.findViewById(R.id.button_side);

        // ========================================================================

        // 約定日フィルタ

        // 有効/無効
        switchValidDate = view.findViewById(R.id.switch_valid_date);

        // 全日
        switchAllDay = view.findViewById(R.id.switch_all_day);

        // 約定日
        textStartDate = view.findViewById(R.id.text_start_date);
        textStartTime = view.findViewById(R.id.text_start_time);
        textEndDate = view.findViewById(R.id.text_end_date);
        textEndTime = view.findViewById(R.id.text_end_time);

        // ========================================================================
        // 条件を保存する
        getThemeManager().setBgTable(view.findViewById(R.id.layout_table_save_conditions));
        switchSaveConditions = view.findViewById(R.id.switch_save_conditions);

        // スワップを持っている通貨ペア
        HashSet<SymbolInfo> swapSymbols = new HashSet<>();
        // Each position is cast to Position. A symbol is kept only when its swap value cast to int
        // is non-zero, so a fractional swap such as 0.4 casts to 0 and the symbol is left out.
        for (Object _position : raptor.refreshState.positions.values()) {
            Position pos = (Position) _position;
            if ((int) pos.swap.value != 0) {
                swapSymbols.add(pos.account);
            }
        }

        // 設定済みの通貨ペアの順に並べる
        ArrayList<SymbolInfo> swapSymbolList = new ArrayList<>();
        // Orders the symbols that have a swap by the user's currency pair settings. A symbol with
        // a swap but no settings entry does not appear.
        for (OrderSettings order : getFXManager().getAppSettings().getCurrencyPairSettings()) {
            SymbolInfo symbol = raptor.symbolTable.getById(order.symbolCode);
            if (symbol != null && swapSymbols.contains(symbol)) {
                swapSymbolList.add(symbol);
            }
        }

        // ========================================================================

        if (condition.cpCode != null) {
            // The label falls back to "すべて" when the table has no symbol for the saved code, while
            // condition.cpCode keeps its value.
            SymbolInfo symbol = raptor.symbolTable.getBySymbolCodeText(condition.cpCode);
            buttonCp.setText(symbol != null ? symbol.symbolText : "すべて");

        } else {
            buttonCp.setText("すべて");
        }
        buttonCp.setPadding(dp2px(6), dp2px(6), dp2px(6), dp2px(6));
        // The popover is given the pair list built above, which does not change while this screen
        // is open.
        buttonCp.setOnClickListener(v -> handleCpButtonClick(buttonCp, swapSymbolList, v));

        // ========================================================================

        // この画面で使わない行を隠す
        View buttonDiv = view.findViewById(R.id.button_order_div);
        ((ViewGroup) buttonDiv.getParent()).setVisibility(View.GONE);

        // Unused rows are hidden through the button's parent, so the label and button in that row
        // disappear together.
        View buttonLoss = view.findViewById(R.id.button_settle_type);
        ((ViewGroup) buttonLoss.getParent()).setVisibility(View.GONE);

        // ========================================================================

        // 売買区分
        buttonSide.setDialogTitle("売買区分");
        // The option codes match Side codes, and 0 means no side filter, as handleSideSelected
        // expects.
        buttonSide.setItems(new ChooserOption[]{
                new ChooserOption(0, "すべて"),
                new ChooserOption(2, "売"),
                new ChooserOption(1, "買")
        });

        // With no side set, code 0 selects "すべて".
        buttonSide.setSelectedItemByCode(condition.side != null ? condition.side.code : 0);
        buttonSide.selectionListener = this::handleSideSelected;

        View docking_type_button = view.findViewById(R.id.button_cash_flow_type);
        ((ViewGroup) docking_type_button.getParent()).setVisibility(View.GONE);

        View jpy_insufficient_flag = view.findViewById(R.id.button_cash_flow_division);
        ((ViewGroup) jpy_insufficient_flag.getParent()).setVisibility(View.GONE);

        TextView label = view.findViewById(R.id.label_date);
        label.setText("約定日時");

        // ========================================================================

        DateTimeRange dateTimeRange = condition.dateTimeRange != null ? condition.dateTimeRange : new DateTimeRange(raptor);

        // The switch reflects whether a range was saved. Without one, the default DateTimeRange
        // built from raptor only seeds the pickers.
        switchValidDate.setChecked(condition.dateTimeRange != null);
        // Visibility follows the same rule as handleAllDayVisibilityToggled, and enabled state
        // follows handleValidDateToggled.
        textStartDate.setVisibility(dateTimeRange.isAllDay() ? View.VISIBLE : View.GONE);
        textStartDate.setDate(dateTimeRange.getStart().toLocalDate());
        textStartDate.setEnabled(switchValidDate.isChecked());
        textStartTime.setVisibility(dateTimeRange.isAllDay() ? View.GONE : View.VISIBLE);
        textStartTime.setDateTime(dateTimeRange.getStart());
        textStartTime.setEnabled(switchValidDate.isChecked());
        textEndDate.setVisibility(dateTimeRange.isAllDay() ? View.VISIBLE : View.GONE);
        textEndDate.setDate(dateTimeRange.getEnd().toLocalDate());
        textEndDate.setEnabled(switchValidDate.isChecked());
        textEndTime.setVisibility(dateTimeRange.isAllDay() ? View.GONE : View.VISIBLE);
        textEndTime.setDateTime(dateTimeRange.getEnd());
        textEndTime.setEnabled(switchValidDate.isChecked());
        switchAllDay.setChecked(dateTimeRange.isAllDay());
        switchAllDay.setEnabled(switchValidDate.isChecked());

        // ========================================================================
        // イベント リスナー
        // ========================================================================

        switchValidDate.setOnCheckedChangeListener(this::handleValidDateToggled);
        textStartDate.listener = this::handleStartDateChanged;
        textStartTime.dateTimeListener = this::handleStartDateTimeChanged;
        textEndDate.listener = this::handleEndDateChanged;
        textEndTime.dateTimeListener = this::handleEndDateTimeChanged;
        switchAllDay.setOnCheckedChangeListener(this::handleAllDayVisibilityToggled);
        switchSaveConditions.setChecked(condition.isSave);
        switchSaveConditions.setOnCheckedChangeListener(this::handleSaveConditionsToggled);
    }

    /**
     * Stores the inflated layout in view, which setupView reads all of its widgets from.
     */
    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        view = inflater.inflate(R.layout.condition_header_input_layout, null);
        return view;
    }

    /**
     * Switch off drops the range. In all-day mode the range is built from the start and end dates
     * only. Otherwise it uses the full start and end date-times, whose seconds are 0 and 59.
     */
    private void setDateTimeRangeToCondition() {
        condition.dateTimeRange =
                switchValidDate.isChecked()
                        ? (!switchAllDay.isChecked() ? new DateTimeRange(getStartDate(), getEndDate()) : new DateTimeRange(getStartDate().toLocalDate(), getEndDate().toLocalDate()))
                        : null;
    }

    /**
     * The range is copied from the widgets before the listener runs, so the listener receives a
     * condition that includes the current dates.
     */
    @Override
    public void onBackToPreviousScreen() {
        super.onBackToPreviousScreen();
        setDateTimeRangeToCondition();
        if (listener != null) {
            listener.onChangeCondition(condition);
        }
    }

    /**
     * The range is copied again so that it gets saved even without back navigation. saveCondition
     * writes the map only when isSave is on and writes null otherwise.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        setDateTimeRangeToCondition();
        condition.saveCondition(getFXManager().getAppSettings());
    }
}
}
