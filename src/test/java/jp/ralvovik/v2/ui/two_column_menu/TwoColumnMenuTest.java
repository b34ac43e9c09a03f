package jp.ralvovik.v2.ui.two_column_menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import app.trading.AppConfig;
import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.AppDriver;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.currency_pair_setting.CurrencyPairContentLayout;
import jp.ralvovik.v2.ui.rate.RateContentLayout;

/**
 * The two-column menu, which the app shows in place of the list menu under the new designs (the
 * newMatrixDesign setting): its cells open the screens as the list's rows do.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwoColumnMenuTest {
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		// MainApplication reads the settings file when it is made; the design is then switched.
		RuntimeEnvironment.getApplication();
		AppConfig.cache.put("newMatrixDesign", true);
	}

	@After
	public void tearDown() {
		driver.close();
	}

	@Test
	public void itsCellsOpenScreens() {
		assertTrue(driver.startAtRateList(20000));
		assertEquals(View.VISIBLE, driver.activity.findViewById(R.id.two_column_menu).getVisibility());
		assertEquals(View.GONE, driver.activity.findViewById(R.id.list).getVisibility());
		// Its close button shows its word.
		assertNotNull(((ImageButton) driver.activity.findViewById(R.id.close_button)).getDrawable());

		tap(ScreenId.CURRENCY_PAIRS_SETTING);
		assertTrue(driver.runUntil(() -> !driver.shown(CurrencyPairContentLayout.class).isEmpty(), 5000));
		tap(ScreenId.RATE);
		assertTrue(driver.runUntil(() -> !driver.shown(RateContentLayout.class).isEmpty()
				&& driver.shown(CurrencyPairContentLayout.class).isEmpty(), 5000));
	}

	/** Taps the menu's cell of the screen. */
	private void tap(int screenId) {
		if (!driver.activity.mMenuDrawer.menuVisible) {
			driver.openMenu();
		}
		RecyclerView grid = driver.activity.findViewById(R.id.recycler);
		TwoColumnMenuAdapter cells = (TwoColumnMenuAdapter) grid.getAdapter();
		int position = -1;
		for (int i = 0; i < cells.getItemCount() && position < 0; i++) {
			if (!cells.getItem(i).isSection() && cells.getItem(i).getMenu().getScreenId() == screenId) {
				position = i;
			}
		}
		assertTrue("no cell for screen " + screenId, position >= 0);
		// Swiped a page at a time (down the grid first, then up) until the cell is laid out.
		for (int page = 0; page < 40 && grid.findViewHolderForAdapterPosition(position) == null; page++) {
			int direction = page < 20 ? 1 : -1;
			if (grid.canScrollVertically(direction)) {
				driver.step("drag:recycler=0," + (-direction * grid.getHeight() / 2));
			}
		}
		RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(position);
		assertNotNull(cell);
		driver.tap(driver.intoView(cell.itemView));
		driver.run(100);
	}
}
