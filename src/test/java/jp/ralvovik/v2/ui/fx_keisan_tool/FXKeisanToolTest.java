package jp.ralvovik.v2.ui.fx_keisan_tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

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

/**
 * The FX calculation tool (ScreenId FX_KEISAN_TOOL): the calculator itself is a web page; the app's
 * part is the screen that shows it. Opened from the menu without a login, it loads the page the
 * fxKeisanToolURL setting names (at the stand-in's address) behind a progress dialog that closes
 * when the page has loaded.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FXKeisanToolTest {
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	@Test
	public void theMenuOpensTheCalculatorPageOfTheSetting() {
		assertTrue(driver.startAtRateList(20000));
		driver.openFromMenu(ScreenId.FX_KEISAN_TOOL);
		assertTrue(driver.runUntil(() -> !driver.shown(FXKeisanToolContentLayout.class).isEmpty(), 5000));
		FXKeisanToolContentLayout screen = driver.shown(FXKeisanToolContentLayout.class).get(0);
		assertEquals("FX計算ツール", screen.getTopBar().getTextTitle().getText().toString());

		List<WebView> pages = driver.shown(WebView.class);
		assertEquals(1, pages.size());
		WebView page = pages.get(0);
		String url = driver.server.baseUrl + "/web/fx-calculator";
		assertTrue(driver.runUntil(() -> url.equals(shadowOf(page).getLastLoadedUrl()), 5000));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());

		// the page has loaded: the progress closes
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		assertFalse(progress.isShowing());
	}
}
