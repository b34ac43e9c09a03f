package jp.ralvovik.v2.ui.secure_password_change;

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
 * The secure password change: the screen loads the app's change page, whose requests go through
 * the page bridge to the stand-in (the page's own steps are done here as the page does them); a
 * wrong current number is refused with the stand-in's message; the right one changes the
 * stand-in's number, after which the old one is refused, and the app keeps the new number it
 * then gives the withdrawal pages.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecurePasswordChangeTest {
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
	public void changedNumberReplacesTheOldOne() throws Exception {
		driver.standIn("passwordChangeService/registSecurePassword",
				new JSONObject().put("passwordChangeDto", new JSONObject().put("securePasswordNew1", "2468")));
		driver.openFromMenu(ScreenId.SECURE_PASSWORD_CHANGE);
		assertTrue(driver.login("demo", "demo1234"));
		WebView page = driver.activity.findViewById(R.id.web_view);
		assertTrue(driver.runUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("index.html?page=securePassChange&"), 5000));
		WebAppBridge bridge = (WebAppBridge) shadowOf(page).getJavascriptInterface("Android");

		assertEquals("暗証番号が正しくありません。", answer(page, "c1", "1111", "1357")[1]);
		assertEquals("", answer(page, "c2", "2468", "1357")[1]);
		bridge.changeSecureNumber("1357");
		assertEquals("暗証番号が正しくありません。", answer(page, "c3", "2468", "8642")[1]);

		bridge.appSettingsRequest("securePassword", "s1");
		assertTrue(driver.runUntil(() -> "javascript:appSettingsReceived('1357', 's1');".equals(shadowOf(page).getLastLoadedUrl()), 5000));
	}

	/** Sends the page's change request; the reply body and the error message the page receives, decoded. */
	private String[] answer(WebView page, String id, String oldNumber, String newNumber) throws Exception {
		return driver.pageRequest(page, id, "passwordChangeService/updateSecurePassword", new JSONObject()
				.put("passwordChangeDto", new JSONObject().put("securePasswordOld", oldNumber).put("securePasswordNew1", newNumber))
				.toString());
	}
}
