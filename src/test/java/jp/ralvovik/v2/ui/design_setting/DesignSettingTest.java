package jp.ralvovik.v2.ui.design_setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import app.trading.AnimationType;
import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.AppDriver;
import jp.ralvovik.ui.ColorPickerView;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.application_init_setting.ApplicationInitSettingContentLayout;
import jp.ralvovik.v2.ui.dialogs.AbstractPaletteCollectionView;
import jp.ralvovik.v2.ui.dialogs.PaletteView;
import jp.ralvovik.v2.ui.rate.layout.RateListItemLayout;

/**
 * The rate design (app settings, design, rate list): the update display chosen there (background
 * animation instead of arrow icons) and a colour picked from the palette are what the rate list
 * uses, also after the activity was ended and started again: a row whose price rises flashes it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesignSettingTest {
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
	public void rateDesignIsWhatTheRateListUsesAfterARestart() {
		assertTrue(driver.runUntil(() -> !driver.shown(RateListItemLayout.class).isEmpty(), 10000));
		assertEquals(View.VISIBLE, arrowOfFirstRow());

		driver.openFromMenu(ScreenId.APP_INIT_SETTING);
		assertTrue(driver.runUntil(() -> !driver.shown(ApplicationInitSettingContentLayout.class).isEmpty(), 5000));
		driver.steps("tap:table_design,tap:button_setting_rate_design");
		assertTrue(driver.runUntil(() -> !driver.shown(DesignRateSettingContentLayout.class).isEmpty(), 5000));

		// Background animation, chosen in the chooser's dialog.
		driver.steps("tap:chooser_animation_type,tap:~背景色アニメ");

		// A palette colour for the price-up background, then done.
		int colour = pickOtherPaletteColour(driver.activity.findViewById(R.id.cpv_price_up_background_color));

		// The activity is ended and started again: the rate list has no arrows, and the design the
		// app reads has the colour.
		driver.restart();
		assertTrue(driver.runUntil(() -> !driver.shown(RateListItemLayout.class).isEmpty(), 15000));
		assertEquals(View.GONE, arrowOfFirstRow());
		RDesign design = driver.activity.getFXManager().getAppSettings().design;
		assertEquals(AnimationType.BACKGROUND, design.getRateAnimationType());
		assertEquals(colour, design.getRatePriceUpBackgroundColor());
		// A row whose bid rises flashes that colour behind its bid (fading out over 500 ms).
		boolean flashed = false;
		for (int i = 0; i < 150 && !flashed; i++) {
			driver.runFrameByFrame(100);
			flashed = driver.shown(RateListItemLayout.class).stream().anyMatch(row -> flashes(row, colour));
		}
		assertTrue(flashed);
	}

	/** Whether the row's bid background is (still nearly) the colour. */
	private static boolean flashes(RateListItemLayout row, int colour) {
		Drawable background = row.findViewById(R.id.layout_bid).getBackground();
		int shown = background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
		for (int shift = 0; shift < 32; shift += 8) {
			if (Math.abs((shown >>> shift & 0xff) - (colour >>> shift & 0xff)) > 0x30) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The order design (app settings, design, order screen): a palette colour picked for the buy
	 * button's background is the background of the new-order screen's buy button.
	 */
	@Test
	public void orderDesignIsWhatTheNewOrderScreenUses() {
		driver.openFromMenu(ScreenId.APP_INIT_SETTING);
		assertTrue(driver.runUntil(() -> !driver.shown(ApplicationInitSettingContentLayout.class).isEmpty(), 5000));
		driver.steps("tap:table_design,tap:button_setting_order_design");
		assertTrue(driver.runUntil(() -> !driver.shown(DesignOrderSettingContentLayout.class).isEmpty(), 5000));
		int colour = pickOtherPaletteColour(driver.activity.findViewById(R.id.cpv_buy_button_background_color));

		driver.openFromMenu(ScreenId.OPEN_ORDER);
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> driver.activity.findViewById(R.id.id_order_rate_buy_btn) != null, 10000));
		View buy = driver.activity.findViewById(R.id.id_order_rate_buy_btn);
		assertEquals(colour, ((GradientDrawable) buy.getBackground()).getColor().getDefaultColor());
	}

	/**
	 * Taps the colour picker, picks the first palette colour other than its current one and taps
	 * done; returns that colour once the picker shows it.
	 */
	private int pickOtherPaletteColour(ColorPickerView view) {
		int before = view.getSelectedColor();
		driver.tap(driver.intoView(view));
		driver.run(200);
		Dialog picker = ShadowDialog.getLatestDialog();
		AbstractPaletteCollectionView palette = picker.findViewById(R.id.palette_collection_view);
		PaletteView chosen = null;
		for (PaletteView candidate : palette.getColoredSubviews()) {
			if (candidate.getColor() != before) {
				chosen = candidate;
				break;
			}
		}
		driver.tap(chosen);
		driver.tap(picker.findViewById(R.id.done_button));
		int colour = chosen.getColor();
		assertTrue(driver.runUntil(() -> !picker.isShowing() && view.getSelectedColor() == colour, 2000));
		return colour;
	}

	private int arrowOfFirstRow() {
		return driver.shown(RateListItemLayout.class).get(0).findViewById(R.id.img_rate_icon_bid).getVisibility();
	}
}
