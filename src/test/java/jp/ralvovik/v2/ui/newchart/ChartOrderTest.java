package jp.ralvovik.v2.ui.newchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.math.BigDecimal;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.AppDriver;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.newchart.chartViews.ChartView;
import jp.ralvovik.v2.ui.newchart.chart_order.ChartOrderButton;
import jp.ralvovik.v2.ui.newchart.chart_order.ChartOrderView;

/**
 * The chart's order tool: its switch (shown once the common setting turns it on; it asks for a
 * login) puts an order line on the chart; the line's limit button opens the chart order form at
 * the line's price, and its execute button places that order, which the stand-in server keeps
 * working at that price.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartOrderTest {
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		assertTrue(driver.startAtRateList(30000));
	}

	@After
	public void tearDown() {
		driver.close();
	}

	@Test
	public void orderFromTheChartsLineWorksAtTheLinesPrice() throws Exception {
		driver.openFromMenu(ScreenId.CHART);
		assertTrue(driver.runUntil(() -> driver.activity.findViewById(R.id.chart_order_button) != null
				&& !driver.shown(ChartView.class).isEmpty(), 15000));
		// The order button shows once the common setting turns it on.
		driver.tap(R.id.btn_chart_setting);
		driver.tapPopoverItem("共通設定");
		driver.tap(R.id.switch_show_chart_order_button);
		driver.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		driver.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		driver.tap(R.id.chart_order_button);
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> driver.activity.findViewById(R.id.chart_order_button) != null
				&& !driver.shown(ChartView.class).isEmpty(), 15000));
		assertTrue("chart order switch " + ((ToggleButton) driver.activity.findViewById(R.id.chart_order_button)).isChecked()
				+ ", line buttons " + driver.shown(ChartOrderButton.class).size(),
				driver.runUntil(() -> !driver.shown(ChartOrderButton.class).isEmpty(), 10000));

		// The line's limit button (buy below the market, sell above), once the line has its price:
		// the form at the line's price.
		ChartOrderButton line = driver.shown(ChartOrderButton.class).get(0);
		assertTrue(driver.runUntil(() -> {
			drawChart();
			return !AppDriver.texts(line).contains("123.567");
		}, 10000));
		TextView limit = null;
		for (TextView v : driver.shown(TextView.class)) {
			if (v.getText().toString().endsWith("・指値") && isIn(v, line)) {
				limit = v;
			}
		}
		assertNotNull(AppDriver.texts(line).toString(), limit);
		String side = limit.getText().toString().startsWith("買") ? "1" : "2";
		driver.tap(driver.intoView(limit));
		assertTrue(driver.runUntil(() -> !driver.shown(ChartOrderView.class).isEmpty(), 5000));
		driver.run(300);
		ChartOrderView form = driver.shown(ChartOrderView.class).get(0);
		String price = ((TextView) form.findViewById(R.id.price_text)).getText().toString();
		String lots = ((TextView) form.findViewById(R.id.lot_text)).getText().toString().replace(",", "");
		// In portrait the form pairs its rows side by side; price, lot and execute stay on the screen.
		for (int id : new int[] {R.id.price_text, R.id.lot_text, R.id.execute_button}) {
			assertOnScreen(form.findViewById(id));
		}
		driver.tap(driver.intoView(form.findViewById(R.id.execute_button)));
		assertTrue(driver.runUntil(() -> driver.standInOpenOrders().length() == 1, 10000));

		JSONObject order = driver.standInOpenOrders().getJSONObject(0);
		assertEquals(side, order.getString("buySellType"));
		assertEquals(lots, order.getString("orderQty"));
		assertEquals(0, new BigDecimal(price).compareTo(new BigDecimal(order.getString("orderPrice"))));
		assertEquals("2", order.getString("orderType"));
	}

	/** Draws the chart as the screen does (the host draws no frames by itself). */
	private void drawChart() {
		View chart = driver.shown(ChartView.class).get(0);
		if (chart.getWidth() > 0 && chart.getHeight() > 0) {
			chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}

	/** The whole view is seen: inside the screen and not cut off by the form or the chart around it. */
	private static void assertOnScreen(View v) {
		Rect seen = new Rect();
		assertTrue(v + " seen " + seen, v.getGlobalVisibleRect(seen) && seen.width() == v.getWidth() && seen.height() == v.getHeight());
	}

	private static boolean isIn(View v, View parent) {
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			if (p == parent) {
				return true;
			}
		}
		return false;
	}
}
