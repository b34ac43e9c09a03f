/*
 * Holds and edits the filter for the receipt (cash-flow) history list: a cash flow type, a cash
 * flow division, a date-time range, plus a sort order and a "save conditions" flag.
 * ConditionForReceiptHistory can be rebuilt from a settings Map or a Bundle, renders the header
 * text and writes itself back to a Bundle or to AppSettings under "CASHFLOWLIST".
 * ReceiptHistoryConditionInputLayout edits that same condition instance in place. Type and
 * division are written as soon as they are chosen. The date range is copied from the date/time
 * views only when the screen is left (back or destroy), and is then passed to the listener or
 * persisted.
 */
package jp.ralvovik.v2.ui.receipt_history;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.check.CommonUtils;

import app.settings.AppSettings;

import app.trading.AppConfig;
import app.trading.TradingClient;
import app.trading.TradeCategory;
import app.trading.CashFlowType;
import app.trading.SimpleDate;
import app.trading.DateTime;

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

public class ReceiptHistoryConditionHeaderView extends ConditionHeaderView {
    /**
     * Builds the condition from the activity's trading client and an optional saved-settings map
     * (see the map constructor for the keys read).
     */
    public ReceiptHistoryConditionHeaderView(Context context, Map map) {
        super(context);
        setCondition(new ConditionForReceiptHistory(mainActivity.raptor, map));
    }

    /**
     * Filter state shared between the header and the input screen. A null type or division means
     * "all".
     */
    public static class ConditionForReceiptHistory implements Condition {

        private TradeCategory     cashFlowDivision;
        private CashFlowType cashFlowType;
        private DateTimeRange dateTimeRange;

        /**
         * Read only from the settings map and written only by saveCondition; toBundle and the
         * Bundle constructor do not carry it.
         */
        protected ReceiptHistoryListContentLayout.SortOrder sortOrder;
        private TradingClient raptor;

        /**
         * Chooses, in saveCondition, between storing the parameters and storing null for the view
         * settings.
         */
        private Boolean isSave = false;

        /**
         * Calls clear first so that absent keys keep the defaults (no type, no division, default
         * range from the client). Then each present key overrides a default. Type and division
         * codes arrive as Strings, e.g. "2" gives fromCode(2); non-numeric text leaves the field
         * null. sortOrder must be an Integer and isSave a Boolean, matching what saveCondition
         * stores.
         */
        public ConditionForReceiptHistory(TradingClient raptor, Map map) {
            this.raptor = raptor;
            clear();
            if (map != null) {
                if (map.get("cashFlowType") != null) {
                    CashFlowType type = null;
                    try {
                        type = CashFlowType.fromCode(Integer.parseInt((String) map.get("cashFlowType")));
                    } catch (NumberFormatException ignored) {
                    }
                    this.cashFlowType = type;
                }
                if (map.get("cashFlowDivision") != null) {
                    TradeCategory division = null;
                    try {
                        division = TradeCategory.fromCode(Integer.parseInt((String) map.get("cashFlowDivision")));
                    } catch (NumberFormatException ignored) {
                    }
                    this.cashFlowDivision = division;
                }
                if (map.get("dateTimeRange") != null) {
                    this.dateTimeRange = DateTimeRange.fromMap((Map)map.get("dateTimeRange"));
                }
                if (map.get("sortOrder") != null) {
                    this.sortOrder = ReceiptHistoryListContentLayout.SortOrder.getByCode((Integer)map.get("sortOrder"));
                }
                if (map.get("isSave") != null) {
                    this.isSave = (Boolean) map.get("isSave");
                }
            }
        }

        /**
         * Restores only type, division and range, and does not call clear. raptor, sortOrder and
         * isSave keep their defaults, and a null bundle leaves every field at its default. A
         * missing nested "dateTimeRange" bundle yields a null range rather than the default one.
         */
        public ConditionForReceiptHistory(Bundle bundle) {
            if (bundle == null) {
                return;
            }
            CashFlowType type = null;
            if (bundle.getString("cashFlowType") != null) {
                try {
                    type = CashFlowType.fromCode(Integer.parseInt(bundle.getString("cashFlowType")));
                } catch (NumberFormatException ignored) {
                }
            }
            this.cashFlowType = type;
            TradeCategory division = null;
            if (bundle.getString("cashFlowDivision") != null) {
                try {
                    division = TradeCategory.fromCode(Integer.parseInt(bundle.getString("cashFlowDivision")));
                } catch (NumberFormatException ignored) {
                }
            }
            this.cashFlowDivision = division;
            this.dateTimeRange = bundle.getBundle("dateTimeRange") != null ? DateTimeRange.fromBundle(bundle.getBundle("dateTimeRange")) : null;
        }

        @Override
        public void clear() {
            this.cashFlowType = null;
            this.cashFlowDivision = null;
            this.dateTimeRange = new DateTimeRange(this.raptor);
        }

        /**
         * 入出金科目を取得します。
         * @return 入出金科目
         */
        public TradeCategory getCashFlowDivision() {
            return cashFlowDivision;
        }

        /**
         * 入出金区分を取得します。
         * @return 入出金区分
         */
        public CashFlowType getCashFlowType() {
            return cashFlowType;
        }

        /**
         * 日時範囲を取得します。
         * @return 日時範囲
         */
        public DateTimeRange getDateTimeRange() {
            return dateTimeRange;
        }

        /**
         * ヘッダーに表示する文字列を取得します。
         * <p>
         * このメソッドでは入出金区分、入出金科目、日時範囲を","（カンマ）区切りで表示されます。
         * </p>
         *
         * @param raptor 未使用
         * @return 表示文字列
         */
        @Override
        public String getText(TradingClient raptor) {
            // Collects the labels in a fixed order (type, division, range) and skips null fields;
            // the parts are then joined with commas.
            List<String> buf = new ArrayList<String>();

            if (this.cashFlowType != null) {
                buf.add(this.cashFlowType.label);
            }
            if (this.cashFlowDivision != null) {
                buf.add(this.cashFlowDivision.label);
            }
            if (this.dateTimeRange != null) {
                buf.add(this.dateTimeRange.toString());
            }
            return CommonUtils.joinToString(buf, null, ",", null);
        }

        /**
         * 条件は1つでも設定されているか返します。
         *
         * @return true:何も条件が設定されていない
         */
        @Override
        public boolean isNotSet() {
            // A null range makes this false, so only a range equal to a freshly built default
            // range from raptor counts as "not set".
            return this.cashFlowType == null && this.cashFlowDivision == null
                    && this.dateTimeRange != null && this.dateTimeRange.equals(new DateTimeRange(this.raptor));
        }

        /**
         * 検索条件を保存する
         */
        public void saveCondition(AppSettings appSettings) {
            // The keys and value types written here (codes as Strings, range as a Map, sortOrder
            // as an Integer, isSave as a Boolean) are exactly those the map constructor reads
            // back. When saving is off, null is stored under the same key, which replaces any
            // earlier saved conditions.
            if (this.isSave) {
                Map<String,Object> params = new HashMap<String,Object>();
                params.put("cashFlowType", this.cashFlowType != null ? Integer.toString(this.cashFlowType.code) : null);
                params.put("cashFlowDivision",this.cashFlowDivision != null ? Integer.toString(this.cashFlowDivision.code) : null);
                params.put("dateTimeRange", this.dateTimeRange != null ? this.dateTimeRange.toMap() : null);
                params.put("sortOrder", this.sortOrder != null ? Integer.valueOf(this.sortOrder.code) : null);
                params.put("isSave", this.isSave);
                appSettings.saveViewSettings("CASHFLOWLIST",params);
            } else {
                appSettings.saveViewSettings("CASHFLOWLIST",null);
            }
        }

        /**
         * The Bundle constructor leaves raptor unset. This supplies the client that clear and
         * isNotSet pass to DateTimeRange.
         */
        public void setRaptor(TradingClient raptor) {
            this.raptor = raptor;
        }

        /**
         * バンドルを取得します。
         * @return バンドル
         */
        @Override
        public Bundle toBundle() {
            // Mirror of the Bundle constructor: codes as Strings, with the range as a nested
            // bundle (or null). sortOrder and isSave are not included.
            Bundle bundle = new Bundle();
            bundle.putString("cashFlowType", this.cashFlowType != null ? Integer.toString(this.cashFlowType.code) : null);
            bundle.putString("cashFlowDivision", this.cashFlowDivision != null ? Integer.toString(this.cashFlowDivision.code) : null);
            bundle.putBundle("dateTimeRange", this.dateTimeRange != null ? this.dateTimeRange.toBundle() : null);
            return bundle;
        }
    }

    /**
     * Called when the input screen is left by going back, with the edited condition.
     */
    public interface ReceiptHistoryConditionInputLayoutListener {
        void onChangeCondition(Condition condition);
    }

    /**
     * Input screen for the filter. The cast in the constructor means the condition must be a
     * ConditionForReceiptHistory. The same object is mutated and handed to the listener, so the
     * caller sees the edits even without using the callback argument.
     */
    public static class ReceiptHistoryConditionInputLayout extends BaseContentGroupLayout {

        private ChooserView buttonCashFlowType;
        private ChooserView buttonCashFlowDivision;
        private CustomSwitchButton switchAllDay;
        private DateView textStartDate;
        private DateTimeView textStartTime;
        private DateView textEndDate;
        private DateTimeView textEndTime;
        private CustomSwitchButton switchSaveConditions;

        private ConditionForReceiptHistory condition;
        private ReceiptHistoryConditionInputLayoutListener listener;
        private View view;

        public ReceiptHistoryConditionInputLayout(MainActivity activity, Condition inputCondition, ReceiptHistoryConditionInputLayoutListener listener) {
            super(activity);
            this.condition = (ConditionForReceiptHistory)inputCondition;
            this.listener = listener;

            setShowSecondBar(false);
            setRequireLogin(true);
            setEnabledFXService(false);
            setTitle("検索条件");
            // setupView reads this.view, which onCreateContentLayout assigns, so the content
            // layout must already be inflated when the constructor reaches this call.
            setupView();

        }
        void onCashFlowTypeSelected(ChooserOption item) {
            // Option value 0 is "すべて" (all). Any value not above zero clears the filter instead of
            // looking up a code.
            this.condition.cashFlowType = item.value > 0 ? CashFlowType.fromCode(item.value) : null;
        }

        void onCashFlowDivisionSelected(ChooserOption item) {
            // The same rule as for the type: 0 means no division filter, and positive values 1–6
            // come from the fixed option list in setupView.
            this.condition.cashFlowDivision = item.value > 0 ? TradeCategory.fromCode(item.value) : null;
        }

        /**
         * The Calendar field numbers are YEAR(1), MONTH(2), DAY_OF_MONTH(5), HOUR_OF_DAY(11),
         * MINUTE(12), SECOND(13) and MILLISECOND(14). SimpleDate months are 1-based, so month 4
         * becomes Calendar month 3. In all-day mode the start is midnight of the chosen date.
         * Otherwise a 09:30 choice gives 09:30:00.000 in the "Japan" zone.
         */
        private DateTime getStartDate() {
            DateTime result;
            if (this.switchAllDay.isChecked()) {
                SimpleDate date = this.textStartDate.getDate();
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
                c.set(1, date.year);
                c.set(2, date.month - 1);
                c.set(5, date.day);
                c.set(11, 0);
                c.set(12, 0);
                c.set(13, 0);
                c.set(14, 0);
                result = new DateTime(c);
            } else {
                SimpleDate date = this.textStartTime.getDateTime().toLocalDate();
                int hour = this.textStartTime.getDateTime().hour;
                int minute = this.textStartTime.getDateTime().minute;
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
                c.set(1, date.year);
                c.set(2, date.month - 1);
                c.set(5, date.day);
                c.set(11, hour);
                c.set(12, minute);
                c.set(13, 0);
                c.set(14, 0);
                result = new DateTime(c);
            }

            return result;
        }

        /**
         * The end is inclusive. In all-day mode it is 23:59:59.000 of the chosen date. Otherwise
         * the seconds are set to 59, so picking 15:10 gives 15:10:59 and covers the whole chosen
         * minute.
         */
        private DateTime getEndDate() {
            DateTime result;
            if (this.switchAllDay.isChecked()) {
                SimpleDate date = this.textEndDate.getDate();
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
                c.set(1, date.year);
                c.set(2, date.month - 1);
                c.set(5, date.day);
                c.set(11, 23);
                c.set(12, 59);
                c.set(13, 59);
                c.set(14, 0);
                result = new DateTime(c);
            } else {
                SimpleDate date = this.textEndTime.getDateTime().toLocalDate();
                int hour = this.textEndTime.getDateTime().hour;
                int minute = this.textEndTime.getDateTime().minute;
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
                c.set(1, date.year);
                c.set(2, date.month - 1);
                c.set(5, date.day);
                c.set(11, hour);
                c.set(12, minute);
                c.set(13, 59);
                c.set(14, 0);
                result = new DateTime(c);
            }

            return result;
        }

        /**
         * Keeps the hidden time view in step with the date view, then pushes the end forward when
         * the start passes it. In all-day mode the end is 23:59:59, so choosing the same date as
         * the end never triggers the push.
         */
        void onStartDateChanged(SimpleDate date) {
            DateTime startDate = getStartDate();
            this.textStartTime.setDateTime(startDate);
            if (startDate.compareMillis(this.getEndDate()) > 0) {
                this.textEndDate.setDate(startDate.toLocalDate());
                this.textEndTime.setDateTime(startDate);
            }

        }

        /**
         * Same rule as onStartDateChanged, reached from the time view: the date view is synced,
         * and an end earlier than the new start is moved to the start.
         */
        void onStartTimeChanged(DateTime dateTime) {
            DateTime startDate = getStartDate();
            this.textStartDate.setDate(startDate.toLocalDate());
            if (startDate.compareMillis(this.getEndDate()) > 0) {
                this.textEndDate.setDate(startDate.toLocalDate());
                this.textEndTime.setDateTime(startDate);
            }

        }

        /**
         * Syncs the time view, then pulls the start back to the end's date/time when the end falls
         * before the start.
         */
        void onEndDateChanged(SimpleDate date) {
            DateTime endDate = getEndDate();
            this.textEndTime.setDateTime(endDate);
            if (endDate.compareMillis(this.getStartDate()) < 0) {
                this.textStartDate.setDate(endDate.toLocalDate());
                this.textStartTime.setDateTime(endDate);
            }

        }

        /**
         * Counterpart of onEndDateChanged for the time view. Together these four handlers keep
         * start ≤ end in both representations.
         */
        void onEndTimeChanged(DateTime dateTime) {
            DateTime endDate = getEndDate();
            this.textEndDate.setDate(endDate.toLocalDate());
            if (endDate.compareMillis(this.getStartDate()) < 0) {
                this.textStartDate.setDate(endDate.toLocalDate());
                this.textStartTime.setDateTime(endDate);
            }

        }

        /**
         * Only swaps which pair of views is shown. The hidden views already hold synced values
         * from the change handlers, and getStartDate/getEndDate read whichever pair the switch
         * selects.
         */
        void onAllDayChanged(CompoundButton buttonView, boolean isChecked) {
            this.textStartDate.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            this.textStartTime.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            this.textEndDate.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            this.textEndTime.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        }

        /**
         * Only updates the flag; it takes effect when onDestroy calls saveCondition.
         */
        void onSaveConditionsChanged(CompoundButton buttonView, boolean isChecked){
            this.condition.isSave = isChecked;
        }

        /**
         * Date edits touch only the views, so this is the single place where the range reaches the
         * condition. All-day mode stores a date-only range, and the other mode stores the exact
         * start/end DateTimes.
         */
        private void setDateTimeRangeToCondition() {
            if (this.switchAllDay.isChecked()) {
                this.condition.dateTimeRange = new DateTimeRange(this.getStartDate().toLocalDate(), this.getEndDate().toLocalDate());
            } else {
                this.condition.dateTimeRange = new DateTimeRange(this.getStartDate(), this.getEndDate());
            }
        }

        private void setupView() {
            // Used only as the source of the default range when the condition has none.
            TradingClient raptor = this.getMainActivity().raptor;
            (this.getThemeManager()).setBgTable(this.view.findViewById(R.id.layout_table));
            this.buttonCashFlowType = (ChooserView)this.view.findViewById(R.id.button_cash_flow_type);
            this.buttonCashFlowDivision = (ChooserView)this.view.findViewById(R.id.button_cash_flow_division);
            this.switchAllDay = (CustomSwitchButton)this.view.findViewById(R.id.switch_all_day);
            this.textStartDate = (DateView)this.view.findViewById(R.id.text_start_date);
            this.textStartTime = (DateTimeView)this.view.findViewById(R.id.text_start_time);
            this.textEndDate = (DateView)this.view.findViewById(R.id.text_end_date);
            this.textEndTime = (DateTimeView)this.view.findViewById(R.id.text_end_time);
            this.getThemeManager().setBgTable(this.view.findViewById(R.id.layout_table_save_conditions));
            this.switchSaveConditions = (CustomSwitchButton)this.view.findViewById(R.id.switch_save_conditions);
            ((ViewGroup)view.findViewById(R.id.button_cp).getParent()).setVisibility(View.GONE);
            ((ViewGroup)view.findViewById(R.id.button_order_div).getParent()).setVisibility(View.GONE);
            ((ViewGroup)view.findViewById(R.id.button_settle_type).getParent()).setVisibility(View.GONE);
            ((ViewGroup)view.findViewById(R.id.button_side).getParent()).setVisibility(View.GONE);

            this.buttonCashFlowType.setDialogTitle("入出金区分");
            List<ChooserOption> options = new ArrayList<ChooserOption>();
            // Code 0 stands for "all" and matches the null handling in onCashFlowTypeSelected.
            options.add(new ChooserOption(0, "すべて"));
            // Only the "すべて" option is offered unless AppConfig holds a CashFlowType array
            // under "cashFlowType".
            if(AppConfig.get("cashFlowType") instanceof CashFlowType[]){
                for(CashFlowType type:(CashFlowType[])AppConfig.get("cashFlowType")){
                    options.add(new ChooserOption(type.code,type.label));
                }
            }
            this.buttonCashFlowType.setItems((ChooserOption[])options.toArray(new ChooserOption[options.size()]));
            // A null type selects the "すべて" entry (code 0).
            this.buttonCashFlowType.setSelectedItemByCode(this.condition.cashFlowType != null ? this.condition.cashFlowType.code : 0);
            this.buttonCashFlowType.selectionListener = this::onCashFlowTypeSelected;
            this.buttonCashFlowDivision.setDialogTitle("入出金科目");
            // A fixed list whose codes are passed to TradeCategory.fromCode on selection.
            this.buttonCashFlowDivision.setItems(new ChooserOption[]{
                    new ChooserOption(0, "すべて"),
                    new ChooserOption(1, "預入金"),
                    new ChooserOption(2, "手数料調整金"),
                    new ChooserOption(3, "出金"),
                    new ChooserOption(4, "為替調整金"),
                    new ChooserOption(5, "スワップ調整金"),
                    new ChooserOption(6, "キャンペーン")
            });
            this.buttonCashFlowDivision.setSelectedItemByCode(this.condition.cashFlowDivision != null ? this.condition.cashFlowDivision.code : 0);
            this.buttonCashFlowDivision.selectionListener = this::onCashFlowDivisionSelected;
            ((TextView)this.view.findViewById(R.id.label_date_history)).setText("依頼日時");
            ((ViewGroup)this.findViewById(R.id.label_date).getParent()).setVisibility(View.GONE);
            // A condition restored from a Bundle without a range has none, so a default range
            // built from the client fills the views instead.
            DateTimeRange range = this.condition.dateTimeRange != null ? this.condition.dateTimeRange : new DateTimeRange(raptor);
            this.textStartDate.setVisibility(range.isAllDay() ? View.VISIBLE : View.GONE);
            this.textStartDate.setDate(range.getStart().toLocalDate());
            this.textStartTime.setVisibility(range.isAllDay() ? View.GONE : View.VISIBLE);
            this.textStartTime.setDateTime(range.getStart());
            this.textEndDate.setVisibility(range.isAllDay() ? View.VISIBLE : View.GONE);
            this.textEndDate.setDate(range.getEnd().toLocalDate());
            this.textEndTime.setVisibility(range.isAllDay() ? View.GONE : View.VISIBLE);
            this.textEndTime.setDateTime(range.getEnd());
            // The checked state is set before its listener is attached below, so setup does not
            // run onAllDayChanged; visibility was already set from the same range.
            this.switchAllDay.setChecked(range.isAllDay());
            // Listeners are attached only after the views have been filled from the range.
            this.textStartDate.listener = this::onStartDateChanged;
            this.textStartTime.dateTimeListener = this::onStartTimeChanged;
            this.textEndDate.listener = this::onEndDateChanged;
            this.textEndTime.dateTimeListener = this::onEndTimeChanged;
            this.switchAllDay.setOnCheckedChangeListener(this::onAllDayChanged);
            this.switchSaveConditions.setChecked(this.condition.isSave);
            this.switchSaveConditions.setOnCheckedChangeListener(this::onSaveConditionsChanged);
        }

        @Override
        public void onBackToPreviousScreen() {
            super.onBackToPreviousScreen();
            // The range must be copied from the views before the listener is called, or the
            // listener would see the range from before this visit.
            this.setDateTimeRangeToCondition();
            if(this.listener != null) {
                this.listener.onChangeCondition(this.condition);
            }
        }

        @Override
        public View onCreateContentLayout(Bundle savedInstanceState) {
            // Stored in this.view for setupView to look up the child views.
            this.view = LayoutInflater.from(this.getContext()).inflate(R.layout.condition_header_input_layout, null);
            return this.view;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Copies the range again so that what is persisted reflects the views even if the
            // screen was closed without going back. saveCondition then stores the parameters, or
            // null when saving is off.
            this.setDateTimeRangeToCondition();
            AppSettings appSettings = this.getFXManager().getAppSettings();
            this.condition.saveCondition(appSettings);
        }
    }


}
