package jp.ralvovik.v2.ui.server_saved_setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import app.trading.CloseSequence;
import app.trading.HedgeFlag;
import app.trading.OrderLog;
import app.trading.PostponeOption;
import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.AppDriver;
import jp.ralvovik.v2.base.ScreenId;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerSavedSettingTest {
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/**
	 * The server-saved settings screen opens the stand-in's one-time page for the logged-in
	 * account; saving there logs the app out (the server setting changed), and the next login
	 * loads the saved values from the stand-in.
	 */
	@Test
	public void settingsSavedOnTheServerAreLoadedAtTheNextLogin() throws Exception {
		assertTrue(driver.startAtRateList(30000));
		driver.openFromMenu(ScreenId.SERVER_SAVED_SETTING);
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> !driver.shown(ServerSavedSettingContentLayout.class).isEmpty(), 5000));
		// the push stream of the logged-in user is up (it carries the server's change event)
		assertTrue(driver.runUntil(() -> driver.activity.raptor.loginState.timer != null, 10000));

		driver.tap(R.id.launch_browser_button);
		Intent browser = driver.startedActivity(10000);
		assertNotNull(browser);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		String page = post(browser.getDataString(), "straddle=2&closeSeq=3&closeOption=2");
		assertTrue(page, page.contains("保存しました"));

		assertTrue(driver.runUntil(() -> !driver.activity.raptor.settings.loggedIn, 15000));

		driver.openFromMenu(ScreenId.SERVER_SAVED_SETTING);
		assertTrue(driver.login("demo", "demo1234"));
		OrderLog saved = driver.activity.raptor.loginSession;
		assertEquals(2, ((HedgeFlag) saved.tag).code);
		assertEquals(3, ((CloseSequence) saved.closeSeq).sortOrder);
		assertEquals(2, ((PostponeOption) saved.message).code);
	}

	/** What the user's browser sends when the page's form is saved. */
	private static String post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
