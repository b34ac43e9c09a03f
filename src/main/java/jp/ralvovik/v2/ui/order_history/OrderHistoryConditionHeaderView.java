/*
 * Builds the order-history search-condition form and the condition object it edits. The header
 * view wraps a ConditionForOrderHistory restored from a saved map. The input layout binds pickers
 * for currency pair, order division and side, plus a start/end period shown as dates or as
 * date-times depending on an all-day switch, and each control writes into that shared condition.
 * The date handlers keep the start no later than the end by moving the other bound. Leaving by
 * back stores the period and notifies the listener, while destroying the layout stores it and
 * saves or clears the persisted settings.
 */
package jp.ralvovik.v2.ui.order_history;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.check.CommonUtils;

import app.settings.AppSettings;
import app.settings.OrderSettings;

import app.trading.SimpleDate;
import app.trading.DateTime;
import app.trading.Side;
import app.trading.SettlementType;
import app.trading.SymbolInfo;
import app.trading.TradingClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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

public class OrderHistoryConditionHeaderView extends ConditionHeaderView {

    public OrderHistoryConditionHeaderView(Context context, Map conditions) {
        super(context);
        this.setCondition(new ConditionForOrderHistory(mainActivity.raptor, conditions));
    }

    public interface OrderListConditionInputLayoutListener {
        void onChangeCondition(Condition condition);
    }

    public static class OrderHistoryConditionInputLayout extends BaseContentGroupLayout {
        // MARK: - Private Property

        private ChooserView buttonOrderDiv;
        private ChooserView buttonSide;
        private CustomSwitchButton switchAllDay;
        private DateView textStartDate;
        private DateTimeView textStartTime;
        private DateView textEndDate;
        private DateTimeView textEndTime;
        private CustomSwitchButton switchSaveConditions;
        private View view;

        // MARK: - Private Control Variables

        private ConditionForOrderHistory condition;
        /**
         * Receives the edited condition when the user goes back; when null, nothing is notified.
         */
        private OrderListConditionInputLayoutListener listener;

        // MARK: - Private Methods

        private DateTime getEndDate() {

            // In all-day mode the end bound is 23:59 of the chosen day, otherwise the picked hour
            // and minute, with seconds forced to 59 in the "Japan" time zone; an end time of 18:30
            // becomes 18:30:59.000.
            int year;
            int month;
            int day;
            int hour = 23;
            int minute = 59;

            if (switchAllDay.isChecked()) {
                SimpleDate date = textEndDate.getDate();
                year = date.year;
                // One is subtracted because Calendar months count from zero.
                month = date.month - 1;
                day = date.day;
            } else {
                SimpleDate date = textEndTime.getDateTime().toLocalDate();
                year = date.year;
                month = date.month - 1;
                day = date.day;
                hour = textEndTime.getDateTime().hour;
                minute = textEndTime.getDateTime().minute;
            }

            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, day);
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            cal.set(Calendar.SECOND, 59);
            cal.set(Calendar.MILLISECOND, 0);

            return new DateTime(cal);
        }

        /**
         * Mirror of getEndDate for the start bound: midnight in all-day mode, otherwise the picked
         * hour and minute, with seconds and milliseconds at zero, so an all-day range covers
         * 00:00:00 to 23:59:59 of its days.
         */
        private DateTime getStartDate() {

            int year;
            int month;
            int day;
            int hour = 0;
            int minute = 0;
            if (switchAllDay.isChecked()) {
                SimpleDate date = textStartDate.getDate();
                year = date.year;
                month = date.month - 1;
                day = date.day;
            } else {
                SimpleDate date = textStartTime.getDateTime().toLocalDate();
                year = date.year;
                month = date.month - 1;
                day = date.day;
                hour = textStartTime.getDateTime().hour;
                minute = textStartTime.getDateTime().minute;
            }

            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, day);
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            return new DateTime(cal);
        }

        private int dp2px(final float dp) {
            final DisplayMetrics density = getResources().getDisplayMetrics();
            // Truncates rather than rounds: at density 2.75, 6dp gives 16.5 and becomes 16 pixels.
            return (int) (dp * density.density);
        }

        /**
         * Fired by the start date view. Rebuilds the start from the widgets and copies it into the
         * start date-time view, so both start widgets agree when the all-day switch is flipped.
         */
        void applyStartDateChange(SimpleDate date) {

            DateTime startDate = this.getStartDate();
            this.textStartTime.setDateTime(startDate);

            // 終了日よりも開始日が後の場合、終了日を開始日と合わせる
            if (startDate.compareMillis(this.getEndDate()) > 0) {
                // Example: start moved to day D+1 00:00 while the end is day D 23:59:59, so both
                // end widgets become D+1 00:00 and the range stays ordered.
                this.textEndDate.setDate(startDate.toLocalDate());
                this.textEndTime.setDateTime(startDate);
            }
        }

        /**
         * Fired by the start date-time view; applies the same rule as applyStartDateChange but
         * copies the start's date into the start date view.
         */
        void applyStartDateTimeChange(DateTime dateTime) {

            DateTime startDate = this.getStartDate();
            this.textStartDate.setDate(startDate.toLocalDate());

            // 終了日よりも開始日が後の場合、終了日を開始日と合わせる
            if (startDate.compareMillis(this.getEndDate()) > 0) {
                this.textEndDate.setDate(startDate.toLocalDate());
                this.textEndTime.setDateTime(startDate);
            }
        }

        /**
         * Fired by the end date view. Copies the rebuilt end into the end date-time view, and if
         * the end now falls before the start, moves both start widgets to the end value.
         */
        void applyEndDateTimeChange(SimpleDate date) {

            DateTime dateTime = this.getEndDate();
            this.textEndTime.setDateTime(dateTime);

            // 開始日よりも終了日が先の場合、開始日を終了日と合わせる
            if (dateTime.compareMillis(this.getStartDate()) < 0) {
                this.textStartDate.setDate(dateTime.toLocalDate());
                this.textStartTime.setDateTime(dateTime);
            }
        }

        /**
         * While the form is open the widgets, not the condition, hold the period, so this runs
         * before notifying or saving; all-day mode stores dates only, otherwise full date-times.
         */
        private void setDateTimeRangeToCondition() {

            if (this.switchAllDay.isChecked()) {
                this.condition.dateTimeRange = new DateTimeRange(this.getStartDate().toLocalDate(), this.getEndDate().toLocalDate());
            } else {
                this.condition.dateTimeRange = new DateTimeRange(this.getStartDate(), this.getEndDate());
            }
        }

        void applySide(ChooserOption option) {
            // Value 0 is the "すべて" entry and clears the filter to null; any other value is parsed
            // from its decimal text, such as 2 for 売.
            this.condition.side = (option.value > 0) ? Side.parse(Integer.toString(option.value)) : null;
        }

        void applyOrderDiv(ChooserOption option) {
            // Same mapping for order division: 0 clears it, while 1 and 3 are parsed as
            // settlement-type codes.
            this.condition.orderDiv = (option.value > 0) ? SettlementType.fromCode(Integer.toString(option.value)) : null;
        }

        void handleCpButtonClick(TextView aView, List aList, View aView2) {

            showCPPopover(this.getMainActivity(), aView, aList, (itemView, position, id, selected) -> {
                // すべて選択
                String cpListButton = "すべて";
                // Row 0 of the popover is the "すべて" entry, so list items are shifted by one:
                // position 2 selects aList.get(1), stores its code and shows its name on the
                // button.
                if (position == 0) {
                    this.condition.cpCode = null;
                } else {
                    SymbolInfo item = (SymbolInfo) aList.get(position - 1);
                    this.condition.cpCode = item.symbolCodeText;
                    cpListButton = item.symbolText;
                }

                aView.setText(cpListButton);
            });
        }

        /**
         * Fired by the end date-time view. Rebuilds the end from the widgets, copies its date into
         * the end date view, and pulls the start back when the end falls before it.
         */
        void applyEndDateChange(DateTime dateTime) {

            dateTime = this.getEndDate();
            this.textEndDate.setDate(dateTime.toLocalDate());

            // 開始日よりも終了日が先の場合、開始日を終了日と合わせる
            if (dateTime.compareMillis(this.getStartDate()) < 0) {
                this.textStartDate.setDate(dateTime.toLocalDate());
                this.textStartTime.setDateTime(dateTime);
            }
        }

        /**
         * Only swaps which pair of widgets is visible; their values stay, so the period can be
         * rebuilt in either mode.
         */
        void updateVisibilityForAllDay(CompoundButton buttonView, boolean isChecked) {

            // 表示設定更新
            int allDay = isChecked ? View.VISIBLE : View.GONE;
            int timeRange = isChecked ? View.GONE : View.VISIBLE;
            this.textStartDate.setVisibility(allDay);
            this.textStartTime.setVisibility(timeRange);
            this.textEndDate.setVisibility(allDay);
            this.textEndTime.setVisibility(timeRange);
        }

        /**
         * Only records the flag; the actual save happens in onDestroy through saveCondition.
         */
        void saveConditionChanged(CompoundButton buttonView, boolean isChecked) {
            this.condition.isSave = isChecked;
        }

        /**
         * Needs this.view inflated and condition assigned beforehand, since every lookup and
         * initial value reads them.
         */
        private void setupView() {

            TradingClient raptor = this.getMainActivity().raptor;

            // 検索条件入力
            this.getThemeManager().setBgTable(this.view.findViewById(R.id.layout_table));

            // CP
            TextView button_cp = this.view.findViewById(R.id.button_cp);

            // 注文区分
            this.buttonOrderDiv = this.view.findViewById(R.id.button_order_div);

            // 売買区分
            this.buttonSide = this.view.findViewById(R.id.button_side);

            // 期間
            this.switchAllDay = this.view.findViewById(R.id.switch_all_day);
            this.textStartDate = this.view.findViewById(R.id.text_start_date);
            this.textStartTime = this.view.findViewById(R.id.text_start_time);
            this.textEndDate = this.view.findViewById(R.id.text_end_date);
            this.textEndTime = this.view.findViewById(R.id.text_end_time);

            // 保存
            // スイッチ
            this.getThemeManager().setBgTable(this.view.findViewById(R.id.layout_table_save_conditions));
            this.switchSaveConditions = this.view.findViewById(R.id.switch_save_conditions);

            // 条件をセット

            final List<SymbolInfo> cpCodes = new ArrayList<>();
            AppSettings settings = this.getFXManager().getAppSettings();
            // The pair list follows the settings order and keeps only pairs found in the symbol
            // table and flagged for display.
            for (OrderSettings orderSettings : settings.getCurrencyPairSettings()) {
                SymbolInfo cp = raptor.symbolTable.getById(orderSettings.symbolCode);
                if ((cp != null) && orderSettings.display) {
                    cpCodes.add(cp);
                }
            }
            // CP ボタンタイトル設定
            SymbolInfo cp = null;
            if (this.condition.cpCode != null) {
                cp = raptor.symbolTable.getBySymbolCodeText(this.condition.cpCode);
            }

            // Shows the saved pair's name, or "すべて" when no pair is set or its code is not in the
            // symbol table.
            button_cp.setText((cp != null) ? cp.symbolText : "すべて");
            int pdp = this.dp2px(6);
            button_cp.setPadding(pdp, pdp, pdp, pdp);
            button_cp.setOnClickListener(v -> handleCpButtonClick(button_cp, cpCodes, v));

            // 注文区分ボタン
            this.buttonOrderDiv.setDialogTitle("注文区分");
            ChooserOption itemChooserButton0 = new ChooserOption(0, "すべて");
            ChooserOption itemChooserButton1 = new ChooserOption(1, "売買");
            ChooserOption itemChooserButton3 = new ChooserOption(3, "決済");
            ChooserOption[] items = new ChooserOption[]{itemChooserButton0, itemChooserButton1, itemChooserButton3};
            this.buttonOrderDiv.setItems(items);
            // Preselects by code, and 0 selects the "すべて" entry when no division is set.
            this.buttonOrderDiv.setSelectedItemByCode((this.condition.orderDiv != null) ? this.condition.orderDiv.code : 0);
            this.buttonOrderDiv.selectionListener = option -> applyOrderDiv(option);

            // 決済区分
            ((ViewGroup) this.view.findViewById(R.id.button_settle_type).getParent()).setVisibility(View.GONE);

            // 売買区分ボタン
            this.buttonSide.setDialogTitle("売買区分");
            ChooserOption itemChooserButton4 = new ChooserOption(0, "すべて");
            ChooserOption itemChooserButton5 = new ChooserOption(2, "売");
            ChooserOption itemChooserButton6 = new ChooserOption(1, "買");
            ChooserOption[] items2 = new ChooserOption[]{itemChooserButton4, itemChooserButton5, itemChooserButton6};
            this.buttonSide.setItems(items2);
            // The side chooser lists 売 with code 2 before 買 with code 1, and 0 selects "すべて" when
            // no side is set.
            this.buttonSide.setSelectedItemByCode((this.condition.side != null) ? this.condition.side.code : 0);
            this.buttonSide.selectionListener = option -> applySide(option);

            // 資金区分
            ((ViewGroup) this.view.findViewById(R.id.button_cash_flow_division).getParent()).setVisibility(View.GONE);
            // 資金対象
            ((ViewGroup) this.view.findViewById(R.id.button_cash_flow_type).getParent()).setVisibility(View.GONE);

            // 期間
            TextView label_date = this.view.findViewById(R.id.label_date_history);
            label_date.setText("注文日時");
            View panel_date = (View) findViewById(R.id.label_date).getParent();
            panel_date.setVisibility(View.GONE);
            // Without a stored range, a default range built from the trading client is shown.
            DateTimeRange dateTimeRange = (this.condition.dateTimeRange != null) ? this.condition.dateTimeRange : new DateTimeRange(raptor);
            this.textStartDate.setVisibility(dateTimeRange.isAllDay() ? View.VISIBLE : View.GONE);
            // Both the date and the date-time widgets are filled even though only one pair is
            // visible, so toggling the all-day switch shows consistent values.
            this.textStartDate.setDate(dateTimeRange.getStart().toLocalDate());
            this.textStartTime.setVisibility(dateTimeRange.isAllDay() ? View.GONE : View.VISIBLE);
            this.textStartTime.setDateTime(dateTimeRange.getStart());
            this.textEndDate.setVisibility(dateTimeRange.isAllDay() ? View.VISIBLE : View.GONE);
            this.textEndDate.setDate(dateTimeRange.getEnd().toLocalDate());
            this.textEndTime.setVisibility(dateTimeRange.isAllDay() ? View.GONE : View.VISIBLE);
            this.textEndTime.setDateTime(dateTimeRange.getEnd());
            this.switchAllDay.setChecked(dateTimeRange.isAllDay());
            // These listeners are attached only after the initial values are set, so filling the
            // widgets cannot run the start/end adjustment handlers.
            this.textStartDate.listener = date -> applyStartDateChange(date);
            this.textStartTime.dateTimeListener = dateTime -> applyStartDateTimeChange(dateTime);
            this.textEndDate.listener = date -> applyEndDateTimeChange(date);
            this.textEndTime.dateTimeListener = dateTime -> applyEndDateChange(dateTime);

            // Registered after setChecked above, so the initial state does not pass through
            // updateVisibilityForAllDay; visibility was already set from isAllDay.
            this.switchAllDay.setOnCheckedChangeListener((buttonView, isChecked) -> updateVisibilityForAllDay(buttonView, isChecked));

            // スイッチ
            this.switchSaveConditions.setChecked(this.condition.isSave);
            this.switchSaveConditions.setOnCheckedChangeListener((buttonView, isChecked) -> saveConditionChanged(buttonView, isChecked));
        }

        // MARK: - Initializers

        public OrderHistoryConditionInputLayout(MainActivity context, Condition condition, OrderListConditionInputLayoutListener listener) {
            // condition and listener are stored before setupView because setup reads the
            // condition; the cast fails for any Condition that is not a ConditionForOrderHistory.
            super(context);

            this.condition = (ConditionForOrderHistory) condition;
            this.listener = listener;

            this.setShowSecondBar(false);
            this.setRequireLogin(true);
            this.setEnabledFXService(false);
            this.setTitle("検索条件");

            this.setupView();
        }

        // MARK: - Override BaseContentGroupLayout

        @Override
        public View onCreateContentLayout(Bundle aBundle) {
            // Keeps the inflated root in this.view, which setupView and every field lookup depend
            // on.
            this.view = LayoutInflater.from(this.getContext()).inflate(R.layout.condition_header_input_layout, null);
            return this.view;
        }

        @Override
        public void onBackToPreviousScreen() {
            // The period is copied from the widgets into the condition before the listener sees
            // it, so the caller receives the range left on screen.
            super.onBackToPreviousScreen();

            // 前の画面に戻る際に検索条件を通知
            this.setDateTimeRangeToCondition();

            if (this.listener != null) {
                this.listener.onChangeCondition(this.condition);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // Also stores the period here, so the saved settings hold the range on screen at
            // destruction; saveCondition writes it only when the save switch is on.
            this.setDateTimeRangeToCondition();
            this.condition.saveCondition(this.getFXManager().getAppSettings());
        }
    }

    /**
     * Search filter for order history, where a null pair, division or side means no filter on that
     * field. It round-trips through a settings map with all fields, and through a Bundle without
     * sort order or save flag.
     */
    public static class ConditionForOrderHistory implements Condition {

        private DateTimeRange dateTimeRange;
        protected OrderHistoryContentLayout.SortOrder sortOrder;
        private String cpCode;
        private SettlementType orderDiv;
        private Side side;
        /**
         * Boxed flag that stays false unless a saved map sets it.
         */
        private Boolean isSave = false;
        /**
         * clear and isNotSet build the default range from this client.
         */
        private TradingClient raptor;

        public ConditionForOrderHistory(TradingClient raptor, Map conditions) {

            // clear runs first so every field has its default; saved values then override only the
            // keys present in the map.
            this.raptor = raptor;

            // 初期値設定
            this.clear();

            // 保存した検索条件に合わせ初期値設定
            if (conditions != null) {
                if (conditions.get("cpCode") != null) {
                    String cpCode = (String) conditions.get("cpCode");

                    // The saved pair is kept only when its numeric ID exists in the current symbol
                    // table; a non-numeric value makes Integer.parseInt throw
                    // NumberFormatException.
                    if (raptor.symbolTable.containsId(Integer.parseInt(cpCode))) {
                        this.cpCode = cpCode;
                    } else {
                        this.cpCode = null;
                    }
                }
                if (conditions.get("orderDiv") != null) {
                    this.orderDiv = SettlementType.fromCode((String) conditions.get("orderDiv"));
                }
                if (conditions.get("side") != null) {
                    this.side = Side.parse((String) conditions.get("side"));
                }
                if (conditions.get("dateTimeRange") != null) {
                    // noinspection unchecked
                    this.dateTimeRange = DateTimeRange.fromMap((Map<String, Object>) conditions.get("dateTimeRange"));
                }
                // saveCondition stores the sort order as an Integer code, which matches this cast.
                if (conditions.get("sortOrder") != null) {
                    this.sortOrder = OrderHistoryContentLayout.SortOrder.getByCode((Integer) conditions.get("sortOrder"));
                }
                if (conditions.get("isSave") != null) {
                    this.isSave = (Boolean) conditions.get("isSave");
                }
            }
        }

        /**
         * Restores what toBundle writes, so sort order and the save flag are not read. A null
         * Bundle leaves the filters and range null, and raptor is not set here, so clear and
         * isNotSet use whatever setRaptor provides.
         */
        public ConditionForOrderHistory(Bundle conditions) {
            if (conditions == null) {
                return;
            }
            this.cpCode = conditions.getString("cpCode");
            this.orderDiv = conditions.getString("orderDiv") != null ? SettlementType.fromCode(conditions.getString("orderDiv")) : null;
            this.side = conditions.getString("side") != null ? Side.parse(conditions.getString("side")) : null;
            this.dateTimeRange = (conditions.getBundle("dateTimeRange") != null) ? DateTimeRange.fromBundle(conditions.getBundle("dateTimeRange")) : null;
        }

        /**
         * Lists only the fields that are set, using the pair's display name when the symbol table
         * knows the code and the raw code otherwise, then joins them with commas.
         */
        @Override
        public String getText(TradingClient raptor) {
            List<String> list = new ArrayList<>();

            if (this.cpCode != null) {
                SymbolInfo symbol = raptor.symbolTable.getBySymbolCodeText(this.cpCode);
                list.add(symbol != null ? symbol.symbolText : this.cpCode);
            }
            if (this.orderDiv != null) {
                list.add(this.orderDiv.label);
            }
            if (this.side != null) {
                list.add(this.side.label);
            }
            if (this.dateTimeRange != null) {
                list.add(this.dateTimeRange.toString());
            }
            return CommonUtils.joinToString(list, null, ",", null);
        }

        @Override
        public Bundle toBundle() {
            Bundle conditions = new Bundle();
            conditions.putString("cpCode", this.cpCode);
            // Enum codes are stored as decimal text, the same form the Bundle constructor parses;
            // unset fields go in as null and read back as null.
            conditions.putString("orderDiv", (this.orderDiv != null) ? Integer.toString(this.orderDiv.code) : null);
            conditions.putString("side", (this.side != null) ? Integer.toString(this.side.code) : null);
            conditions.putBundle("dateTimeRange", (this.dateTimeRange != null) ? this.dateTimeRange.toBundle() : null);
            return conditions;
        }

        /**
         * Resets the filters to none and the range to the default built from raptor; sort order
         * and the save flag are left unchanged.
         */
        @Override
        public void clear() {
            this.cpCode = null;
            this.orderDiv = null;
            this.side = null;
            this.dateTimeRange = new DateTimeRange(this.raptor);
        }

        /**
         * With the save switch on, writes every field under "ORDERHISTORY" using the key names and
         * value forms the Map constructor reads; with it off, passes null for that entry instead
         * of a map.
         */
        public void saveCondition(AppSettings aAppSettings) {
            if (this.isSave) {
                Map<String, Object> condition = new HashMap<>();

                condition.put("cpCode", this.cpCode);
                condition.put("orderDiv", (this.orderDiv != null) ? Integer.toString(orderDiv.code) : null);
                condition.put("side", (this.side != null) ? Integer.toString(side.code) : null);
                condition.put("dateTimeRange", (this.dateTimeRange != null) ? this.dateTimeRange.toMap() : null);
                condition.put("sortOrder", (this.sortOrder != null) ? this.sortOrder.code : null);
                condition.put("isSave", this.isSave);

                aAppSettings.saveViewSettings("ORDERHISTORY", condition);
            } else {
                aAppSettings.saveViewSettings("ORDERHISTORY", null);
            }
        }

        public String getCPCode() {
            return this.cpCode;
        }

        public DateTimeRange getDateTimeRange() {
            return this.dateTimeRange;
        }

        public SettlementType getOrderDiv() {
            return this.orderDiv;
        }

        public Side getSide() {
            return this.side;
        }

        /**
         * True only when no pair, division or side is set and the range equals a freshly built
         * default; a null range counts as set.
         */
        @Override
        public boolean isNotSet() {
            return (this.cpCode == null) && (this.orderDiv == null) && (this.side == null) &&
                    ((this.dateTimeRange != null) && this.dateTimeRange.equals(new DateTimeRange(this.raptor)));
        }

        public void setRaptor(TradingClient raptor) {
            this.raptor = raptor;
        }
    }
}
