package jp.ralvovik.v2.ui.margin_status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import app.trading.HedgeFlag;
import app.trading.OrderRequestBuilder;
import app.trading.ExecutionType;
import app.trading.Position;
import app.trading.Side;
import app.trading.SimpleDate;
import app.trading.TradingClient;
import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.AppDriver;
import jp.ralvovik.ui.ChooserView;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.profit_loss_summary_search.ProfitLossPeriod;

/**
 * The account screens after login, against the stand-in server: the margin status, the required
 * margins, the deposits and withdrawals history with the profit/loss summaries, and the swap
 * log. Positions are opened with the app's own order code (the builder and service the
 * order screen uses).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountScreensTest {
	private static final int USD_JPY = 2001;
	private static final DecimalFormat YEN = new DecimalFormat("#,##0");

	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		assertTrue(driver.startAtRateList(20000));
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/**
	 * The margin status rows are worked out in the app from its positions and rates
	 * (Store.summarize); with a hedged USD/JPY position (2 lots bought, 1 sold) they must equal
	 * the stand-in's own account figures (also with a withdrawal request pending), and the
	 * required margin counts only the larger side.
	 */
	@Test
	public void marginStatusEqualsTheStandInAccount() throws Exception {
		openLoggedIn(ScreenId.MARGIN_STATE);
		assertTrue(driver.runUntil(() -> "3,000,000".equals(row(0)) && "3,000,000".equals(row(1)), 10000));

		order(Side.BUY, 2);
		order(Side.SELL, 1);
		requestWithdrawal(500_000);
		assertTrue(driver.runUntil(() -> client().refreshState.positions.size() == 2, 10000));

		List<String> mismatch = new ArrayList<>();
		boolean same = driver.runUntil(() -> {
			mismatch.clear();
			JSONObject info = post("accountReferenceService/getAccountInfo", new JSONObject()).optJSONObject("accountMarginInfoDto");
			long cash = info.optLong("cashAmount"), profit = info.optLong("positionProfitLoss"), swap = info.optLong("openSwapProfitLoss");
			expect(mismatch, 0, cash);
			expect(mismatch, 1, cash + profit + swap);
			expect(mismatch, 2, info.optLong("orderRequiredMargin"));
			expect(mismatch, 3, info.optLong("onOrderRequirdMargin"));
			expect(mismatch, 4, profit + swap);
			near(mismatch, 5, info.optString("marginMaintenanceRatio"));
			expect(mismatch, 6, info.optLong("orderCapacity"));
			expect(mismatch, 7, info.optLong("paymentPossibleAmount"));
			expect(mismatch, 8, info.optLong("paymentScheduledAmount"));
			expect(mismatch, 9, profit);
			expect(mismatch, 10, swap);
			expect(mismatch, 11, info.optLong("alarmBaseAmount"));
			expect(mismatch, 12, info.optLong("lossCutBaseAmount"));
			near(mismatch, 13, info.optString("nowLeverage"));
			expect(mismatch, 14, info.optLong("marginCallAmount"));
			expect(mismatch, 16, info.optLong("insufficientAmount"));
			return mismatch.isEmpty();
		}, 20000);
		assertTrue("rows differing from the stand-in: " + mismatch, same);
		long perLot = marketCondition(USD_JPY).getLong("buyMargin");
		assertEquals(YEN.format(2 * perLot), row(2));
		assertEquals("500,000", row(8));
	}

	/** The required margin list shows each symbol's lot size, limits and margins as the stand-in announces them. */
	@Test
	public void requiredMarginListsTheStandInConditions() throws Exception {
		openLoggedIn(ScreenId.REQUIRED_MARGIN);
		JSONObject usdJpy = marketCondition(USD_JPY);
		List<String> expected = List.of(usdJpy.getString("symbolText"), YEN.format(usdJpy.getLong("lotAmount")),
				YEN.format(usdJpy.getLong("positionMaxLot")), YEN.format(usdJpy.getLong("exitOrderMaxLot")),
				YEN.format(usdJpy.getLong("newOrderMinimumLimit")), YEN.format(usdJpy.getLong("orderMaxLot")),
				YEN.format(usdJpy.getLong("sellMargin")), YEN.format(usdJpy.getLong("buyMargin")));
		assertTrue(driver.runUntil(() -> listRows().stream().anyMatch(r -> r.subList(0, Math.min(8, r.size())).equals(expected)), 10000));
	}

	/**
	 * The deposits and withdrawals history lists the stand-in's cash flows; after a position was
	 * opened and closed at market, the monthly and the period profit/loss summaries show the
	 * stand-in's realised profit, quantities and deposits, the latter also for 当日(NYCL).
	 */
	@Test
	public void cashFlowsAndProfitLossSummaries() throws Exception {
		openLoggedIn(ScreenId.DEPOSITS_N_WITHDRAWALS);
		assertTrue(driver.runUntil(() -> AppDriver.containsInOrder(driver.shownTexts(), "入金", "3,000,000", "成立"), 10000));

		order(Side.BUY, 1);
		assertTrue(driver.runUntil(() -> client().refreshState.positions.size() == 1, 10000));
		Position position = (Position) client().refreshState.positions.values().iterator().next();
		OrderRequestBuilder exit = new OrderRequestBuilder();
		exit.exitPosition(position.key, position.market, (int) position.exitPrice.value, client().connectionState.findRate(position.account));
		client().orderService.settleOrder(exit);
		assertTrue(driver.runUntil(() -> client().refreshState.positions.isEmpty(), 10000));

		JSONObject month = post("profitLossSummarySearchService/getProfitLossMonthlySummary", new JSONObject()).getJSONArray("searchDtos")
				.getJSONObject(11);
		assertEquals("1", month.getString("exitExecQty"));
		String profit = YEN.format(month.getLong("transactionProfitLoss"));
		driver.openFromMenu(ScreenId.PROFITLOSS_MONTHLY);
		String[] monthly = {month.getString("month").replace('.', '/'), profit, YEN.format(month.getLong("swapProfitLoss")),
				YEN.format(month.getLong("totalSettledProfitLoss")), month.getString("pipProfitLoss"), "3,000,000", "0",
				YEN.format(month.getLong("netAmount"))};
		assertTrue(driver.runUntil(() -> AppDriver.containsInOrder(driver.shownTexts(), monthly), 10000));

		JSONObject period = post("profitLossSummarySearchService/getProfitLossPeriodSummary", new JSONObject()).getJSONObject("searchDto");
		driver.openFromMenu(ScreenId.PROFITLOSS_PERIOD);
		String[] summed = {profit, YEN.format(period.getLong("totalSettledProfitLoss")), period.getString("pipProfitLoss"), "3,000,000", "0",
				YEN.format(period.getLong("netAmount"))};
		assertTrue(driver.runUntil(() -> AppDriver.containsInOrder(driver.shownTexts(), summed), 10000));

		// The search setting's 当日(NYCL): the current trading day, which holds the same trade and deposit.
		TextView shownPeriod = driver.activity.findViewById(R.id.txt_period);
		String before = shownPeriod.getText().toString();
		ProfitLossPeriod screen = driver.shown(ProfitLossPeriod.class).get(0);
		driver.tap(driver.intoView(((ViewGroup) screen.getTopBar().findViewById(R.id.linear_layout_right)).getChildAt(0)));
		assertTrue(driver.runUntil(() -> driver.activity.findViewById(R.id.btn_period_type) != null, 5000));
		driver.tap(R.id.btn_period_type);
		driver.run(100);
		driver.tap(driver.row(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 2));
		driver.run(200);
		driver.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(driver.runUntil(() -> {
			TextView now = driver.activity.findViewById(R.id.txt_period);
			return now != null && !before.equals(now.getText().toString());
		}, 10000));
		assertTrue(driver.shownTexts().toString(), AppDriver.containsInOrder(driver.shownTexts(), summed));
	}

	/**
	 * 月別損益's search setting: the start month picked by taps in the month picker (December of
	 * the year before the server's, on the page the picker's previous-year arrow turns to) and 検索
	 * set the shown period.
	 */
	@Test
	public void monthlyPeriodStartsAtTheMonthPickedByTaps() throws Exception {
		openLoggedIn(ScreenId.PROFITLOSS_MONTHLY);
		SimpleDate today = client().getServerCalendar().toLocalDate();
		String to = String.format("%04d/%02d", today.year, today.month);
		assertTrue(driver.runUntil(() -> ("期間：" + to + " 〜 " + to).equals(period()), 10000));
		driver.steps("tap:linear_layout_right,tap:startdate,tap:tv_top_prev");
		// The pager turns the page as the dialog's window draws its frames.
		View window = driver.find("view_pager").getRootView();
		for (int frame = 0; frame < 2; frame++) {
			window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
			driver.run(500);
		}
		driver.steps("tap:~12月,tap:~OK,tap:btn_search");
		String from = (today.year - 1) + "/12";
		assertTrue(period(), driver.runUntil(() -> ("期間：" + from + " 〜 " + to).equals(period()), 10000));
	}

	/**
	 * 期間損益's search setting: the 入出金区分 and 入出金種別 picked there are the ones the summary
	 * shows, and the setting screen opens on them again.
	 */
	@Test
	public void periodCashFlowTypeAndCategoryAreKeptAsPicked() throws Exception {
		openLoggedIn(ScreenId.PROFITLOSS_PERIOD);
		assertTrue(driver.runUntil(() -> driver.activity.findViewById(R.id.txt_period) != null, 10000));
		driver.steps("tap:linear_layout_right,tap:btn_cashflow_type,tap:~入金@1,tap:btn_cashflow_division,tap:~出金,back");
		assertTrue(driver.runUntil(() -> driver.activity.findViewById(R.id.btn_cashflow_type) == null, 10000));
		assertEquals("入金", ((TextView) driver.activity.findViewById(R.id.txt_cashflow_type)).getText().toString());
		assertEquals("出金", ((TextView) driver.activity.findViewById(R.id.txt_subject)).getText().toString());
		driver.steps("tap:linear_layout_right");
		assertEquals("入金", ((ChooserView) driver.find("btn_cashflow_type")).getSelectedItem().text);
		assertEquals("出金", ((ChooserView) driver.find("btn_cashflow_division")).getSelectedItem().text);
	}

	/** The swap log of the day lists each symbol's swap points as the stand-in gives them. */
	@Test
	public void swapLogListsEachSymbolsSwapPoints() throws Exception {
		openLoggedIn(ScreenId.SECURITIES_LIQUIDATION_LOG);
		JSONArray swaps = post("securitiesLiquidationLogService/searchSwap",
				new JSONObject().put("tradeDate", client().getServerCalendar().toLocalDate().toDotString())).getJSONArray("securListSearchResultDtos");
		JSONObject usdJpy = swaps.getJSONObject(0);
		assertEquals("2001", usdJpy.getString("symbolCode"));
		List<String> expected = List.of("USD/JPY", usdJpy.getString("dayCount"), usdJpy.getString("swapSell"), usdJpy.getString("swapBuy"));
		ListView list = driver.activity.findViewById(R.id.list_securities_liquidation_log);
		assertTrue(driver.runUntil(() -> rows(list).stream().anyMatch(r -> r.size() > 4 && r.subList(0, 4).equals(expected)), 10000));
	}

	/**
	 * On a device outside Japan's time zone, the swap log's period label shows the business day
	 * searched: the server's day at the start (the date dialog opens on it too), then the day
	 * picked in the date dialog.
	 */
	@Test
	public void swapLogIsLabelledWithTheDayPickedOutsideJapan() throws Exception {
		TimeZone deviceZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			openLoggedIn(ScreenId.SECURITIES_LIQUIDATION_LOG);
			SimpleDate today = client().getServerCalendar().toLocalDate();
			assertTrue(period(), period().startsWith(String.format("%d年%02d月%02d日", today.year, today.month, today.day)));

			LocalDate day = LocalDate.of(today.year, today.month, today.day).minusDays(3);
			driver.tap(R.id.btn_date);
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			assertEquals(today.day, picker.getDatePicker().getDayOfMonth());
			picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
			driver.tap(driver.intoView(picker.getButton(DialogInterface.BUTTON_POSITIVE)));
			driver.run(500);
			assertTrue(period(), period().startsWith(String.format("%d年%02d月%02d日", day.getYear(), day.getMonthValue(), day.getDayOfMonth())));
		} finally {
			TimeZone.setDefault(deviceZone);
		}
	}

	private String period() {
		return ((TextView) driver.activity.findViewById(R.id.txt_period)).getText().toString();
	}

	// ---- steps ----

	private TradingClient client() {
		return driver.activity.raptor;
	}

	/** Opens the screen from the menu; it asks for the login first, which is given. */
	private void openLoggedIn(int screenId) {
		driver.openFromMenu(screenId);
		assertTrue(driver.login("demo", "demo1234"));
		driver.run(500);
	}

	/** A market order for USD/JPY (hedging allowed), sent as the order screen sends it. */
	private void order(Side side, int lots) {
		OrderRequestBuilder builder = new OrderRequestBuilder();
		builder.buildNormalOrder(client().symbolTable.getById(USD_JPY), HedgeFlag.ARI, side, lots, ExecutionType.NARI, null, null, null,
				null, null, null, driver.activity.getFXManager().getAppSettings());
		client().orderService.orderWithType("通常注文", builder);
	}

	// ---- what the screens show ----

	/** The rows of the screen's list, each as the texts its row view shows. */
	private List<List<String>> listRows() {
		return rows(driver.activity.findViewById(R.id.list_rate));
	}

	private static List<List<String>> rows(ListView list) {
		Adapter adapter = list.getAdapter();
		List<List<String>> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(AppDriver.texts(adapter.getView(i, null, list)));
		}
		return rows;
	}

	/** The value shown in the margin status row i (its label is the first text, the value the second). */
	private String row(int i) {
		List<List<String>> rows = listRows();
		return rows.size() > i && rows.get(i).size() > 1 ? rows.get(i).get(1) : null;
	}

	private void expect(List<String> mismatch, int i, long value) {
		String shown = row(i);
		if (!YEN.format(value).equals(shown)) {
			mismatch.add(i + ": " + shown + " != " + YEN.format(value));
		}
	}

	/** Ratios: the app keeps hundredths cut down, the stand-in rounds them. */
	private void near(List<String> mismatch, int i, String value) {
		String shown = row(i);
		BigDecimal expected = value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value);
		if (shown == null || new BigDecimal(shown.replace(",", "")).subtract(expected).abs().compareTo(new BigDecimal("0.01")) > 0) {
			mismatch.add(i + ": " + shown + " !~ " + value);
		}
	}

	/** A withdrawal request made on the stand-in's deposit page (the page the app's deposit screen opens). */
	private void requestWithdrawal(long amount) throws Exception {
		String page = post("oneTimeService/getOneTimeUrlDeposit", new JSONObject()).getString("oneTimeURL");
		HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("amount=" + amount + "&action=withdraw").getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(amount + "円の出金を受け付けました"));
		}
	}

	// ---- the stand-in's figures, asked with the app's session ----

	private JSONObject marketCondition(int symbolCode) throws Exception {
		JSONArray list = post("orderRuleService/getMarketCondition", new JSONObject()).getJSONArray("marketConditionDtos");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getInt("symbolCode") == symbolCode) {
				return list.getJSONObject(i);
			}
		}
		throw new AssertionError("no market condition for " + symbolCode);
	}

	private JSONObject post(String service, JSONObject body) {
		try {
			return driver.post("/condor-server-ws/services/" + service, body.put("sessionId", client().settings.sessionId));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
