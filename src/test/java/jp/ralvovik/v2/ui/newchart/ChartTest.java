package jp.ralvovik.v2.ui.newchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import app.picker.PickerItemView;
import app.trading.ChartModel;
import app.trading.FixedDecimal;
import app.trading.PriceBounds;
import app.trading.QuoteSide;
import app.trading.TimeFrame;
import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.AppDriver;
import jp.ralvovik.v2.ui.newchart.chartViews.ChartView;
import jp.ralvovik.v2.ui.newchart.chartViews.MainChartView;
import jp.ralvovik.v2.ui.newchart.setting_content.ChartBollingerSetting;
import jp.ralvovik.v2.ui.newchart.setting_content.ChartDmiSetting;
import jp.ralvovik.v2.ui.newchart.setting_content.ChartParabolicSetting;
import jp.ralvovik.v2.ui.newchart.setting_content.ChartRsiSetting;
import jp.ralvovik.v2.ui.newchart.technical.CDecimal;
import jp.ralvovik.v2.ui.newchart.technical.TechCalculator;
import jp.ralvovik.v2.ui.newchart.technical.TechParam;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalKind;
import jp.ralvovik.v2.ui.newchart.trend_line.TrendLineModel;
import jp.ralvovik.v2.ui.rate.layout.RateListItemLayout;

/**
 * The chart (ScreenId CHART) against the stand-in: opened from a rate row for a pair, its candles
 * are the stand-in's chart log and the websocket moves the newest one; the time frame button
 * reloads it; an indicator picked on the technical setting screen is computed from those candles;
 * a line drawn with the trend line tool is kept across a restart. The chart needs no login.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartTest {
	private static final String PAIR = "EUR/USD";
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		driver.start();
		openChart();
	}

	private void openChart() {
		assertTrue("no rate row for " + PAIR, driver.runUntil(() -> row(PAIR) != null, 20000));
		// A tap on the pair's rate row (BID side) offers the chart in a popover.
		tap(row(PAIR));
		driver.tapPopoverItem(driver.activity.getString(R.string.POPOVER_ITEM_CHART));
	}

	@After
	public void tearDown() {
		driver.close();
	}

	@Test
	public void chartOfAPairHoldsTheServersCandlesAndTicksMoveTheNewest() throws Exception {
		ChartModel model = loaded(TimeFrame.N5);
		assertEquals(PAIR, model.config.symbolText);
		assertEquals(QuoteSide.BID, model.priceType);
		// The top bar's setting button shows its word.
		assertNotNull(((ImageButton) driver.activity.findViewById(R.id.btn_chart_setting)).getDrawable());
		PriceBounds[] candles = candles(model);
		assertEquals(model.builder.level, candles.length);
		assertServerCandles(model, candles);

		// New ticks on the websocket move the newest candle: its close becomes a bid the stand-in
		// sent.
		PriceBounds newest = candles[0];
		assertTrue("the newest candle never moved", driver.runUntil(() -> {
			PriceBounds now = candles(view().chartModel)[0];
			return now.date.millis != newest.date.millis || now.closePrice.compareTo(newest.closePrice) != 0;
		}, 15000));
		PriceBounds moved = candles(view().chartModel)[0];
		JSONArray ticks = chartLog("getTickLog", model, 3000).getJSONArray("tickDtos").getJSONObject(0).getJSONArray("tickLogDtos");
		boolean sent = false;
		for (int i = 0; i < ticks.length(); i++) {
			JSONObject t = ticks.getJSONObject(i);
			sent |= new BigDecimal(t.getString("bidRate")).compareTo(moved.closePrice.toBigDecimal()) == 0;
		}
		assertTrue("close " + moved.closePrice + " is no bid the stand-in sent", sent);
		assertTrue(moved.upperBound.compareTo(moved.closePrice) >= 0 && moved.lowerBound.compareTo(moved.closePrice) <= 0);
	}

	@Test
	public void switchingTheTimeFrameReloadsTheCandles() throws Exception {
		ChartModel five = loaded(TimeFrame.N5);
		click(R.id.btn_ashi);
		driver.tapPopoverItem(ChartToolBarHelper.AshiItem.N60.text);
		ChartModel hour = loaded(TimeFrame.N60);
		assertNotEquals(five, hour);
		PriceBounds[] candles = candles(hour);
		assertEquals(3600_000L, candles[1].date.millis - candles[2].date.millis);
		assertServerCandles(hour, candles);

		// The tick chart loads the stand-in's tick log, newest first (loaded ticks carry their seq).
		click(R.id.btn_ashi);
		driver.tapPopoverItem(ChartToolBarHelper.AshiItem.TICK.text);
		ChartModel tick = loaded(TimeFrame.TICK);
		JSONArray sent = chartLog("getTickLog", tick, 3000).getJSONArray("tickDtos").getJSONObject(0).getJSONArray("tickLogDtos");
		java.util.Map<Long, String> bidBySeq = new java.util.HashMap<>();
		for (int i = 0; i < sent.length(); i++) {
			bidBySeq.put(Long.parseLong(sent.getJSONObject(i).getString("seq")), sent.getJSONObject(i).getString("bidRate"));
		}
		PriceBounds[] ticks = candles(tick);
		int compared = 0;
		for (int i = 0; i < ticks.length; i++) {
			assertTrue("ticks not newest first", i == 0 || ticks[i].date.millis <= ticks[i - 1].date.millis);
			String bid = bidBySeq.get(ticks[i].time);
			if (bid != null) {
				assertEquals(0, new BigDecimal(bid).compareTo(ticks[i].closePrice.toBigDecimal()));
				compared++;
			}
		}
		assertTrue(compared > 0);
	}

	@Test
	public void anAddedMovingAverageIsComputedFromTheCandles() throws Exception {
		assertNull(loaded(TimeFrame.N5).calculators.get(TechnicalKind.SMA));
		// The chart setting button offers the technical setting screen, where the moving average
		// row is picked; back on the chart it is computed.
		click(R.id.btn_chart_setting);
		driver.tapPopoverItem("テクニカル");
		assertTrue(driver.runUntil(() -> textView(driver.activity.getString(R.string.CHART_SETTING_SMA)) != null, 5000));
		// The list's two sections are titled; a touch on the start of the row's name picks it.
		assertTrue(AppDriver.containsInOrder(driver.shownTexts(), "トレンド系テクニカル",
				driver.activity.getString(R.string.CHART_SETTING_SMA), "オシレーター系テクニカル"));
		tap(textView(driver.activity.getString(R.string.CHART_SETTING_SMA)));
		driver.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		driver.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		assertTrue("no moving average computed", driver.runUntil(() -> {
			ChartView v = view();
			TechCalculator c = v == null || v.chartModel == null ? null : v.chartModel.calculators.get(TechnicalKind.SMA);
			return c != null && c.resultBuf != null && candles(v.chartModel).length > 0;
		}, 20000));
		ChartModel model = view().chartModel;
		assertTrue(view().technicalList.contains(TechnicalKind.SMA));
		TechCalculator sma = model.calculators.get(TechnicalKind.SMA);
		int period = smaShortPeriod(model);
		// The value at the 5th newest candle of the calculation: the plain mean of that candle's
		// close and the period - 1 closes before it.
		PriceBounds[] candles = candles(model);
		BigDecimal sum = BigDecimal.ZERO;
		for (int i = 0; i < period; i++) {
			sum = sum.add(candles[model.offset + 5 + i].closePrice.toBigDecimal());
		}
		BigDecimal mean = sum.divide(BigDecimal.valueOf(period), model.config.decimalDigits, RoundingMode.HALF_UP);
		CDecimal computed = sma.getResult(0, 5);
		assertNotNull(computed);
		assertEquals(mean.doubleValue(), computed.f, Math.pow(10, -model.config.decimalDigits));
	}

	@Test
	public void rsiBelowTheFoldIsPickedAndItsSettingPageOpensFromItsRow() throws Exception {
		loaded(TimeFrame.N5);
		// The oscillator rows lie below the fold of the technical setting screen.
		driver.steps("tap:btn_chart_setting,tap:~テクニカル,tap:layout_item_container~RSI");
		View row = driver.find("layout_item_container~RSI");
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_check).getVisibility());
		driver.tap(driver.intoView(row.findViewById(R.id.btn_setting)));
		assertTrue(driver.runUntil(() -> !driver.shown(ChartRsiSetting.class).isEmpty(), 5000));

		driver.steps("back,back");
		assertTrue("no RSI sub-chart", driver.runUntil(() -> view() != null && view().osciChart != null
				&& view().osciList.equals(java.util.Arrays.asList(TechnicalKind.RSI)), 20000));
	}

	@Test
	public void aHorizontalLineDrawnWithTheToolIsSavedAndKeptAcrossARestart() throws Exception {
		ChartModel model = loaded(TimeFrame.N5);
		// The tool starts closed, its tab on the screen: the tab opens it, then 水平 and a touch on
		// the chart draw a horizontal line there.
		tap(driver.activity.findViewById(R.id.ib_open_close));
		assertTrue(view().trendLineToolView.isOpen());
		tap(driver.activity.findViewById(R.id.tb_horizontal));
		tap(driver.shown(MainChartView.class).get(0));
		List<TrendLineModel.TrendLine> lines = driver.activity.trendLineModel.get(model.config, model.interval);
		assertEquals(1, lines.size());
		double price = ((TrendLineModel.HorizontalLine) lines.get(0)).price;
		assertTrue(price > view().mainChart.displayMin && price < view().mainChart.displayMax);

		// The app writes the trend_line setting when it pauses; the next start reads it back.
		driver.restart();
		assertTrue(savedLines(), savedLines().contains("price=" + price));
		openChart();
		ChartModel again = loaded(TimeFrame.N5);
		lines = driver.activity.trendLineModel.get(again.config, again.interval);
		assertEquals(1, lines.size());
		assertEquals(price, ((TrendLineModel.HorizontalLine) lines.get(0)).price, 0);
	}

	@Test
	public void aDmiColourOpensItsPickerAfterTheReset() throws Exception {
		loaded(TimeFrame.N5);
		View page = settingPage("DMI", ChartDmiSetting.class);
		driver.steps("tap:btn_reset_setting");
		ViewGroup colours = page.findViewById(R.id.layout_setting_color_container);
		driver.tap(((ViewGroup) colours.getChildAt(0)).getChildAt(0));
		assertNotNull(driver.activity.getFragmentManager().findFragmentByTag("dialog"));
	}

	@Test
	public void aBollingerSigmaIsKeptWhenItsPageIsLeft() throws Exception {
		loaded(TimeFrame.N5);
		TechParam sigma = driver.activity.getFXManager().getAppSettings().getTechnicalInfoStore().getInfo(TechnicalKind.BOLLINGERBANDS).params.get(1);
		sigma.param = new FixedDecimal(2, 29);
		settingPage("ボリンジャー", ChartBollingerSetting.class);
		driver.steps("back");
		assertEquals(0.29, sigma.param.toDouble(), 1e-9);
	}

	@Test
	public void theParabolicPickersShowTheStoredValues() throws Exception {
		loaded(TimeFrame.N5);
		settingPage("パラボリック", ChartParabolicSetting.class);
		List<PickerItemView> pickers = driver.shown(PickerItemView.class);
		assertEquals("0.020", pickers.get(0).getSelectedItem().selectedValue);
		assertEquals("0.200", pickers.get(1).getSelectedItem().selectedValue);
	}

	// ---- steps ----

	/** The technical setting page of the row whose name holds the text, opened with the row's setting button. */
	private View settingPage(String row, Class<? extends View> page) {
		driver.steps("tap:btn_chart_setting,tap:~テクニカル");
		driver.tap(driver.intoView(driver.find("layout_item_container~" + row).findViewById(R.id.btn_setting)));
		assertTrue(driver.runUntil(() -> !driver.shown(page).isEmpty(), 5000));
		return driver.shown(page).get(0);
	}

	/** The app's trend_line setting as text. */
	private String savedLines() {
		return driver.activity.getFXManager().getAppSettings().getMap("trend_line").toString();
	}

	private ChartModel loaded(TimeFrame frame) {
		assertTrue("no " + frame + " chart loaded", driver.runUntil(() -> {
			ChartView v = view();
			return v != null && v.chartModel != null && v.chartModel.interval == frame && v.chartModel.scale == 3
					&& candles(v.chartModel).length > 0;
		}, 20000));
		return view().chartModel;
	}

	/** Every candle the app holds (but the newest two, which ticks may still move) as the stand-in sends it. */
	private void assertServerCandles(ChartModel model, PriceBounds[] candles) throws Exception {
		JSONArray logs = chartLog("getChartLog", model, model.builder.level).getJSONArray("chartDtos").getJSONObject(0).getJSONArray("chartLogDtos");
		java.util.Map<String, JSONObject> byTime = new java.util.HashMap<>();
		for (int i = 0; i < logs.length(); i++) {
			byTime.put(logs.getJSONObject(i).getString("logTime"), logs.getJSONObject(i));
		}
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy.MM.dd.HH.mm");
		f.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Tokyo"));
		int compared = 0;
		for (int i = 2; i < candles.length; i++) {
			JSONObject sent = byTime.get(f.format(new java.util.Date(candles[i].date.millis)));
			if (sent == null) {
				// only the oldest may have left the stand-in's newest-first window since
				continue;
			}
			assertEquals(0, new BigDecimal(sent.getString("bidOpenPrice")).compareTo(candles[i].openPrice.toBigDecimal()));
			assertEquals(0, new BigDecimal(sent.getString("bidHighPrice")).compareTo(candles[i].upperBound.toBigDecimal()));
			assertEquals(0, new BigDecimal(sent.getString("bidLowPrice")).compareTo(candles[i].lowerBound.toBigDecimal()));
			assertEquals(0, new BigDecimal(sent.getString("bidClosePrice")).compareTo(candles[i].closePrice.toBigDecimal()));
			assertTrue("candles not newest first", candles[i].date.millis < candles[i - 1].date.millis);
			compared++;
		}
		assertTrue(compared >= candles.length - 4);
	}

	private JSONObject chartLog(String service, ChartModel model, int max) throws Exception {
		JSONObject dto = new JSONObject().put("symbolCode", Integer.toString(model.config.symbolCode))
				.put("chartType", model.interval.code).put("makingType", model.priceType.code).put("maxCount", max);
		return driver.post("/condor-server-ws/services/chartLogService/" + service,
				new JSONObject().put("companyId", "1").put("channel", "1").put("locale", "1").put("chartDataDtos", new JSONArray().put(dto)));
	}


	private int smaShortPeriod(ChartModel model) {
		return (int) driver.activity.getFXManager().getAppSettings().getTechnicalInfoStore().getInfo(TechnicalKind.SMA).params.get(0).param.toScaledLong();
	}

	private ChartView view() {
		List<ChartView> views = driver.shown(ChartView.class);
		return views.isEmpty() ? null : views.get(0);
	}

	private static PriceBounds[] candles(ChartModel model) {
		return (PriceBounds[]) model.buffers.normalCandles;
	}

	private RateListItemLayout row(String pair) {
		for (RateListItemLayout r : driver.shown(RateListItemLayout.class)) {
			if (r.getCP() != null && pair.equals(r.getCP().symbolText)) {
				return r;
			}
		}
		return null;
	}

	/** A touch on the window where v lies (an eighth in from its left), which reaches v only if it is on the screen and on top. */
	private void tap(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		float x = at[0] + v.getWidth() / 8f;
		float y = at[1] + v.getHeight() / 2f;
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		v.getRootView().dispatchTouchEvent(down);
		v.getRootView().dispatchTouchEvent(up);
		driver.run(100);
	}

	private void click(int id) {
		View v = driver.activity.findViewById(id);
		assertNotNull(v);
		driver.tap(driver.intoView(v));
		driver.run(100);
	}

	private TextView textView(String text) {
		return find(driver.activity.getWindow().getDecorView(), text);
	}

	private static TextView find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
