package jp.ralvovik.v2.ui.order.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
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

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.AppDriver;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.order.confirm.OrderConfirmLayout;

/**
 * New orders on the new-order screen: a market order (sent from the rate buttons, which are
 * locked only for streaming orders) is filled by the stand-in server and becomes a position of
 * its quantity at the price it filled; an OCO order is placed as its two working legs at the
 * prices the screen filled in, and the order list shows both legs.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenOrderJobsTest {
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
	public void marketOrderIsFilledAndBecomesAPosition() throws Exception {
		openNewOrderScreen();
		((EditText) driver.activity.findViewById(R.id.order_lot_input)).setText("2");
		// Streaming: the rate buttons are locked until the order lock is released, a tap sends nothing.
		driver.tapSegment(R.id.seg_order_types, 1);
		driver.tap(R.id.id_order_rate_buy_btn);
		driver.run(500);
		assertTrue(driver.shown(OrderConfirmLayout.class).isEmpty());
		assertEquals(0, orders().length());

		// Market: the buy button, then the confirmation screen's execute button.
		driver.tapSegment(R.id.seg_order_types, 0);
		driver.tap(R.id.id_order_rate_buy_btn);
		assertTrue(driver.runUntil(() -> !driver.shown(OrderConfirmLayout.class).isEmpty(), 5000));
		driver.tap(R.id.order_confirm_execute_btn);
		Dialog filled = driver.dialogWith("成立", 10000);
		assertNotNull(filled);
		String result = AppDriver.texts(filled.getWindow().getDecorView()).toString();

		// The stand-in filled a market buy of 2 lots and holds it as a position at that price.
		JSONObject order = orders().getJSONObject(0);
		assertEquals("1", order.getString("orderType"));
		assertEquals("17", order.getString("orderStatus"));
		JSONArray positions = driver.standIn("positionSearchService/getPositionInfomationByCondition", new JSONObject())
				.getJSONArray("positiontSearchDtos");
		assertEquals(1, positions.length());
		JSONObject position = positions.getJSONObject(0);
		assertEquals("1", position.getString("side"));
		assertEquals("2", position.getString("positionQty"));
		assertEquals(order.getString("execPrice"), position.getString("execPrice"));
		assertTrue(result, result.contains(position.getString("execPrice") + "で成立"));
	}

	@Test
	public void ocoOrderIsPlacedAsItsTwoLegsAndListed() throws Exception {
		openNewOrderScreen();
		driver.tapSegment(R.id.seg_order_methods, 2);
		((EditText) driver.activity.findViewById(R.id.order_lot_input)).setText("3");
		// OCO1: buy limit (the screen fills in a price below the market); OCO2: buy stop above it.
		driver.tapSegment(R.id.seg_sell_buy, 1);
		driver.tapSegment(R.id.oco2_seg_order_types, 1);
		String limit = text(R.id.oco1_rate_input);
		String stop = text(R.id.oco2_rate_input);
		assertTrue(limit + " < " + stop, new BigDecimal(limit).compareTo(new BigDecimal(stop)) < 0);
		driver.executeOrder();

		assertTrue(driver.runUntil(() -> driver.standInOpenOrders().length() == 2, 10000));
		JSONArray legs = driver.standInOpenOrders();
		JSONObject first = leg(legs, "11");
		JSONObject second = leg(legs, "12");
		assertEquals(first.getString("orderId"), second.getString("orderId"));
		assertEquals("2", first.getString("orderType"));
		assertEquals("3", second.getString("orderType"));
		assertEquals(limit, first.getString("orderPrice"));
		assertEquals(stop, second.getString("triggerPrice"));
		for (JSONObject l : new JSONObject[] {first, second}) {
			assertEquals("1", l.getString("orderStatus"));
			assertEquals("1", l.getString("buySellType"));
			assertEquals("3", l.getString("orderQty"));
		}

		driver.openFromMenu(ScreenId.ORDER_LIST);
		assertTrue(driver.runUntil(() -> rows().size() == 2, 10000));
		String listed = rows().toString();
		assertTrue(listed, listed.contains("買, 両建なし, 指値 " + limit + ", 3"));
		assertTrue(listed, listed.contains("買, 両建なし, 逆指 " + stop + ", 3"));
	}

	// ---- steps ----

	private void openNewOrderScreen() {
		driver.openFromMenu(ScreenId.OPEN_ORDER);
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> !driver.shown(OpenOrderLayout.class).isEmpty(), 10000));
		driver.run(500);
	}

	private String text(int id) {
		return ((TextView) driver.activity.findViewById(id)).getText().toString();
	}

	/** The texts of each row of the shown list, as the list draws them when scrolled to. */
	private List<List<String>> rows() {
		List<List<String>> rows = new ArrayList<>();
		ListView list = driver.activity.findViewById(R.id.list_rate);
		if (list == null || list.getAdapter() == null) {
			return rows;
		}
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(AppDriver.texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	private static JSONObject leg(JSONArray legs, String subId) throws Exception {
		for (int i = 0; i < legs.length(); i++) {
			if (legs.getJSONObject(i).getString("orderSubId").equals(subId)) {
				return legs.getJSONObject(i);
			}
		}
		throw new AssertionError("no leg " + subId + " in " + legs);
	}

	// ---- the stand-in's own record ----

	private JSONArray orders() throws Exception {
		return driver.standIn("orderSearchService/getOrderInfomationByCondition", new JSONObject()).getJSONArray("orderSearchDtos");
	}
}
