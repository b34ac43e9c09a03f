package jp.ralvovik.v2.ui.currency_pair_setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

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
			for (android.view.ViewParent p = text.getParent(); p != null; p = p.getParent()) {
				if (p == root) {
					found.add(text);
					break;
				}
			}
		}
		return found;
	}

	private int row(DragSortListView list, String pair) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (pair.equals(((jp.ralvovik.v2.ui.currency_pair_setting.data.CurrencyPairInfo) list.getItemAtPosition(i)).getSymbolText())) {
				return i;
			}
		}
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
		assertTrue(driver.runUntil(() -> ratePairs().size() == 6, 30000));
		List<String> before = ratePairs();

		driver.openFromMenu(ScreenId.CURRENCY_PAIRS_SETTING);
		assertTrue(driver.runUntil(() -> !driver.shown(CurrencyPairContentLayout.class).isEmpty(), 5000));
		DragSortListView list = driver.activity.findViewById(R.id.draglist);
		String last = before.get(before.size() - 1);
		String hidden = before.get(0);
		list.moveItem(row(list, last), 0);
		driver.run(100);
		for (CurrencyPairItemLayout item : driver.shown(CurrencyPairItemLayout.class)) {
			if (((TextView) item.findViewById(R.id.text)).getText().toString().equals(hidden)) {
				item.getSwitcher().performClick();
			}
		}
		driver.run(100);

		driver.openFromMenu(ScreenId.RATE);
		assertTrue(driver.runUntil(() -> ratePairs().size() == 5, 10000));
		List<String> expected = new ArrayList<>(before);
		expected.remove(last);
		expected.remove(hidden);
		expected.add(0, last);
		assertEquals(expected, ratePairs());
	}
}
