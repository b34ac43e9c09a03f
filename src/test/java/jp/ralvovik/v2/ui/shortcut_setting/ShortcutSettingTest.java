/*
 * Drives the app from the rate list to the app start settings and on to the shortcut settings
 * list, where two switch taps change which screens are shortcuts. The back key then leaves the
 * settings, and the rate screen's shortcut pane is checked. The number of shortcuts must stay at
 * six, and the last one must open the screen whose id came from the seventh row. A fresh AppDriver
 * is made in setUp and closed in tearDown.
 */
package jp.ralvovik.v2.ui.shortcut_setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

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
import jp.ralvovik.v2.ui.application_init_setting.ApplicationInitSettingContentLayout;
import jp.ralvovik.v2.ui.rate.RateContentLayout;

/**
 * The shortcut settings: a screen switched on in place of one switched off is the last shortcut
 * of the shortcut pane after going back, and tapping it opens that screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShortcutSettingTest {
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
	public void switchedOnScreenBecomesTheLastShortcut() {
		driver.openFromMenu(ScreenId.APP_INIT_SETTING);
		assertTrue(driver.runUntil(() -> !driver.shown(ApplicationInitSettingContentLayout.class).isEmpty(), 5000));
		driver.tap(R.id.table_shortcut);
		assertTrue(driver.runUntil(() -> !driver.shown(ShortcutSettingContentLayout.class).isEmpty(), 5000));
		RecyclerView list = driver.activity.findViewById(R.id.list_setting_shortcut);
		// toggle reads the view holders at positions 5 and 6, and findViewHolderForAdapterPosition
		// gives null for a row not yet laid out, so the test waits for row 6 first.
		assertTrue(driver.runUntil(() -> list.findViewHolderForAdapterPosition(6) != null, 5000));

		// The six default shortcuts come first; the sixth is switched off, the seventh on.
		assertFalse(toggle(list, 5).isChecked());
		CompoundButton seventh = toggle(list, 6);
		assertTrue(seventh.isChecked());
		// The seventh row's adapter item id is the screen id that the new last shortcut must open
		// at the end.
		int screenId = (int) list.getAdapter().getItemId(6);

		driver.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(driver.runUntil(() -> driver.shown(ShortcutSettingContentLayout.class).isEmpty(), 5000));
		driver.openFromMenu(ScreenId.RATE);
		assertTrue(driver.runUntil(() -> !driver.shown(RateContentLayout.class).isEmpty(), 5000));
		ViewGroup pane = driver.shown(RateContentLayout.class).get(0).findViewById(R.id.shortcut_pane);
		// Only ImageButton children count as shortcuts. One shortcut is switched off and one on,
		// so the count stays at six, and the last ImageButton in child order is the one just
		// added.
		int buttons = 0;
		View last = null;
		for (int i = 0; i < pane.getChildCount(); i++) {
			if (pane.getChildAt(i) instanceof ImageButton) {
				buttons++;
				last = pane.getChildAt(i);
			}
		}
		assertEquals(6, buttons);
		driver.tap(driver.intoView(last));
		// The login is done only if a login button appears within two seconds of the tap.
		if (driver.runUntil(() -> driver.activity.findViewById(R.id.login_button) != null, 2000)) {
			assertTrue(driver.login("demo", "demo1234"));
		}
		assertTrue(driver.runUntil(() -> driver.activity.mContentGroupLayout.getScreenId() == screenId, 10000));
	}

	/**
	 * Taps the row's switch, which flips it, and returns it, so callers read its state after the
	 * tap.
	 */
	private CompoundButton toggle(RecyclerView list, int position) {
		CompoundButton button = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.switch_selector);
		driver.tap(driver.intoView(button));
		return button;
	}
}
