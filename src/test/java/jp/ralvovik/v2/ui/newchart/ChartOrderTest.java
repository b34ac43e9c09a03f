package jp.ralvovik.v2.ui.newchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.math.BigDecimal;

import org.json.JSONArray;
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
 * The chart's order tool: its switch (after the login it asks for) puts an order line on the
 * chart; the line's buy button opens the chart order form at the line's price, and its execute
 * button places that order, which the stand-in server keeps working at that price.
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
		driver.activity.findViewById(R.id.chart_order_button).performClick();
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> driver.activity.findViewById(R.id.chart_order_button) != null
				&& !driver.shown(ChartView.class).isEmpty(), 15000));
		assertTrue("chart order switch " + ((ToggleButton) driver.activity.findViewById(R.id.chart_order_button)).isChecked()
				+ ", line buttons " + driver.shown(ChartOrderButton.class).size(),
				driver.runUntil(() -> !driver.shown(ChartOrderButton.class).isEmpty(), 10000));

		// The line's buy button, once the line has its price: the form at the line's price.
		ChartOrderButton line = driver.shown(ChartOrderButton.class).get(0);
		assertTrue(driver.runUntil(() -> {
			drawChart();
			return !AppDriver.texts(line).contains("123.567");
		}, 10000));
		TextView buy = null;
		for (String t : new String[] {"買・指値", "買・逆指"}) {
			for (TextView v : driver.shown(TextView.class)) {
				if (t.equals(v.getText().toString()) && isIn(v, line)) {
					buy = v;
				}
			}
		}
		assertNotNull(AppDriver.texts(line).toString(), buy);
		boolean limit = buy.getText().toString().endsWith("指値");
		buy.performClick();
		assertTrue(driver.runUntil(() -> !driver.shown(ChartOrderView.class).isEmpty(), 5000));
		driver.run(300);
		ChartOrderView form = driver.shown(ChartOrderView.class).get(0);
		String price = ((TextView) form.findViewById(R.id.price_text)).getText().toString();
		String lots = ((TextView) form.findViewById(R.id.lot_text)).getText().toString().replace(",", "");
		form.findViewById(R.id.execute_button).performClick();
		assertTrue(driver.runUntil(() -> {
			try {
				return openOrders().length() == 1;
			} catch (Exception e) {
				return false;
			}
		}, 10000));

		JSONObject order = openOrders().getJSONObject(0);
		assertEquals("1", order.getString("buySellType"));
		assertEquals(lots, order.getString("orderQty"));
		assertEquals(0, new BigDecimal(price).compareTo(new BigDecimal(order.getString("orderPrice"))));
		assertEquals(limit ? "2" : "3", order.getString("orderType"));
	}

	/** Draws the chart as the screen does (the host draws no frames by itself). */
	private void drawChart() {
		View chart = driver.shown(ChartView.class).get(0);
		if (chart.getWidth() > 0 && chart.getHeight() > 0) {
			chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}

	private static boolean isIn(View v, View parent) {
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			if (p == parent) {
				return true;
			}
		}
		return false;
	}

	private JSONArray openOrders() throws Exception {
		return driver.standIn("orderSearchService/getOrderInfomationByCondition",
				new JSONObject().put("orderSearchConditionDto", new JSONObject().put("orderStatus", "1")))
				.getJSONArray("orderSearchDtos");
	}
}
