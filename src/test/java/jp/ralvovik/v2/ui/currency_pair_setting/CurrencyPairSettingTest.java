/*
 * Checks that the order and on/off switches set on the currency pair settings screen decide what
 * the rate list shows. Unlike the other tests here, setUp only creates the driver and the test
 * starts the app itself. ratePairs collects pair names under every shown RateContentLayout,
 * keeping only texts that driverShownIn finds with that layout among their ancestors, and row
 * finds a settings row by the pair name in its text view. The test records the rate list, moves
 * and hides rows, goes back to the rate list and compares it with the expected order.
 */
package jp.ralvovik.v2.ui.currency_pair_setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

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
import jp.ralvovik.v2.ui.currency_pair_setting.layout.CurrencyPairItemLayout;
import jp.ralvovik.v2.ui.rate.RateContentLayout;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CurrencyPairSettingTest {
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/** The pair names the rate list shows, top to bottom. */
	private List<String> ratePairs() {
		List<String> pairs = new ArrayList<>();
		for (RateContentLayout rate : driver.shown(RateContentLayout.class)) {
			for (TextView text : driverShownIn(rate)) {
				// Only texts shaped as three capitals, slash, three capitals count, e.g. USD/JPY;
				// prices and other labels are skipped.
				if (text.getText().toString().matches("[A-Z]{3}/[A-Z]{3}")) {
					pairs.add(text.getText().toString());
				}
			}
		}
		return pairs;
	}

	private List<TextView> driverShownIn(android.view.View root) {
		List<TextView> found = new ArrayList<>();
		for (TextView text : driver.shown(TextView.class)) {
			// Walks up the parent chain and stops at the first ancestor equal to root, adding the
			// text once.
			for (android.view.ViewParent p = text.getParent(); p != null; p = p.getParent()) {
				if (p == root) {
					found.add(text);
					break;
				}
			}
		}
		return found;
	}

	private CurrencyPairItemLayout row(String pair) {
		for (CurrencyPairItemLayout item : driver.shown(CurrencyPairItemLayout.class)) {
			if (((TextView) item.findViewById(R.id.text)).getText().toString().equals(pair)) {
				return item;
			}
		}
		// A missing row fails the test at once instead of returning null.
		throw new AssertionError("no row " + pair);
	}

	/**
	 * Moving a pair to the top and switching another off in the currency pair settings changes
	 * the rate list: the moved pair comes first, the switched-off one is gone, the rest keep
	 * their order.
	 */
	@Test
	public void reorderAndHidePairsChangeTheRateList() {
		driver.start();
		// All six pairs must be shown before the list is recorded, or before would hold a partial
		// list.
		assertTrue(driver.runUntil(() -> ratePairs().size() == 6, 30000));
		List<String> before = ratePairs();

		driver.openFromMenu(ScreenId.CURRENCY_PAIRS_SETTING);
		assertTrue(driver.runUntil(() -> !driver.shown(CurrencyPairContentLayout.class).isEmpty(), 5000));
		String last = before.get(before.size() - 1);
		String hidden = before.get(0);
		// The last pair dragged by its handle up to the top row, then the first one's switch tapped off.
		View handle = row(last).findViewById(R.id.drag_handle);
		// Handles in screen order: the first belongs to the top row, and the dragged handle's
		// index among them picks it in the drag step.
		List<View> handles = driver.onScreen().stream().filter(v -> v.getId() == R.id.drag_handle).collect(Collectors.toList());
		int[] from = new int[2];
		int[] to = new int[2];
		handle.getLocationInWindow(from);
		handles.get(0).getLocationInWindow(to);
		// The drag distance is the vertical gap between the handles, e.g. from y 900 to y 300
		// gives -600, moving the row up to the top.
		driver.steps("drag:drag_handle@" + handles.indexOf(handle) + "=0," + (to[1] - from[1]));
		assertEquals(last, ((TextView) driver.shown(CurrencyPairItemLayout.class).get(0).findViewById(R.id.text)).getText().toString());
		driver.tap(row(hidden).getSwitcher());
		// Lets the switch's toggle settle before its state is read.
		driver.run(100);
		assertFalse(row(hidden).getSwitcher().isChecked());

		driver.openFromMenu(ScreenId.RATE);
		// Five pairs remain once one is switched off.
		assertTrue(driver.runUntil(() -> ratePairs().size() == 5, 10000));
		List<String> expected = new ArrayList<>(before);
		expected.remove(last);
		expected.remove(hidden);
		// Expected order: before without the moved and hidden pairs, with the moved pair then put
		// in front.
		expected.add(0, last);
		assertEquals(expected, ratePairs());
	}
}
