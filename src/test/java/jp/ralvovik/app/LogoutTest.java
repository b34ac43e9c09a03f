package jp.ralvovik.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.login.LoginContentLayout;
import jp.ralvovik.v2.ui.position_list.PositionListContentLayout;

/**
 * Ending the session: the menu's logout ends the session on the stand-in and returns a screen
 * that needs login to the login screen; a session the stand-in ends itself (its push stream's
 * ERR record) is shown to the user with the stand-in's message, and the app logs out likewise.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogoutTest {
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		assertTrue(driver.startAtRateList(30000));
		driver.openFromMenu(ScreenId.POSITION_LIST);
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> !driver.shown(PositionListContentLayout.class).isEmpty(), 10000));
	}

	@After
	public void tearDown() {
		driver.close();
	}

	@Test
	public void logoutFromTheMenuEndsTheSession() throws Exception {
		String session = driver.activity.raptor.settings.sessionId;
		driver.openFromMenu(ScreenId.LOGOUT);
		driver.tap(driver.intoView(driver.dialogWith("ログアウトします。よろしいですか？", 5000).findViewById(R.id.btn_confirm_ok)));

		assertTrue(driver.runUntil(() -> !driver.shown(LoginContentLayout.class).isEmpty(), 10000));
		assertFalse(driver.activity.raptor.settings.loggedIn);
		assertTrue(driver.runUntil(() -> expired(session), 10000));
	}

	@Test
	public void sessionEndedByTheServerIsShownAndLoggedOut() {
		// The app's push session is up (its first session event goes to the screen at once).
		assertTrue(driver.runUntil(() -> driver.server.streaming("demo") && driver.activity.raptor.sessionState.busy, 10000));
		driver.server.endSessions("demo", "お客様の口座は取引停止中です。");

		assertNotNull(driver.dialogWith("お客様の口座は取引停止中です。", 10000));
		assertTrue(driver.runUntil(() -> !driver.shown(LoginContentLayout.class).isEmpty(), 10000));
		assertFalse(driver.activity.raptor.settings.loggedIn);
	}

	/** Whether the stand-in refuses the session as ended. */
	private boolean expired(String session) {
		try {
			JSONObject reply = driver.post("/condor-server-ws/services/accountReferenceService/getAccountInfo",
					new JSONObject().put("sessionId", session));
			return "ECDA_INTERCEPTOR_0000".equals(reply.optString("result"));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
