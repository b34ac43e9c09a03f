package jp.ralvovik.v2.ui.cfd_new_account;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.AppDriver;
import jp.ralvovik.v2.base.ScreenId;

/**
 * The CFD new account job: the screen asks the stand-in for a one-time URL of the customer's CFD account opening page and opens it in the browser.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CfdNewAccountTest {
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
	public void opensTheCustomersOneTimeCfdAccountOpeningPage() throws Exception {
		driver.openFromMenu(ScreenId.CFD_NEW_ACCOUNT);
		assertTrue(driver.login("demo", "demo1234"));
		String page = driver.oneTimePage(R.id.launch_browser_message);
		assertTrue(page, page.contains("<h1>CfdOpenAccount</h1>") && page.contains("demo / demo"));
	}
}
