package jp.ralvovik.v2.ui.order.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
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
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.AppDriver;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.order.all_close.AllCloseOrderLayout;
import jp.ralvovik.v2.ui.position_list.PositionListContentLayout;
import jp.ralvovik.v2.ui.position_list.layout.PositionListItemLayout;

/**
 * A market order and its settlement: a quick order is filled by the stand-in server at its price,
 * summed up on the quick order screen and listed in the position list with that quantity and
 * price; settling all positions empties the position list and moves the account's cash by the
 * settled profit/loss.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketOrderTest {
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
	public void quickOrderIsFilledAndListedInThePositionList() throws Exception {
		driver.openFromMenu(ScreenId.QUICK_ORDER);
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> !driver.shown(QuickOrderLayout.class).isEmpty(), 10000));

		// Ordering unlocked; 100 lots need more margin than the account's cash: the stand-in's
		// refusal is shown and nothing is bought.
		driver.tapSegment(R.id.order_lock_segment, 1);
		((EditText) driver.activity.findViewById(R.id.order_lot_input)).setText("100");
		driver.tap(R.id.id_order_rate_buy_btn);
		Dialog refused = driver.dialogWith("証拠金が不足しています。", 10000);
		assertNotNull(refused);
		refused.dismiss();
		assertEquals(0, driver.standIn("positionSearchService/getPositionInfomationByCondition", new JSONObject())
				.getJSONArray("positiontSearchDtos").length());
		driver.run(1000);

		// 3 lots, the buy button.
		((EditText) driver.activity.findViewById(R.id.order_lot_input)).setText("3");
		driver.tap(R.id.id_order_rate_buy_btn);
		Dialog filled = driver.dialogWith("成立", 10000);
		assertNotNull(filled);
		String result = AppDriver.texts(filled.getWindow().getDecorView()).toString();
		filled.dismiss();

		// The stand-in's position: bought, 3 lots, at the price it filled.
		JSONArray positions = driver.standIn("positionSearchService/getPositionInfomationByCondition", new JSONObject())
				.getJSONArray("positiontSearchDtos");
		assertEquals(1, positions.length());
		JSONObject position = positions.getJSONObject(0);
		assertEquals("1", position.getString("side"));
		assertEquals("3", position.getString("positionQty"));
		assertTrue(result, result.contains(position.getString("execPrice") + "で成立"));

		// The screen's own summary of the pair's positions: 3 lots bought at that price, none sold.
		View screen = driver.activity.getWindow().getDecorView();
		assertTrue(driver.runUntil(() -> text(screen, R.id.buy_pos_lot_value).trim().equals("3"), 5000));
		assertEquals(position.getString("execPrice"), text(screen, R.id.buy_pos_rate_value));
		assertEquals("0", text(screen, R.id.sell_pos_lot_value).trim());

		driver.openFromMenu(ScreenId.POSITION_LIST);
		assertTrue(driver.runUntil(() -> driver.shown(PositionListItemLayout.class).size() == 1, 10000));
		PositionListItemLayout row = driver.shown(PositionListItemLayout.class).get(0);
		assertEquals("買", text(row, R.id.po_bid_ask));
		assertEquals("3", text(row, R.id.po_exit_possible_qty));
		assertEquals(0, new BigDecimal(position.getString("execPrice")).compareTo(new BigDecimal(text(row, R.id.po_exec_price))));
		// The row stands in its header's columns, not as a stack of lines: many rows fit a screen.
		assertTrue(row.getHeight() + " of " + screen.getHeight(), row.getHeight() * 8 < screen.getHeight());
		// The header names its sort order once: the chooser behind the label only opens the choices.
		assertFalse(driver.activity.findViewById(R.id.chooser_order).isShown());
	}

	@Test
	public void allCloseSettlesThePositionAndMovesCashByItsProfitLoss() throws Exception {
		// A position of 2 lots, bought through the stand-in in a session of its own.
		driver.standInOrder("1", 2);
		long cashBefore = driver.standInCash();

		driver.openFromMenu(ScreenId.POSITION_LIST);
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> driver.shown(PositionListItemLayout.class).size() == 1, 10000));

		// All-close from the menu, confirmed on its action sheet.
		driver.openFromMenu(ScreenId.ALL_CLOSE_ORDERS);
		assertTrue(driver.runUntil(() -> !driver.shown(AllCloseOrderLayout.class).isEmpty(), 10000));
		driver.run(500);
		// The pair button names the choice it starts with; the titles name the row's columns.
		assertTrue(driver.shownTexts().containsAll(List.of("全通貨ペア", "通貨ペア", "数量", "売買", "平均価格", "pips", "評価損益")));
		driver.tap(R.id.btn_all_close_order);
		AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(sheet != null && sheet.isShowing());
		assertEquals(List.of("全ポジション決済", "キャンセル"), AppDriver.texts(sheet.getWindow().getDecorView()));
		driver.tap(driver.intoView(sheet.findViewById(R.id.btn1)));
		Dialog sent = driver.dialogWith("全決済注文の送信が完了しました", 10000);
		assertNotNull(sent);
		sent.dismiss();

		// The stand-in settled it: cash moved by the settled contract's profit/loss.
		JSONArray contracts = driver.standIn("contractSearchService/getContractInfomationByCondition",
				new JSONObject().put("contractSearchConditionDto", new JSONObject().put("settleType", "2")))
				.getJSONArray("contractSearchDtos");
		assertEquals(1, contracts.length());
		assertEquals(cashBefore + Long.parseLong(contracts.getJSONObject(0).getString("totalProfitLoss")), driver.standInCash());

		// The app's position list is empty.
		driver.openFromMenu(ScreenId.POSITION_LIST);
		assertTrue(driver.runUntil(() -> !driver.shown(PositionListContentLayout.class).isEmpty(), 10000));
		driver.run(1000);
		assertEquals(0, driver.shown(PositionListItemLayout.class).size());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
