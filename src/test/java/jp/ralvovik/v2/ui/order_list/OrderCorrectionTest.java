package jp.ralvovik.v2.ui.order_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.math.BigDecimal;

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
import jp.ralvovik.v2.ui.order.open.OpenOrderLayout;

/**
 * Correcting a working order: from the order list's row menu the order screen opens on the
 * order, a new limit price is sent, the stand-in server keeps the order working at that price,
 * and the list and the order's detail show it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderCorrectionTest {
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
	public void limitOrderCorrectedFromTheListWorksAtTheNewPrice() throws Exception {
		// A limit buy of 2 lots from the new-order screen (the screen fills in a price below the market).
		driver.openFromMenu(ScreenId.OPEN_ORDER);
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> !driver.shown(OpenOrderLayout.class).isEmpty(), 10000));
		driver.run(500);
		driver.tapSegment(R.id.seg_order_types, 2);
		driver.tapSegment(R.id.seg_sell_buy, 1);
		((EditText) driver.activity.findViewById(R.id.order_lot_input)).setText("2");
		driver.executeOrder();
		assertTrue(driver.runUntil(() -> driver.standInOpenOrders().length() == 1, 10000));
		String placed = driver.standInOpenOrders().getJSONObject(0).getString("orderPrice");

		// The list's row menu: correct; 0.05 lower, confirmed.
		driver.openFromMenu(ScreenId.ORDER_LIST);
		assertTrue(driver.runUntil(() -> rowCount() == 1 && listRow() != null, 10000));
		driver.tap(driver.intoView(listRow()));
		driver.tapPopoverItem("注文訂正");
		assertTrue(driver.runUntil(() -> !driver.shown(OpenOrderLayout.class).isEmpty(), 5000));
		driver.run(500);
		EditText rate = driver.activity.findViewById(R.id.rate_input);
		assertEquals(0, new BigDecimal(placed).compareTo(new BigDecimal(rate.getText().toString())));
		BigDecimal lower = new BigDecimal(placed).subtract(new BigDecimal("0.05"));
		String corrected = lower.setScale(new BigDecimal(placed).scale()).toPlainString();
		rate.setText(corrected);
		driver.executeOrder();

		// The stand-in's order: still one, working, of 2 lots, at the new price.
		assertTrue(driver.runUntil(() -> {
			try {
				return new BigDecimal(driver.standInOpenOrders().getJSONObject(0).getString("orderPrice")).compareTo(lower) == 0;
			} catch (Exception e) {
				return false;
			}
		}, 10000));
		assertEquals(1, driver.standInOpenOrders().length());
		assertEquals("2", driver.standInOpenOrders().getJSONObject(0).getString("orderQty"));

		// The order's detail (from the row menu) shows the new price.
		driver.openFromMenu(ScreenId.ORDER_LIST);
		assertTrue(driver.runUntil(() -> listRow() != null && AppDriver.texts(listRow()).toString().contains(corrected), 10000));
		driver.tap(driver.intoView(listRow()));
		driver.tapPopoverItem("注文詳細");
		assertTrue(driver.runUntil(() -> !driver.shown(OrderDetailContentLayout.class).isEmpty() && detailRows().contains(corrected), 10000));
	}

	private int rowCount() {
		ListView list = driver.activity.findViewById(R.id.list_rate);
		return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** The order list's first drawn row, null while none is drawn. */
	private View listRow() {
		ListView list = driver.activity.findViewById(R.id.list_rate);
		return list == null || list.getChildCount() == 0 ? null : list.getChildAt(0);
	}

	/** The texts of the detail's rows, as its list draws them when scrolled to. */
	private String detailRows() {
		ListView list = driver.activity.findViewById(R.id.datail_list);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.append(AppDriver.texts(list.getAdapter().getView(i, null, list)));
		}
		return rows.toString();
	}

}
