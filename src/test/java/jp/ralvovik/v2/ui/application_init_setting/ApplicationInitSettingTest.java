/*
 * Starts the app with a plain start, waits up to 30 seconds for the rate list, changes an app
 * setting, restarts and checks that the setting survived. The first test drives the default-screen
 * choice dialog view by view; the second runs the same kind of path as a driver step script.
 */
package jp.ralvovik.v2.ui.application_init_setting;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.CompoundButton;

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
import jp.ralvovik.v2.ui.newchart.ChartContentLayout;
import jp.ralvovik.v2.ui.rate.RateContentLayout;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApplicationInitSettingTest {
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/**
	 * Choosing the chart as the launch screen in the app settings makes the next start of the
	 * app open the chart instead of the rate list.
	 */
	@Test
	public void changedLaunchViewOpensThatScreenOnTheNextStart() {
		driver.start();
		assertTrue(driver.runUntil(() -> !driver.shown(RateContentLayout.class).isEmpty(), 30000));

		driver.openFromMenu(ScreenId.APP_INIT_SETTING);
		assertTrue(driver.runUntil(() -> !driver.shown(ApplicationInitSettingContentLayout.class).isEmpty(), 5000));
		driver.tap(R.id.btn_defaultScreen);
		// Lets the choice dialog come up before it is read as the latest dialog.
		driver.run(100);
		AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
		// Row 1 is the choice that the check after the restart expects to open the chart.
		driver.tap(driver.row(choices.getListView(), 1));
		assertTrue(driver.runUntil(() -> !choices.isShowing(), 2000));

		driver.restart();
		assertTrue(driver.runUntil(() -> !driver.shown(ChartContentLayout.class).isEmpty(), 30000));
		// Checking that the rate list is absent too shows the chart took its place rather than
		// being shown beside it.
		assertTrue(driver.shown(RateContentLayout.class).isEmpty());
	}

	/** The auto logout switched on by a touch is still on when the app starts again. */
	@Test
	public void autoLogoutSwitchedOnStaysOnAfterARestart() {
		driver.start();
		assertTrue(driver.runUntil(() -> !driver.shown(RateContentLayout.class).isEmpty(), 30000));

		// The script reopens the settings screen after the restart, so the switch read below is on
		// the rebuilt screen.
		driver.steps("tap:btn_left,tap:~アプリ設定,tap:btn_autoLogout,restart,tap:btn_left,tap:~アプリ設定");
		assertTrue(((CompoundButton) driver.activity.findViewById(R.id.btn_autoLogout)).isChecked());
	}
}
