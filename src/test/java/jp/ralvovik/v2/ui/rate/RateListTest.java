package jp.ralvovik.v2.ui.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import app.trading.AppConfig;
import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.AppDriver;
import jp.ralvovik.v2.ui.currency_pair_setting.CurrencyPairContentLayout;
import jp.ralvovik.v2.ui.currency_pair_setting.data.CurrencyPairInfo;
import jp.ralvovik.v2.ui.rate.layout.RateListItemLayout;

/**
 * The order of the currency pairs: before the user has set one, the rate list shows the pairs of
 * the displayCurrencyPair setting, and the currency pair setting (opened from the rate screen's
 * settings button) lists every pair, in the order of the server's symbolSequence.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RateListTest {
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	@Test
	public void pairsRunInTheServersSequence() throws Exception {
		assertTrue(driver.startAtRateList(20000));

		// symbolSequence -> pair, of every pair and of the shown ones, as the stand-in sends them
		TreeMap<Integer, String> all = new TreeMap<>();
		TreeMap<Integer, String> shown = new TreeMap<>();
		List<Integer> shownCodes = new ArrayList<>();
		for (int code : (int[]) AppConfig.get("displayCurrencyPair")) {
			shownCodes.add(code);
		}
		JSONArray symbols = driver.post("/condor-server-ws/services/orderRuleService/getMarketCondition",
				new JSONObject().put("companyId", "1").put("channel", "1").put("locale", "1")).getJSONArray("marketConditionDtos");
		for (int i = 0; i < symbols.length(); i++) {
			JSONObject s = symbols.getJSONObject(i);
			int sequence = Integer.parseInt(s.getString("symbolSequence"));
			all.put(sequence, s.getString("symbolText"));
			if (shownCodes.contains(Integer.parseInt(s.getString("symbolCode")))) {
				shown.put(sequence, s.getString("symbolText"));
			}
		}

		List<String> expected = new ArrayList<>(shown.values());
		assertTrue(driver.runUntil(() -> ratePairs().size() == expected.size(), 15000));
		assertEquals(expected, ratePairs());

		// The rate screen's settings button (shown in its top bar) offers the currency pair setting.
		View settings = driver.activity.findViewById(R.id.img_rate_setting);
		assertTrue(settings.getWidth() > 0 && settings.getHeight() > 0);
		driver.tap(driver.intoView(settings));
		driver.tapPopoverItem("通貨ペア表示設定");
		assertTrue(driver.runUntil(() -> !driver.shown(CurrencyPairContentLayout.class).isEmpty(), 5000));
		DragSortListView list = driver.activity.findViewById(R.id.draglist);
		List<String> setting = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			setting.add(((CurrencyPairInfo) list.getItemAtPosition(i)).getSymbolText());
		}
		assertEquals(new ArrayList<>(all.values()), setting);
	}

	/** The pairs of the rate list's rows, top to bottom. */
	private List<String> ratePairs() {
		List<String> pairs = new ArrayList<>();
		for (RateListItemLayout row : driver.shown(RateListItemLayout.class)) {
			if (row.getCP() != null) {
				pairs.add(row.getCP().symbolText);
			}
		}
		return pairs;
	}
}
