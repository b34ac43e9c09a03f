package jp.ralvovik.v2.ui.quick_deposit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
 * The deposit jobs of the side menu: the quick deposit asks the stand-in for a one-time URL of
 * the customer's deposit page and opens it in the browser; the deposit item opens the deposit
 * page the app's settings name, after the user's confirmation.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickDepositTest {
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
	public void quickDepositOpensTheCustomersOneTimeDepositPage() throws Exception {
		driver.openFromMenu(ScreenId.QUICK_DEPOSIT);
		assertTrue(driver.login("demo", "demo1234"));
		String page = driver.oneTimePage(R.id.quick_deposit_message);
		assertTrue(page, page.contains("<h1>Deposit</h1>") && page.contains("demo / demo"));
	}

	@Test
	public void depositOpensTheDepositPageAfterConfirmation() {
		driver.openFromMenu(ScreenId.DEPOSIT);
		driver.tap(driver.intoView(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok)));

		Intent browser = driver.startedActivity(5000);
		assertNotNull(browser);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(driver.server.baseUrl + "/web/deposit", browser.getData().toString());
	}
}
