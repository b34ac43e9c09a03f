package jp.ralvovik.v2.ui.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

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

import app.trading.SymbolInfo;
import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.AppDriver;
import jp.ralvovik.v2.ui.order.quick.QuickOrderLayout;
import jp.ralvovik.v2.ui.rate.layout.RateListItemLayout;
import jp.ralvovik.v2.ui.rate.layout.RatePanelItemLayout;

/**
 * The rate screen's panel mode: the mode selector shows the same pairs as panels with their
 * prices, the chosen mode is what the next start shows, and a tapped panel's speed order orders
 * that panel's pair.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RatePanelTest {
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
	public void panelModeIsKeptAndATappedPanelOrdersItsPair() throws Exception {
		assertTrue(driver.runUntil(() -> pairs(RateListItemLayout.class).size() > 1, 30000));
		List<String> listed = pairs(RateListItemLayout.class);

		// The small panel: the same pairs (as many as the screen holds), each with a price.
		driver.tap(R.id.btn_rate_mode_panel_s);
		assertTrue(driver.runUntil(() -> panelsOf(listed) && priced(), 10000));

		// Ended and started again: the rate screen opens as panels.
		driver.restart();
		assertTrue(driver.runUntil(() -> panelsOf(listed) && priced(), 20000));
		assertTrue(driver.shown(RateListItemLayout.class).isEmpty());

		// A tap on the second panel, its menu's speed order: the order screen of that pair; 1 lot bought.
		RatePanelItemLayout panel = driver.shown(RatePanelItemLayout.class).get(1);
		SymbolInfo pair = panel.getCP();
		tap(panel);
		driver.tapPopoverItem("スピード注文");
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> !driver.shown(QuickOrderLayout.class).isEmpty(), 10000));
		assertTrue(driver.shownTexts().contains(pair.symbolText) || driver.shownTexts().contains(pair.currencyPairText));
		driver.tapSegment(R.id.order_lock_segment, 1);
		((EditText) driver.activity.findViewById(R.id.order_lot_input)).setText("1");
		driver.tap(R.id.id_order_rate_buy_btn);
		assertTrue(driver.dialogWith("成立", 10000) != null);

		JSONArray positions = driver.standIn("positionSearchService/getPositionInfomationByCondition", new JSONObject())
				.getJSONArray("positiontSearchDtos");
		assertEquals(1, positions.length());
		assertEquals(Integer.toString(pair.symbolCode), positions.getJSONObject(0).getString("symbolCode"));
		assertEquals("1", positions.getJSONObject(0).getString("positionQty"));
	}

	/** The pairs of the shown rows of the given kind, top to bottom. */
	private List<String> pairs(Class<? extends View> kind) {
		List<String> pairs = new ArrayList<>();
		for (View row : driver.shown(kind)) {
			SymbolInfo cp = kind == RatePanelItemLayout.class ? ((RatePanelItemLayout) row).getCP() : ((RateListItemLayout) row).getCP();
			if (cp != null) {
				pairs.add(cp.symbolText);
			}
		}
		return pairs;
	}

	/** Whether the shown panels (as many as the screen holds, two or more) are the listed pairs' first ones. */
	private boolean panelsOf(List<String> listed) {
		List<String> panels = pairs(RatePanelItemLayout.class);
		return panels.size() >= 2 && panels.equals(listed.subList(0, Math.min(panels.size(), listed.size())));
	}

	/** Whether every shown panel shows a bid and an ask. */
	private boolean priced() {
		for (RatePanelItemLayout panel : driver.shown(RatePanelItemLayout.class)) {
			for (int side : new int[] {R.id.layout_rate_panel_bid, R.id.layout_rate_panel_ask}) {
				if (!AppDriver.texts(panel.findViewById(side)).toString().matches(".*\\d.*")) {
					return false;
				}
			}
		}
		return true;
	}

	/** A touch on the window where v lies (an eighth in from its left), which reaches v only if it is on the screen and on top. */
	private void tap(View v) {
		int[] at = new int[2];
		driver.intoView(v).getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		float x = at[0] + v.getWidth() / 8f;
		float y = at[1] + v.getHeight() / 2f;
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		driver.run(100);
	}
}
