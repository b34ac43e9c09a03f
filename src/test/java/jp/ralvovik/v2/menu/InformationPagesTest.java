package jp.ralvovik.v2.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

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
		tap(R.id.launch_browser_button);
		assertBrowserOpened(AppConfig.getString("homePageURL"));
		driver.openFromMenu(ScreenId.MANUAL);
		tap(R.id.launch_browser_button);
		assertBrowserOpened(AppConfig.getString("manualURL"));

		driver.openFromMenu(ScreenId.MAKET_NAVI);
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		assertBrowserOpened(marketNavi);

		driver.openFromMenu(ScreenId.LICENSE);
		assertTrue(driver.runUntil(() -> driver.shownTexts().contains("Copyright 2012 Simon Vig Therkildsen"), 5000));

		driver.openFromMenu(ScreenId.VERSION);
		PackageInfo info = driver.activity.getPackageManager().getPackageInfo(driver.activity.getPackageName(), 0);
		String version = String.format("%s (%d)", info.versionName, info.versionCode);
		assertTrue(driver.runUntil(() -> latestDialogTexts().containsAll(List.of("バージョン", version)), 5000));
	}

	private static List<String> latestDialogTexts() {
		List<String> texts = new ArrayList<>();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			texts(dialog.getWindow().getDecorView(), texts);
		}
		return texts;
	}

	private void assertBrowserOpened(String url) {
		Intent started = shadowOf(driver.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(url, started.getDataString());
	}

	/** Taps the shown view of the id, once it is shown (at most 5 s). */
	private void tap(int id) {
		assertTrue("no shown view " + id, driver.runUntil(() -> shownView(id) != null, 5000));
		shownView(id).performClick();
	}

	private View shownView(int id) {
		for (View view : driver.shown(View.class)) {
			if (view.getId() == id) {
				return view;
			}
		}
		return null;
	}

	private static void texts(View view, List<String> out) {
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
