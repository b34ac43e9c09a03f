/*
 * Builds the filter header for the position list and the screen that edits its filter.
 * ConditionForPositionList holds the currency pair, side, date range, sort order and save flag. It
 * is restored from a saved settings map or a Bundle, tests each position with isMatch and renders
 * a summary with getText. PositionListConditionInputLayout inflates the input form and fills it
 * from the condition. Listener objects then call its static bridges, which update the condition or
 * keep the start and end inputs in order. When the screen closes, the entered date range is
 * written into the condition, which is then saved or passed to the listener.
 */
package jp.ralvovik.v2.ui.position_list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.check.CommonUtils;

import app.settings.AppSettings;
import app.settings.OrderSettings;

import app.trading.DateTime;
import app.trading.Position;
import app.trading.PositionData;
import app.trading.Side;
import app.trading.SimpleDate;
import app.trading.SymbolInfo;
import app.trading.TradingClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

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
import jp.ralvovik.v2.ui.position_list.adapter.PositionListAdapter;

/**
 * Header view whose filter starts from the given symbol's code; when symbol is null, the pair code
 * falls back to the "cpCode" entry of the submit map.
 */
public class PositionListConditionHeaderView extends ConditionHeaderView {

    public PositionListConditionHeaderView(Context context, SymbolInfo symbolInfo, Map submit) {
        super(context);
        String cpCode = symbolInfo != null ? symbolInfo.symbolCodeText : null;
        ConditionForPositionList condition = new ConditionForPositionList(cpCode, submit);
        setCondition(condition);
    }

    /**
     * Filter values for the position list; a null cpCode, side or dateTimeRange means that
     * criterion is not applied.
     */
    public static class ConditionForPositionList implements Condition {
        /**
         * Decides whether saveCondition writes the filter values; boxed, and assigned from a cast
         * of the stored map value.
         */
        private Boolean isSave = false;
        private String cpCode;
        private Side side;
        private DateTimeRange dateTimeRange;
        /**
         * Only set from the saved map and only written back by saveCondition; clear, isNotSet, the
         * Bundle constructor and toBundle all ignore it.
         */
        protected PositionListAdapter.SortOrder sortOrder;

        /**
         * Restores only cpCode, side and dateTimeRange, the keys toBundle writes, so isSave stays
         * false and sortOrder stays null. A null bundle leaves every criterion unset.
         */
        public ConditionForPositionList(Bundle data) {
            if (data == null)
                return;

            this.cpCode = data.getString("cpCode");
            // Side is stored as its numeric code in string form, e.g. "2", and parsed back here.
            this.side = data.getString("side") != null ? Side.parse(data.getString("side")) : null;
            this.dateTimeRange = data.getBundle("dateTimeRange") != null ? DateTimeRange.fromBundle(data.getBundle("dateTimeRange")) : null;
        }

        /**
         * An explicit cpCode takes priority over the map's "cpCode" entry, which is read only as a
         * fallback; the map still supplies all other values.
         */
        public ConditionForPositionList(String cpCode, Map data) {
            if (cpCode == null) {
                if (data != null && data.get("cpCode") != null) {
                    cpCode = (String) data.get("cpCode");
                    this.cpCode = cpCode;
                }
            } else {
                this.cpCode = cpCode;
            }

            if (data == null) {
                // Without a map only the pair code can be set.
                return;
            }
            if (data.get("side") != null) {
                side = Side.parse((String) data.get("side"));
            }
            if (data.get("dateTimeRange") != null) {
                dateTimeRange = DateTimeRange.fromMap((Map) data.get("dateTimeRange"));
            }
            if (data.get("sortOrder") != null) {
                // The stored value must be an Integer, matching what saveCondition writes; any
                // other type throws ClassCastException here.
                sortOrder = PositionListAdapter.SortOrder.getByCode((Integer) data.get("sortOrder"));
            }
            if (data.get("isSave") != null) {
                isSave = (Boolean) data.get("isSave");
            }
        }

        @Override
        public void clear() {
            cpCode = null;
            side = null;
            dateTimeRange = null;
        }

        @Override
        public boolean isNotSet() {
            return cpCode == null
                    && side == null
                    && dateTimeRange == null;
        }

        @Override
        public String getText(TradingClient raptor) {
            // With no criteria the summary is the fixed label "すべて".
            if (isNotSet())
                return "すべて";

            List<String> parts = new ArrayList<>();
            if (cpCode != null) {
                // Shows the symbol's display text when the table knows the code, otherwise the raw
                // code.
                SymbolInfo symbolInfo = raptor.symbolTable.getBySymbolCodeText(cpCode);
                parts.add(symbolInfo != null ? symbolInfo.symbolText : cpCode);
            }
            if (side != null) {
                parts.add(side.label);
            }
            if (dateTimeRange != null) {
                parts.add(dateTimeRange.toString());
            }
            // Parts are joined by commas in the order pair, side, range; e.g. a pair and a range
            // give the pair text, a comma, then the range text.
            return CommonUtils.joinToString(parts, null, ",", null);
        }

        public boolean isMatch(PositionData item) {
            // Expects every item to be a Position, since it is cast directly. Each criterion that
            // is set must match, and the first mismatch returns false.
            Position position = (Position) item;
            if (cpCode != null && !cpCode.equals(position.getAccount().symbolCodeText)) {
                return false;
            }
            if (side != null && !side.equals(position.getMarket())) {
                return false;
            }
            // The range is tested against the position's open time.
            if (dateTimeRange != null && !dateTimeRange.contains(position.getOpenTime())) {
                return false;
            }
            return true;
        }

        public void saveCondition(AppSettings appSetting) {
            // Writes a map under the "POSITIONLIST" key in the same shape the map constructor
            // reads: side as a code string, range via toMap, sort order as its Integer code. When
            // saving is off, null is passed under that key instead.
            if (isSave) {
                Map<String, Object> data = new HashMap<>();
                data.put("cpCode", cpCode);
                data.put("side", side != null ? Integer.toString(side.code) : null);
                data.put("dateTimeRange", dateTimeRange != null ? dateTimeRange.toMap() : null);
                data.put("sortOrder", sortOrder != null ? sortOrder.code : null);
                data.put("isSave", isSave);
                appSetting.saveViewSettings("POSITIONLIST", data);
            } else {
                appSetting.saveViewSettings("POSITIONLIST", null);
            }
        }

        @Override
        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putString("cpCode", cpCode);
            bundle.putString("side", side != null ? Integer.toString(side.code) : null);
            bundle.putBundle("dateTimeRange", dateTimeRange != null ? dateTimeRange.toBundle() : null);
            return bundle;
        }
    }

    public interface PositionListConditionInputLayoutListener {
        void onChangeCondition(Condition condition);
    }

    /**
     * Full-screen form for editing a ConditionForPositionList in place. Pair, side and save-flag
     * changes go straight into the shared condition object, while the date range is copied from
     * the inputs only when the screen closes.
     */
    public static class PositionListConditionInputLayout extends BaseContentGroupLayout {

        /**
         * Optional; notified only on back navigation.
         */
        private PositionListConditionInputLayoutListener listener;
        /**
         * Root of the inflated form; onCreateContentLayout must set it before setupView reads
         * child views from it.
         */
        private View view;
        private ConditionForPositionList condition;
        private ChooserView buttonSide;
        /**
         * When off, no date range is applied and all date inputs are disabled.
         */
        private CustomSwitchButton switchValidDate;
        /**
         * Chooses date-only inputs when on and date-time inputs when off; getStartDate and
         * getEndDate read whichever pair it selects.
         */
        private CustomSwitchButton switchAllDay;
        private DateView textStartDate;
        private DateTimeView textStartTime;
        private DateView textEndDate;
        private DateTimeView textEndTime;
        private CustomSwitchButton switchSaveConditions;

        /**
         * 開始日または時刻を取得する
         */
        private DateTime getStartDate() {
            // Every field, milliseconds included, is overwritten below, so the current time from
            // getInstance never leaks into the result. Times are built in Japan time.
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
            if (switchAllDay.isChecked()) {
                SimpleDate date = textStartDate.getDate();
                c.set(Calendar.YEAR, date.year);
                // Calendar months are zero-based, so the one-based month is reduced by one, e.g.
                // 12 becomes 11.
                c.set(Calendar.MONTH, date.month - 1);
                c.set(Calendar.DAY_OF_MONTH, date.day);
                // An all-day start is midnight at the start of the chosen day.
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
            } else {
                // Seconds and milliseconds are zeroed, so e.g. 09:15 becomes 09:15:00.000.
                SimpleDate date = textStartTime.getDateTime().toLocalDate();
                int hour = textStartTime.getDateTime().hour;
                int minute = textStartTime.getDateTime().minute;
                c.set(Calendar.YEAR, date.year);
                c.set(Calendar.MONTH, date.month - 1);
                c.set(Calendar.DAY_OF_MONTH, date.day);
                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MINUTE, minute);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
            }
            return new DateTime(c);
        }

        /**
         * 終了日または時刻を取得する
         */
        private DateTime getEndDate() {
            // Mirrors getStartDate but pads the end so the final day or minute is included.
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
            if (switchAllDay.isChecked()) {
                SimpleDate date = textEndDate.getDate();
                c.set(Calendar.YEAR, date.year);
                c.set(Calendar.MONTH, date.month - 1);
                c.set(Calendar.DAY_OF_MONTH, date.day);
                // An all-day end is 23:59:59.000 of the chosen day, so a range whose start and end
                // dates are equal spans that day.
                c.set(Calendar.HOUR_OF_DAY, 23);
                c.set(Calendar.MINUTE, 59);
                c.set(Calendar.SECOND, 59);
                c.set(Calendar.MILLISECOND, 0);
            } else {
                SimpleDate date = textEndTime.getDateTime().toLocalDate();
                int hour = textEndTime.getDateTime().hour;
                int minute = textEndTime.getDateTime().minute;
                c.set(Calendar.YEAR, date.year);
                c.set(Calendar.MONTH, date.month - 1);
                c.set(Calendar.DAY_OF_MONTH, date.day);
                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MINUTE, minute);
                // Second 59 makes the chosen minute inclusive, e.g. an end of 15:30 gives
                // 15:30:59.000.
                c.set(Calendar.SECOND, 59);
                c.set(Calendar.MILLISECOND, 0);
            }
            return new DateTime(c);
        }

        /**
         * Fills every input from the condition, then registers change listeners. Listeners are
         * attached after the initial setChecked and setDate calls, so filling the form cannot
         * reach them.
         */
        private void setupView() {
            TradingClient raptor = getMainActivity().raptor;

            getThemeManager().setBgTable(view.findViewById(R.id.layout_table));

            // Buttons for currency pair and side
            TextView buttonCp = view.findViewById(R.id.button_cp);
            buttonSide = view.findViewById(R.id.button_side);

            // Date and time settings views
            switchValidDate = view.findViewById(R.id.switch_valid_date);
            switchAllDay = view.findViewById(R.id.switch_all_day);
            textStartDate = view.findViewById(R.id.text_start_date);
            textStartTime = view.findViewById(R.id.text_start_time);
            textEndDate = view.findViewById(R.id.text_end_date);
            textEndTime = view.findViewById(R.id.text_end_time);

            getThemeManager().setBgTable(view.findViewById(R.id.layout_table_save_conditions));

            // Save conditions switch button
            switchSaveConditions = view.findViewById(R.id.switch_save_conditions);

            // Collect symbols of held positions
            Set<SymbolInfo> targetSet = new HashSet<>();
            // A set, so each held symbol is counted once however many positions use it.
            for (Object entry : raptor.refreshState.positions.values()) {
                targetSet.add(((Position) entry).account);
            }

            // Prepare a list of symbols that are both in the settings and in held positions
            List<SymbolInfo> symbolInfoList = new ArrayList<>();
            // Iterates the settings list so the choices follow the configured pair order, keeping
            // only pairs with a held position; pairs the symbol table does not know are dropped.
            for (OrderSettings orderSetting : getFXManager().getAppSettings().getCurrencyPairSettings()) {
                SymbolInfo cpInfo = raptor.symbolTable.getById(orderSetting.symbolCode);
                if (cpInfo != null && targetSet.contains(cpInfo)) {
                    symbolInfoList.add(cpInfo);
                }
            }

            // Set Currency Pair Button
            SymbolInfo cpInfo = null;
            if (condition.cpCode != null) {
                cpInfo = raptor.symbolTable.getBySymbolCodeText(condition.cpCode);
            }
            // A code absent from the symbol table also shows the all label, while the condition
            // keeps that code.
            buttonCp.setText(cpInfo != null ? cpInfo.symbolText : "すべて");
            buttonCp.setPadding(
                    dp2px(6.0F),
                    dp2px(6.0F),
                    dp2px(6.0F),
                    dp2px(6.0F));
            // onCpSelected later indexes this same list with an offset of one for the leading all
            // entry.
            buttonCp.setOnClickListener(new CpButtonClickListener(this, buttonCp, symbolInfoList));

            // 以下の項目は非表示にする
            ViewGroup layoutForRemoveOrderDiv = (ViewGroup) view.findViewById(R.id.button_order_div).getParent();
            layoutForRemoveOrderDiv.setVisibility(View.GONE);
            ViewGroup layoutForRemoveSettleType = (ViewGroup) view.findViewById(R.id.button_settle_type).getParent();
            layoutForRemoveSettleType.setVisibility(View.GONE);

            // Side Button
            buttonSide.setDialogTitle("売買区分");
            // Code 0 means no side filter; applySide turns 0 into null and parses any other code
            // as a Side.
            buttonSide.setItems(new ChooserOption[]{
                    new ChooserOption(0, "すべて"),
                    new ChooserOption(2, "売"),
                    new ChooserOption(1, "買")
            });
            // Selects 0 when no side is set.
            buttonSide.setSelectedItemByCode(condition.side != null ? condition.side.code : 0);
            buttonSide.selectionListener = new PositionListConditionInputListener(this, CODE_SIDE);

            // 以下の項目は非表示にする
            ViewGroup layoutForRemoveCashFlowType = (ViewGroup) view.findViewById(R.id.button_cash_flow_type).getParent();
            layoutForRemoveCashFlowType.setVisibility(View.GONE);
            ViewGroup layoutForRemoveCashFlowDiv = (ViewGroup) view.findViewById(R.id.button_cash_flow_division).getParent();
            layoutForRemoveCashFlowDiv.setVisibility(View.GONE);

            // Date and Time Labels and Buttons
            TextView labelDate = view.findViewById(R.id.label_date);
            labelDate.setText("約定日時");

            // 有効期限スイッチの状態を設定
            switchValidDate.setChecked(condition.dateTimeRange != null);
            // Without a stored range, a default DateTimeRange built from the client seeds the
            // inputs; they stay disabled because the valid-date switch is off.
            DateTimeRange dateTimeRange = (condition.dateTimeRange != null) ? condition.dateTimeRange : new DateTimeRange(raptor);


            // isAllDay picks which pair of views is shown, date views for all-day ranges and
            // date-time views otherwise. Both pairs receive values, so switching modes later shows
            // matching data.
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

            // 時間指定ないスイッチの状態を設定
            switchAllDay.setChecked(dateTimeRange.isAllDay());
            switchAllDay.setEnabled(switchValidDate.isChecked());

            // 有効期限スイッチと日時入力の値変更イベントリスナーを登録
            switchValidDate.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, CHECKED_VALID_DATE));
            textStartDate.listener = new PositionListConditionInputListener(this, START_DATE);
            textStartTime.dateTimeListener = new PositionListConditionInputListener(this, START_TIME);
            textEndDate.listener = new PositionListConditionInputListener(this, END_DATE);
            textEndTime.dateTimeListener = new PositionListConditionInputListener(this, END_TIME);

            // 時間指定ないスイッチの値変更イベントリスナーを登録
            switchAllDay.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, CHECKED_ALL_DAY));

            // 条件記憶スイッチの状態を設定
            switchSaveConditions.setChecked(condition.isSave);

            // 条件記憶スイッチの値変更イベントリスナーを登録
            switchSaveConditions.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, CHECKED_SAVE_CONDITIONS));
        }

        /**
         * Kinds for PositionListConditionInputListener, which tests 1 and 2 explicitly and treats
         * other values as end inputs.
         */
        private static final int CODE_SIDE = 0;
        private static final int START_DATE = 1;
        private static final int START_TIME = 2;
        private static final int END_DATE = 3;
        private static final int END_TIME = 4;
        /**
         * Kinds for CheckedChangeDispatcher; they reuse the values 0 to 2 because they go to a
         * different listener class.
         */
        private static final int CHECKED_VALID_DATE = 0;
        private static final int CHECKED_ALL_DAY = 1;
        private static final int CHECKED_SAVE_CONDITIONS = 2;

        /**
         * The condition must be a ConditionForPositionList, or the cast throws; it is edited in
         * place rather than copied. Fields are assigned before setupView because setupView reads
         * the condition.
         */
        public PositionListConditionInputLayout(MainActivity activity, Condition condition, PositionListConditionInputLayoutListener listener) {
            super(activity);
            this.condition = (ConditionForPositionList) condition;
            this.listener = listener;

            setShowSecondBar(false);
            setRequireLogin(true);
            setEnabledFXService(false);
            setTitle("検索条件");

            setupView();
        }

        /**
         * The static bridges below let the separate listener classes reach this layout's private
         * handlers; each just forwards its arguments.
         */
        public static void openCpPopover(PositionListConditionInputLayout layout, TextView view, List list, View clicked) {
            layout.onCpButtonClick(view, list, clicked);
        }

        public static void onSaveConditionsCheckedChanged(PositionListConditionInputLayout layout, CompoundButton button, boolean checked) {
            layout.setSaveCondition(button, checked);
        }

        public static void onStartDateChanged(PositionListConditionInputLayout layout, SimpleDate date) {
            layout.updateStartDate(date);
        }

        public static void onSideSelected(PositionListConditionInputLayout layout, ChooserOption option) {
            layout.applySide(option);
        }

        public static void onStartTimeChanged(PositionListConditionInputLayout layout, DateTime dateTime) {
            layout.updateStartTime(dateTime);
        }

        public static void onValidDateCheckedChanged(PositionListConditionInputLayout layout, CompoundButton button, boolean checked) {
            layout.setDateInputsEnabled(button, checked);
        }

        public static void onAllDayCheckedChanged(PositionListConditionInputLayout layout, CompoundButton button, boolean checked) {
            layout.switchDateTimeInputs(button, checked);
        }

        public static void onEndTimeChanged(PositionListConditionInputLayout layout, DateTime dateTime) {
            layout.updateEndTime(dateTime);
        }

        public static void onEndDateChanged(PositionListConditionInputLayout layout, SimpleDate date) {
            layout.updateEndDate(date);
        }

        /**
         * 選択された通貨ペアを条件とボタンに反映する（先頭は「すべて」）
         */
        private void onCpSelected(TextView view, List list, AdapterView parent, View item, int position, long id, boolean selected) {
            String text;
            // Position 0 is the all entry, so position n maps to list index n - 1, e.g. position 3
            // selects list.get(2).
            if (position == 0) {
                condition.cpCode = null;
                text = "すべて";
            } else {
                SymbolInfo symbolInfo = (SymbolInfo) list.get(position - 1);
                condition.cpCode = symbolInfo.symbolCodeText;
                text = symbolInfo.symbolText;
            }
            view.setText(text);
        }

        private void onCpButtonClick(TextView view, List list, View clicked) {
            // The popover callback supplies no AdapterView, so null is passed for parent.
            PositionListConditionHeaderView.showCPPopover(getMainActivity(), view, list,
                    (item, position, id, selected) -> onCpSelected(view, list, null, item, position, id, selected));
        }

        private void applySide(ChooserOption option) {
            // Code 0 clears the side filter; any positive code is parsed as a Side.
            int code = option.value;
            condition.side = code > 0 ? Side.parse(Integer.toString(code)) : null;
        }

        private void setDateInputsEnabled(CompoundButton button, boolean checked) {
            // Only enables or disables inputs; the range itself is decided when the screen closes.
            textStartDate.setEnabled(checked);
            textStartTime.setEnabled(checked);
            textEndDate.setEnabled(checked);
            textEndTime.setEnabled(checked);
            switchAllDay.setEnabled(checked);
        }

        /**
         * 開始が終了より後になった場合は終了を開始に合わせる
         */
        private void updateStartDate(SimpleDate date) {
            // Reads the start from whichever view the all-day switch selects, then copies it into
            // the date-time view so both start views agree.
            DateTime startDate = getStartDate();
            textStartTime.setDateTime(startDate);
            // If the start passes the end, the end is moved to the start; e.g. a start moved to
            // the 10th with the end on the 5th sets the end to the 10th. In all-day mode the end
            // is padded to 23:59:59, so equal days never trigger this.
            if (startDate.compareMillis(getEndDate()) > 0) {
                textEndDate.setDate(startDate.toLocalDate());
                textEndTime.setDateTime(startDate);
            }
        }

        private void updateStartTime(DateTime dateTime) {
            DateTime startDate = getStartDate();
            // Keeps the date view in step with the edited time.
            textStartDate.setDate(startDate.toLocalDate());
            if (startDate.compareMillis(getEndDate()) > 0) {
                textEndDate.setDate(startDate.toLocalDate());
                textEndTime.setDateTime(startDate);
            }
        }

        /**
         * 終了が開始より前になった場合は開始を終了に合わせる
         */
        private void updateEndDate(SimpleDate date) {
            // Copies the computed end into the date-time view, so in all-day mode it receives
            // 23:59:59 of the end day.
            DateTime endDate = getEndDate();
            textEndTime.setDateTime(endDate);
            // If the end falls before the start, the start is moved to the end; the start views
            // then take the end's time of day.
            if (endDate.compareMillis(getStartDate()) < 0) {
                textStartDate.setDate(endDate.toLocalDate());
                textStartTime.setDateTime(endDate);
            }
        }

        private void updateEndTime(DateTime dateTime) {
            DateTime endDate = getEndDate();
            textEndDate.setDate(endDate.toLocalDate());
            if (endDate.compareMillis(getStartDate()) < 0) {
                textStartDate.setDate(endDate.toLocalDate());
                textStartTime.setDateTime(endDate);
            }
        }

        /**
         * Only swaps visibility; both view pairs keep their values, and getStartDate and
         * getEndDate read the pair that matches the switch.
         */
        private void switchDateTimeInputs(CompoundButton button, boolean allDay) {
            textStartDate.setVisibility(allDay ? View.VISIBLE : View.GONE);
            textStartTime.setVisibility(allDay ? View.GONE : View.VISIBLE);
            textEndDate.setVisibility(allDay ? View.VISIBLE : View.GONE);
            textEndTime.setVisibility(allDay ? View.GONE : View.VISIBLE);
        }

        private void setSaveCondition(CompoundButton button, boolean checked) {
            // Written to settings later, when onDestroy calls saveCondition.
            condition.isSave = checked;
        }

        /**
         * DPをPixelに変換
         * @param dp DP値
         * @return 変換したPixel値
         */
        private int dp2px(float dp){
            // The cast truncates toward zero, e.g. 6 dp at density 2.75 gives 16.5 and returns 16.
            float density = getResources().getDisplayMetrics().density;
            return (int) (dp * density);
        }

        @Override
        public View onCreateContentLayout(Bundle data) {
            // Inflated without a parent, so the returned view is not attached to any parent here.
            this.view = LayoutInflater.from(getContext()).inflate(R.layout.condition_header_input_layout, null);

            return view;
        }

        @Override
        public void onDestroy() {
            // The range must be copied from the inputs before saveCondition runs, or the range
            // stored would not reflect what was entered.
            super.onDestroy();

            // 入力値を保持
            setDateTimeRangeToCondition();

            // 条件を保存
            condition.saveCondition(getFXManager().getAppSettings());
        }

        @Override
        public void onBackToPreviousScreen() {
            // The listener receives the same condition object this form edited, with the range
            // just copied in.
            super.onBackToPreviousScreen();

            // 入力値を保持
            setDateTimeRangeToCondition();

            if (listener != null) {
                listener.onChangeCondition(condition);
            }
        }

        private void setDateTimeRangeToCondition() {
            // 入力された日時指定を反映
            if (switchValidDate.isChecked()) {
                // All-day ranges keep only the dates; otherwise start and end keep their minutes,
                // and the end is padded to second 59.
                if (switchAllDay.isChecked()) {
                    condition.dateTimeRange = new DateTimeRange(getStartDate().toLocalDate(), getEndDate().toLocalDate());
                } else {
                    condition.dateTimeRange = new DateTimeRange(getStartDate(), getEndDate());
                }
            } else {
                // An off valid-date switch removes the range filter even if dates were entered.
                condition.dateTimeRange = null;
            }
        }
    }
}
