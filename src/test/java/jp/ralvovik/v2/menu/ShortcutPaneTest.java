package jp.ralvovik.v2.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import jp.ralvovik.app.AppDriver;
import jp.ralvovik.v2.ui.login.LoginContentLayout;
import jp.ralvovik.v2.ui.newchart.ChartContentLayout;
import jp.ralvovik.v2.ui.rate.RateContentLayout;

/**
 * The shortcut pane under each screen holds a button for each of the shortcut setting's screens
 * (by default: rate, chart, positions, orders, quick order, order); a tap opens its screen, through
 * the login for one that needs it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShortcutPaneTest {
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
	public void itsButtonsOpenTheirScreens() {
		assertTrue(driver.startAtRateList(20000));
		assertEquals(6, buttons().size());

		buttons().get(1).performClick();
		assertTrue(driver.runUntil(() -> !driver.shown(ChartContentLayout.class).isEmpty(), 5000));
		buttons().get(2).performClick();
		assertTrue(driver.runUntil(() -> !driver.shown(LoginContentLayout.class).isEmpty(), 5000));
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> !driver.shown(jp.ralvovik.v2.ui.position_list.PositionListContentLayout.class).isEmpty(), 5000));
		buttons().get(0).performClick();
		assertTrue(driver.runUntil(() -> !driver.shown(RateContentLayout.class).isEmpty(), 5000));
	}

	/** The shown shortcut buttons of the current screen. */
	private List<ImageButton> buttons() {
		List<ImageButton> found = new ArrayList<>();
		for (ShortcutPaneLayout pane : driver.shown(ShortcutPaneLayout.class)) {
			for (int i = 0; i < pane.getChildCount(); i++) {
				View child = pane.getChildAt(i);
				if (child instanceof ImageButton && child.getVisibility() == View.VISIBLE) {
					found.add((ImageButton) child);
				}
			}
		}
		return found;
	}
}
