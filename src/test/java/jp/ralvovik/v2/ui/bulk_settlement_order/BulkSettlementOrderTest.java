package jp.ralvovik.v2.ui.bulk_settlement_order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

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

import app.picker.NumberPickerDialog;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.AppDriver;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.order.all_close.AllCloseOrderRow;
import jp.ralvovik.v2.ui.order.close.CloseOrderLayout;
import jp.ralvovik.v2.ui.order.confirm.OrderConfirmLayout;

/**
 * Bulk settlement (ScreenId BULK_SETTLEMENT_ORDER): from the all-close screen's row of one pair and
 * side, the bulk settlement list shows that side's positions, all checked; the checked ones are
 * settled at market in one order, each by the lot picked on its row (the whole position unless
 * changed), the unchecked one and the other side's position stay, and the account's cash moves by
 * the settled positions' profit/loss.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BulkSettlementOrderTest {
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
	public void bulkSettlementSettlesTheCheckedPositionsOfOneSide() throws Exception {
		// Bought 3, 2 and 1 lots and sold 1, through the stand-in in a session of its own.
		String bought3 = driver.standInOrder("1", 3);
		String bought2 = driver.standInOrder("1", 2);
		driver.standInOrder("1", 1);
		String sold = driver.standInOrder("2", 1);
		long cashBefore = driver.standInCash();

		driver.openFromMenu(ScreenId.ALL_CLOSE_ORDERS);
		assertTrue(driver.login("demo", "demo1234"));
		// The buy side's row of the pair, then the bulk settlement button.
		assertTrue(driver.runUntil(() -> buyRow() != null, 10000));
		driver.tap(buyRow());
		driver.run(200);
		driver.steps("tap:btn_bulk_settlement_order");
		assertTrue(driver.runUntil(() -> !driver.shown(BulkSettlementOrderContentLayout.class).isEmpty()
				&& listed() == 3, 10000));
		assertEquals("3", footer(R.id.position_number));
		assertEquals("6", footer(R.id.position_sum));

		// The 2-lot position is unchecked; the 3-lot one's lot is turned to 1 on its picker's wheel
		// (two rows down from 3); the 1-lot position is left as it is.
		driver.tap(row("2").findViewById(R.id.chklist));
		driver.tap(row("3").findViewById(R.id.lotnum_change));
		assertTrue(driver.runUntil(() -> ShadowDialog.getLatestDialog() instanceof NumberPickerDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 2000));
		driver.steps("drag:spinner_item=0," + driver.find("spinner_item").getHeight() * 2 / 5 + ",tap:ok_btn");
		assertEquals("1", ((TextView) row("3").findViewById(R.id.lotnum_change)).getText().toString());
		assertEquals("2", footer(R.id.position_number));
		assertEquals("2", footer(R.id.position_sum));

		// On to the close-order screen: the form shows its methods, order types and confirm button
		// (it scrolls to them), but no lot input (the checked positions are settled whole).
		driver.tap(R.id.btn_bulk_settlement_order_ok);
		assertTrue(driver.runUntil(() -> !driver.shown(CloseOrderLayout.class).isEmpty(), 5000));
		driver.run(500);
		assertTrue(scrolledOnScreen(driver.activity.findViewById(R.id.seg_order_methods)));
		assertTrue(scrolledOnScreen(driver.activity.findViewById(R.id.btn_order_confirm)));
		assertFalse(driver.activity.findViewById(R.id.close_order_lot_input).isShown());
		// Market, the sell button, confirmed.
		View market = ((ViewGroup) driver.activity.findViewById(R.id.seg_order_types)).getChildAt(0);
		assertTrue(scrolledOnScreen(market));
		driver.tap(market);
		View sell = driver.activity.findViewById(R.id.id_order_rate_sell_btn);
		assertTrue(scrolledOnScreen(sell));
		driver.tap(sell);
		assertTrue(driver.runUntil(() -> !driver.shown(OrderConfirmLayout.class).isEmpty(), 5000));
		driver.tap(R.id.order_confirm_execute_btn);
		Dialog filled = driver.dialogWith("成立", 10000);
		assertNotNull(filled);
		assertTrue(AppDriver.texts(filled.getWindow().getDecorView()).toString().contains("2件の決済注文"));

		// The stand-in settled the two checked positions in full; the others are as they were.
		Map<String, String> left = new HashMap<>();
		JSONArray positions = driver.standIn("positionSearchService/getPositionInfomationByCondition", new JSONObject())
				.getJSONArray("positiontSearchDtos");
		for (int i = 0; i < positions.length(); i++) {
			left.put(positions.getJSONObject(i).getString("entryCiOrderId"), positions.getJSONObject(i).getString("positionQty"));
		}
		assertEquals(Map.of(bought3, "2", bought2, "2", sold, "1"), left);
		JSONArray settled = driver.standIn("contractSearchService/getContractInfomationByCondition",
				new JSONObject().put("contractSearchConditionDto", new JSONObject().put("settleType", "2")))
				.getJSONArray("contractSearchDtos");
		assertEquals(2, settled.length());
		long profitLoss = 0;
		long lots = 0;
		for (int i = 0; i < settled.length(); i++) {
			profitLoss += Long.parseLong(settled.getJSONObject(i).getString("totalProfitLoss"));
			lots += Long.parseLong(settled.getJSONObject(i).getString("execQty"));
		}
		assertEquals(2, lots);
		assertEquals(cashBefore + profitLoss, driver.standInCash());
	}

	/** Scrolls the form to the view, as a swipe does; whether the view is then on screen. */
	private boolean scrolledOnScreen(View view) {
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		driver.run(100);
		return view.isShown() && view.getGlobalVisibleRect(new Rect());
	}

	/** The all-close screen's row of the buy side, null while not listed. */
	private AllCloseOrderRow buyRow() {
		for (AllCloseOrderRow row : driver.shown(AllCloseOrderRow.class)) {
			if (AppDriver.texts(row).contains("買")) {
				return row;
			}
		}
		return null;
	}

	/** The shown row of the bulk settlement list whose position has the given lot. */
	private View row(String lot) {
		ListView list = driver.activity.findViewById(R.id.listview);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i).findViewById(R.id.lotnumber)).getText().toString().equals(lot)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row of " + lot + " lots");
	}

	/** The rows of the bulk settlement list. */
	private int listed() {
		ListView list = driver.activity.findViewById(R.id.listview);
		return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	private String footer(int id) {
		return ((TextView) driver.activity.findViewById(id)).getText().toString();
	}
}
