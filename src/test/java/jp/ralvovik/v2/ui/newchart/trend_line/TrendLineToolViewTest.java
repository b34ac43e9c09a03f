/*
 * Drives TrendLineToolView under Robolectric by tapping its toggle buttons, and checks three
 * things after each tap: which line-tool toggles are checked, which listener events were logged,
 * and the bit mode getMode returns. The Events recorder keeps each callback in call order, and
 * pick clears it before each tap so only that tap's events remain. In the landscape test each
 * assertion depends on the state the earlier taps left, so the order of open, picks, magnet,
 * unpick, trash and close matters. The second test builds the view under the default qualifiers
 * and checks the Fibonacci toggle there.
 */
package jp.ralvovik.v2.ui.newchart.trend_line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The chart's drawing tools: one line tool at a time, the magnet on top of any of them, and the
 * mode the chart reads from the buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class TrendLineToolViewTest {

	/**
	 * Records each callback as a string such as "straight:true", in call order, so a test can
	 * compare the exact sequence and see that a tap produced one event and no more.
	 */
	static final class Events implements TrendLineToolView.TrendLineToolListener {
		final List<String> log = new ArrayList<String>();

		public void onOpen() { log.add("open"); }
		public void onClose() { log.add("close"); }
		public void onCheckChangedMagnet(boolean on) { log.add("magnet:" + on); }
		public void onCheckChangedHorizontalLine(boolean on) { log.add("horizontal:" + on); }
		public void onCheckChangedVerticalLine(boolean on) { log.add("vertical:" + on); }
		public void onCheckChangedStraightLine(boolean on) { log.add("straight:" + on); }
		public void onCheckChangedFiboRetLine(boolean on) { log.add("fiboret:" + on); }
		public void onCheckChangedEraser(boolean on) { log.add("eraser:" + on); }
		public void onClickTrash() { log.add("trash"); }
	}

	/**
	 * The magnet toggle is not in this list, so checkedTools reports line tools only, and the
	 * magnet's state shows only through getMode.
	 */
	static final int[] TOOLS = {R.id.tb_straight, R.id.tb_horizontal, R.id.tb_vertical, R.id.tb_fiboret, R.id.tb_eraser};

	static List<Integer> checkedTools(TrendLineToolView view) {
		List<Integer> on = new ArrayList<Integer>();
		for (int id : TOOLS) {
			if (((ToggleButton) view.findViewById(id)).isChecked()) {
				on.add(id);
			}
		}
		return on;
	}

	/** Taps the tool and checks that it alone is on, that only its own event went out, and the mode. */
	static void pick(TrendLineToolView view, Events events, int id, String event, int mode) {
		events.log.clear();
		AppDriver.tapInWindow(view.findViewById(id));
		// A list of just this id proves that picking a tool also unchecked whichever line tool was
		// on before.
		assertEquals(Arrays.asList(id), checkedTools(view));
		// One entry only means the tool that was turned off by this pick sent no ":false" event.
		assertEquals(Arrays.asList(event + ":true"), events.log);
		assertEquals(mode, view.getMode());
	}

	@Test
	@Config(qualifiers = "w640dp-h360dp-land")
	public void oneLineToolAtATimeWithTheMagnetOnTop() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TrendLineToolView view = new TrendLineToolView(activity);
		// On the activity's window, where a finger reaches it.
		activity.setContentView(view);
		// Idles the main looper so the layout pass and any posted work finish before the first tap
		// reaches the view.
		shadowOf(Looper.getMainLooper()).idle();
		Events events = new Events();
		view.setTrendLineToolListener(events);
		AppDriver.tapInWindow(view.findViewById(R.id.ib_open_close));
		assertTrue(view.isOpen());
		assertEquals(Arrays.asList("open"), events.log);
		assertEquals(View.VISIBLE, view.findViewById(R.id.tb_fiboret).getVisibility());

		pick(view, events, R.id.tb_straight, "straight", TrendLineToolView.STRAIGHT);
		pick(view, events, R.id.tb_horizontal, "horizontal", TrendLineToolView.HORIZONTAL);
		AppDriver.tapInWindow(view.findViewById(R.id.tb_magnet));
		int magnet = TrendLineToolView.MAGNET;
		// The mode is a bit set: tapping the magnet ORs MAGNET onto the current tool's value, so
		// HORIZONTAL is kept and every later pick below expects the tool ORed with the magnet.
		assertEquals(TrendLineToolView.HORIZONTAL | magnet, view.getMode());
		pick(view, events, R.id.tb_vertical, "vertical", TrendLineToolView.VERTICAL | magnet);
		pick(view, events, R.id.tb_fiboret, "fiboret", TrendLineToolView.FIBORET | magnet);
		pick(view, events, R.id.tb_eraser, "eraser", TrendLineToolView.ERASER | magnet);
		pick(view, events, R.id.tb_straight, "straight", TrendLineToolView.STRAIGHT | magnet);

		events.log.clear();
		// Tapping the checked tool again turns it off, which does send a ":false" event and leaves
		// only the magnet bit in the mode.
		AppDriver.tapInWindow(view.findViewById(R.id.tb_straight));
		assertEquals(Arrays.asList("straight:false"), events.log);
		assertEquals(magnet, view.getMode());

		// closing drops the line tool without per-button events; the magnet stays
		AppDriver.tapInWindow(view.findViewById(R.id.tb_eraser));
		events.log.clear();
		// The eraser is on here, yet the log below holds only "trash" and "close", so closing
		// unchecks it without an "eraser:false" event.
		AppDriver.tapInWindow(view.findViewById(R.id.btn_trash));
		AppDriver.tapInWindow(view.findViewById(R.id.ib_open_close));
		assertFalse(view.isOpen());
		assertEquals(Arrays.asList("trash", "close"), events.log);
		assertTrue(checkedTools(view).isEmpty());
		assertEquals(magnet, view.getMode());
	}

	@Test
	public void aNarrowScreenHasNoFibonacciTool() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TrendLineToolView view = new TrendLineToolView(activity);
		// With no @Config, the view is built under the default qualifiers, where this toggle is
		// GONE; at w640dp landscape it is VISIBLE.
		assertEquals(View.GONE, view.findViewById(R.id.tb_fiboret).getVisibility());
	}
}
