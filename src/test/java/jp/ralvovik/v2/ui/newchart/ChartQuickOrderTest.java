package jp.ralvovik.v2.ui.newchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;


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
import jp.ralvovik.v2.ui.newchart.chartViews.ChartRootView;
import jp.ralvovik.v2.ui.newchart.chartViews.ChartView;
import jp.ralvovik.v2.ui.newchart.quickOrder.QuickOrderForChart;

/**
 * The chart's own quick order: its switch (after the login it asks for) shows the order pane under
 * the chart, whose buy button buys the chart's pair at market with the pane's lots; the stand-in
 * server holds that position.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartQuickOrderTest {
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
	public void quickOrderOnTheChartBuysTheChartsPair() throws Exception {
		QuickOrderForChart pane = openQuickOrder();
		assertTrue(pane.getParent() instanceof ChartRootView);
		// The pair's name reads on one line beside the settings.
		TextView pair = pane.findViewById(R.id.currency_pair_text);
		assertTrue(pair.getPaint().measureText(pair.getText().toString()) <= pair.getWidth());
		int symbolCode = driver.shown(ChartView.class).get(0).chartModel.config.symbolCode;
		long lots = pane.getSetting().lot.value;
		assertTrue(lots > 0);
		// The close-all buttons show the labels their drawing gives them, no text of their own over it.
		for (int id : new int[] {R.id.btn_sell_all_close_order_for_chart, R.id.btn_all_close_order_for_chart, R.id.btn_buy_all_close_order_for_chart}) {
			assertEquals("", ((TextView) pane.findViewById(id)).getText().toString());
		}

		// Unlocked, the buy button.
		driver.tap(((ViewGroup) pane.findViewById(R.id.order_lock_segment)).getChildAt(1));
		driver.tap(pane.findViewById(R.id.id_chart_order_rate_buy_btn));
		assertNotNull(driver.dialogWith("成立", 10000));

		JSONArray positions = driver.standIn("positionSearchService/getPositionInfomationByCondition", new JSONObject())
				.getJSONArray("positiontSearchDtos");
		assertEquals(1, positions.length());
		JSONObject position = positions.getJSONObject(0);
		assertEquals(Integer.toString(symbolCode), position.getString("symbolCode"));
		assertEquals("1", position.getString("side"));
		assertEquals(Long.toString(lots), position.getString("positionQty"));

		// The pane sums up the pair's positions: the bought lots.
		assertTrue(driver.runUntil(() -> ((TextView) pane.findViewById(R.id.buy_pos_lot_value)).getText().toString().trim()
				.equals(Long.toString(lots)), 5000));
	}

	@Test
	public void settingsPanelsCloseAllSwitchesAreTappedAndFollowed() throws Exception {
		QuickOrderForChart pane = openQuickOrder();
		TextView summary = pane.findViewById(R.id.settings_view);
		String switches = "tap:settings_view,tap:chart_autosettlement_confirmation_switcher,tap:chart_autosettlement_switcher,tap:btn_close";

		// Both start on: taps at the panel's foot turn them off, and a bought position leaves the
		// close-all buttons off.
		driver.steps(switches);
		assertTrue(summary.getText().toString().contains("全決済確認：オフ"));
		driver.steps("tap:~注文する,tap:id_chart_order_rate_buy_btn");
		assertNotNull(driver.dialogWith("成立", 10000));
		driver.step("tap:btn_confirm_cancel");
		assertTrue(driver.runUntil(() -> ((TextView) pane.findViewById(R.id.buy_pos_lot_value)).getText().toString().trim().equals("1"), 5000));
		assertFalse(pane.findViewById(R.id.btn_all_close_order_for_chart).isEnabled());

		// Turned on again: the close-all button is on and asks first.
		driver.steps(switches);
		assertTrue(summary.getText().toString().contains("全決済確認：オン"));
		driver.step("tap:btn_all_close_order_for_chart");
		assertNotNull(driver.dialogWith("キャンセル", 5000));
	}

	/** Opens the chart from the menu, taps its quick order switch, logs in and returns the pane. */
	private QuickOrderForChart openQuickOrder() {
		driver.openFromMenu(ScreenId.CHART);
		// The switch on the chart (the top bar's button of the same id opens the landscape screen).
		assertTrue(driver.runUntil(() -> !driver.shown(ChartSwitchPanel.ChartSwitchButton.class).isEmpty()
				&& !driver.shown(ChartView.class).isEmpty(), 15000));
		driver.tap(driver.shown(ChartSwitchPanel.ChartSwitchButton.class).stream()
				.filter(b -> b.getId() == R.id.quick_order_button).findFirst().get());
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> !driver.shown(QuickOrderForChart.class).isEmpty(), 15000));
		return driver.shown(QuickOrderForChart.class).get(0);
	}
}
