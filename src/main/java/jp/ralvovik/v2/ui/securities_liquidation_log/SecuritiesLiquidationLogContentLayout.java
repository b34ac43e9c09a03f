/*
 * Shows, for one trade date, a list of per-symbol rows holding a day count, sell and buy swap
 * values and a liquidation price. The constructor builds the column header, the list and a date
 * button on the bottom bar, and starts on the server calendar's local date. Resuming while logged
 * in, or picking a date, sends a request for that date. The reply is posted back to the UI thread,
 * rows whose symbol is in the symbol table are kept, the shared list is refilled in place and the
 * adapter is notified. A progress dialog is held only while a search runs.
 */
package jp.ralvovik.v2.ui.securities_liquidation_log;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.DatePickerHandle;

import app.check.CommonUtils;

import app.trading.SimpleDate;
import app.trading.DateUtil;
import app.trading.RawResponse;
import app.trading.HttpRequest;
import app.trading.TradingClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.DecorationMarker;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.api.dto.SecurListSearchResultDto;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.theme.ThemeManager;
import jp.ralvovik.v2.ui.common.layout.CustomListView;
import jp.ralvovik.v2.ui.securities_liquidation_log.adapter.SecuritiesLiquidationLogAdapter;
import jp.ralvovik.v2.ui.securities_liquidation_log.layout.SecuritiesLiquidationLogBottomBarLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecuritiesLiquidationLogContentLayout  extends BaseContentGroupLayout  {

	
	/**
	 * Bar that owns the date button, placed in the right side of the second bar.
	 */
	private SecuritiesLiquidationLogBottomBarLayout mSecReqLog_BottomBar;
	private MainActivity mMainActivity;
	private CustomListView mListView;


	private TextView mEmptyView;   
	private TextView mPeriodText;
	private static final String TAG = SecuritiesLiquidationLogContentLayout.class
			.getSimpleName();
	private SecuritiesLiquidationLogAdapter mSecReqLogAdapter;
	/**
	 * Date used by the next search and as the picker's starting selection; set from the server
	 * calendar during construction, then replaced by each picked date.
	 */
	private SimpleDate lastPickerDate = null;
	/**
	 * Handle of the open date picker, or null; cleanDialog casts it to DatePickerHandle to reach
	 * the dialog.
	 */
	private DecorationMarker dialogHandle = null ;
	/**
	 * At most one progress dialog is referenced; hideProgress dismisses it and clears this field.
	 */
	private AlertDialog progressDlg = null;

	private static final String DATE_FORMAT_JAPANESE = "yyyy年MM月dd日 (E)";
	
	/**
	 * This one list instance is handed to the adapter in setupView and afterwards only cleared and
	 * refilled, so the adapter always sees the current rows.
	 */
	private List<SecurListSearchResultDto> mSecurListSearchResultDtoList = new ArrayList<SecurListSearchResultDto>();
	
	
	public SecuritiesLiquidationLogContentLayout(MainActivity activity) {
		super(activity);
		mMainActivity = activity;
		setRequireLogin(true);
		setShowSecondBar(true);
		setShowTopBar(true);
		setRootScreenId(ScreenId.SECURITIES_LIQUIDATION_LOG);
		setTitle(R.string.MENUITEM_SECURITIES_LIQUIDATION);
		setupSecondBar();
		setupView();
	}
	
	private void setupSecondBar() {
		mSecReqLog_BottomBar = new SecuritiesLiquidationLogBottomBarLayout(mMainActivity);
		addLayoutToRightSecondBar(initFooterLayout());
	}
	
	private void setupView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View header = inflater.inflate(R.layout.securities_liquidation_log_header, null);
		// One theme color is applied to all five column labels of the header.
		int color = getThemeManager().getColorFromKey("RECT_BACKGROUND_COLOR");
		((TextView)header.findViewById(R.id.symbolcode)).setTextColor(color);
		((TextView)header.findViewById(R.id.day_count)).setTextColor(color);
		((TextView)header.findViewById(R.id.swapsell)).setTextColor(color);
		((TextView)header.findViewById(R.id.swapbuy)).setTextColor(color);
		((TextView)header.findViewById(R.id.liquidationprice)).setTextColor(color);

		mPeriodText = (TextView) header.findViewById(R.id.txt_period);
		LinearLayout layout = (LinearLayout) header.findViewById(R.id.securities_liquidation_log_header);
		ThemeManager themeManager = getMainActivity().getThemeManager();
		// The header row's height is pinned to the header background bitmap's height, and its
		// width fills the parent.
		Bitmap bg = themeManager.getBitmapFromKey ("table_header_20");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, bg.getHeight());
		layout.setLayoutParams(params);
		addHeader(header);
		mListView = (CustomListView) findViewById(R.id.list_securities_liquidation_log);
		mSecReqLogAdapter = new SecuritiesLiquidationLogAdapter(getContext(), mMainActivity);
		mSecReqLogAdapter.setItems(mSecurListSearchResultDtoList);
		mListView.setAdapter(mSecReqLogAdapter);
		mEmptyView = (TextView)findViewById(R.id.emptyTextView);
		mListView.setEmptyView(mEmptyView);
		// The first date comes from the server calendar rather than the device clock, and is
		// stored so the first search and the picker start on it.
		SimpleDate d = mMainActivity.raptor.getServerCalendar().toLocalDate();
		Date date = DateUtil.dateToCalendar(d).getTime();
		lastPickerDate = d;
		// The date is Japan's midnight of the day, so it is formatted in Japan's zone.
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_JAPANESE);
		format.setTimeZone(TimeZone.getTimeZone("Japan"));
		mPeriodText.setText(format.format(date));
	}

	private void setUpMonthlyButton(Button monthlyBtn) {
        // The text is two characters, a newline and an arrow, so index 3 is the arrow; spans from
        // 3 to length 4 make only the arrow red and half size.
        SpannableString ss1 = new SpannableString("日付\n▼");
        ss1.setSpan(new ForegroundColorSpan(Color.RED), 3, ss1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss1.setSpan(new RelativeSizeSpan(0.5f), 3, ss1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        monthlyBtn.setText(ss1);
        // A tap opens the date picker; picking a date relabels the period and searches again.
        monthlyBtn.setOnClickListener(view -> handleMonthlyClick(view));
	}

	private SecuritiesLiquidationLogBottomBarLayout initFooterLayout() {
		Button b = mSecReqLog_BottomBar.getDatetimeBtn();
        setUpMonthlyButton(b);
		mSecReqLog_BottomBar.setOtherBtnTitle("日付");
		return mSecReqLog_BottomBar;
	}
	
	private void addHeader(View header) {
		ViewGroup headerLayout = (LinearLayout) findViewById(R.id.layout_list_header);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		headerLayout.addView(header, param);
	}
	
	@Override
	public void onResumeScreen() {
		super.onResumeScreen();
		// Without a login nothing is requested, so the list keeps whatever it held before.
		if (mMainActivity.raptor.settings.loggedIn)	// If user is already logged in
			searchSwap();		// searching
	}

	@Override
	public View onCreateContentLayout(Bundle savedInstance) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.securities_liquidation_log_layout, null);
		return view;
	}
	

	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The picker is dismissed on a configuration change and on detach, so no picker stays open
		// for a layout that is rebuilt or gone.
		cleanDialog();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		cleanDialog();
	}

	@Override
	public void onPauseScreen() {
		super.onPauseScreen();
		// A search still running when the screen pauses loses its dialog; its result can still
		// refill the list.
		hideProgress();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		hideProgress();
	}
	private void cleanDialog() {
		if (dialogHandle != null) {
			DatePickerHandle handle = (DatePickerHandle) dialogHandle;
			if (((DatePickerDialog) handle.dialog).isShowing()) {
				((DatePickerDialog) handle.dialog).dismiss();
			}
			// Cleared so later calls skip the dismiss until a new picker is opened.
			dialogHandle = null;
		}
	}
	
	/**
	 * Relabels the period with the same Japan-zone format as setupView, stores the date, then
	 * searches for it.
	 */
	private void handlePickedDate(SimpleDate d) {
		Date date = DateUtil.dateToCalendar(d).getTime();
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_JAPANESE);
		format.setTimeZone(TimeZone.getTimeZone("Japan"));
		mPeriodText.setText(format.format(date));
		this.lastPickerDate = d;
		searchSwap();
	}
	
	public void handleMonthlyClick(View view) {
		// Any open picker is closed first, so only one is ever tracked in dialogHandle.
		cleanDialog();
		dialogHandle = CommonUtils.showDatePicker(getMainActivity(), lastPickerDate, null, picked -> handlePickedDate(picked));
	}
	
	private void searchSwap() {
		// A previous dialog is dismissed before showing a new one, so overlapping searches leave
		// only the latest dialog referenced.
		hideProgress();
		progressDlg = mMainActivity.showProgress();
		HttpRequest serviceInfo = mMainActivity.raptor
				.createCompanyRequest("/condor-server-ws/services/securitiesLiquidationLogService/searchSwap");
		// The selected date is sent as its dotted string under the key tradeDate.
		serviceInfo.body.putString("tradeDate", lastPickerDate.toDotString());
		// results and errors arrive off the UI thread, so both are handed over via post()
		mMainActivity.raptor.startRequest(serviceInfo).then(result -> {
			post(() -> handleSearchResults(result));
			return null;
		}).receiver = error -> post(() -> handleSearchError(error));
	}
	private void handleSearchResults(Object responseObj) {
		// Cleared first, so rows from the previous date are gone even if this reply fails to
		// parse.
		mSecurListSearchResultDtoList.clear();
			
			JSONArray json;
			try {
				json = ((RawResponse) responseObj).parseJson().getJSONArray(SECURLIST_RESULTS_LIST);
				for (int i = 0; i < json.length(); i++) {
					JSONObject result = json.getJSONObject(i);
				
				String symbolCode = result.getString("symbolCode");
				// Rows whose symbol code, read as an integer, is not in the symbol table are
				// skipped; for three rows with one unknown symbol, the list ends with two.
				if(mMainActivity.raptor.symbolTable.containsId(Integer.parseInt(symbolCode))){
					SecurListSearchResultDto dto = new SecurListSearchResultDto();
					dto.setSymbolCode(result.getString(SECURLIST_RESULTS_SYMBOLCODE));
					dto.setDayCount(result.getString(SECURLIST_RESULTS_DAYCOUNT));
					dto.setSwapSell(result.getString(SECURLIST_RESULTS_SWAPSELL));
					dto.setSwapBuy(result.getString(SECURLIST_RESULTS_SWAPBUY));
					dto.setLiquidationPrice(result.getString(SECURLIST_RESULTS_LIQUIDATIONPRICE));
					mSecurListSearchResultDtoList.add(dto);
					
				}
				
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			mSecReqLogAdapter.notifyDataSetChanged();
			
		hideProgress();
	}

	private void hideProgress() {
		if (progressDlg != null) {
			progressDlg.dismiss();
			progressDlg = null;
		}
	}
	/**
	 * The error is shown in a dialog described by TradingClient, and the list is left as it was.
	 */
	private void handleSearchError(Object errorObj) {
		mMainActivity.getHelper().showErrorDialog(getString(R.string.dialog_title_error),
				TradingClient.describeError(errorObj), getString(R.string.label_ok), null);
		hideProgress();
	}

	/**
	 * JSON keys read from the search reply: the array name, then the five fields copied into each
	 * row.
	 */
	private static final String SECURLIST_RESULTS_LIST = "securListSearchResultDtos";
	private static final String SECURLIST_RESULTS_SYMBOLCODE = "symbolCode";
	private static final String SECURLIST_RESULTS_DAYCOUNT = "dayCount";
	private static final String SECURLIST_RESULTS_SWAPSELL = "swapSell";
	private static final String SECURLIST_RESULTS_SWAPBUY = "swapBuy";
	private static final String SECURLIST_RESULTS_LIQUIDATIONPRICE = "liquidationPrice";

}
