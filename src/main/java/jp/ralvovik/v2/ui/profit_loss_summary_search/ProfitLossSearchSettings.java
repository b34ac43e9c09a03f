/*
 * Stores the profit/loss search conditions in a private SharedPreferences file, one string key per
 * condition, and converts them back to typed values. Getters read the preferences on every call
 * and supply defaults when a key is empty or missing: a custom period, dates and months taken from
 * the server calendar, no currency pair, and all cash flow types and divisions. Setters write
 * through the one editor and commit at once, so a value can be read straight after it is set.
 * Instances come only from build, because the constructor is private.
 */
package jp.ralvovik.v2.ui.profit_loss_summary_search;

import android.content.SharedPreferences;

import app.trading.DateTime;
import app.trading.DateUtil;
import app.trading.ExpireTime;
import app.trading.PeriodType;
import app.trading.CashFlowType;
import app.trading.SimpleDate;
import app.trading.SymbolInfo;
import app.trading.TradeCategory;
import app.trading.YearMonth;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import jp.ralvovik.app.MainActivity;

public class ProfitLossSearchSettings {

    private MainActivity mainActivity;

    private SharedPreferences sharedPreferences;
    /**
     * Created once in the constructor and reused by every setter.
     */
    private SharedPreferences.Editor editor;

    public static ProfitLossSearchSettings build(MainActivity mainActivity) {

        String prefName = "Profitloss_Search_Settings";
        SharedPreferences preferences = mainActivity.getSharedPreferences(prefName, mainActivity.MODE_PRIVATE);

        return new ProfitLossSearchSettings(mainActivity, preferences);
    }

    private ProfitLossSearchSettings(
            MainActivity mainActivity,
            SharedPreferences sharedPreferences) {
        this.mainActivity = mainActivity;
        this.sharedPreferences = sharedPreferences;
        this.editor = sharedPreferences.edit();
    }


    //期間種別
    public PeriodType getPeriodType() {
        // The period type is stored by label, not by code; an empty value means PERIOD, and a
        // label that matches no type gives null.
        String strType = sharedPreferences.getString("period_type", "");
        if (!strType.equals("")) {
            return Arrays.asList(PeriodType.values()).stream()
                    .filter((PeriodType info) -> {
                        return matchesPeriodType(strType, info);
                    })
                    .findFirst().orElse(null);
        }else {
            return PeriodType.PERIOD;
        }
    }

    public static boolean matchesPeriodType(String strType, PeriodType info) {
        return info.label.equals(strType);
    }

    public void setPeriodType(PeriodType periodType) {
        String val = "0";
        if(periodType != null) {
            // A null type is stored as "0", which getPeriodType then compares against the labels
            // like any other string.
            val = periodType.label;
        }
        editor.putString("period_type", val);
        editor.commit();
    }

    //開始日
    public DateTime getFromDate() {
        String strDateTime = sharedPreferences.getString("from_date", "");
        DateTime dateTime = DateUtil.parseDateTime(strDateTime);
        // When parsing fails, including for the empty default, the start defaults to 00:00:00.000
        // Japan time on the server's current date.
        if (dateTime == null) {
            SimpleDate date = mainActivity.raptor.getServerCalendar().toLocalDate();
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
            calendar.set(Calendar.YEAR, date.year);
            calendar.set(Calendar.MONTH, date.month - 1);
            calendar.set(Calendar.DATE, date.day);
            calendar.set(Calendar.HOUR_OF_DAY,0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return new DateTime(calendar);
        } else {
            return dateTime;
        }
    }

    public void setFromDate(DateTime dateTime) {
        editor.putString("from_date", dateTime.toDotString());
        editor.commit();
    }

    //終了日
    public DateTime getToDate() {
        String strDateTime = sharedPreferences.getString("to_date", "");
        DateTime dateTime = DateUtil.parseDateTime(strDateTime);
        if (dateTime == null) {
            // The default end is 23:59:59 on the day after the server's current date.
            SimpleDate date = mainActivity.raptor.getServerCalendar().toLocalDate().addDays(1);
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
            calendar.set(Calendar.YEAR, date.year);
            calendar.set(Calendar.MONTH, date.month - 1);
            calendar.set(Calendar.DATE, date.day);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE,59);
            calendar.set(Calendar.SECOND,59);
            calendar.set(Calendar.MILLISECOND,000);
            return new DateTime(calendar);
        } else {
            // A stored end keeps its date, hour and minute but always returns with second 59 and
            // millisecond 0; a stored 10:30:15 comes back as 10:30:59.
            ExpireTime to = dateTime.toTimeOfDay();
            SimpleDate simpleDate = dateTime.toLocalDate();

            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
            calendar.set(Calendar.YEAR, simpleDate.year);
            calendar.set(Calendar.MONTH, simpleDate.month - 1);
            calendar.set(Calendar.DATE, simpleDate.day);
            calendar.set(Calendar.HOUR_OF_DAY,to.hour);
            calendar.set(Calendar.MINUTE, to.minute);
            calendar.set(Calendar.SECOND,59);
            calendar.set(Calendar.MILLISECOND,000);
            return new DateTime(calendar);
        }
    }

    public void setToDate(DateTime dateTime) {
        editor.putString("to_date", dateTime.toDotString());
        editor.commit();
    }

    //通貨ペア
    public SymbolInfo getCurrencyPair() {
        String strCurrencyPair = sharedPreferences.getString("currency_pair", "");
        // The stored text is read as a numeric id and checked against the symbol table before the
        // symbol is looked up by its code text; an empty value gives null.
        if (!strCurrencyPair.equals("") && mainActivity.raptor.symbolTable.containsId(Integer.parseInt(strCurrencyPair))) {
            return mainActivity.raptor.symbolTable.getBySymbolCodeText(strCurrencyPair);
        } else {
            return null;
        }
    }

    public void setCurrencyPair(SymbolInfo symbolInfo) {
        String scp = "";
        // Only a symbol with a positive code is saved; null or a code of 0 or below saves an empty
        // string, which getCurrencyPair reads back as null.
        if(symbolInfo != null && symbolInfo.symbolCode > 0) {
            scp = symbolInfo.symbolCodeText;
        }
        editor.putString("currency_pair", scp);
        editor.commit();
    }

    //入金出金区分
    public CashFlowType getCashFlowType() {
        String strCashFlowType = sharedPreferences.getString("cashflow_type", "");
        // Empty means ALL; text that is not a number gives null, because the parse error is caught
        // and nothing else is assigned.
        if (strCashFlowType.equals("")) {
            return CashFlowType.ALL;
        } else {
            CashFlowType settlementType = null;
            try {
                settlementType = CashFlowType.fromCode(Integer.parseInt(strCashFlowType));
            } catch (NumberFormatException e) {
            }
            return settlementType;
        }
    }

    public void setCashFlowType(CashFlowType cashFlowType) {
        if (editor != null) {
            String strCashFlowType = "";
            // Null or a code of 0 or below is saved as empty text, which getCashFlowType reads
            // back as ALL.
            if (cashFlowType != null && cashFlowType.code > 0) {
                strCashFlowType = Integer.toString(cashFlowType.code);
            }
            editor.putString("cashflow_type", strCashFlowType);
            editor.commit();
        }
        editor.commit();
    }

    //入金出金科目
    public TradeCategory getCashFlowDivision() {
        String strCashFlowDivision = sharedPreferences.getString("cashflow_division", "");
        // Same rules as the cash flow type: empty means ALL, non-numeric text gives null.
        if (strCashFlowDivision.equals("")) {
            return TradeCategory.ALL;
        } else {
            TradeCategory tradeCategory = null;
            try {
                tradeCategory = TradeCategory.fromCode(Integer.parseInt(strCashFlowDivision));
            } catch (NumberFormatException e) {
            }
            return tradeCategory;
        }
    }

    public void setCashFlowDivision(TradeCategory cashFlowDivision) {
        String scfd = "";
        // Null or a code of 0 or below is saved as empty text and read back as ALL.
        if(cashFlowDivision != null && cashFlowDivision.code > 0) {
            scfd = Integer.toString(cashFlowDivision.code);
        }
        editor.putString("cashflow_division", scfd);
        editor.commit();
    }

    //月次期間の開始日
    public YearMonth getMonthlyFrom() {
        String strYearMonth = sharedPreferences.getString("monthly_from", "");
        YearMonth yearMonth = DateUtil.parseYearMonth(strYearMonth);
        // With no parsable stored month, both monthly bounds default to the server's current year
        // and month.
        if (yearMonth == null) {
            SimpleDate date = mainActivity.raptor.getServerCalendar().toLocalDate();
            return new YearMonth(date.year, date.month);
        } else {
            return yearMonth;
        }
    }

    public void setMonthlyFrom(YearMonth yearMonth) {
        // Saved in dot form and read back through DateUtil.parseYearMonth.
        editor.putString("monthly_from", yearMonth.toDotString());
        editor.commit();
    }

    //月次期間の終了日
    public YearMonth getMonthlyTo() {
        String strYearMonth = sharedPreferences.getString("monthly_to", "");
        YearMonth yearMonth = DateUtil.parseYearMonth(strYearMonth);
        if (yearMonth == null) {
            SimpleDate date = mainActivity.raptor.getServerCalendar().toLocalDate();
            return new YearMonth(date.year, date.month);
        } else {
            return yearMonth;
        }
    }

    public void setMonthlyTo(YearMonth yearMonth) {
        editor.putString("monthly_to", yearMonth.toDotString());
        editor.commit();
    }

}
