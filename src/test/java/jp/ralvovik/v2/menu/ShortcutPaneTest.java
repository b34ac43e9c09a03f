package jp.ralvovik.v2.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.AppDriver;
import jp.ralvovik.v2.theme.ThemeManager;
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

		driver.tap(driver.intoView(buttons().get(1)));
		assertTrue(driver.runUntil(() -> !driver.shown(ChartContentLayout.class).isEmpty(), 5000));
		driver.tap(driver.intoView(buttons().get(2)));
		assertTrue(driver.runUntil(() -> !driver.shown(LoginContentLayout.class).isEmpty(), 5000));
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> !driver.shown(jp.ralvovik.v2.ui.position_list.PositionListContentLayout.class).isEmpty(), 5000));
		driver.tap(driver.intoView(buttons().get(0)));
		assertTrue(driver.runUntil(() -> !driver.shown(RateContentLayout.class).isEmpty(), 5000));
	}

	/**
	 * Each menu row's icon, each shortcut icon and the menu header's logos are the theme's own
	 * images, not the fallback the theme gives for a key it lacks.
	 */
	@Test
	public void menuImagesAreInTheTheme() {
		assertTrue(driver.startAtRateList(20000));
		ThemeManager theme = driver.activity.getThemeManager();
		// An unknown currency's flag is the theme's fallback.
		Bitmap fallback = theme.getSmallFlagImageByCurrency("");
		Bitmap shortcutFallback = driver.activity.shortcutIconCache.createIconBitmap("");
		assertFalse(theme.getBitmapFromKey("menu_header_logo").sameAs(fallback));
		assertFalse(theme.getBitmapFromKey("menu_header_logo_demo").sameAs(fallback));
		MenuAdapter menu = new MenuAdapter(driver.activity);
		for (int i = 0; i < menu.getCount(); i++) {
			MenuItemInfo item = menu.getItemInfo(i);
			ImageView icon = menu.getView(i, null, new FrameLayout(driver.activity)).findViewById(R.id.icon);
			assertFalse(item.getLabel(), ((BitmapDrawable) icon.getDrawable()).getBitmap().sameAs(fallback));
			assertFalse(item.getShortcutId(), driver.activity.shortcutIconCache.createIconBitmap(item.getShortcutId()).sameAs(shortcutFallback));
		}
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
