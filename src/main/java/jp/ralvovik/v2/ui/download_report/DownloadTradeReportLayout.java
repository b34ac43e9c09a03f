/*
 * Shows a pager of month calendars from January 2008 to the current month, lets the user tap a day
 * that has a report, and downloads that day's PDF report. CalendarPagerAdapter keeps the months as
 * keys of a LinkedHashMap, whose insertion order makes a page index map to a month, plus a
 * parallel list of the built CalendarLayout pages. When a page is selected, the old page's
 * selection is cleared, the header and download button are reset, and, if that month's report days
 * are not cached, a request fetches them. The reply is posted back, cached and used to enable the
 * matching day cells. Tapping an enabled day stores its SimpleDate and enables the download
 * button, which requests a one-time URL for that date. The field position is shared by the header,
 * the download click and the reply handler, so it must name the page on screen.
 */
package jp.ralvovik.v2.ui.download_report;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.settings.SwitchTask;

import app.trading.DateTime;
import app.trading.HttpRequest;
import app.trading.RawResponse;
import app.trading.SimpleDate;
import app.trading.TradingClient;
import app.trading.YearMonth;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.RMonthPickerDialog;
import jp.ralvovik.app.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class DownloadTradeReportLayout extends BaseDownloadReportLayout {
    private CalendarPagerAdapter adapter;
    /**
     * Circle image shared by every CalendarLayout page; drawn lazily on the first day tap and
     * recycled in onDestroy.
     */
    private Bitmap bitmap;
    private Button btnDownload;
    private RMonthPickerDialog monthPicker;
    /**
     * Index of the current pager page, set in onPageSelected before the header is drawn or a fetch
     * starts; applyReportDays and onDownloadClick read the page's layout through it.
     */
    private int position;
    private ViewPager viewPager;

    /**
     * One month page: a day-of-week header grid above a 6x7 day grid whose cells start grey with
     * no tap listener until update marks the days that have reports.
     */
    public class CalendarLayout extends LinearLayout {

        private final int colorDisabled = Color.rgb(95, 95, 95);
        private ImageView imageView;
        private GridLayout layoutCalendar;
        private MainActivity mainActivity;
        /**
         * 1-based month, as stored in SimpleDate; create passes month - 1 to Calendar, which
         * counts from 0.
         */
        private int month;
        /**
         * Date of the tapped day, read from the cell tag; null until a report day is tapped and
         * again after deselect.
         */
        private SimpleDate targetDate;
        private int year;

        public CalendarLayout(Context context) {
            this(context, null);
        }

        /**
         * Builds the page for a 1-based month; removeAllViews first, so calling it again on the
         * same layout replaces the old grids instead of stacking them.
         */
        public CalendarLayout create(int year, int month) {
            this.year = year;
            this.month = month;
            removeAllViews();
            // Starts on day 1 of the month so the day loop can walk forward one day at a time.
            Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
            calendar.set(year, month - 1, 1);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; both grids share these params and
            // margins.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            layoutParams.setMargins(dp2px(5.0f), dp2px(10.0f), dp2px(5.0f), dp2px(5.0f));
            Context context = getContext();
            GridLayout gridLayout = new GridLayout(context, (AttributeSet) null);
            gridLayout.setLayoutParams(layoutParams);
            gridLayout.setPadding(5, 0, 5, 0);
            // header row with the day-of-week labels
            for (int i = 0; i < 7; i++) {
                TextView textView = new TextView(getContext());
                textView.setTextColor(-1);
                textView.setTextSize(1, 18.0f);
                textView.setText("日月火水木金土".substring(i, i + 1));
                GridLayout.LayoutParams gridLayoutParams = new GridLayout.LayoutParams(GridLayout.spec(0, 1, 1.0f), GridLayout.spec(i, 1, 1.0f));
                // 17 is Gravity.CENTER: the label is centred in its cell, keeping span and weight.
                gridLayoutParams.setGravity(17);
                textView.setLayoutParams(gridLayoutParams);
                gridLayout.addView(textView);
            }
            addView(gridLayout);
            Context context2 = getContext();
            GridLayout gridLayout2 = new GridLayout(context2, (AttributeSet) null);
            this.layoutCalendar = gridLayout2;
            gridLayout2.setLayoutParams(layoutParams);
            this.mainActivity.getThemeManager().setBgTable(this.layoutCalendar);
            GridLayout gridLayout3 = this.layoutCalendar;
            int day = 1;
            // six week rows; cells outside the month stay empty
            for (int row = 0; row < 6; row++) {
                for (int column = 0; column < 7; column++) {
                    // A cell gets a number only when the calendar's DAY_OF_WEEK (1 for Sunday, so
                    // minus 1 gives column 0..6) equals the column and the calendar is still in
                    // the target month. Example: if the 1st is a Wednesday, row 0 columns 0 to 2
                    // stay blank and column 3 shows 1.
                    String dayText = calendar.get(7) - 1 == column && calendar.get(2) + 1 == month ? Integer.toString(day) : "";
                    TextView textView2 = new TextView(getContext());
                    textView2.setTextSize(1, 18.0f);
                    textView2.setPadding(dp2px(10.0f), dp2px(8.0f), dp2px(10.0f), dp2px(8.0f));
                    textView2.setText(dayText);
                    textView2.setTextColor(this.colorDisabled);
                    GridLayout.LayoutParams gridLayoutParams2 = new GridLayout.LayoutParams(GridLayout.spec(row, 1, 1.0f), GridLayout.spec(column, 1, 1.0f));
                    gridLayoutParams2.setGravity(17);
                    textView2.setLayoutParams(gridLayoutParams2);
                    gridLayout3.addView(textView2);
                    // The day advances only after the cell for it is placed, so blank leading
                    // cells do not consume days. Past the month's last day the lenient calendar
                    // rolls into the next month, and the month check above leaves those cells
                    // blank.
                    if (calendar.get(7) - 1 == column) {
                        day++;
                        calendar.set(5, day);
                    }
                }
            }
            addView(gridLayout3);
            return this;
        }

        public static void selectDate(CalendarLayout calendarLayout, TextView textView, View view) {
            calendarLayout.onDayClick(textView, view);
        }

        private void init(Context context) {
            // The context must be a MainActivity; any other context makes this cast throw.
            this.mainActivity = (MainActivity) context;
            // Fills the parent and stacks the header grid above the day grid (orientation 1 is
            // VERTICAL).
            setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            setOrientation(1);
        }

        private void onDayClick(TextView textView, View view) {
            setSelectedDate(textView);
        }

        /**
         * Moves a single ImageView holding the shared circle into the tapped cell. Copying the
         * cell's layout params places it in the same row and column, and bringToFront draws the
         * number over the circle. Only cells tagged by update have a listener, so a tap here
         * normally carries a date and enables the download button.
         */
        private void setSelectedDate(TextView textView) {
            // blue circle drawn behind the selected day
            if (DownloadTradeReportLayout.this.bitmap == null) {
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(-16776961);
                paint.setAntiAlias(true);
                DownloadTradeReportLayout.this.bitmap = Bitmap.createBitmap(DownloadTradeReportLayout.this.dp2px(30.0f), DownloadTradeReportLayout.this.dp2px(30.0f), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(DownloadTradeReportLayout.this.bitmap);
                // Radius is half the width, so the circle fills the 30dp square.
                canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, canvas.getWidth() / 2, paint);
            }
            if (this.imageView == null) {
                this.imageView = new ImageView(getContext());
                this.imageView.setImageBitmap(DownloadTradeReportLayout.this.bitmap);
                this.layoutCalendar.addView(this.imageView);
            }
            this.imageView.setLayoutParams(textView.getLayoutParams());
            textView.bringToFront();
            this.targetDate = (SimpleDate) textView.getTag();
            if (this.targetDate != null) {
                DownloadTradeReportLayout.this.btnDownload.setEnabled(true);
            }
        }

        /**
         * Called when the pager leaves this page. It forgets the date and removes the circle, so
         * the next tap creates a fresh ImageView in the grid.
         */
        public void deselect() {
            this.targetDate = null;
            this.layoutCalendar.removeView(this.imageView);
            this.imageView = null;
        }

        public SimpleDate getTargetDate() {
            return this.targetDate;
        }

        /**
         * Marks the given days of this month. Matching cells turn white, get underlined (flag 8 is
         * Paint.UNDERLINE_TEXT_FLAG), get a SimpleDate tag and a tap listener. All other cells,
         * blanks included, turn grey and get a null listener, which drops any listener from an
         * earlier update. Returns early if create has not built the grid yet.
         */
        public void update(List<Integer> list) {
            if (this.layoutCalendar == null) {
                return;
            }
            for (int i = 0; i < this.layoutCalendar.getChildCount(); i++) {
                View childAt = this.layoutCalendar.getChildAt(i);
                if (childAt instanceof TextView) {
                    TextView textView2 = (TextView) childAt;
                    String text = textView2.getText().toString();
                    DownloadReportFieldClickListener downloadReportFieldClickListener = null;
                    // The blank check comes first so parseInt never sees the text of an empty
                    // cell; header cells are in the other grid and are not visited.
                    if (!text.equals("") && list.contains(Integer.valueOf(Integer.parseInt(text)))) {
                        textView2.setTextColor(-1);
                        textView2.setPaintFlags(textView2.getPaintFlags() | 8);
                        textView2.setTag(new SimpleDate(this.year, this.month, Integer.parseInt(text)));
                        downloadReportFieldClickListener = new DownloadReportFieldClickListener(this, textView2, 0);
                    } else {
                        textView2.setTextColor(this.colorDisabled);
                    }
                    textView2.setOnClickListener(downloadReportFieldClickListener);
                }
            }
        }

        public CalendarLayout(Context context, AttributeSet attributeSet) {
            this(context, attributeSet, 0);
        }

        public CalendarLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
            super(context, attributeSet, defStyleAttr);
            init(context);
        }
    }

    /**
     * Pages the months. cacheReportDay's key order is the page order, and its value is that
     * month's report-day list, or null until fetched. cacheLayout holds the live page at the same
     * index, or null when the pager has destroyed it.
     */
    public class CalendarPagerAdapter extends PagerAdapter {
        private final List<CalendarLayout> cacheLayout;
        private final Map<SimpleDate, List<Integer>> cacheReportDay = new LinkedHashMap<>();
        private MainActivity mainActivity;

        /**
         * True when the second date equals the first; used by getPosition and by ReportDelegate's
         * filter.
         */
        public static boolean matches(SimpleDate simpleDate, SimpleDate simpleDate2) {
            return isSameDate(simpleDate, simpleDate2);
        }

        private static boolean isSameDate(SimpleDate simpleDate, SimpleDate simpleDate2) {
            return simpleDate2.equals(simpleDate);
        }

        public CalendarPagerAdapter(MainActivity mainActivity) {
            this.cacheLayout = new ArrayList<>();
            this.mainActivity = mainActivity;
            Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
            calendar.set(2008, 0, 1);
            Calendar calendar2 = new GregorianCalendar(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
            DateTime dateTime = DownloadTradeReportLayout.this.nowDate;
            // Only the year and month of nowDate matter; both calendars sit on day 1 so the loop
            // steps by whole months. Example: with nowDate in March 2009, the keys run from 2008/1
            // to 2009/3, 15 pages.
            calendar2.set(dateTime.year, dateTime.month - 1, 1);
            // one page per month from January 2008 up to the current month
            while (calendar.compareTo(calendar2) <= 0) {
                this.cacheReportDay.put(new SimpleDate(calendar.get(1), calendar.get(2) + 1, 1), null);
                // A null placeholder keeps cacheLayout the same length as the key map, so indexes
                // line up.
                this.cacheLayout.add(null);
                calendar.add(2, 1);
            }
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int index, Object obj) {
            viewGroup.removeView((View) obj);
            // Forgetting the page makes a later instantiateItem rebuild it from create and the
            // cached report days.
            this.cacheLayout.set(index, null);
        }

        public Map<SimpleDate, List<Integer>> getCacheReportDay() {
            return this.cacheReportDay;
        }

        public CalendarLayout getCalendarLayout(int index) {
            return this.cacheLayout.get(index);
        }

        @Override
        public int getCount() {
            return this.cacheReportDay.size();
        }

        /**
         * Copies the key set into a list on each call to index it, so the cost grows with the
         * number of months.
         */
        public SimpleDate getDate(int index) {
            return new ArrayList<>(this.cacheReportDay.keySet()).get(index);
        }

        /**
         * Linear search over the page keys. Returns -1 when the date is not a key, for example any
         * day other than the 1st.
         */
        public int getPosition(SimpleDate simpleDate) {
            Iterator<SimpleDate> iterator = this.cacheReportDay.keySet().iterator();
            int index = 0;
            while (iterator.hasNext()) {
                if (matches(simpleDate, iterator.next())) {
                    return index;
                }
                index++;
            }
            return -1;
        }

        @Override
        public int getItemPosition(Object obj) {
            // -2 is POSITION_NONE: after notifyDataSetChanged the pager destroys and
            // re-instantiates every live page, so each page is rebuilt from the caches and any day
            // selection on it is dropped.
            return -2;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int index) {
            CalendarLayout calendarLayout = getCalendarLayout(index);
            if (calendarLayout == null) {
                SimpleDate date = getDate(index);
                MainActivity mainActivity = this.mainActivity;
                calendarLayout = new CalendarLayout(mainActivity).create(date.year, date.month);
                List<Integer> list = this.cacheReportDay.get(date);
                // A null list means the month has not been fetched yet; the page stays all grey
                // until applyReportDays updates it.
                if (list != null) {
                    calendarLayout.update(list);
                }
                this.cacheLayout.set(index, calendarLayout);
            }
            viewGroup.addView(calendarLayout);
            return calendarLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }
    }

    /**
     * These static bridges let ReportResultMapper, ReportRunnable and the click listeners reach
     * this class's private handlers.
     */
    public static Object postReportDays(Object obj, SimpleDate simpleDate, DownloadTradeReportLayout downloadTradeReportLayout) {
        return downloadTradeReportLayout.onReportDaysLoaded(simpleDate, obj);
    }

    public static void goPrevMonth(DownloadTradeReportLayout downloadTradeReportLayout, View view) {
        downloadTradeReportLayout.onPrevMonthClick(view);
    }

    public static void handleReportDays(Object obj, SimpleDate simpleDate, DownloadTradeReportLayout downloadTradeReportLayout) {
        downloadTradeReportLayout.applyReportDays(obj, simpleDate);
    }

    public static void showReportError(DownloadTradeReportLayout downloadTradeReportLayout, Object obj) {
        downloadTradeReportLayout.showReportDaysError(obj);
    }

    public static void openMonthPicker(DownloadTradeReportLayout downloadTradeReportLayout, String str, View view) {
        downloadTradeReportLayout.showMonthPicker(str, view);
    }

    public static void jumpToMonth(DownloadTradeReportLayout downloadTradeReportLayout, RMonthPickerDialog rMonthPickerDialog, YearMonth yearMonth) {
        downloadTradeReportLayout.onMonthPicked(rMonthPickerDialog, yearMonth);
    }

    public static void downloadSelectedMonth(DownloadTradeReportLayout downloadTradeReportLayout, View view) {
        downloadTradeReportLayout.onDownloadClick(view);
    }

    public static void goNextMonth(DownloadTradeReportLayout downloadTradeReportLayout, View view) {
        downloadTradeReportLayout.onNextMonthClick(view);
    }

    public static void postReportError(DownloadTradeReportLayout downloadTradeReportLayout, Object obj) {
        downloadTradeReportLayout.onReportDaysFailed(obj);
    }

    /**
     * Asks the server which days of the month have reports, sending reportDate as year.month, for
     * example 2009.03 for March 2009. The reply is mapped by ReportResultMapper kind 1 into
     * postReportDays. The progress shown here is hidden again in applyReportDays or
     * showReportDaysError.
     */
    private void getBusinessReportDay(SimpleDate simpleDate) {
        showProgress();
        HttpRequest httpRequest = this.mainActivity.raptor.createSessionRequest("/condor-server-ws/services/businessReportService/getBusinessReportDay");
        httpRequest.body.putString("reportDate", String.format("%04d.%02d", Integer.valueOf(simpleDate.year), Integer.valueOf(simpleDate.month)));
        this.mainActivity.raptor.startRequest(httpRequest).then(new ReportResultMapper(this, simpleDate, 1)).receiver = new DownloadReportCallback(this);
    }

    private void getOneTimeUrlTradeReport(String str) {
        HttpRequest httpRequest = this.mainActivity.raptor.createSessionRequest("/condor-server-ws/services/oneTimeService/getOneTimeUrlTradeReport");
        httpRequest.body.putString("date", str);
        // The file name drops the dots from the date, for example 2009.03.15 gives
        // business_report_20090315.pdf.
        downloadReport(httpRequest, String.format("business_report_%s.pdf", str.replaceAll("\\.", "")));
    }

    private void onNextMonthClick(View view) {
        // 66 is View.FOCUS_RIGHT; arrowScroll moves one page forward. The prev handler below uses
        // 17, FOCUS_LEFT.
        this.viewPager.arrowScroll(66);
    }

    private void onPrevMonthClick(View view) {
        this.viewPager.arrowScroll(17);
    }

    private void onMonthPicked(RMonthPickerDialog rMonthPickerDialog, YearMonth yearMonth) {
        // Day 1 matches the page keys, which always hold the 1st of the month.
        SimpleDate simpleDate = new SimpleDate(yearMonth.year, yearMonth.month, 1);
        ViewPager viewPager = this.viewPager;
        int position = this.adapter.getPosition(simpleDate);
        // jump straight to the picked month without smooth scrolling
        viewPager.setCurrentItem(position, false);
    }

    private void onDownloadClick(View view) {
        // The date comes from the page at position, so position must match the page on screen.
        SimpleDate targetDate = this.adapter.getCalendarLayout(this.position).getTargetDate();
        if (targetDate != null) {
            // Sends the date as year.month.day with zero padding, for example 2009.03.15.
            getOneTimeUrlTradeReport(String.format("%04d.%02d.%02d", Integer.valueOf(targetDate.year), Integer.valueOf(targetDate.month), Integer.valueOf(targetDate.day)));
        }
    }

    private Object onReportDaysLoaded(SimpleDate simpleDate, Object obj) {
        // The reply is handed to post so the cache and views are changed later, away from the
        // request callback; the null return is the mapped result.
        post(new SwitchTask(this, obj, simpleDate, 8));
        return null;
    }

    private void showReportDaysError(Object obj) {
        hideProgress();
        this.mainActivity.getHelper().showErrorDialog(getString(R.string.dialog_title_error), TradingClient.describeError(obj), getString(R.string.label_ok), null);
    }

    private void onReportDaysFailed(Object obj) {
        // ReportRunnable kind 2 later calls showReportError, which hides the progress and shows
        // the error dialog.
        post(new ReportRunnable(this, obj, 2));
    }

    /**
     * Each reportDays entry is split on dots and its third part read as the day, so an entry such
     * as 2009.03.15 yields 15. The list is cached under the month, pushed into the current page,
     * and the pager is refreshed.
     */
    private void applyReportDays(Object obj, SimpleDate simpleDate) {
        try {
            ArrayList<Integer> arrayList = new ArrayList<>();
            JSONArray jSONArray = ((RawResponse) obj).parseJson().getJSONArray("reportDays");
            for (int i = 0; i < jSONArray.length(); i++) {
                arrayList.add(Integer.valueOf(Integer.parseInt(jSONArray.optString(i).split("\\.")[2])));
            }
            // Caching means onPageSelected skips the request when the user returns to this month.
            this.adapter.getCacheReportDay().put(simpleDate, arrayList);
            this.adapter.getCalendarLayout(this.position).update(arrayList);
            // Because getItemPosition is POSITION_NONE, this rebuilds every live page from the
            // caches.
            this.adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            // On a JSON error nothing is cached, so the month is requested again on the next
            // visit; the progress is still hidden below.
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }
        hideProgress();
    }

    private int dp2px(float f2) {
        // Casting truncates, for example 5dp at density 1.5 gives 7.
        return (int) (f2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Opens a month picker on the current page's month, limited to January 2008 through the
     * current month. The dialog is kept in monthPicker so onPauseScreen can dismiss it.
     */
    private void showMonthPicker(String str, View view) {
        SimpleDate date = this.adapter.getDate(this.position);
        MainActivity mainActivity = this.mainActivity;
        YearMonth yearMonth = new YearMonth(date.year, date.month);
        DownloadReportCallback downloadReportCallback = new DownloadReportCallback(this);
        YearMonth yearMonth2 = new YearMonth(2008, 1);
        YearMonth yearMonth3 = this.nowDate.toYearMonth();
        mainActivity.raptor.loginState.refresh();
        RMonthPickerDialog rMonthPickerDialog = new RMonthPickerDialog(new ContextThemeWrapper(mainActivity, android.R.style.Theme_DeviceDefault_Light_Dialog), yearMonth, downloadReportCallback);
        if (str != null) {
            rMonthPickerDialog.setTitle(str);
        }
        rMonthPickerDialog.minMonth = yearMonth2;
        rMonthPickerDialog.maxMonth = yearMonth3;
        rMonthPickerDialog.show();
        this.monthPicker = rMonthPickerDialog;
    }

    /**
     * Sets the month title and the prev/next labels, which wrap around the year: January shows 12
     * as previous, December shows 1 as next. Prev is disabled on the first page and next on the
     * last, greyed with the same colour as disabled day cells.
     */
    private void setHeader(SimpleDate simpleDate) {
        TextView textView = (TextView) this.view.findViewById(R.id.text_navigation_this_month);
        int month = simpleDate.month;
        textView.setText(String.format("%d年%d月", Integer.valueOf(simpleDate.year), Integer.valueOf(month)));
        TextView textView2 = (TextView) this.view.findViewById(R.id.text_navigation_prev_month);
        textView2.setText(String.format("<< %d月", Integer.valueOf(month == 1 ? 12 : month - 1)));
        textView2.setOnClickListener(new DownloadReportClickListener(this, 0));
        textView2.setEnabled(this.position > 0);
        textView2.setTextColor(textView2.isEnabled() ? -1 : Color.rgb(95, 95, 95));
        TextView textView3 = (TextView) this.view.findViewById(R.id.text_navigation_next_month);
        textView3.setText(String.format("%d月 >>", Integer.valueOf(month == 12 ? 1 : month + 1)));
        textView3.setOnClickListener(new DownloadReportClickListener(this, 1));
        textView3.setEnabled(this.position < this.adapter.getCount() - 1);
        textView3.setTextColor(textView3.isEnabled() ? -1 : Color.rgb(95, 95, 95));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bitmap bitmap = this.bitmap;
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The bitmap is nulled after recycling, so any later tap draws a fresh circle instead of
        // using a recycled one.
        this.bitmap.recycle();
        this.bitmap = null;
    }

    @Override
    public void onPauseScreen() {
        super.onPauseScreen();
        Dialog monthPicker = this.monthPicker;
        if (monthPicker != null) {
            monthPicker.dismiss();
        }
    }

    @Override
    public void setupView() {
        // The adapter must exist before the pager is set up and before onPageSelected reads it.
        CalendarPagerAdapter calendarPagerAdapter = new CalendarPagerAdapter(this.mainActivity);
        this.adapter = calendarPagerAdapter;
        this.viewPager = (ViewPager) this.view.findViewById(R.id.view_pager);
        this.viewPager.setAdapter(calendarPagerAdapter);
        // Clears the old page's selection before position moves, then shows the new month,
        // disables download until a day is tapped, and fetches the month's report days if none are
        // cached.
        ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                CalendarLayout calendarLayout = DownloadTradeReportLayout.this.adapter.getCalendarLayout(DownloadTradeReportLayout.this.position);
                if (calendarLayout != null) {
                    calendarLayout.deselect();
                }
                DownloadTradeReportLayout.this.position = index;
                SimpleDate date = DownloadTradeReportLayout.this.adapter.getDate(index);
                DownloadTradeReportLayout.this.setHeader(date);
                Button button = DownloadTradeReportLayout.this.btnDownload;
                // btnDownload is still null when the first onPageSelected runs, because
                // setCurrentItem below is called before the button is found.
                if (button != null) {
                    button.setEnabled(false);
                }
                if (DownloadTradeReportLayout.this.adapter.getCacheReportDay().get(date) == null) {
                    DownloadTradeReportLayout.this.getBusinessReportDay(date);
                }
            }
        };
        ViewPager viewPager = this.viewPager;
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Opens on the newest month; the listener is added before this, so the change to the last
        // page reaches onPageSelected and starts its fetch.
        this.viewPager.setCurrentItem(calendarPagerAdapter.getCount() - 1);
        Button button = (Button) this.view.findViewById(R.id.btn_download);
        this.btnDownload = button;
        getThemeManager().formatOrderExecutionButton(button);
        this.btnDownload.setOnClickListener(new DownloadReportClickListener(this, 2));
        this.btnDownload.setEnabled(false);
        Button button2 = new Button(this.mainActivity);
        button2.setTextSize(1, 12.0f);
        SpannableString spannableString = new SpannableString("取引月\n▼");
        // Spans from index 4 (after three characters and the newline) to the end: the arrow is
        // drawn red (-65536 is opaque red) at half size.
        spannableString.setSpan(new ForegroundColorSpan(-65536), 4, spannableString.length(), 17);
        spannableString.setSpan(new RelativeSizeSpan(0.5f), 4, spannableString.length(), 17);
        button2.setText(spannableString);
        getThemeManager().formatBottomBarBtn(button2, 3, 1);
        // The button is 60dp wide and 32dp high, computed from the display density as dp2px does.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (getResources().getDisplayMetrics().density * 60.0f), (int) (getResources().getDisplayMetrics().density * 32.0f));
        layoutParams.rightMargin = dp2px(5.0f);
        button2.setLayoutParams(layoutParams);
        button2.setPadding(0, 0, 0, 0);
        button2.setOnClickListener(new DownloadReportFieldClickListener(this, "取引月", 1));
        addLayoutToRightTopBar(button2);
    }

    public DownloadTradeReportLayout(MainActivity mainActivity, Bundle bundle) {
        super(mainActivity, bundle);
    }
}
