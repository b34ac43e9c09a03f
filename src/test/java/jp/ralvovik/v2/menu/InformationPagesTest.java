package jp.ralvovik.v2.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import app.trading.AppConfig;
import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.AppDriver;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.dialogs.ConfirmDialog;

/**
 * The menu's information items that lead out of the app or show what it ships: the home page,
 * the manual and the market navi (offered when its address is set), the licences and the version.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InformationPagesTest {
	private AppDriver driver;
	private String marketNavi;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		// MainApplication fills AppConfig from the settings file; the market navi address is added.
		RuntimeEnvironment.getApplication();
		marketNavi = driver.server.baseUrl + "/web/market-navi";
		AppConfig.cache.put("marketNaviURL", marketNavi);
		AppConfig.cache.put("marketNaviTitle", "マーケットナビ");
		assertTrue(driver.startAtRateList(20000));
	}

	@After
	public void tearDown() {
		AppConfig.cache.remove("marketNaviURL");
		AppConfig.cache.remove("marketNaviTitle");
		driver.close();
	}

	/**
	 * The home page and manual screens open their configured address in the browser when their
	 * button is tapped; the market navi item asks for the login first and, once the browser is
	 * confirmed, opens its address. The licence screen lists the bundled licence texts and the
	 * version item shows the installed version.
	 */
	@Test
	public void pagesOpenTheirAddressOrShowWhatTheAppShips() throws Exception {
		driver.openFromMenu(ScreenId.HOMEPAGE);
		driver.tap(R.id.launch_browser_button);
		assertBrowserOpened(AppConfig.getString("homePageURL"));
		driver.openFromMenu(ScreenId.MANUAL);
		driver.tap(R.id.launch_browser_button);
		assertBrowserOpened(AppConfig.getString("manualURL"));

		driver.openFromMenu(ScreenId.MAKET_NAVI);
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
		driver.tap(driver.intoView(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok)));
		assertBrowserOpened(marketNavi);

		driver.openFromMenu(ScreenId.LICENSE);
		assertTrue(driver.runUntil(() -> driver.shownTexts().contains("Copyright 2012 Simon Vig Therkildsen"), 5000));

		driver.openFromMenu(ScreenId.VERSION);
		PackageInfo info = driver.activity.getPackageManager().getPackageInfo(driver.activity.getPackageName(), 0);
		String version = String.format("%s (%d)", info.versionName, info.versionCode);
		Dialog shown = driver.dialogWith("バージョン", 5000);
		assertNotNull(shown);
		assertTrue(AppDriver.texts(shown.getWindow().getDecorView()).contains(version));
	}

	private void assertBrowserOpened(String url) {
		Intent started = driver.startedActivity(10000);
		assertNotNull(started);
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(url, started.getDataString());
	}
}
