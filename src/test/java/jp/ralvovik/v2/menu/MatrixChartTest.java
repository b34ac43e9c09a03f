/*
 * Runs one Robolectric test that starts the app at the rate list, opens the matrix chart item from
 * the menu, checks the confirmation dialog's message against the app's string resource, taps its
 * OK button and checks that a view intent for the local server's matrix-chart path was started.
 * Each test builds its own driver in setUp and closes it in tearDown.
 */
package jp.ralvovik.v2.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.AppDriver;
import jp.ralvovik.v2.base.ScreenId;

/**
 * The matrix chart (ScreenId MATRIX_CHART) is a web page outside the app: its menu item asks
 * whether to open the browser and, on OK, opens the page the MatrixChart setting names.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatrixChartTest {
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
	public void theMenuOpensTheMatrixChartPageInTheBrowser() {
		assertTrue(driver.startAtRateList(20000));
		driver.openFromMenu(ScreenId.MATRIX_CHART);
		// No wait comes between opening the item and reading the latest dialog, so the
		// confirmation must already be showing when openFromMenu returns.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertNotNull(confirm);
		assertTrue(confirm.isShowing());
		assertEquals(driver.activity.getString(R.string.message_opening_browser),
				((android.widget.TextView) confirm.findViewById(R.id.txt_confirm_msg)).getText().toString());

		driver.tap(driver.intoView(confirm.findViewById(R.id.btn_confirm_ok)));
		Intent browser = driver.startedActivity(10000);
		assertNotNull(browser);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(driver.server.baseUrl + "/web/matrix-chart", browser.getDataString());
	}
}
