package jp.ralvovik.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.v2.ui.rate.layout.RateListItemLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;


/**
 * The app's start against the stand-in server: MainActivity passes the version check, opens the
 * rate list (launch_view's default), and the list shows a price that the stand-in moved to and sent
 * on the websocket. Native graphics: the app measures text for its shortcut icons, which the
 * legacy graphics shadows give no size.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
	private AppDriver driver;

	@Before
	public void startServer() throws Exception {
		driver = new AppDriver();
	}

	@After
	public void stopServer() {
		driver.close();
	}

	@Test
	public void startShowsTheRateListWithPricesFromTheWebsocket() throws Exception {
		driver.start();
		View screen = driver.activity.getWindow().getDecorView();

		// The first prices shown, then a row whose bid has moved since: only the websocket moves it.
		Map<String, String> first = new LinkedHashMap<>();
		assertTrue("no rate list with prices within 30 s", driver.runUntil(() -> {
			first.putAll(shownBids(screen));
			return !first.isEmpty();
		}, 30000));
		String[] moved = new String[2];
		assertTrue("no price moved on the rate list within 30 s", driver.runUntil(() -> {
			for (Map.Entry<String, String> row : shownBids(screen).entrySet()) {
				String before = first.get(row.getKey());
				if (before != null && !before.equals(row.getValue())) {
					moved[0] = row.getKey();
					moved[1] = row.getValue();
					return true;
				}
			}
			return false;
		}, 30000));
		String pair = moved[0];
		String bid = moved[1];

		// The stand-in's own tick history of that pair holds the bid shown.
		String code = null;
		JSONArray symbols = post("/condor-server-ws/services/orderRuleService/getMarketCondition", new JSONObject())
				.getJSONArray("marketConditionDtos");
		for (int i = 0; i < symbols.length(); i++) {
			if (symbols.getJSONObject(i).getString("symbolText").equals(pair)) {
				code = symbols.getJSONObject(i).getString("symbolCode");
			}
		}
		assertNotNull("the stand-in has no pair " + pair, code);
		JSONObject request = new JSONObject().put("chartDataDtos",
				new JSONArray().put(new JSONObject().put("symbolCode", code).put("maxCount", 3000)));
		JSONArray ticks = post("/condor-server-ws/services/chartLogService/getTickLog", request)
				.getJSONArray("tickDtos").getJSONObject(0).getJSONArray("tickLogDtos");
		List<String> bids = new ArrayList<>();
		boolean sent = false;
		for (int i = 0; i < ticks.length(); i++) {
			String sentBid = ticks.getJSONObject(i).getString("bidRate");
			bids.add(sentBid);
			sent |= new BigDecimal(sentBid).compareTo(new BigDecimal(bid)) == 0;
		}
		assertTrue(pair + " shows bid " + bid + ", not among the stand-in's " + bids.size() + " ticks", sent);
	}

	/** currency pair -> bid text of each rate list row shown with a price. */
	private static Map<String, String> shownBids(View view) {
		Map<String, String> bids = new LinkedHashMap<>();
		if (view instanceof RateListItemLayout) {
			String pair = ((TextView) view.findViewById(R.id.text_rate_currency)).getText().toString();
			String bid = ((TextView) view.findViewById(R.id.text_rate_bid)).getText().toString();
			if (!pair.isEmpty() && !bid.isEmpty()) {
				bids.put(pair, bid);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				bids.putAll(shownBids(((ViewGroup) view).getChildAt(i)));
			}
		}
		return bids;
	}

	private JSONObject post(String path, JSONObject body) throws Exception {
		return driver.post(path, body.put("companyId", "1").put("channel", "1").put("locale", "1"));
	}
}
