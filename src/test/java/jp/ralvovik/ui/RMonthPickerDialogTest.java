/*
 * Shows an RMonthPickerDialog bounded to November 2023 through April 2024 with March 2024 current,
 * then checks that the pager holds one page per year and opens on the last one. Each page may
 * enable, wire and select only months within the bounds, and may wire its prev or next header only
 * toward a year that has a page. Taps go through an AppDriver acting as a finger: a month past the
 * bounds leaves the current month, prev turns the pager once two run-and-draw frames pass, and a
 * tap on December 2023 moves the selection across pages before OK hands the pick to the listener.
 */
package jp.ralvovik.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.trading.YearMonth;

import java.util.ArrayList;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The month picker: one page per year, only months within the bounds can be picked, OK reports the pick. */
@RunWith(RobolectricTestRunner.class)
public class RMonthPickerDialogTest {

	/** The page of the given year among the pager's children. */
	static RMonthTableLayout page(RMonthPickerDialog dialog, int year) {
		// Only pages the pager has made as children can be found; the header text is the year
		// followed by the suffix the page shows.
		ViewGroup pager = dialog.viewPager;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			TextView header = child.findViewById(R.id.tv_top_center);
			if (header != null && header.getText().toString().equals(year + "年")) {
				return (RMonthTableLayout) child;
			}
		}
		// A missing page fails the test instead of returning null.
		throw new AssertionError("no page for " + year);
	}

	/** The twelve month cells of a page, January first. */
	static List<RMonthItem> months(RMonthTableLayout page) {
		List<RMonthItem> items = new ArrayList<RMonthItem>();
		TableLayout table = page.findViewById(R.id.table_month);
		// Rows are read in order and cells left to right, so index 0 is January and index 11
		// December.
		for (int i = 0; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				items.add((RMonthItem) row.getChildAt(j));
			}
		}
		assertEquals(12, items.size());
		return items;
	}

	/** Draws the dialog's window once, as a device draws a frame (the pager's page scroll moves as it is drawn). */
	static void drawFrame(RMonthPickerDialog dialog) {
		// The decor must already be laid out: a zero width or height makes createBitmap throw.
		View decor = dialog.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void onlyMonthsWithinTheBoundsCanBePickedAndOkReportsThePick() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final YearMonth[] picked = new YearMonth[1];
		RMonthPickerDialog dialog = new RMonthPickerDialog(activity, new YearMonth(2024, 3), (d, month) -> picked[0] = month);
		dialog.minMonth = new YearMonth(2023, 11);
		dialog.maxMonth = new YearMonth(2024, 4);
		dialog.show();
		// Idling the main looper lets the posted layout and pager setup run before the checks.
		ShadowLooper.idleMainLooper();

		// Bounds 2023/11 to 2024/4 span two years, so two pages; item 1 is 2024, the year of the
		// current month.
		assertEquals(2, dialog.viewPager.getAdapter().getCount());
		assertEquals(1, dialog.viewPager.getCurrentItem());

		RMonthTableLayout y2024 = page(dialog, 2024);
		List<RMonthItem> m2024 = months(y2024);
		for (int m = 1; m <= 12; m++) {
			// Index m - 1 because cells start at January; months 1 to 4 lie within the 2024 bound.
			assertEquals("2024/" + m, m <= 4, m2024.get(m - 1).isEnabled());
			assertEquals("2024/" + m, m <= 4, m2024.get(m - 1).hasOnClickListeners());
			assertEquals("2024/" + m, m == 3, m2024.get(m - 1).isSelected());
		}
		assertTrue(y2024.findViewById(R.id.tv_top_prev).hasOnClickListeners());
		assertFalse(y2024.findViewById(R.id.tv_top_next).hasOnClickListeners());

		RMonthTableLayout y2023 = page(dialog, 2023);
		List<RMonthItem> m2023 = months(y2023);
		for (int m = 1; m <= 12; m++) {
			assertEquals("2023/" + m, m >= 11, m2023.get(m - 1).isEnabled());
		}
		assertFalse(y2023.findViewById(R.id.tv_top_prev).hasOnClickListeners());
		assertTrue(y2023.findViewById(R.id.tv_top_next).hasOnClickListeners());

		// a month outside the bounds does nothing; one inside moves the selection, across pages too
		// (touches through the dialog's window)
		AppDriver finger = new AppDriver("http://127.0.0.1:9");
		// Index 4 is May 2024, past the April maximum, so the current month stays March.
		finger.tap(m2024.get(4));
		assertEquals(new YearMonth(2024, 3), dialog.currentMonth);
		finger.tap(y2024.findViewById(R.id.tv_top_prev));
		// The page scroll moves only as the dialog is drawn, so each of the two frames runs 500 ms
		// and then draws.
		for (int frame = 0; frame < 2; frame++) {
			finger.run(500);
			drawFrame(dialog);
		}
		assertEquals(0, dialog.viewPager.getCurrentItem());
		finger.tap(m2023.get(11));
		assertEquals(new YearMonth(2023, 12), dialog.currentMonth);
		assertTrue(m2023.get(11).isSelected());
		// The March 2024 cell on the other page loses its selection.
		assertFalse(m2024.get(2).isSelected());
		assertSame(m2023.get(11), dialog.selectedItem);

		assertNotNull(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		finger.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		// Idling lets the positive button's handling reach the listener before picked is read.
		ShadowLooper.idleMainLooper();
		finger.close();
		assertEquals(new YearMonth(2023, 12), picked[0]);
	}
}
