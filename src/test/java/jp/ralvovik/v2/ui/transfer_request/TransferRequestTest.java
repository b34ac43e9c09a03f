package jp.ralvovik.v2.ui.transfer_request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import app.webjs.WebAppBridge;
import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.AppDriver;
import jp.ralvovik.v2.base.ScreenId;

/**
 * The withdrawal request: the screen loads the app's withdrawal page, whose requests go through
 * the page bridge to the stand-in; a request within the withdrawable cash is accepted, lowers the
 * withdrawable cash and is listed in the deposits and withdrawals history the page links to; one
 * beyond it is refused with the stand-in's message.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransferRequestTest {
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
	public void withdrawalRequestLowersTheWithdrawableCashAndIsListed() throws Exception {
		driver.standIn("passwordChangeService/registSecurePassword",
				new JSONObject().put("passwordChangeDto", new JSONObject().put("securePasswordNew1", "2468")));
		driver.openFromMenu(ScreenId.TRANSFER_REQUEST);
		assertTrue(driver.login("demo", "demo1234"));
		WebView page = driver.activity.findViewById(R.id.web_view);
		assertTrue(driver.runUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("index.html?page=withdraw&"), 5000));
		WebAppBridge bridge = (WebAppBridge) shadowOf(page).getJavascriptInterface("Android");

		// What the page does: it shows the withdrawable cash, then sends the request.
		assertEquals(3_000_000, reply(page, "getAccountInfo", "accountReferenceService/getAccountInfo", "{}")
				.getJSONObject("accountMarginInfoDto").getLong("paymentPossibleAmount"));
		reply(page, "request", "paymentRequestService/request",
				"{\"paymentRequestDto\":{\"amount\":\"1200000\",\"securePassword\":\"2468\"}}");
		assertEquals(1_800_000, reply(page, "getAccountInfo2", "accountReferenceService/getAccountInfo", "{}")
				.getJSONObject("accountMarginInfoDto").getLong("paymentPossibleAmount"));
		String refused = driver.pageRequest(page, "request2", "paymentRequestService/request",
				"{\"paymentRequestDto\":{\"amount\":\"1800001\",\"securePassword\":\"2468\"}}")[1];
		assertEquals("出金可能額を超えています。", refused);

		bridge.changePage("depositsWithdrawals");
		assertTrue(driver.runUntil(() -> AppDriver.containsInOrder(driver.shownTexts(), "出金", "1,200,000", "入金", "3,000,000"), 10000));
	}

	/** Sends a request as the page does and returns the reply the page receives. */
	private JSONObject reply(WebView page, String id, String service, String params) throws Exception {
		String[] answer = driver.pageRequest(page, id, service, params);
		assertEquals("", answer[1]);
		return new JSONObject(answer[0]);
	}
}
