package jp.ralvovik.v2.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.AppDriver;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.order_list.layout.ListHistoryFooterItemLayout;

/**
 * The news screen after login, against the stand-in server: the headlines it announced, newest
 * first and 20 to a page, and the detail of a tapped headline.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsTest {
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

	/**
	 * The list shows the stand-in's headlines with their announce time and vendor, newest first; the
	 * read-more row below the first 20 loads the older ones. A tap opens the headline's body
	 * (its line breaks kept), and the page-down button goes on to the next older headline.
	 */
	@Test
	public void headlinesAndTheDetailOfATappedOne() throws Exception {
		for (int i = 1; i <= 22; i++) {
			driver.server.addNews(1, "見出し" + i, "本文" + i + "\n二行目");
		}
		driver.openFromMenu(ScreenId.NEWS);
		assertTrue(driver.login("demo", "demo1234"));
		JSONArray announced = post("newsSearchService/searchNewsRequiredVendorId", new JSONObject().put("headLineSearchConditionDto",
				new JSONObject().put("vendorIds", new JSONArray().put("1")))).getJSONArray("headLineDtos");
		String newest = announced.getJSONObject(0).getString("headLine");
		// The vendor (1, Klug) follows the date, as outside a demo setting.
		String time = shownTime(announced.getJSONObject(0).getString("announceDate")) + " Klug";
		assertEquals("見出し22", newest);
		assertTrue(driver.runUntil(() -> AppDriver.containsInOrder(driver.shownTexts(), "見出し22", time, "見出し21"), 10000));

		ListView list = driver.shown(NewsListContentLayout.class).get(0).findViewById(R.id.list_rate);
		assertEquals(20, list.getAdapter().getCount() - list.getFooterViewsCount());
		driver.tap(driver.intoView(((ListHistoryFooterItemLayout) driver.row(list, 20)).getTexView()));
		assertTrue(driver.runUntil(() -> list.getAdapter().getCount() == 22 && list.getFooterViewsCount() == 0, 10000));

		driver.tap(driver.intoView(rowWith(list, "見出し21")));
		assertTrue(driver.runUntil(() -> shownPage().contains("<h4>見出し21</h4>"), 10000));
		assertTrue(shownPage().contains("本文21<br />二行目"));
		// The page buttons show their words.
		assertNotNull(((ImageView) driver.find("btn_up")).getDrawable());
		assertNotNull(((ImageView) driver.find("btn_down")).getDrawable());
		driver.tap(driver.find("btn_down"));
		assertTrue(driver.runUntil(() -> shownPage().contains("<h4>見出し20</h4>") && shownPage().contains("本文20<br />"), 10000));
	}

	// ---- steps and what the screens show ----

	private JSONObject post(String service, JSONObject body) throws Exception {
		return driver.post("/condor-server-ws/services/" + service, body.put("sessionId", driver.activity.raptor.settings.sessionId));
	}

	/** The page the shown web view was last given, "" while none is shown. */
	private String shownPage() {
		List<WebView> views = driver.shown(WebView.class);
		if (views.isEmpty() || shadowOf(views.get(0)).getLastLoadDataWithBaseURL() == null) {
			return "";
		}
		return shadowOf(views.get(0)).getLastLoadDataWithBaseURL().data;
	}

	/** "yyyy.MM.dd.HH.mm.ss" as the list shows it, "yyyy/MM/dd HH:mm". */
	private static String shownTime(String stamp) {
		return stamp.substring(0, 10).replace('.', '/') + " " + stamp.substring(11, 16).replace('.', ':');
	}

	/** The list's row that shows the text, once it is laid out (at most 5 s), the list swiped back to its top first. */
	private View rowWith(ListView list, String text) {
		driver.row(list, 0);
		assertTrue("no row shows " + text, driver.runUntil(() -> laidOutRow(list, text) != null, 5000));
		return laidOutRow(list, text);
	}

	private static View laidOutRow(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (has(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static boolean has(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (has(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
