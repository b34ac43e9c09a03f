/*
 * Shows one day of economic indicator announcements fetched from the server for a chosen date and
 * filter condition. Every date change (previous, next, today, the date picker) updates
 * mAnnounceDate, the period label and the announce date in mConditionDto, then calls
 * getEconomicCalender. That method posts a JSON request, with ScrollStyleMapper as the result step
 * and a CalendarCallbackAdapter as receiver. onEconomicCalendarLoaded parses the rows on the UI
 * thread, has the condition header sort them, feeds the adapter and selects a row according to
 * ScrollStyle. A single progressDlg field is shared by all requests and is dismissed before each
 * new request and by the load and error handlers.
 */
package jp.ralvovik.v2.ui.economic_calendar;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.DatePickerHandle;

import app.check.CommonUtils;

import app.settings.AppSettings;

import app.trading.AppConfig;
import app.trading.TradingClient;
import app.trading.DateUtil;
import app.trading.HttpRequest;
import app.trading.RawResponse;
import app.trading.SimpleDate;
import app.trading.DateTime;
import app.trading.QuoteSource;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ConditionHeaderListener;
import jp.ralvovik.ui.DecorationMarker;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.api.dto.EconomicCalendarConditionDto;
import jp.ralvovik.v2.api.dto.EconomicCalendarDto;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.common.layout.CustomListView;
import jp.ralvovik.v2.ui.economic_calendar.adapter.EconomicCalendarAdapter;
import jp.ralvovik.v2.ui.economic_calendar.layout.EconomicCalendarTopBarLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EconomicCalendar extends BaseContentGroupLayout {
    private static final String TAG = "EconomicCalendar";

    /**
     * Announce-date format sent to the server: year, month and day separated by dots, with month
     * and day padded to two digits.
     */
    private static final String DATE_FORMAT = "yyyy.MM.dd";

    /**
     * Format of the period label; its trailing (E) adds the short weekday name.
     */
    private static final String DATE_FORMAT_JAPANESE = "yyyy\u5e74MM\u6708dd\u65e5 (E)";

    /**
     * The day currently shown. It starts from the device clock, and its date part is copied into
     * mConditionDto whenever it changes.
     */
    private Date mAnnounceDate;

    /**
     * Filter sent as economicCalendarConditionDto. resetCondition rebuilds it with only the
     * announce date set.
     */
    private EconomicCalendarConditionDto mConditionDto;

    /**
     * Open date picker, kept so cleanDialog can dismiss it. cleanDialog expects it to be a
     * DatePickerHandle wrapping a DatePickerDialog.
     */
    private DecorationMarker dialogHandle = null;

    private EconomicCalendarAdapter mEconomicCalendarAdapter;

    /**
     * Sorted rows shown in the list. It is still null when setupView first hands it to the
     * adapter, and each load replaces it with a new list.
     */
    private List<EconomicCalendarDto> mEconomicCalendarDtoList;

    private EconomicCalendarTopBarLayout mEconomicTopBar;

    private CustomListView mListView;

    private TextView mEmptyView;

    private TextView mPeriodText;

    /**
     * Unsorted rows parsed from the latest response, passed to the condition header for sorting.
     */
    private List<EconomicCalendarDto> mTempList;

    /**
     * The one progress dialog on screen, if any; it is cleared after dismissal so requests never
     * stack dialogs.
     */
    private AlertDialog progressDlg = null;

    /**
     * Holds the current filter and sort order. It is created in setupSearchConditionBar and used
     * when sorting rows and saving settings.
     */
    EconomicCalendarConditionHeaderView conditionHeader;
    /**
     * Field initializers run after the superclass constructor returns, so getMainActivity must
     * already work at that point.
     */
    private AppSettings appSettings = getMainActivity().getFXManager().getAppSettings();

    /**
     * Dismisses the picker only if it is still showing, then drops the handle so a repeated call
     * does nothing.
     */
    private void cleanDialog() {
        DecorationMarker decorationMarker = this.dialogHandle;
        if (decorationMarker != null) {
            if (((DatePickerDialog) ((DatePickerHandle) decorationMarker).dialog).isShowing()) {
                ((DatePickerDialog) ((DatePickerHandle) this.dialogHandle).dialog).dismiss();
            }
            this.dialogHandle = null;
        }
    }

    /**
     * The spans start one past the label's length and run to the end, so the character right after
     * the label is skipped and only the appended marker is colored and shrunk to half size.
     */
    private SpannableString formatButtonText(String str) {
        SpannableString spannableString = new SpannableString(androidx.activity.SharedHelpers.concat(str, "\n\u25bc"));
        spannableString.setSpan(new ForegroundColorSpan(-65536), str.length() + 1, spannableString.length(), 17);
        spannableString.setSpan(new RelativeSizeSpan(0.5f), str.length() + 1, spannableString.length(), 17);
        return spannableString;
    }

    /**
     * Dismisses any earlier progress dialog first, so each request owns exactly one dialog.
     */
    final void getEconomicCalender(final ScrollStyle scrollStyle) {
        hideProgress();

        this.progressDlg = mMainActivity.showProgress();
        HttpRequest host = mMainActivity.raptor//
                .createCompanyRequest("/condor-server-ws/services/economicCalendarService/getEconomicCalendar");
        host.body.putString("companyCode", AppConfig.getString("companyId"));
        host.body.putString("channel", AppConfig.getString("channel"));
        host.body.putString("locale", "1");
        host.body.putString("companyId", "");
        JSONObject dto = new JSONObject();
        String s1 = mConditionDto.getAnnounceDate();
        // JSONObject.put with a null value stores no key, so null filters such as those left by
        // resetCondition are omitted from the request. A JSONException only drops that one field.
        try { dto.put("announceDate", s1); } catch (JSONException _ex) {}
        s1 = mConditionDto.getGiCurrencyCode();
        try { dto.put("giCurrencyCode", s1); } catch (JSONException _ex) {}
        s1 = mConditionDto.getImportance();
        try { dto.put("importance", s1); } catch (JSONException _ex) {}
        s1 = mConditionDto.getResultAnnounce();
        try { dto.put("resultAnnounce", s1); } catch (JSONException _ex) {}
        try { host.body.json.put("economicCalendarConditionDto", dto); } catch (JSONException _ex) {}
        // AppConfig must hold a QuoteSource under this key, or the cast throws before the request
        // is sent.
        host.body.putInt("economicCalendarType", ((QuoteSource)AppConfig.get("economicCalendarType")).code);
        // ScrollStyleMapper carries the scroll style to the load step. Date changes and refresh
        // pass SCROLLTOP; the Today button and resume pass SCROLLNOW.
        mMainActivity.raptor.startRequest(host).then(new ScrollStyleMapper(this, scrollStyle)).receiver = new CalendarCallbackAdapter(this);
    }

    /**
     * Disables the Today button when the shown day equals the server's local date. mAnnounceDate
     * is read in the Japan zone; Calendar field 1 is YEAR, 2 is the zero-based MONTH (hence +1)
     * and 5 is DAY_OF_MONTH.
     */
    private void setTodayBtnEnable() {
        SimpleDate today = getMainActivity().raptor.getServerCalendar().toLocalDate();
        Calendar defaultCalendar = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
        defaultCalendar.setTime(this.mAnnounceDate);
        int year = defaultCalendar.get(1);
        int month = defaultCalendar.get(2) + 1;
        int day = defaultCalendar.get(5);
        defaultCalendar.get(11);
        defaultCalendar.get(12);
        defaultCalendar.get(13);
        defaultCalendar.get(3);
        defaultCalendar.getTimeInMillis();
        ((Button) findViewById(R.id.btn_today)).setEnabled(
                !new SimpleDate(year, month, day).equals(today));
    }

    /**
     * resetAnnounceDate must run before resetCondition and setupView, because both read
     * mAnnounceDate. setupView must also run before any request, because it creates the adapter
     * and the list.
     */
    public EconomicCalendar(MainActivity mainActivity) {
        super(mainActivity);
        setRequireLogin(true);
        setEnabledFXService(true);
        setShowSecondBar(false);
        setShowTopBar(true);
        setRootScreenId(ScreenId.ECONOMIC_CALENDAR);
        setTitle(R.string.MENUITEM_ECONOMIC_CALENDAR);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getTopBar().getTextTitle().setGravity(17);
        getTopBar().getTextTitle().setLayoutParams(layoutParams);
        resetAnnounceDate();
        resetCondition();
        setupView();
        setupTopBar();
        setupSearchConditionBar();
    }

    /**
     * Goes through a slash string to get a Date at local midnight, then updates the label, the
     * condition date and the Today button, and reloads from the top. Parsing happens first, so a
     * ParseException leaves all state unchanged.
     */
    public static void onDateSelected(EconomicCalendar economicCalendar, SimpleDate businessDay) {
        try {
            Date date = new SimpleDateFormat("yyyy/MM/dd").parse(businessDay.toSlashString());
            economicCalendar.mAnnounceDate = date;
            economicCalendar.mPeriodText
                    .setText(new SimpleDateFormat(EconomicCalendar.DATE_FORMAT_JAPANESE).format(date));
            economicCalendar.mConditionDto.setAnnounceDate(businessDay.toDotString());
            economicCalendar.setTodayBtnEnable();
            economicCalendar.getEconomicCalender(ScrollStyle.SCROLLTOP);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public static void onRefreshClick(EconomicCalendar economicCalendar, View view) {
        economicCalendar.getEconomicCalender(ScrollStyle.SCROLLTOP);
    }

    /**
     * Returns null at once; the work is posted to the UI thread. Both lists are replaced before
     * parsing, so a JSONException leaves the shown list empty. The adapter is still refreshed and
     * progress is still hidden.
     */
    public static Object onEconomicCalendarLoaded(Object response, ScrollStyle scrollStyle,
            EconomicCalendar calendar) {
        calendar.post(() -> {
            EconomicCalendarDto dto;
            calendar.mEconomicCalendarDtoList = new ArrayList();
            calendar.mTempList = new ArrayList();
            try {
                JSONArray dtosArray = ((RawResponse) response).parseJson()//
                        .getJSONArray("economicCalendarDtos");
                for (int i = 0; i < dtosArray.length(); i++) {
                    JSONObject dtoObj = dtosArray.getJSONObject(i);
                    dto = new EconomicCalendarDto();
                    // Each field must be present in every row, since getString throws for a
                    // missing key and stops the whole parse.
                    dto.setAnnounceDate(dtoObj.getString("announceDate"));
                    dto.setAnnounceTime(dtoObj.getString("announceTime"));
                    dto.setGiCurrencyCode(dtoObj.getString("giCurrencyCode"));
                    dto.setIndicatorName(dtoObj.getString("indicatorName"));
                    dto.setEstimateValue(dtoObj.getString("estimateValue"));
                    dto.setResultValue(dtoObj.getString("resultValue"));
                    dto.setLastValue(dtoObj.getString("lastValue"));
                    dto.setImportance(dtoObj.getString("importance"));
                    dto.setImportanceName(dtoObj.getString("importanceName"));
                    calendar.mTempList.add(dto);
                }

                // Sorting is left to the header, which receives the app settings and the trading
                // client. The result is copied into the display list.
                List<EconomicCalendarDto> sortDtos = calendar.conditionHeader.
                        sortDtos(calendar.mTempList, calendar.appSettings, calendar.mMainActivity.raptor);
                for (EconomicCalendarDto economicCalendarDto : sortDtos) {
                    calendar.mEconomicCalendarDtoList.add(economicCalendarDto);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            calendar.mEconomicCalendarAdapter.setItems(calendar.mEconomicCalendarDtoList);
            calendar.mEconomicCalendarAdapter.notifyDataSetChanged();
            // Must follow the copy, because scrollToCurrentRow reads mEconomicCalendarDtoList.
            calendar.mListView.setSelection(calendar.scrollToCurrentRow(scrollStyle));
            calendar.hideProgress();
        });
        return null;
    }

    /**
     * The calendar is built from the server date and then overwritten with mAnnounceDate, so year,
     * month and day are those of the shown day. The picker therefore ranges from the shown day,
     * not from today, up to December 31 of the server's next year. For a server year Y, any shown
     * day opens a range ending on the last day of Y+1.
     */
    public static void onDateButtonClick(EconomicCalendar economicCalendar, View view) {
        SimpleDate today = economicCalendar.getMainActivity().raptor.getServerCalendar().toLocalDate();
        Calendar defaultCalendar = DateUtil.dateToCalendar(today);
        defaultCalendar.setTime(economicCalendar.mAnnounceDate);
        int year = defaultCalendar.get(1);
        int month = defaultCalendar.get(2) + 1;
        int day = defaultCalendar.get(5);
        defaultCalendar.get(11);
        defaultCalendar.get(12);
        defaultCalendar.get(13);
        defaultCalendar.get(3);
        defaultCalendar.getTimeInMillis();

        SimpleDate min = new SimpleDate(year, month, day);
        SimpleDate max = new SimpleDate(today.year + 1, 12, 31);
        // The handle is stored so cleanDialog can close the picker on a configuration change or
        // detach.
        economicCalendar.dialogHandle = CommonUtils.showDatePicker(
                economicCalendar.getMainActivity(), min, max, new CalendarCallbackAdapter(economicCalendar));
    }

    /**
     * Shows the error text on the UI thread, then hides progress. The list keeps its previous
     * rows.
     */
    public static void onEconomicCalendarError(EconomicCalendar economicCalendar, Object obj) {
        economicCalendar.post(() -> {
            economicCalendar.mMainActivity.getHelper().showErrorDialog(
                    economicCalendar.getString(R.string.dialog_title_error), TradingClient.describeError(obj),
                    economicCalendar.getString(R.string.label_ok), null);
            economicCalendar.hideProgress();
        });
    }

    private void hideProgress() {
        Dialog dialog = this.progressDlg;
        if (dialog != null) {
            dialog.dismiss();
            this.progressDlg = null;
        }
    }

    /**
     * onChangeOrder casts the chosen option's tag back to EconomicCalendarDisplaySort, so the enum
     * value passed here must be what ends up as the tag.
     */
    public static void addSortItem(List list, EconomicCalendarDisplaySort economicCalendarDisplay) {
        list.add(new ChooserOption(economicCalendarDisplay.code, economicCalendarDisplay,
                economicCalendarDisplay.text));
    }

    /**
     * Uses the device clock, while setTodayBtnEnable and onDateButtonClick use the server date.
     */
    private void resetAnnounceDate() {
        this.mAnnounceDate = new Date();
    }

    /**
     * Keeps the shown date and sets currency, importance and result filters to null, which leaves
     * them out of the request.
     */
    final void resetCondition() {
        this.mConditionDto = EconomicCalendarConditionDto.builder()
                .announceDate(new SimpleDateFormat(DATE_FORMAT).format(this.mAnnounceDate)).giCurrencyCode(null)
                .importance(null).resultAnnounce(null).build();
    }

    /**
     * Called on pause, resume and destroy. The cast requires the header's condition to be a
     * ConditionForEconomicCalendar.
     */
    private void saveSettings() {
        EconomicCalendarConditionHeaderView.ConditionForEconomicCalendar condition =
                (EconomicCalendarConditionHeaderView.ConditionForEconomicCalendar)conditionHeader.getCondition();
        condition.saveCondition(getFXManager().getAppSettings());
    }

    /**
     * Picks the row to select after loading; SCROLLNOW on the current server date looks for
     * the first announcement after the current server time.
     */
    private int scrollToCurrentRow(ScrollStyle scrollStyle) {
        // Result starts at row 0, and SCROLLTOP always keeps it there.
        int i = 0;
        switch (scrollStyle) {
            case SCROLLNOW:
                try {
                    DateTime serverCalendar = getMainActivity().raptor.getServerCalendar();
                    // Server time is reformatted to minute precision so it can be compared as text
                    // with each row's date plus announceTime.
                    final Date parse = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                            .parse(serverCalendar.toDateTimeString());
                    String format = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(parse);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
                    // Only when the shown day is the server's current day; on any other day row 0
                    // is returned.
                    if (simpleDateFormat.format(parse).equalsIgnoreCase(simpleDateFormat.format(this.mAnnounceDate))) {
                        for (int j = 0; j < this.mEconomicCalendarDtoList.size();
                                ++j) {
                            EconomicCalendarDto economicCalendarDto =
                                    this.mEconomicCalendarDtoList.get(j);
                            final Calendar instance2 = Calendar.getInstance();
                            // Row dates are split on dots and rebuilt with slashes so format2 has
                            // the same layout as format. Text order then matches time order when
                            // announceTime has the HH:mm form. Example: server time 10:30 with
                            // rows at 09:00, 10:00 and 11:00 sets i to 0 and then 1, and returns
                            // 2.
                            final String[] split = economicCalendarDto.getAnnounceDate().split("\\.");
                            instance2.set(1, Integer.parseInt(split[0]));
                            instance2.set(2, Integer.parseInt(split[1]) - 1);
                            instance2.set(5, Integer.parseInt(split[2]));
                            String format2 = new SimpleDateFormat("yyyy/MM/dd").format(instance2.getTime()) + " "
                                    + economicCalendarDto.getAnnounceTime();
                            // Rows without a time are skipped and do not update i.
                            if (economicCalendarDto.getAnnounceTime().equalsIgnoreCase("--:--")) {
                                continue;
                            }
                            if (format.compareTo(format2) < 0) {
                                // If the first row is already in the future, i is still 0. If
                                // every timed row is past, the loop ends and the last timed row's
                                // index is returned.
                                if (j == 0) {
                                    return i;
                                }
                                return j;
                            }
                            i = j;
                        }
                    }
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
                break;
            default:
                break;
        }
        return i;
    }

    /**
     * Wires the previous, today and next buttons to this class's onClick. setTodayBtnEnable needs
     * mAnnounceDate, which the constructor sets first.
     */
    private void setupView() {
        TextView textView = (TextView) findViewById(R.id.period_date);
        this.mPeriodText = textView;
        EconomicCalendar economicCalendar = EconomicCalendar.this;
        textView
                .setText(new SimpleDateFormat(economicCalendar.DATE_FORMAT_JAPANESE).format(economicCalendar.mAnnounceDate));
        EconomicCalendarAdapter economicCalendarAdapter = new EconomicCalendarAdapter(getContext());
        this.mEconomicCalendarAdapter = economicCalendarAdapter;
        economicCalendarAdapter.setItems(this.mEconomicCalendarDtoList);
        CustomListView customListView = (CustomListView) findViewById(R.id.list_economic_calendar);
        this.mListView = customListView;
        customListView.setAdapter(this.mEconomicCalendarAdapter);
        this.mEmptyView = (TextView) findViewById(R.id.emptyTextView);
        this.mListView.setEmptyView(this.mEmptyView);
        Button button = (Button) findViewById(R.id.btn_previos);
        getThemeManager().formatOrderExecutionButton(button);

        button.setOnClickListener(this);
        Button button2 = (Button) findViewById(R.id.btn_today);
        getThemeManager().formatOrderExecutionButton(button2);
        button2.setOnClickListener(this);
        setTodayBtnEnable();
        Button button3 = (Button) findViewById(R.id.btn_next);
        getThemeManager().formatOrderExecutionButton(button3);
        button3.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5 (E)");
        Calendar instance = Calendar.getInstance();
        instance.setTime(this.mAnnounceDate);
        ScrollStyle scrollStyle = ScrollStyle.SCROLLTOP;
        switch (view.getId()) {
            case R.id.btn_previos:
                instance.add(5, -1);
                break;
            case R.id.btn_next:
                instance.add(5, 1);
                break;
            case R.id.btn_today:
                instance.setTime(new Date());
                scrollStyle = ScrollStyle.SCROLLNOW;
                break;
            default:
                instance = null;
                break;
        }
        if (instance != null) {
            this.mAnnounceDate = instance.getTime();
            this.mPeriodText.setText(simpleDateFormat.format(this.mAnnounceDate));
            this.mConditionDto.setAnnounceDate(new SimpleDateFormat("yyyy.MM.dd").format(this.mAnnounceDate));
            setTodayBtnEnable();
            getEconomicCalender(scrollStyle);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        cleanDialog();
    }

    @Override
    public View onCreateContentLayout(Bundle bundle) {
        return ((LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.economic_calendar_layout, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        saveSettings();
        hideProgress();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cleanDialog();
    }

    @Override
    public void onPauseScreen() {
        super.onPauseScreen();
        saveSettings();
        hideProgress();
    }

    @Override
    public void onResumeScreen() {
        super.onResumeScreen();
        saveSettings();
        getEconomicCalender(ScrollStyle.SCROLLNOW);
    }

    /**
     * The date button (action 0) opens the picker and the refresh button (action 1) reloads, both
     * through EconomicCalendarClickListener.
     */
    public void setupTopBar() {
        EconomicCalendarTopBarLayout calendarTopBarLayout = new EconomicCalendarTopBarLayout(
                this.mMainActivity);
        this.mEconomicTopBar = calendarTopBarLayout;
        Button dateBtn = calendarTopBarLayout.getDateBtn();
        dateBtn.setText(formatButtonText("\u65e5\u4ed8"));
        dateBtn.setOnClickListener(new EconomicCalendarClickListener(this, 0));
        ImageButton refreshBtn = this.mEconomicTopBar.getRefreshBtn();
        refreshBtn.setOnClickListener(new EconomicCalendarClickListener(this, 1));
        addLayoutToRightTopBar(this.mEconomicTopBar);
    }

    /**
     * The initial sort order comes from saved view settings and falls back to OLD when no
     * sortOrder is stored. The chooser lists every enum value in declaration order.
     */
    public void setupSearchConditionBar() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_list_header);
        EconomicCalendarDisplaySort order = EconomicCalendarDisplaySort.OLD;
        Map<String, Object> map = this.mMainActivity
                .getFXManager().getAppSettings().getViewSettings("economic_calendar_condition");
        if (map != null && map.get("sortOrder") != null) {
            order = EconomicCalendarDisplaySort.getByCode((Integer) map.get("sortOrder"));
        }
        conditionHeader = new EconomicCalendarConditionHeaderView(getContext(), map);
        ArrayList list = new ArrayList();
        Iterator it = Arrays.asList(EconomicCalendarDisplaySort.values()).iterator();
        while (it.hasNext()) {
            EconomicCalendarDisplaySort display = (EconomicCalendarDisplaySort) it.next();
            addSortItem(list, display);
        }
        conditionHeader.setSortOrderItems((ChooserOption[]) list.toArray(new ChooserOption[list.size()]));

        conditionHeader.getSortOrderView().setSelectedItemByCode(order.code);
        // Fires the sort view's own selection listener for the restored order. This runs before
        // setConditionHeaderListener, so the listener below is not yet registered at that point.
        conditionHeader.getSortOrderView().selectionListener.onItemSelected(conditionHeader.getSortOrderView().getSelectedItem());

        conditionHeader.setConditionHeaderListener(new ConditionHeaderListener() {
            @Override
            public void onClickCondition() {
                // Opens the condition editor on the current condition; its callback writes the
                // edited condition back into the header.
                EconomicCalendarConditionHeaderView.EconomicCalendarConditionInputLayout layout =
                        new EconomicCalendarConditionHeaderView.EconomicCalendarConditionInputLayout(
                        getMainActivity(),
                        conditionHeader.getCondition(),
                        condition -> conditionHeader.setCondition(condition));
                layout.setRootScreenId(getScreenId());
                openNextScreen(layout, null);
            }

            @Override
            public void onResetCondition() {
                // Filters are cleared and the data reloaded, but the shown date is kept because
                // resetCondition reuses mAnnounceDate.
                resetCondition();
                getEconomicCalender(ScrollStyle.SCROLLTOP);
            }

            @Override
            public void onChangeOrder(ChooserOption chooserOption) {
                EconomicCalendarConditionHeaderView.ConditionForEconomicCalendar cond =
                        (EconomicCalendarConditionHeaderView.ConditionForEconomicCalendar)conditionHeader.getCondition();
                // Stores the order in the condition so the next sort and saveSettings see it.
                cond.setSortOrder((EconomicCalendarDisplaySort) chooserOption.tag);
                getEconomicCalender(ScrollStyle.SCROLLTOP);
            }
        });
        linearLayout.addView(conditionHeader, new LinearLayout.LayoutParams(-1, -2));
    }

    /**
     * SCROLLTOP selects row 0. SCROLLNOW selects the next timed announcement, but only when the
     * shown day is the server's current day.
     */
    public enum ScrollStyle {
        SCROLLTOP(0),
        SCROLLNOW(1);

        public final int code;

        ScrollStyle(int code) {
            this.code = code;
        }
    }

    /**
     * Sort orders offered in the header. code is the value stored under sortOrder and matched by
     * getByCode, and text is the chooser label.
     */
    public enum EconomicCalendarDisplaySort {
        OLD(0, "\u53e4\u3044\u9806"),
        NEW(1, "\u65b0\u3057\u3044\u9806"),
        CURRENCYCODE(2, "\u56fd\u9806"),
        IMPORTANCE(3, "\u91cd\u8981\u5ea6\u9806");

        public final int code;
        public final String text;

        EconomicCalendarDisplaySort(int intValue, String stringValue) {
            this.code = intValue;
            this.text = stringValue;
        }

        /**
         * Linear search over all constants; returns null for a code that no constant has.
         */
        public static EconomicCalendarDisplaySort getByCode(int code) {
            for (EconomicCalendarDisplaySort value : values()) {
                if (value.code == code) {
                    return value;
                }
            }
            return null;
        }

        /**
         * Returns null both for non-numeric text and for an unknown number.
         */
        public static EconomicCalendarDisplaySort parse(String str) {
            try {
                return getByCode(Integer.parseInt(str));
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }
}
