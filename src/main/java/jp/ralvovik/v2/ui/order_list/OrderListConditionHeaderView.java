/*
 * Builds and edits the filter used for the order list: a ConditionForOrderList holds optional
 * symbol, settlement-type, side and received-date criteria, tests orders against them, renders a
 * summary label, and is stored in a Bundle or a settings map. The header view creates the
 * condition from a symbol and a saved map. OrderListConditionInputLayout edits that same condition
 * object: chooser and switch callbacks write into it at once. The date range is copied from the
 * pickers only by setDateTimeRangeToCondition, which runs on back navigation before the listener
 * is told and on destroy before the condition is saved.
 */
package jp.ralvovik.v2.ui.order_list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.check.CommonUtils;

import app.settings.AppSettings;
import app.settings.OrderSettings;

import app.trading.Side;
import app.trading.OrderData;
import app.trading.SettlementType;
import app.trading.TradingClient;
import app.trading.SimpleDate;
import app.trading.DateTime;
import app.trading.SymbolInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ChooserView;
import jp.ralvovik.ui.DateTimeRange;
import jp.ralvovik.ui.DateTimeView;
import jp.ralvovik.ui.DateView;
import jp.ralvovik.ui.ConditionHeaderView;
import jp.ralvovik.ui.Condition;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.ui.common.CustomSwitchButton;
import jp.ralvovik.v2.ui.order_list.adapter.OrderListAdapter;

public class OrderListConditionHeaderView extends ConditionHeaderView {
    /**
     * A null criterion field means "no filter" for that criterion. sortOrder and isSave are left
     * out of isNotSet, clear, getText and the Bundle; they travel only through saveCondition and
     * the map constructor.
     */
    public static class ConditionForOrderList implements Condition {
        /**
         * Compared with order.getSymbolCode().symbolCodeText, not with the display text.
         */
        private String cpCode;
        /**
         * Only SELLBUY and CLOSE narrow the match in isMatch; any other value lets every order
         * through.
         */
        private SettlementType orderDiv;
        private Side side;
        private DateTimeRange dateTimeRange;

        protected OrderListAdapter.SortOrder sortOrder;
        /**
         * Decides whether saveCondition writes the settings map or clears it.
         */
        private Boolean isSave = false;
        @Override
        public String getText(TradingClient server) {
            if(isNotSet()) {
                return "すべて";
            }

            ArrayList<String> conditions = new ArrayList<>();
            if(this.cpCode != null) {
                SymbolInfo key = server.symbolTable.getBySymbolCodeText(this.cpCode);
                conditions.add(key != null ? key.symbolText : this.cpCode);
            }
            if(this.orderDiv != null) {
                conditions.add(this.orderDiv.label);
            }
            if(this.side != null) {
                conditions.add(this.side.label);
            }
            if(this.dateTimeRange != null) {
                conditions.add(this.dateTimeRange.toString());
            }

            return CommonUtils.joinToString(conditions, null, ",", null);
        }

        /**
         * Checks each set criterion in turn and rejects at the first mismatch; with nothing set,
         * every order matches.
         */
        public boolean isMatch(OrderData order) {
            if (this.cpCode != null && !this.cpCode.equals(order.getSymbolCode().symbolCodeText)) {
                return false;
            }
            if (this.orderDiv !=null) {
                if (this.orderDiv == SettlementType.SELLBUY) {
                    if (order.getOrderDiv() != SettlementType.SELLBUY) {
                        return false;
                    }
                } else if (this.orderDiv == SettlementType.CLOSE) {
                    // The CLOSE filter accepts orders whose type is either REQUIDATION or CLOSE.
                    if (order.getOrderDiv() != SettlementType.REQUIDATION && order.getOrderDiv() !=SettlementType.CLOSE) {
                        return false;
                    }
                }
            }
            if (this.side != null && this.side != order.getBuySellType()) {
                return false;
            }
            if (this.dateTimeRange != null && ! this.dateTimeRange.contains(order.getOrderReceivedDate()) ) {
                return false;
            }

            return true;
        }

        /**
         * A non-null cpCode argument wins over the map's "cpCode". Map values must have the types
         * saveCondition writes: code strings for orderDiv and side, a map for the range, an
         * Integer for sortOrder and a Boolean for isSave; any other type fails its cast. Keys
         * holding null count as absent. Example: cpCode null and {"side":"2"} gives side =
         * Side.parse("2") with everything else unset.
         */
        public ConditionForOrderList(String cpCode, Map<String, Object> condition) {
            if (cpCode != null) {
                this.cpCode = cpCode;
            } else if (condition != null && condition.get("cpCode") != null) {
                this.cpCode = (String)condition.get("cpCode");
            }

            if (condition != null) {
                if (condition.get("orderDiv") != null) {
                    this.orderDiv = SettlementType.fromCode((String) condition.get("orderDiv"));
                }
                if (condition.get("side") != null) {
                    this.side = Side.parse((String) condition.get("side"));
                }
                if (condition.get("dateTimeRange") != null) {
                    this.dateTimeRange = DateTimeRange.fromMap((Map)condition.get("dateTimeRange"));
                }
                if (condition.get("sortOrder") != null) {
                    this.sortOrder = OrderListAdapter.SortOrder.getByCode((Integer)condition.get("sortOrder"));
                }
                if (condition.get("isSave") != null) {
                    this.isSave = (Boolean)condition.get("isSave");
                }
            }
        }

        /**
         * Reads back what toBundle writes. sortOrder and isSave are not in the Bundle, so they
         * keep their defaults of null and false. A null bundle gives an empty condition.
         */
        public ConditionForOrderList(Bundle bundle) {
            if (bundle == null) {
                return;
            }
            this.cpCode = bundle.getString("cpCode");
            this.orderDiv = bundle.getString("orderDiv") != null ? SettlementType.fromCode(bundle.getString("orderDiv")) : null;
            this.side = bundle.getString("side") != null ? Side.parse(bundle.getString("side")) : null;
            this.dateTimeRange = bundle.getBundle("dateTimeRange") != null ? DateTimeRange.fromBundle(bundle.getBundle("dateTimeRange")) : null;
        }

        @Override
        public void clear() {
            this.cpCode = null;
            this.orderDiv = null;
            this.side = null;
            this.dateTimeRange = null;
        }

        @Override
        public boolean isNotSet() {
            return (this.cpCode == null && this.orderDiv == null && this.side == null && this.dateTimeRange == null);
        }

        /**
         * When isSave is true, writes all six keys under "ORDERLIST". Codes are written as decimal
         * strings and sortOrder as its Integer code, which matches the casts in the map
         * constructor. When isSave is false, null is saved for that key, so the next start has no
         * saved condition.
         */
        public void saveCondition(AppSettings appSettings) {
            if (this.isSave) {
                HashMap<String, Object> saveConditions = new HashMap<>();
                saveConditions.put("cpCode", this.cpCode);
                saveConditions.put("orderDiv", this.orderDiv != null ? Integer.toString(this.orderDiv.code) : null);
                saveConditions.put("side", this.side != null ? Integer.toString(this.side.code) : null);
                saveConditions.put("dateTimeRange", this.dateTimeRange != null ? this.dateTimeRange.toMap() : null);
                saveConditions.put("sortOrder", this.sortOrder != null ? this.sortOrder.code : null);
                saveConditions.put("isSave", this.isSave);

                appSettings.saveViewSettings("ORDERLIST", saveConditions);
            } else {
                appSettings.saveViewSettings("ORDERLIST", null);
            }
        }

        @Override
        public Bundle toBundle() {
            Bundle retBundle = new Bundle();
            retBundle.putString("cpCode", this.cpCode);
            retBundle.putString("orderDiv", this.orderDiv != null ? Integer.toString(this.orderDiv.code) : null);
            retBundle.putString("side", this.side != null ? Integer.toString(this.side.code) : null);
            retBundle.putBundle("dateTimeRange", this.dateTimeRange != null ? this.dateTimeRange.toBundle() : null);

            return retBundle;
        }
    }

    /**
     * The edit screen for the order-list condition. It keeps a reference to the caller's condition
     * rather than a copy, so chooser and switch changes take effect in the caller's object before
     * any listener call.
     */
    public static class OrderListConditionInputLayout extends BaseContentGroupLayout {
        private OrderListConditionInputLayoutListener listener;
        private ConditionForOrderList condition;
        private View view;

        private ChooserView buttonOrderDiv;
        private ChooserView buttonSide;
        private CustomSwitchButton switchValidDate;
        private CustomSwitchButton switchAllDay;
        private DateView textStartDate;
        private DateTimeView textStartTime;
        private DateView textEndDate;
        private DateTimeView textEndTime;

        private CustomSwitchButton switchSaveConditions;

        /**
         * setupView reads this.view, so onCreateContentLayout must already have run while the base
         * class was being built. Because the view field has no initializer, a value set during
         * super(...) is kept.
         */
        public OrderListConditionInputLayout(MainActivity mainActivity, Condition headerCondition, OrderListConditionInputLayoutListener listener) {
            super(mainActivity);

            // The header condition must be a ConditionForOrderList, or this cast throws.
            this.condition = (ConditionForOrderList) headerCondition;
            this.listener = listener;
            setShowSecondBar(false);
            setRequireLogin(true);
            setEnabledFXService(false);
            setTitle("検索条件");
            this.setupView();
        }

        @Override
        public View onCreateContentLayout(Bundle bundle) {
            // Inflated without a parent; the base layout places the returned view.
            this.view = LayoutInflater.from(this.getContext()).inflate(R.layout.condition_header_input_layout, null);
            return this.view;
        }

        /**
         * Copies the range from the pickers before saving, so the saved map matches the shown
         * dates even when the screen is destroyed without going back.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();

            setDateTimeRangeToCondition();

            this.condition.saveCondition(this.getFXManager().getAppSettings());
        }

        /**
         * If the date switch is off, the range becomes null and no date filter applies. With
         * all-day on, only the calendar dates of start and end are used; otherwise the full start
         * and end date-times are used.
         */
        private void setDateTimeRangeToCondition() {
            if ( this.switchValidDate.isChecked() ) {
                if (this.switchAllDay.isChecked()) {
                    this.condition.dateTimeRange = new DateTimeRange(this.getStartDate().toLocalDate(), this.getEndDate().toLocalDate() );

                } else {
                    this.condition.dateTimeRange = new DateTimeRange(this.getStartDate(), this.getEndDate());
                }
            } else {
                this.condition.dateTimeRange = null;
            }
        }

        @Override
        public void onBackToPreviousScreen() {
            super.onBackToPreviousScreen();
            this.setDateTimeRangeToCondition();
            if (this.listener != null) {
                this.listener.onChangeCondition(this.condition);
            }
        }

        private void setupView() {
            TradingClient server = getMainActivity().raptor;

            getThemeManager().setBgTable(view.findViewById(R.id.layout_table));

            // CPコード
            TextView cpButton = view.findViewById(R.id.button_cp);
            buttonOrderDiv = view.findViewById(R.id.button_order_div);
            buttonSide = view.findViewById(R.id.button_side);
            switchValidDate = view.findViewById(R.id.switch_valid_date);
            switchAllDay = view.findViewById(R.id.switch_all_day);
            textStartDate = view.findViewById(R.id.text_start_date);
            textStartTime = view.findViewById(R.id.text_start_time);
            textEndDate = view.findViewById(R.id.text_end_date);
            textEndTime = view.findViewById(R.id.text_end_time);

            getThemeManager().setBgTable(view.findViewById(R.id.layout_table_save_conditions));

            // 検索条件の保存
            switchSaveConditions = view.findViewById(R.id.switch_save_conditions);


            // Only symbols that are keys in the order-events cache counts can be offered.
            Set<SymbolInfo> orderOkSymbols = server.orderEvents.cache.counts.keySet();

            // CP一覧の作成
            SymbolInfo symbolInfo = null;
            ArrayList<SymbolInfo> symbolInfoList = new ArrayList<SymbolInfo>();
            List<OrderSettings> conditions = this.getFXManager().getAppSettings().getCurrencyPairSettings();
            // Keeps the order of the currency-pair settings. Entries unknown to the symbol table,
            // or absent from the order cache, are skipped.
            for(OrderSettings clientSetting : conditions) {
                symbolInfo = server.symbolTable.getById(clientSetting.symbolCode);
                if (symbolInfo != null && orderOkSymbols.contains(symbolInfo) ) {
                    symbolInfoList.add(symbolInfo);
                }
            }

            // Shows the currently selected symbol, or the "all" label when cpCode is null or
            // unknown.
            symbolInfo = this.condition.cpCode != null ? getMainActivity().raptor.symbolTable.getBySymbolCodeText(this.condition.cpCode) : null;

            cpButton.setText(symbolInfo != null ? symbolInfo.symbolText : "すべて");
            int paddingPx = dp2px(6);
            cpButton.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
            // The popover puts an "all" entry before this list, so showCpPopover shifts indexes by
            // one.
            cpButton.setOnClickListener(v ->
                    OrderListConditionHeaderView.OrderListConditionInputLayout.this.showCpPopover(cpButton, symbolInfoList, v));


            // Code 0 means "all" and is stored as a null orderDiv. The other codes are passed to
            // SettlementType.fromCode as decimal strings.
            this.buttonOrderDiv.setDialogTitle("注文区分");
            this.buttonOrderDiv.setItems(new ChooserOption[]{
                    new ChooserOption(0, "すべて"),
                    new ChooserOption(1, "売買"),
                    new ChooserOption(3, "決済")
            });

            // A null orderDiv maps to 0, which selects "all".
            int orderDiv = this.condition.orderDiv != null ? this.condition.orderDiv.code : 0;
            this.buttonOrderDiv.setSelectedItemByCode(orderDiv);
            this.buttonOrderDiv.selectionListener = item -> OrderListConditionInputLayout.this.onOrderDivSelected(item);

            // 決済種別の項目を非表示化
            ViewGroup boxSettleType =  (ViewGroup) view.findViewById(R.id.button_settle_type).getParent();
            boxSettleType.setVisibility( View.GONE);

            this.buttonSide.setDialogTitle("売買区分");
            // Codes follow Side codes: 2 for sell, 1 for buy. 0 means "all".
            this.buttonSide.setItems(new ChooserOption[]{new ChooserOption(0, "すべて"), new ChooserOption(2, "売"), new ChooserOption(1, "買")});

            // A null side maps to 0, which selects "all".
            int side = this.condition.side != null ? this.condition.side.code : 0;
            this.buttonSide.setSelectedItemByCode(side);
            this.buttonSide.selectionListener = item -> OrderListConditionInputLayout.this.onSideSelected(item);


            // キャッシュフロー関連の項目を非表示化
            ViewGroup boxCashFlowType =  (ViewGroup) view.findViewById(R.id.button_cash_flow_type).getParent();
            boxCashFlowType.setVisibility( View.GONE);
            ViewGroup boxCashFlowDivision =  (ViewGroup) view.findViewById(R.id.button_cash_flow_division).getParent();
            boxCashFlowDivision.setVisibility( View.GONE);

            ((TextView)view.findViewById(R.id.label_date)).setText("注文日時");
            // The date switch starts checked only when the condition already has a range.
            this.switchValidDate.setChecked(this.condition.dateTimeRange != null);

            // With no saved range, the default from DateTimeRange(server) still fills the pickers,
            // so they show values while disabled.
            DateTimeRange dateTimeRage = this.condition.dateTimeRange != null ? this.condition.dateTimeRange : new DateTimeRange(server);

            // All-day shows the date pickers and hides the date-time pickers, and the reverse when
            // it is off. Both pairs are filled, so toggling all-day later shows current values.
            this.textStartDate.setVisibility(dateTimeRage.isAllDay() ? View.VISIBLE : View.GONE);
            this.textStartDate.setDate(dateTimeRage.getStart().toLocalDate());
            this.textStartDate.setEnabled(this.switchValidDate.isChecked());

            this.textStartTime.setVisibility(dateTimeRage.isAllDay() ? View.GONE : View.VISIBLE);
            this.textStartTime.setDateTime(dateTimeRage.getStart());
            this.textStartTime.setEnabled(this.switchValidDate.isChecked());

            this.textEndDate.setVisibility(dateTimeRage.isAllDay() ? View.VISIBLE : View.GONE);
            this.textEndDate.setDate(dateTimeRage.getEnd().toLocalDate());
            this.textEndDate.setEnabled(this.switchValidDate.isChecked());

            this.textEndTime.setVisibility(dateTimeRage.isAllDay() ? View.GONE : View.VISIBLE);
            this.textEndTime.setDateTime(dateTimeRage.getEnd());
            this.textEndTime.setEnabled(this.switchValidDate.isChecked());


            this.switchAllDay.setChecked(dateTimeRage.isAllDay());
            this.switchAllDay.setEnabled(this.switchValidDate.isChecked());

            // Listeners are attached after the initial setChecked calls, so setting up the view
            // does not fire them.
            this.switchValidDate.setOnCheckedChangeListener(this::setDateInputsEnabled);

            this.textStartDate.listener = item -> onStartDateChanged(item);

            this.textStartTime.dateTimeListener = item -> onStartTimeChanged(item);

            this.textEndDate.listener = item -> onEndDateChanged(item);

            this.textEndTime.dateTimeListener = item -> onEndTimeChanged(item);


            // Switching all-day on or off changes only which pickers are visible; getStartDate and
            // getEndDate then read the visible pair.
            this.switchAllDay.setOnCheckedChangeListener(this::setVisibilityForAllDay);

            this.switchSaveConditions.setChecked(this.condition.isSave);
            this.switchSaveConditions.setOnCheckedChangeListener(this::setSaveConditions);
        }

        /**
         * Truncates toward zero; for example a density of 2.625 and 6 dp gives 15.75, returned as
         * 15 px.
         */
        private int dp2px(float dpi)
        {
            return (int)(getResources().getDisplayMetrics().density * dpi);
        }

        /**
         * Index 0 is "all" and clears cpCode. Any other index maps to symbolInfoList.get(index -
         * 1); for example index 2 picks the second listed symbol. The button text is updated to
         * match.
         */
        void showCpPopover(final TextView cpButton, final List<SymbolInfo> symbolInfoList, View anchorView) {
            showCPPopover(getMainActivity(), cpButton, symbolInfoList, (selectedView, index, id, isEdit) -> {
                String title;
                // 先頭は「すべて」の項目
                if (index == 0) {
                    OrderListConditionInputLayout.this.condition.cpCode = null ;
                    title = "すべて";
                } else {
                    SymbolInfo symbolInfo = symbolInfoList.get(index - 1);
                    OrderListConditionInputLayout.this.condition.cpCode = symbolInfo.symbolCodeText ;
                    title = symbolInfo.symbolText;
                }
                cpButton.setText(title);
            });
        }

        /**
         * Value 0 clears the filter. Any other value is passed as a decimal string; for example 3
         * becomes SettlementType.fromCode("3").
         */
        void onOrderDivSelected(ChooserOption item) {
            this.condition.orderDiv = item.value > 0 ? SettlementType.fromCode(Integer.toString(item.value)) : null ;
        }

        /**
         * Value 0 clears the filter. Otherwise, for example, 2 becomes Side.parse("2").
         */
        void onSideSelected(ChooserOption item) {
            this.condition.side = item.value > 0 ? Side.parse(Integer.toString(item.value)) : null ;
        }

        void setVisibilityForAllDay(CompoundButton button, boolean isChecked) {
            this.textStartDate.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            this.textStartTime.setVisibility(isChecked ? View.GONE : View.VISIBLE);

            this.textEndDate.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            this.textEndTime.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        }
        /**
         * Only enables or disables the inputs and keeps their values. The range is dropped only
         * when setDateTimeRangeToCondition sees the switch off.
         */
        void setDateInputsEnabled(CompoundButton button, boolean isChecked) {
            this.textStartDate.setEnabled(isChecked);
            this.textStartTime.setEnabled(isChecked);

            this.textEndDate.setEnabled(isChecked);
            this.textEndTime.setEnabled(isChecked);

            this.switchAllDay.setEnabled(isChecked);
        }
        /**
         * The argument is ignored; the start is read back from the pickers. The hidden time picker
         * is set to the same instant so both pairs stay in step. If the start now falls after the
         * end, the end is moved to the start. For example, moving the start to day 10 while the
         * end is day 5 sets the end pickers to day 10.
         */
        void onStartDateChanged(SimpleDate item) {
            DateTime startDate = this.getStartDate();

            this.textStartTime.setDateTime(startDate);

            DateTime endDate = this.getEndDate();
            if (startDate.compareMillis(endDate) > 0) {
                this.textEndDate.setDate(startDate.toLocalDate());
                this.textEndTime.setDateTime(startDate);
            }
        }

        /**
         * Mirrors onStartDateChanged: it copies the start's date into the date picker and pushes
         * the end forward when the start passes it.
         */
        void onStartTimeChanged(DateTime item) {
            DateTime startDate = this.getStartDate();
            this.textStartDate.setDate(startDate.toLocalDate());


            DateTime endDate = this.getEndDate();
            if (startDate.compareMillis(endDate) > 0) {
                this.textEndDate.setDate(startDate.toLocalDate());
                this.textEndTime.setDateTime(startDate);
            }
        }

        /**
         * Keeps the hidden end time picker in step. If the end now falls before the start, the
         * start is pulled back to the end's date and time.
         */
        void onEndDateChanged(SimpleDate item) {
            DateTime endDate = this.getEndDate();

            this.textEndTime.setDateTime(endDate);

            DateTime startDate = this.getStartDate();
            if (endDate.compareMillis(startDate) < 0) {
                this.textStartDate.setDate(endDate.toLocalDate());
                this.textStartTime.setDateTime(endDate);
            }
        }

        /**
         * Mirrors onEndDateChanged for the date-time picker.
         */
        void onEndTimeChanged(DateTime item) {
            DateTime endDate = this.getEndDate();

            this.textEndDate.setDate(endDate.toLocalDate());

            DateTime startDate = this.getStartDate();
            if (endDate.compareMillis(startDate) < 0) {
                this.textStartDate.setDate(endDate.toLocalDate());
                this.textStartTime.setDateTime(endDate);
            }
        }


        /**
         * Only sets the flag; saving happens in onDestroy through saveCondition.
         */
        void setSaveConditions(CompoundButton view, boolean isChecked) {
            this.condition.isSave = isChecked;
        }

        /**
         * Built in the Japan time zone. SimpleDate months are 1-based, so 1 is subtracted for
         * Calendar's 0-based months. All-day gives 23:59:59.000 of the end date. Otherwise the
         * picker's hour and minute are used with second 59, so an end of 15:30 becomes
         * 15:30:59.000 and the whole end minute is covered.
         */
        private DateTime getEndDate() {

            DateTime ret;
            if (this.switchAllDay.isChecked()) {
                SimpleDate endDay = this.textEndDate.getDate();

                TimeZone timeZone = TimeZone.getTimeZone("Japan");
                Calendar calendar = Calendar.getInstance(timeZone, Locale.JAPAN);
                calendar.set(Calendar.YEAR, endDay.year);
                calendar.set(Calendar.MONTH, endDay.month - 1);
                calendar.set(Calendar.DATE, endDay.day);

                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                calendar.set(Calendar.MILLISECOND, 0);

                ret = new DateTime(calendar);

            } else {
                SimpleDate endDay = this.textEndTime.getDateTime().toLocalDate();
                int hourOfDay = this.textEndTime.getDateTime().hour;
                int minute = this.textEndTime.getDateTime().minute;

                TimeZone timeZone = TimeZone.getTimeZone("Japan");
                Calendar calendar = Calendar.getInstance(timeZone, Locale.JAPAN);
                calendar.set(Calendar.YEAR, endDay.year);
                calendar.set(Calendar.MONTH, endDay.month - 1);
                calendar.set(Calendar.DATE, endDay.day);

                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 59);
                calendar.set(Calendar.MILLISECOND, 0);

                ret = new DateTime(calendar);
            }

            return ret;
        }

        /**
         * The counterpart of getEndDate, in the same time zone and with the same month shift.
         * All-day gives 00:00:00.000 of the start date. Otherwise the picker's hour and minute are
         * used with zero seconds, so 09:05 becomes 09:05:00.000.
         */
        private DateTime getStartDate() {

            DateTime ret;
            if (this.switchAllDay.isChecked()) {
                SimpleDate endDay =  this.textStartDate.getDate();

                TimeZone timeZone = TimeZone.getTimeZone("Japan");
                Calendar calendar = Calendar.getInstance(timeZone, Locale.JAPAN);
                calendar.set(Calendar.YEAR, endDay.year);
                calendar.set(Calendar.MONTH, endDay.month - 1);
                calendar.set(Calendar.DATE, endDay.day);

                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);

                calendar.set(Calendar.MILLISECOND, 0);
                ret = new DateTime(calendar);
            } else {
                SimpleDate endDay = this.textStartTime.getDateTime().toLocalDate();
                int hourOfDay = this.textStartTime.getDateTime().hour;
                int minute = this.textStartTime.getDateTime().minute;

                TimeZone timeZone = TimeZone.getTimeZone("Japan");
                Calendar calendar = Calendar.getInstance(timeZone, Locale.JAPAN);
                calendar.set(Calendar.YEAR, endDay.year);
                calendar.set(Calendar.MONTH, endDay.month - 1);
                calendar.set(Calendar.DATE, endDay.day);

                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);

                calendar.set(Calendar.MILLISECOND, 0);
                ret = new DateTime(calendar);
            }

            return ret;
        }


    }

    /**
     * Called from onBackToPreviousScreen with the edited condition, after its date range has been
     * synced.
     */
    public interface OrderListConditionInputLayoutListener {
        void onChangeCondition(Condition condition);
    }

    /**
     * A non-null symbolInfo's code overrides any cpCode stored in the saved map.
     */
    public OrderListConditionHeaderView(Context context, SymbolInfo symbolInfo, Map<String, Object> condition) {
        super(context);
        String cpCode = symbolInfo != null ? symbolInfo.symbolCodeText : null;
        this.setCondition(new ConditionForOrderList(cpCode, condition));
    }
}
