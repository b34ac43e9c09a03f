package jp.ralvovik.v2.ui.order.close;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.AppDriver;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.order.confirm.OrderConfirmLayout;
import jp.ralvovik.v2.ui.position_list.layout.PositionListItemLayout;

/**
 * Settling one position: from the position list's row menu the close-order screen settles part of
 * a position at market; the stand-in server keeps the rest of it and moves the account's cash by
 * the settled part's profit/loss, and the position list shows what is left.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloseOrderJobsTest {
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
	public void closeOrderFromThePositionListSettlesPartOfThePosition() throws Exception {
		// A position of 3 lots, bought through the stand-in in a session of its own.
		driver.standInOrder("1", 3);
		long cashBefore = driver.standInCash();

		openCloseOrder();

		// Market, 2 of the 3 lots, the sell button, confirmed.
		driver.tapSegment(R.id.seg_order_types, 0);
		driver.run(200);
		((EditText) driver.activity.findViewById(R.id.close_order_lot_input)).setText("2");
		driver.tap(R.id.id_order_rate_sell_btn);
		assertTrue(driver.runUntil(() -> !driver.shown(OrderConfirmLayout.class).isEmpty(), 5000));
		driver.tap(R.id.order_confirm_execute_btn);
		Dialog filled = driver.dialogWith("成立", 10000);
		assertNotNull(filled);
		String result = AppDriver.texts(filled.getWindow().getDecorView()).toString();
		filled.dismiss();

		// The stand-in settled 2 lots: 1 is left, and cash moved by the settled part's profit/loss.
		JSONArray positions = driver.standIn("positionSearchService/getPositionInfomationByCondition", new JSONObject())
				.getJSONArray("positiontSearchDtos");
		assertEquals(1, positions.length());
		assertEquals("1", positions.getJSONObject(0).getString("positionQty"));
		JSONArray settled = driver.standIn("contractSearchService/getContractInfomationByCondition",
				new JSONObject().put("contractSearchConditionDto", new JSONObject().put("settleType", "2")))
				.getJSONArray("contractSearchDtos");
		assertEquals(1, settled.length());
		JSONObject contract = settled.getJSONObject(0);
		assertEquals("2", contract.getString("execQty"));
		assertEquals("2", contract.getString("side"));
		assertTrue(result, result.contains(contract.getString("settleExecRate") + "で成立"));
		assertEquals(cashBefore + Long.parseLong(contract.getString("totalProfitLoss")), driver.standInCash());

		// The app's position list shows the lot that is left.
		driver.openFromMenu(ScreenId.POSITION_LIST);
		assertTrue(driver.runUntil(() -> driver.shown(PositionListItemLayout.class).size() == 1
				&& text(driver.shown(PositionListItemLayout.class).get(0), R.id.po_exit_possible_qty).equals("1"), 10000));
	}

	/**
	 * A close order at a limit: the form opens in 指値 (the close-order type setting's default),
	 * where the rate buttons, which send market and streaming orders only, are not offered; the
	 * rate the form fills in is confirmed and executed, and the stand-in holds a working sell
	 * order of the whole position at that rate.
	 */
	@Test
	public void closeOrderAtALimitIsPlacedForThePosition() throws Exception {
		driver.standInOrder("1", 3);
		openCloseOrder();

		assertTrue(((RadioButton) ((ViewGroup) driver.activity.findViewById(R.id.seg_order_types)).getChildAt(2)).isChecked());
		assertTrue(driver.activity.findViewById(R.id.rate_input).isShown());
		assertFalse(driver.activity.findViewById(R.id.id_order_rate_sell_btn).isShown());
		String rate = ((EditText) driver.activity.findViewById(R.id.rate_input)).getText().toString();
		driver.executeOrder();

		assertTrue(driver.runUntil(() -> driver.standInOpenOrders().length() == 1, 10000));
		JSONObject order = driver.standInOpenOrders().getJSONObject(0);
		assertEquals("2", order.getString("buySellType"));
		assertEquals("3", order.getString("orderQty"));
		assertEquals(rate, order.getString("orderPrice"));
	}

	/**
	 * The form's other methods, by taps: a 時間指定 order of one lot and then an OCO order of the
	 * other (its cancel-other box cleared, so the first stays); the stand-in holds both, each leg of
	 * one lot, and 注文一覧 lists them.
	 */
	@Test
	public void timedAndOcoCloseOrdersArePlacedAndListed() throws Exception {
		driver.standInOrder("1", 2);
		String close = "tap:currency_pair,tap:~決済注文,wait:500,tap:~%s,type:close_order_lot_input=1,%stap:btn_order_confirm,"
				+ "tap:~注文実行,wait:1000,tap:~閉じる,";
		driver.steps("tap:btn_left,tap:~ポジション一覧,type:login_user_id=demo,type:login_password=demo1234,tap:login_button,wait:2000,"
				+ String.format(close, "時間指定", "") + String.format(close, "OCO", "tap:cancel_other_check_box,")
				+ "tap:btn_left,tap:~注文一覧,wait:1000");

		JSONArray orders = driver.standInOpenOrders();
		List<String> held = new ArrayList<>();
		for (int i = 0; i < orders.length(); i++) {
			held.add(orders.getJSONObject(i).getString("orderType") + "x" + orders.getJSONObject(i).getString("orderQty"));
		}
		assertTrue(held.toString(), held.size() == 3 && held.containsAll(List.of("11x1", "2x1", "3x1")));
		List<String> texts = driver.shownTexts();
		for (String condition : new String[] {"時指 ", "指値 ", "逆指 "}) {
			assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith(condition)));
		}
	}

	/** Logs in on the position list and opens the close-order screen from its one row's menu. */
	private void openCloseOrder() {
		driver.openFromMenu(ScreenId.POSITION_LIST);
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> driver.shown(PositionListItemLayout.class).size() == 1, 10000));

		// The row's menu, its close-order item.
		driver.tap(driver.intoView(driver.shown(PositionListItemLayout.class).get(0)));
		assertTrue(driver.runUntil(() -> menuItem("決済注文") != null, 5000));
		driver.tap(driver.intoView(menuItem("決済注文")));
		assertTrue(driver.runUntil(() -> !driver.shown(CloseOrderLayout.class).isEmpty(), 5000));
		driver.run(500);
	}

	/** The item of the shown row menu (a popup) with the given label, null while not shown. */
	private Button menuItem(String label) {
		PopupWindow menu = Shadows.shadowOf(driver.activity.getApplication()).getLatestPopupWindow();
		if (menu != null && menu.isShowing()) {
			for (Button item : buttons(menu.getContentView())) {
				if (item.getText().toString().equals(label)) {
					return item;
				}
			}
		}
		return null;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static List<Button> buttons(View view) {
		List<Button> found = new ArrayList<>();
		if (view instanceof Button) {
			found.add((Button) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(buttons(((ViewGroup) view).getChildAt(i)));
			}
		}
		return found;
	}
}
