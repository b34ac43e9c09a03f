/*
 * Drives the running app to check that picking the white theme in the chart's common settings
 * changes what the main chart draws and what the settings store. The chart is judged by rendering
 * it into a bitmap and counting pixels of one exact colour; the test needs more than 30% of them
 * to match. It then restarts the activity, waits for the rate list again, reopens the chart and
 * checks both the pixels and the stored cl_background.
 */
package jp.ralvovik.v2.ui.newchart.setting_content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;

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
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.newchart.chartViews.MainChartView;
import jp.ralvovik.v2.ui.rate.RateContentLayout;

/**
 * The chart's common settings (chart menu, common settings): a colour theme chosen there is the
 * background the chart draws, also after the activity was ended and started again.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartCommonSettingTest {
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
	public void chosenThemeIsTheChartsBackgroundAfterARestart() {
		driver.openFromMenu(ScreenId.CHART);
		// The default theme draws on black.
		assertTrue(driver.runUntil(() -> share(Color.BLACK) > 0.3, 20000));

		driver.tap(R.id.btn_chart_setting);
		// Lets the popover appear before its item is looked for.
		driver.run(100);
		driver.tapPopoverItem("共通設定");
		assertTrue(driver.runUntil(() -> !driver.shown(ChartCommonSettingContentLayout.class).isEmpty(), 5000));
		// The fourth theme: a white background.
		driver.steps("tap:imgbtn_color_t_4");
		// Back goes straight to the activity's onKeyDown, which closes the common settings screen.
		driver.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Waits for both the settings screen to close and the chart to turn white.
		assertTrue(driver.runUntil(() -> driver.shown(ChartCommonSettingContentLayout.class).isEmpty() && share(Color.WHITE) > 0.3, 10000));

		driver.restart();
		// After a restart the rate list must come back before the menu can open the chart.
		assertTrue(driver.runUntil(() -> !driver.shown(RateContentLayout.class).isEmpty(), 30000));
		driver.openFromMenu(ScreenId.CHART);
		assertTrue(driver.runUntil(() -> share(Color.WHITE) > 0.3, 20000));
		// The stored setting itself is checked, not only the drawn pixels.
		assertEquals(Color.WHITE, driver.activity.getFXManager().getAppSettings().getChartCommonSettings().cl_background);
	}

	/** The share of the shown main chart's pixels, as it draws itself, that have the colour. */
	private double share(int colour) {
		List<MainChartView> charts = driver.shown(MainChartView.class);
		// Returns 0 for a missing or unmeasured chart, since Bitmap.createBitmap rejects zero
		// dimensions.
		if (charts.isEmpty() || charts.get(0).getWidth() == 0 || charts.get(0).getHeight() == 0) {
			return 0;
		}
		View chart = charts.get(0);
		Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(bitmap));
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		int same = 0;
		for (int p : pixels) {
			// Compares the full ARGB value, so pixels that are blended or partly transparent do
			// not count.
			if (p == colour) {
				same++;
			}
		}
		// For example, 48000 matching pixels in a 400 by 300 bitmap give 0.4, which passes the 0.3
		// checks.
		return same / (double) pixels.length;
	}
}
