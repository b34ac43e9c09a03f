/*
 * Exercises the swap transfer screen through AppDriver. One test buys a position through the app's
 * TradingClient and advances the server a day with changeDay. It then follows the swap from the
 * position data through the screen's list, summary, confirmation and execution into the account's
 * cash. The other test saves view settings with a pair code the server does not list and checks
 * the screen still opens with it. position() reads the first position from the
 * positionSearchService reply, so screen values are compared with what the server holds.
 */
package jp.ralvovik.v2.ui.swap_transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ListView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import app.trading.HedgeFlag;
import app.trading.OrderRequestBuilder;
import app.trading.ExecutionType;
import app.trading.Position;
import app.trading.Side;
import app.trading.TradingClient;
import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.AppDriver;
import jp.ralvovik.v2.base.ScreenId;

/**
 * The swap transfer: after a day change on the stand-in, a bought USD/JPY position holds swap;
 * the swap transfer screen, opened again, lists it, and transferring it moves the swap into the account's cash
 * and leaves the position without swap.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwapTransferTest {
	/**
	 * Grouping with no decimals, for example 12345 as "12,345", matching the amounts the screen
	 * prints before "円".
	 */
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

	@Test
	public void accruedSwapIsTransferredIntoCash() throws Exception {
		driver.openFromMenu(ScreenId.SWAP_TRANSFER);
		assertTrue(driver.login("demo", "demo1234"));
		TradingClient client = driver.activity.raptor;
		OrderRequestBuilder builder = new OrderRequestBuilder();
		// Builds a buy of 2 for symbol id 2001 with ExecutionType.NARI, passing null for the price
		// and other optional arguments.
		builder.buildNormalOrder(client.symbolTable.getById(2001), HedgeFlag.ARI, Side.BUY, 2, ExecutionType.NARI, null, null, null,
				null, null, null, driver.activity.getFXManager().getAppSettings());
		// The order goes straight through the order service, so the position exists before the
		// screen is used. The wait below is on the client's own position map.
		client.orderService.orderWithType("通常注文", builder);
		assertTrue(driver.runUntil(() -> client.refreshState.positions.size() == 1, 10000));

		// changeDay must come after the position is held. The swap read next is the server's value
		// and must be positive so the transfer has something to move.
		driver.server.changeDay();
		long swap = position().getLong("openSwapProfitLoss");
		assertTrue(swap > 0);
		// The client's copy of the swap must equal the server's before the screen is reopened, so
		// the list shows this amount.
		assertTrue(driver.runUntil(() -> ((Position) client.refreshState.positions.values().iterator().next()).getSwap().value == swap, 10000));
		// The screen lists the positions that hold swap when it opens (a shown list only updates the rows it has).
		driver.openFromMenu(ScreenId.SWAP_TRANSFER);
		ListView list = driver.activity.findViewById(R.id.swap_transfer_list_view);
		assertTrue(driver.runUntil(() -> list.getAdapter().getCount() == 1, 10000));
		// Checking the single row makes the summary show one item and its swap total, as asserted
		// next.
		driver.tap(driver.intoView(driver.row(list, 0).findViewById(R.id.checkbox)));
		assertTrue(driver.shownTexts().contains("1件") && driver.shownTexts().contains(YEN.format(swap) + "円"));
		Button execute = driver.activity.findViewById(R.id.execute_button);
		// length() is the button's text length, so the button must carry a label before it is
		// tapped.
		assertTrue(execute.length() > 0);
		driver.tap(driver.intoView(execute));
		assertTrue(driver.runUntil(() -> driver.shownTexts().containsAll(List.of("スワップ振替確認", "1件", YEN.format(swap) + "円")), 5000));
		// The confirmation's button is found by its label among all shown buttons, and get()
		// throws if no button carries it.
		driver.tap(driver.intoView(driver.shown(Button.class).stream().filter(b -> "振替実行".contentEquals(b.getText())).findFirst().get()));

		// The same ListView found before the transfer must end with no rows, and the count text
		// must read 0件.
		assertTrue(driver.runUntil(() -> list.getAdapter().getCount() == 0 && driver.shownTexts().contains("0件"), 10000));
		assertEquals(0, position().getLong("openSwapProfitLoss"));
		JSONObject info = driver.standIn("accountReferenceService/getAccountInfo", new JSONObject()).getJSONObject("accountMarginInfoDto");
		// Cash rises by exactly the swap. For example, a swap of 120 gives 3,000,120 from the
		// starting 3,000,000.
		assertEquals(3_000_000 + swap, info.getLong("cashAmount"));
	}

	@Test
	public void conditionSavedWithAPairNoLongerDealtInStillOpens() {
		// A condition saved with a pair (code 9999) that the server no longer lists.
		Map<String, Object> saved = new HashMap<>();
		// The condition is saved before the screen opens, so the screen starts from a selection
		// whose code is not among the server's pairs.
		saved.put("cpCode", "9999");
		saved.put("isSave", true);
		driver.activity.getFXManager().getAppSettings().saveViewSettings("SWAPTRANSFER", saved);
		driver.openFromMenu(ScreenId.SWAP_TRANSFER);
		assertTrue(driver.login("demo", "demo1234"));
		// The saved code itself must be shown, so the saved condition was read back rather than
		// dropped.
		assertTrue(driver.runUntil(() -> driver.activity.findViewById(R.id.swap_transfer_list_view) != null
				&& driver.shownTexts().contains("9999"), 10000));
	}

	/**
	 * Called after changeDay to take the swap, and after the transfer to see it at 0.
	 */
	private JSONObject position() throws Exception {
		return driver.standIn("positionSearchService/getPositionInfomationByCondition", new JSONObject())
				.getJSONArray("positiontSearchDtos").getJSONObject(0);
	}
}
