package jp.ralvovik.v2.ui.account_transfer;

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
 * The transfer between the customer's FX and CFD accounts: the screen loads the app's transfer
 * page, which learns from the app that a CFD account is held and sends the transfers through the
 * page bridge; the stand-in moves the cash both ways and refuses more than the CFD account holds.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTransferTest {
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
	public void transfersMoveCashBetweenTheFxAndCfdAccounts() throws Exception {
		WebView page = openTransferPage();
		WebAppBridge bridge = (WebAppBridge) shadowOf(page).getJavascriptInterface("Android");

		bridge.appSettingsRequest("cfdAccountHoldStatus", "hold");
		assertTrue(driver.runUntil(() -> "javascript:appSettingsReceived('1', 'hold');".equals(shadowOf(page).getLastLoadedUrl()), 5000));

		assertEquals("", answer(page, "t1", "FX_TO_CFD", 500_000)[1]);
		assertEquals("", answer(page, "t2", "CFD_TO_FX", 200_000)[1]);
		assertEquals("振替可能額を超えています。", answer(page, "t3", "CFD_TO_FX", 300_001)[1]);
		JSONObject info = driver.standIn("accountReferenceService/getAccountInfo", new JSONObject()).getJSONObject("accountMarginInfoDto");
		assertEquals(2_700_000, info.getLong("cashAmount"));
	}

	@Test
	public void aTransferSentFromThePagesScriptThreadIsCarriedOut() throws Exception {
		WebView page = openTransferPage();
		WebAppBridge bridge = (WebAppBridge) shadowOf(page).getJavascriptInterface("Android");

		// a web view calls the bridge on its own JavaScript thread, not on the UI thread
		Thread script = new Thread(() -> bridge.sendRequest("/condor-server-ws/services/accountTransferService/transfer",
				"{\"accountTransferDto\":{\"direction\":\"FX_TO_CFD\",\"amount\":\"500000\",\"securePassword\":\"2468\"}}", "t1"));
		script.start();
		script.join();
		assertTrue(driver.runUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).endsWith("', 't1');"), 10000));
		JSONObject info = driver.standIn("accountReferenceService/getAccountInfo", new JSONObject()).getJSONObject("accountMarginInfoDto");
		assertEquals(2_500_000, info.getLong("cashAmount"));
	}

	/** Opens the transfer page from the menu for a CFD account holder with a secure password, logged in. */
	private WebView openTransferPage() throws Exception {
		driver.server.openCfdAccount("demo");
		driver.standIn("passwordChangeService/registSecurePassword",
				new JSONObject().put("passwordChangeDto", new JSONObject().put("securePasswordNew1", "2468")));
		driver.openFromMenu(ScreenId.ACCOUNT_TRANSFER);
		assertTrue(driver.login("demo", "demo1234"));
		WebView page = driver.activity.findViewById(R.id.web_view);
		assertTrue(driver.runUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("index.html?page=accountTransfer&"), 5000));
		return page;
	}

	/** Sends a transfer as the page does; returns what the page receives (reply, error message), decoded. */
	private String[] answer(WebView page, String id, String direction, long amount) {
		return driver.pageRequest(page, id, "accountTransferService/transfer", "{\"accountTransferDto\":{\"direction\":\""
				+ direction + "\",\"amount\":\"" + amount + "\",\"securePassword\":\"2468\"}}");
	}
}
