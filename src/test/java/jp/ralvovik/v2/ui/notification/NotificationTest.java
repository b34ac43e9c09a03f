package jp.ralvovik.v2.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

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

/** The notices screen after login, against the stand-in server: the list and a notice's text. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationTest {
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
	 * The list merges the stand-in's notices to all customers with the customer's own, newest
	 * first, each with its time and addressee. A tap opens the notice's text; the page-down
	 * button goes on to the next notice, which here is one to all customers (the other service).
	 */
	@Test
	public void noticesAndTheTextOfATappedOne() throws Exception {
		driver.openFromMenu(ScreenId.INFORMATION_ALL);
		assertTrue(driver.login("demo", "demo1234"));
		// The stand-in's notices: the login and the account opening to the customer, the server
		// start to all.
		JSONObject login = notice("customerInformationSearchService/searchInformation", 0);
		JSONObject opened = notice("customerInformationSearchService/searchInformation", 1);
		JSONObject started = notice("informationSearchService/searchInformation", 0);
		assertEquals("口座開設", opened.getString("headLine"));
		String own = "demo様へのお知らせ";
		assertTrue(driver.runUntil(() -> AppDriver.containsInOrder(driver.shownTexts(), login.optString("headLine"), shownTime(login), own,
				"口座開設", shownTime(opened), own, started.optString("headLine"), shownTime(started), "会員の皆様へ"), 10000));

		ListView list = driver.shown(NotificationContentLayout.class).get(0).findViewById(R.id.list_rate);
		driver.tap(driver.intoView(rowWith(list, "口座開設")));
		String openedText = post("customerInformationDetailService/getInformationDetail", new JSONObject().put("informationId",
				opened.getString("informationId"))).getString("informationContent");
		assertTrue(driver.runUntil(() -> shownPage().contains("<h4 align=\"left\">口座開設</h4><hr />" + openedText), 10000));
		assertTrue(shownPage().contains(own));

		driver.tap(driver.find("btn_down"));
		String startedText = post("informationDetailService/getInformationDetail", new JSONObject().put("informationId",
				started.getString("informationId"))).getString("informationContent");
		assertTrue(driver.runUntil(() -> shownPage().contains(startedText), 10000));
		assertTrue(shownPage().contains("会員の皆様へ"));
	}

	// ---- steps and what the screens show ----

	private JSONObject notice(String service, int index) throws Exception {
		return post(service, new JSONObject()).getJSONArray("informationDtos").getJSONObject(index);
	}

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

	/** The notice's start time ("yyyy.MM.dd.HH.mm.ss") as the list shows it, "yyyy/MM/dd HH:mm". */
	private static String shownTime(JSONObject notice) {
		String stamp = notice.optString("displayStartDateTime");
		return stamp.substring(0, 10).replace('.', '/') + " " + stamp.substring(11, 16).replace('.', ':');
	}

	/** The list's row that shows the text, once it is laid out (at most 5 s). */
	private View rowWith(ListView list, String text) {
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
