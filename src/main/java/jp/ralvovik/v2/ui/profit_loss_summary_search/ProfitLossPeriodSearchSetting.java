/*
 * Builds the screen where period profit/loss search conditions are entered: period type, start and
 * end date, currency pair, cash flow type and cash flow division. Each control is filled from a
 * ProfitLossSearchSettings object backed by shared preferences, and each choice is written
 * straight back to it, so the screen keeps no copy of the conditions beyond what its views show.
 * setupView wires the choosers and date pickers to ProfitLossPeriodSettingCallback instances and
 * the currency button to a DispatchingClickListener, and those lead to the apply methods. Choosing
 * a fixed period type recomputes the from/to range, stores it and locks both date pickers.
 */
package jp.ralvovik.v2.ui.profit_loss_summary_search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;

import app.picker.PickerDialog;
import app.picker.PickerItemView;
import app.picker.PickerResultListener;

import app.trading.AppConfig;
import app.trading.DateTime;
import app.trading.DateUtil;
import app.trading.ExpireTime;
import app.trading.PeriodType;
import app.trading.CashFlowType;
import app.trading.SimpleDate;
import app.trading.SymbolInfo;
import app.trading.TradeCategory;
import app.trading.YearMonth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ChooserView;
import jp.ralvovik.ui.DateTimeView;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.design_setting.DispatchingClickListener;

public class ProfitLossPeriodSearchSetting extends BaseContentGroupLayout {

    /**
     * The inflated content view; the date pickers, currency button and cash flow choosers are
     * looked up through it, while the tables and the period chooser are looked up on the screen.
     */
    private View mView;
    private ChooserView mBtnPeriodType;
    private DateTimeView mStartDate;
    private DateTimeView mEndDate;
    private Button mBtnCurrencyPair;
    private ChooserView mBtnCashFlowType;
    private ChooserView mBtnCashFlowDivision;

    /**
     * Every getter reads the preferences and every setter commits, so values picked here can be
     * read at once by any settings object built from the same preferences file.
     */
    private ProfitLossSearchSettings settings;

    public ProfitLossPeriodSearchSetting(MainActivity mainActivity) {
        super(mainActivity);
        // Must be assigned before setupView, which reads the stored period, pair, cash flow type
        // and division to preselect the controls.
        settings = ProfitLossSearchSettings.build(mainActivity);

        setEnabledFXService(false);
        setShowSecondBar(false);
        setRequireLogin(true);

        setRootScreenId(ScreenId.PROFITLOSS_PERIOD);
        setTitle("検索条件入力");

        // setupView dereferences mView, so it relies on onCreateContentLayout having run by this
        // point.
        setupView();
    }

    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {

        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout's root is returned as is, and it is kept for the
        // lookups in setupView.
        mView = inflater.inflate(R.layout.profitloss_period_search_condition_input_layout, null);

        return mView;
    }

    private void setupView() {

        TableLayout table1 = (TableLayout) findViewById(R.id.table1);
        getThemeManager().setBgTable(table1);

        mBtnPeriodType = (ChooserView) findViewById(R.id.btn_period_type);
        // Options are added in display order, not code order: code 0 (custom range) first, then 2,
        // 3 and 1; applyPeriodType maps the chosen code back to a PeriodType.
        List<ChooserOption> periodTypeOptions = new ArrayList<ChooserOption>();
        periodTypeOptions.add(new ChooserOption(0, "期間指定"));
        periodTypeOptions.add(new ChooserOption(2, "当日"));
        periodTypeOptions.add(new ChooserOption(3, "当日(NYCL)"));
        periodTypeOptions.add(new ChooserOption(1, "当月"));
        mBtnPeriodType.setItems(periodTypeOptions.toArray(new ChooserOption[periodTypeOptions.size()]));
        mBtnPeriodType.setDialogTitle("期間指定");
        // Preselects the option whose code equals the stored period type's code.
        mBtnPeriodType.setSelectedItemByCode(settings.getPeriodType().code);
        mBtnPeriodType.selectionListener = new ProfitLossPeriodSettingCallback(this, 0);
        mBtnPeriodType.textAlign = 1;

        // Dates can be picked up to the end of next year
        SimpleDate today = getMainActivity().raptor.getServerCalendar().toLocalDate();
        // A server date in year Y gives a last pickable date of December 31 of Y+1, for both
        // pickers.
        SimpleDate maxDate = new SimpleDate(today.year + 1, 12, 31);

        mStartDate = (DateTimeView) mView.findViewById(R.id.startdate);
        mStartDate.setDialogTitle("期間指定(From)");
        mStartDate.dateView.maxDate = maxDate;
        mStartDate.dateTimeListener = new ProfitLossPeriodSettingCallback(this, 1);
        mEndDate = (DateTimeView) mView.findViewById(R.id.enddate);
        mEndDate.setDialogTitle("期間指定(To)");
        mEndDate.dateView.maxDate = maxDate;
        mEndDate.dateTimeListener = new ProfitLossPeriodSettingCallback(this, 2);

        // Runs only after both pickers exist, because it enables or disables them and sets their
        // shown values.
        setPeriodDate();

        TableLayout table2 = (TableLayout) findViewById(R.id.table2);
        getThemeManager().setBgTable(table2);

        mBtnCurrencyPair = (Button) mView.findViewById(R.id.btn_currency_pair);
        ArrayList<String> tCurrencyPairs = new ArrayList<>();
        // The all-pairs label is always index 0; the symbols follow in the order of the symbol
        // table's array.
        tCurrencyPairs.add(getString(R.string.CONDITION_ALL_CURRENCYPAIR));
        // Collects each symbol's text into a new list using a supplier, an accumulator and a
        // combiner, then converts it to an array.
        String [] tList = Arrays.stream(getMainActivity().raptor.symbolTable.symbolsArray)
                .collect(ArrayList<String>::new,
                        ProfitLossPeriodSearchSetting::addCurrencyPairName,
                        ArrayList<String>::addAll)
                .toArray(new String[0]);

        for (int i = 0; i < tList.length; i++) {
            tCurrencyPairs.add(tList[i]);
        }
        SymbolInfo currencyPair = settings.getCurrencyPair();
        // A stored pair whose text is not offered is cleared in the settings, so the button falls
        // back to the all-pairs label.
        if (currencyPair != null && !tCurrencyPairs.contains(currencyPair.symbolText)) {
            settings.setCurrencyPair(null);
            currencyPair = null;
        }
        mBtnCurrencyPair.setText(currencyPair != null ? currencyPair.symbolText
                : getString(R.string.CONDITION_ALL_CURRENCYPAIR));

        // The same list shown on the button is handed to the listener and later becomes the
        // picker's choices.
        mBtnCurrencyPair.setOnClickListener(new DispatchingClickListener(6,
                ProfitLossPeriodSearchSetting.this, tCurrencyPairs));

        TableLayout table3 = (TableLayout) findViewById(R.id.table3);
        getThemeManager().setBgTable(table3);

        mBtnCashFlowType = (ChooserView) mView.findViewById(R.id.btn_cashflow_type);
        mBtnCashFlowType.setDialogTitle("入出金区分");
        mBtnCashFlowType.setSelectedItemByCode(settings.getCashFlowType().code);
        List<ChooserOption> cashFlowTypeOption = new ArrayList<ChooserOption>();
        // Code 0 is always present, so the chooser is never empty.
        cashFlowTypeOption.add(new ChooserOption(0, "全区分"));
        // Extra cash-flow types come from AppConfig only when it holds a CashFlowType[].
        // Otherwise the only choice is "全区分" (code 0).
        if (AppConfig.get("cashFlowType") instanceof CashFlowType[]) {
            for (CashFlowType settlementType2 : (CashFlowType[]) AppConfig
                    .get("cashFlowType")) {
                cashFlowTypeOption.add(new ChooserOption(settlementType2.code, settlementType2.label));
            }
        }
        mBtnCashFlowType.setItems(cashFlowTypeOption
                .toArray(new ChooserOption[cashFlowTypeOption.size()]));
        mBtnCashFlowType.selectionListener = new ProfitLossPeriodSettingCallback(this, 3);
        mBtnCashFlowType.textAlign = 1;

        mBtnCashFlowDivision = (ChooserView) mView.findViewById(R.id.btn_cashflow_division);
        mBtnCashFlowDivision.setDialogTitle("科目");
        mBtnCashFlowDivision.setSelectedItemByCode(settings.getCashFlowDivision().code);
        // Codes 0 to 6 are turned back into a TradeCategory by applyCashFlowDivision.
        mBtnCashFlowDivision.setItems(new ChooserOption[] {
                new ChooserOption(0, "全科目"),
                new ChooserOption(1, "預入金"),
                new ChooserOption(2, "手数料調整金"),
                new ChooserOption(3, "出金"),
                new ChooserOption(4, "為替調整金"),
                new ChooserOption(5, "スワップ調整金"),
                new ChooserOption(6, "キャンペーン")
        });
        mBtnCashFlowDivision.selectionListener = new ProfitLossPeriodSettingCallback(this, 4);
        mBtnCashFlowDivision.textAlign = 1;

    }

    /**
     * PERIOD enables both pickers and keeps the stored dates; TODAY, TODAY_NYCL and THIS_MONTH
     * compute a range in the Japan time zone, store it and disable the pickers; any other value,
     * including null, returns before the pickers are touched.
     */
    private void setPeriodDate() {
        if (settings.getPeriodType() == PeriodType.PERIOD) {
            mStartDate.setEnabled(true);
            mEndDate.setEnabled(true);
        } else {

            DateTime dateTimeFrom = null;
            DateTime dateTimeTo = null;
            if (settings.getPeriodType() == PeriodType.TODAY) {
                DateTime now = mMainActivity.raptor.getServerCalendar();
                SimpleDate from = now.toLocalDate();
                // Every field is set explicitly and milliseconds are zeroed, so the start is
                // exactly midnight of the server date.
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
                calendar.set(Calendar.YEAR, from.year);
                calendar.set(Calendar.MONTH, from.month - 1);
                calendar.set(Calendar.DATE, from.day);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                dateTimeFrom = new DateTime(calendar);

                // The end uses the same server date, at 23:59:59, so the range covers one calendar
                // day.
                SimpleDate to = now.toLocalDate();
                calendar = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
                calendar.set(Calendar.YEAR, to.year);
                calendar.set(Calendar.MONTH, to.month - 1);
                calendar.set(Calendar.DATE, to.day);
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                // 000 is an octal literal equal to zero.
                calendar.set(Calendar.MILLISECOND, 000);
                dateTimeTo = new DateTime(calendar);

                settings.setFromDate(dateTimeFrom);
                settings.setToDate(dateTimeTo);

                mStartDate.setEnabled(false);
                mEndDate.setEnabled(false);
            } else if (settings.getPeriodType()== PeriodType.TODAY_NYCL) {
                // Reads the first two entries as from and to dates, so nyclDates must hold at
                // least two SimpleDate values here.
                SimpleDate fromDate = (SimpleDate) mMainActivity.raptor.nyclDates.get(0);
                SimpleDate toDate = (SimpleDate) mMainActivity.raptor.nyclDates.get(1);

                ExpireTime todayNyclFromTime;
                // With summerTimeType 1 the range runs from 06:00:00 on the from date to 05:59:59
                // on the to date; otherwise it runs from 07:00:00 to 06:59:59.
                if (mMainActivity.raptor.summerTimeType == 1) {
                    todayNyclFromTime = new ExpireTime(6, 0, 0);
                } else {
                    todayNyclFromTime = new ExpireTime(7, 0, 0);
                }

                Calendar calendarFrom = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
                calendarFrom.set(Calendar.YEAR, fromDate.year);
                calendarFrom.set(Calendar.MONTH, fromDate.month - 1);
                calendarFrom.set(Calendar.DATE, fromDate.day);
                calendarFrom.set(Calendar.HOUR_OF_DAY,todayNyclFromTime.hour);
                calendarFrom.set(Calendar.MINUTE, 0);
                calendarFrom.set(Calendar.SECOND,0);
                calendarFrom.set(Calendar.MILLISECOND,0);
                dateTimeFrom = new DateTime(calendarFrom);

                Calendar calendarTo = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
                calendarTo.set(Calendar.YEAR, toDate.year);
                calendarTo.set(Calendar.MONTH, toDate.month - 1);
                calendarTo.set(Calendar.DATE, toDate.day);
                // Using the start hour minus one makes the range end one second before the start
                // hour on the to date.
                calendarTo.set(Calendar.HOUR_OF_DAY, todayNyclFromTime.hour-1);
                calendarTo.set(Calendar.MINUTE,59);
                calendarTo.set(Calendar.SECOND,59);
                calendarTo.set(Calendar.MILLISECOND,000);
                dateTimeTo = new DateTime(calendarTo);

                settings.setFromDate(dateTimeFrom);
                settings.setToDate(dateTimeTo);

                mStartDate.setEnabled(false);
                mEndDate.setEnabled(false);

            } else if (settings.getPeriodType() == PeriodType.THIS_MONTH) {
                YearMonth thisMonth = mMainActivity.raptor.getServerCalendar().toYearMonth();

                // The start is day 1 of the server's current month at 00:00:00.
                SimpleDate thisMonthFrom = new SimpleDate(thisMonth.year, thisMonth.month, 1);
                Calendar calendarFrom = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
                calendarFrom.set(Calendar.YEAR, thisMonthFrom.year);
                calendarFrom.set(Calendar.MONTH, thisMonthFrom.month - 1);
                calendarFrom.set(Calendar.DATE, 1);
                calendarFrom.set(Calendar.HOUR_OF_DAY, 0);
                calendarFrom.set(Calendar.MINUTE, 0);
                calendarFrom.set(Calendar.SECOND, 0);
                calendarFrom.set(Calendar.MILLISECOND, 0);
                dateTimeFrom = new DateTime(calendarFrom);

                SimpleDate lastDate = new SimpleDate(thisMonth.year, thisMonth.month, 1);
                Calendar lastCal = DateUtil.dateToCalendar(lastDate);
                // getActualMaximum gives the month's real length, for example 30 for April and 29
                // for February in a leap year.
                lastCal.set(Calendar.DAY_OF_MONTH, lastCal.getActualMaximum(Calendar.DAY_OF_MONTH));
                SimpleDate thisMonthTo = new SimpleDate(lastCal.get(Calendar.YEAR),
                        lastCal.get(Calendar.MONTH) + 1, lastCal.get(Calendar.DATE));
                lastCal.get(Calendar.HOUR_OF_DAY);
                lastCal.get(Calendar.MINUTE);
                lastCal.get(Calendar.SECOND);
                lastCal.get(Calendar.WEEK_OF_YEAR);
                long lastDateInSeconds = lastCal.getTimeInMillis() / 1000L;
                // The end is rebuilt in the Japan time zone at 23:59:59 on the last day found
                // above.
                Calendar calendar2 = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
                calendar2.set(Calendar.YEAR, thisMonthTo.year);
                calendar2.set(Calendar.MONTH, thisMonthTo.month - 1);
                calendar2.set(Calendar.DATE, thisMonthTo.day);
                calendar2.set(Calendar.HOUR_OF_DAY, 23);
                calendar2.set(Calendar.MINUTE,59);
                calendar2.set(Calendar.SECOND,59);
                calendar2.set(Calendar.MILLISECOND,000);
                dateTimeTo = new DateTime(calendar2);

                settings.setFromDate(dateTimeFrom);
                settings.setToDate(dateTimeTo);

                mStartDate.setEnabled(false);
                mEndDate.setEnabled(false);
            } else {
                // Leaves the pickers as they were, in their previous enabled state and showing
                // their previous values.
                return;
            }
        }

        // For PERIOD these are the stored dates, or the getters' defaults when nothing is stored
        // yet.
        mStartDate.setDateTime(settings.getFromDate());
        mEndDate.setDateTime(settings.getToDate());

    }

    /**
     * Finds the PeriodType whose code equals the option's value by linear search; if none matches,
     * null is passed to the settings. setPeriodDate then refreshes the pickers.
     */
    void applyPeriodType(ChooserOption option) {
        PeriodType periodType = null;
        for (PeriodType type : PeriodType.values()) {
            if (type.code == option.value) {
                periodType = type;
                break;
            }
        }
        settings.setPeriodType(periodType);
        setPeriodDate();
    }

    /**
     * Stored as picked; nothing here checks that the start precedes the end.
     */
    void applyFromDatePicked(DateTime dateTime) {
        settings.setFromDate(dateTime);
    }

    void applyToDatePicked(DateTime dateTime) {
        settings.setToDate(dateTime);
    }

    /**
     * Opens a single-list picker preselected with the button's current text; on a result the
     * button text is updated and the matching symbol is stored.
     */
    public void showCurrencyPairDialog(List<String> tCurrencyPairs, View v) {
        String[] strLists = new String[tCurrencyPairs.size()];
        strLists = tCurrencyPairs.toArray(strLists);

        PickerDialog.show(getContext(), "通貨ペア", mBtnCurrencyPair.getText().toString(),
                strLists, new PickerResultListener() {
                    @Override
                    public void onRespondResultListener(ArrayList pickerItemList) { ArrayList<PickerItemView> pickerItems = pickerItemList;
                        // Only the first picker column is read.
                        String selectedLabel = pickerItems.get(0).getSelectedItem().selectedValue;
                        mBtnCurrencyPair.setText(selectedLabel);
                        // Stores the first symbol whose text equals the label; when no symbol
                        // matches, for example the all-pairs entry, null is stored, which clears
                        // the pair filter.
                        SymbolInfo symbolInfo = (Arrays.asList(getMainActivity().raptor.symbolTable.symbolsArray).stream()
                                .filter((SymbolInfo info) -> {
                                    return matchesCurrencyPair(selectedLabel, info);
                                })
                                .findFirst()
                                .orElse(null));
                        settings.setCurrencyPair(symbolInfo);
                    }

                    @Override
                    public void onCancelListener() {

                    }
                });
    }

    private static boolean matchesCurrencyPair(String selectedLabel, SymbolInfo info) {
        // Exact, case-sensitive comparison with the symbol text.
        return info.symbolText.equals(selectedLabel);
    }

    /**
     * Accumulator for the collect in setupView: appends one symbol's text.
     */
    private static void addCurrencyPairName(List<String> tCurrencyPairs, SymbolInfo info) {
        String symbolText = info.symbolText;
        tCurrencyPairs.add(symbolText);
    }

    void applyCashFlowType(ChooserOption option) {

        // The chosen code is converted by CashFlowType.fromCode and stored.
        settings.setCashFlowType(CashFlowType.fromCode(option.value));
    }

    void applyCashFlowDivision(ChooserOption option) {
        settings.setCashFlowDivision(TradeCategory.fromCode(option.value));
    }

    // Entry points for the listener classes
    public static void onCurrencyPairClick(ProfitLossPeriodSearchSetting setting, List<String> list, View view) {
        setting.showCurrencyPairDialog(list, view);
    }

    public static void onCashFlowDivisionSelected(ProfitLossPeriodSearchSetting setting, ChooserOption option) {
        setting.applyCashFlowDivision(option);
    }

    /**
     * Public access to the same accumulator used by setupView.
     */
    public static void collectCurrencyPairName(List<String> list, SymbolInfo info) {
        addCurrencyPairName(list, info);
    }

    public static void onToDatePicked(ProfitLossPeriodSearchSetting setting, DateTime dateTime) {
        setting.applyToDatePicked(dateTime);
    }

    public static void onPeriodTypeSelected(ProfitLossPeriodSearchSetting setting, ChooserOption option) {
        setting.applyPeriodType(option);
    }

    public static void onCashFlowTypeSelected(ProfitLossPeriodSearchSetting setting, ChooserOption option) {
        setting.applyCashFlowType(option);
    }

    public static void onFromDatePicked(ProfitLossPeriodSearchSetting setting, DateTime dateTime) {
        setting.applyFromDatePicked(dateTime);
    }

    @Override
    public void onClickTopLeftBtn() {
        super.onClickTopLeftBtn();
        // After the base handling, the root screen only clears the changing-screen flag; any other
        // screen returns to its root.
        if(this.isRoot()){
            setChangingScreen(false);
        } else {
            backToRootScreen(null);
        }
    }

}
