package jp.ralvovik.v2.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import jp.ralvovik.app.AppDriver;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.position_list.PositionListContentLayout;

/**
 * Logging in: a screen that needs login, opened from the side menu while logged out, shows the
 * login screen; the stand-in server's refusal of a wrong password is shown and the login screen
 * stays; the right password logs in and the requested screen opens.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {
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
	public void loginScreenOpensTheRequestedScreenAfterLogin() {
		driver.openFromMenu(ScreenId.POSITION_LIST);
		assertTrue(driver.runUntil(() -> !driver.shown(LoginContentLayout.class).isEmpty(), 5000));
		assertTrue(driver.shown(PositionListContentLayout.class).isEmpty());

		// A wrong password: the stand-in's refusal is shown, and the login screen stays.
		assertFalse(driver.login("demo", "wrong"));
		Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(error != null && error.isShowing());
		List<String> shown = AppDriver.texts(error.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("ログインIDまたはパスワードが正しくありません。"));
		assertEquals(1, driver.shown(LoginContentLayout.class).size());
		error.dismiss();

		// The right password: the login screen goes and the position list opens, logged in.
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> !driver.shown(PositionListContentLayout.class).isEmpty(), 10000));
		assertTrue(driver.activity.raptor.settings.loggedIn);
	}
}
