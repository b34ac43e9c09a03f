package jp.ralvovik.v2.ui.order_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.AppDriver;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.dealing_history.DealingHistoryContentLayout;
import jp.ralvovik.v2.ui.dealing_history.DealingHistoryDetailContentLayout;
import jp.ralvovik.v2.ui.order.open.OpenOrderLayout;
import jp.ralvovik.v2.ui.order_history.OrderHistoryContentLayout;
import jp.ralvovik.v2.ui.order_history.OrderHistoryDetailContentLayout;
import jp.ralvovik.v2.ui.order_list.layout.OrderListItemLayout;

/**
 * Orders that wait: a limit order placed on the new-order screen stays working on the stand-in
 * server and is listed in the order list at its price and quantity, and the list's cancel removes
 * it; an IF-DONE order is placed as its two linked legs; the order and dealing histories show the
 * orders and fills the stand-in recorded, and a tapped row's detail shows that order or fill.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderJobsTest {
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
	@Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen, as the start command has it
	public void limitOrderStaysWorkingIsListedAndIsCancelledFromTheList() throws Exception {
		openNewOrderScreen();
		// Normal order, limit, buy: the screen fills in a price below the market.
		driver.tapSegment(R.id.seg_order_types, 2);
		driver.tapSegment(R.id.seg_sell_buy, 1);
		// The form's price field and confirm button lie within the screen.
		for (int id : new int[] {R.id.rate_input, R.id.btn_order_confirm}) {
			View view = driver.activity.findViewById(id);
			Rect shown = new Rect();
			assertTrue(view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight());
		}
		// Above the stand-in's maximum order lots (100): refused on the screen, nothing is sent.
		((EditText) driver.activity.findViewById(R.id.order_lot_input)).setText("101");
		driver.tap(R.id.btn_order_confirm);
		Dialog refused = driver.dialogWith("最大Lot数は100Lot以下", 5000);
		assertNotNull(refused);
		refused.dismiss();
		assertEquals(0, orders().length());
		// The confirm button takes one tap a second.
		driver.run(1000);

		((EditText) driver.activity.findViewById(R.id.order_lot_input)).setText("2");
		driver.executeOrder();
		assertTrue(driver.runUntil(() -> driver.standInOpenOrders().length() == 1, 10000));
		JSONObject order = driver.standInOpenOrders().getJSONObject(0);
		assertEquals("1", order.getString("orderStatus"));
		assertEquals("1", order.getString("buySellType"));
		assertEquals("2", order.getString("orderQty"));

		driver.openFromMenu(ScreenId.ORDER_LIST);
		assertTrue(driver.runUntil(() -> rows().size() == 1, 10000));
		List<String> row = rows().get(0);
		assertTrue(row.toString(), row.contains("買"));
		assertTrue(row.toString(), row.contains("指値 " + order.getString("orderPrice")));
		assertTrue(row.toString(), row.contains("2"));
		// The list's titles name the row's columns, side by side in order, each above its value.
		assertTrue(driver.runUntil(() -> !driver.shown(OrderListItemLayout.class).isEmpty(), 5000));
		View shownRow = driver.shown(OrderListItemLayout.class).get(0);
		int[][] columns = {{R.id.tv1, R.id.currency_pair}, {R.id.tv2, R.id.type}, {R.id.tv3, R.id.po_bid_ask},
				{R.id.tv4, R.id.tv_cross_order}, {R.id.tv5, R.id.tv_execution_condition}, {R.id.tv6, R.id.tv_lot_Number}};
		List<String> titles = new ArrayList<>();
		int left = -1;
		for (int[] column : columns) {
			TextView title = driver.activity.findViewById(column[0]);
			titles.add(title.getText().toString());
			int[] at = new int[2], valueAt = new int[2];
			title.getLocationOnScreen(at);
			View value = shownRow.findViewById(column[1]);
			value.getLocationOnScreen(valueAt);
			assertTrue(title.getText() + " beside the one before, above its value", at[0] > left
					&& valueAt[0] >= at[0] && valueAt[0] + value.getWidth() <= at[0] + title.getWidth());
			left = at[0];
		}
		assertEquals(List.of("通貨ペア", "区分", "売買", "両建", "執行条件", "数量"), titles);

		// Checked, cancelled with the list's bulk-cancel button and confirmed.
		driver.tap(R.id.chklist);
		driver.tap(R.id.btn_bulk_cancel_order);
		driver.tap(driver.intoView(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok)));
		assertTrue(driver.runUntil(() -> rows().isEmpty(), 10000));
		assertEquals(0, driver.standInOpenOrders().length());
		assertEquals("8", orders().getJSONObject(0).getString("orderStatus"));
	}

	@Test
	public void ifDoneOrderIsPlacedAndListedAsItsTwoLinkedLegs() throws Exception {
		openNewOrderScreen();
		driver.tapSegment(R.id.seg_order_methods, 3);
		((EditText) driver.activity.findViewById(R.id.order_lot_input)).setText("3");
		// IF: sell limit (the screen fills in a price above the market); DONE: its buy-back limit.
		driver.tapSegment(R.id.seg_order_types_if, 1);
		driver.tapSegment(R.id.seg_sell_buy, 0);
		driver.executeOrder();
		assertTrue(driver.runUntil(() -> driver.standInOpenOrders().length() == 2, 10000));
		JSONArray legs = driver.standInOpenOrders();
		JSONObject ifLeg = leg(legs, "4");
		JSONObject doneLeg = leg(legs, "10");
		assertEquals(ifLeg.getString("orderId"), doneLeg.getString("orderId"));
		assertEquals("1", ifLeg.getString("orderStatus"));
		assertEquals("9", doneLeg.getString("orderStatus"));
		assertEquals("2", ifLeg.getString("buySellType"));
		assertEquals("1", doneLeg.getString("buySellType"));

		driver.openFromMenu(ScreenId.ORDER_LIST);
		assertTrue(driver.runUntil(() -> rows().size() == 2, 10000));
		String listed = rows().toString();
		assertTrue(listed, listed.contains("売, 両建なし, 指値 " + ifLeg.getString("orderPrice") + ", 3"));
		assertTrue(listed, listed.contains("買, 両建なし, 指値 " + doneLeg.getString("orderPrice") + ", 3"));
	}

	@Test
	public void historiesShowTheOrdersAndFillsTheStandInRecorded() throws Exception {
		// A market order of 4 lots, filled by the stand-in in a session of its own.
		driver.standInOrder("1", 4);
		JSONObject filled = orders().getJSONObject(0);
		assertEquals("17", filled.getString("orderStatus"));
		JSONObject fill = driver.standIn("contractSearchService/getContractInfomationByCondition", new JSONObject())
				.getJSONArray("contractSearchDtos").getJSONObject(0);

		driver.openFromMenu(ScreenId.ORDER_HISTORY);
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> !driver.shown(OrderHistoryContentLayout.class).isEmpty() && rows().size() == 1, 10000));
		String history = rows().get(0).toString();
		assertTrue(history, history.contains("買, なし, 成行 " + filled.getString("execPrice") + ", 4"));
		// The row's detail: that order's lots, side and fill price.
		driver.tap(driver.intoView(driver.shown(OrderHistoryContentLayout.OrderHistoryPagingItemLayout.class).get(0)));
		String[] order = {filled.getString("orderId"), "4", "買", filled.getString("execPrice")};
		assertTrue(driver.runUntil(() -> AppDriver.containsInOrder(detailTexts(OrderHistoryDetailContentLayout.class), order), 10000));

		driver.openFromMenu(ScreenId.DEALING_HISTORY);
		assertTrue(driver.runUntil(() -> !driver.shown(DealingHistoryContentLayout.class).isEmpty() && rows().size() == 1, 10000));
		String dealing = rows().get(0).toString();
		assertTrue(dealing, dealing.contains(fill.getString("rate") + ", -, 新規, 買, 4"));
		// The row's detail: that contract's side, lots and rate.
		driver.tap(driver.intoView(driver.shown(DealingHistoryContentLayout.DealingHistoryPagingItemLayout.class).get(0)));
		String[] contract = {filled.getString("orderId"), "買", "新規", "4", fill.getString("rate")};
		assertTrue(driver.runUntil(() -> AppDriver.containsInOrder(detailTexts(DealingHistoryDetailContentLayout.class), contract), 10000));
	}

	@Test
	public void conditionSavedWithAPairNoLongerDealtInStillOpens() {
		// A condition saved with a pair (code 9999) that the server no longer lists.
		Map<String, Object> saved = new HashMap<>();
		saved.put("cpCode", "9999");
		saved.put("isSave", true);
		driver.activity.getFXManager().getAppSettings().saveViewSettings("ORDERLIST", saved);
		driver.openFromMenu(ScreenId.ORDER_LIST);
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> !driver.shown(OrderListContentLayout.class).isEmpty()
				&& driver.shownTexts().contains("9999"), 10000));
	}

	// ---- steps ----

	private void openNewOrderScreen() {
		driver.openFromMenu(ScreenId.OPEN_ORDER);
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> !driver.shown(OpenOrderLayout.class).isEmpty(), 10000));
		driver.run(500);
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

	/**
	 * The texts of the rows of the shown detail screen of the given kind, as its list draws them when
	 * scrolled to (none while it is not shown).
	 */
	private List<String> detailTexts(Class<? extends View> screen) {
		List<String> texts = new ArrayList<>();
		List<? extends View> shown = driver.shown(screen);
		ListView list = shown.isEmpty() ? null : shown.get(0).findViewById(
				screen == OrderHistoryDetailContentLayout.class ? R.id.datail_list : R.id.list_rate);
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			texts.addAll(AppDriver.texts(list.getAdapter().getView(i, null, list)));
		}
		return texts;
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
