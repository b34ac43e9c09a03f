package jp.ralvovik.v2.ui.my_number;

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
 * The my-number job: the screen asks the stand-in for a one-time URL of the customer's document image upload page and opens it in the browser.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyNumberTest {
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
	public void opensTheCustomersOneTimeImageUploadPage() throws Exception {
		driver.openFromMenu(ScreenId.MY_NUMBER);
		assertTrue(driver.login("demo", "demo1234"));
		String page = driver.oneTimePage(R.id.launch_browser_message);
		assertTrue(page, page.contains("<h1>ImageUpload</h1>") && page.contains("demo / demo"));
	}
}
