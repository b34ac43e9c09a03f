package jp.ralvovik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.v2.ui.position_list.PositionDetailContentLayout;

/**
 * The start command's steps (AppDriver.steps) reach the jobs as a finger does: a row with its own
 * touch listener, a form's fields below the fold, a wheel turned by a drag, the side menu's
 * rows below its fold and the browser a menu row starts.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StepsTest {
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
	public void stepsReachTheJobsAsAFingerDoes() throws Exception {
		driver.standInOrder("1", 1);
		driver.steps("tap:btn_left,tap:~ポジション一覧,type:login_user_id=demo,type:login_password=demo1234,tap:login_button,wait:2000,"
				+ "tap:currency_pair,tap:~ポジション詳細");
		assertFalse(driver.shown(PositionDetailContentLayout.class).isEmpty());

		driver.steps("back,tap:btn_left,tap:~新規注文,tap:~指値,tap:~買@1,type:rate_input=140.000,tap:btn_order_confirm,tap:~注文実行,wait:1000,tap:~閉じる");
		assertEquals(1, driver.standInOpenOrders().length());

		driver.steps("tap:btn_left,tap:~通貨ペア別注文設定,tap:~USD/JPY,tap:btn_lotNumber,drag:spinner_item@3=0,-100,tap:ok_btn");
		assertNotEquals("1", ((TextView) driver.activity.findViewById(R.id.btn_lotNumber)).getText().toString());

		driver.steps("back,tap:btn_left,tap:~ホームページ,tap:~進む");
		assertTrue(driver.leftTheApp().contains("intent android.intent.action.VIEW " + driver.server.baseUrl + "/web/home"));

		driver.steps("tap:btn_left,tap:~ログアウト,tap:btn_confirm_ok,wait:1000");
		assertTrue(driver.runUntil(() -> !driver.activity.raptor.settings.loggedIn, 10000));
	}
}
