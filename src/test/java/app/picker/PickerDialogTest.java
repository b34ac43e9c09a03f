/*
 * Drives the one-wheel picker dialog under Robolectric and checks each exit. PickerDialog.show
 * opens a dialog with one wheel, selected on the given current value. OK reports the wheel views
 * to the listener and dismisses the dialog; cancel reports only a cancel. The main looper is idled
 * before each button tap so the dialog's posted work has run. A current value missing from the
 * items, or an empty item list, shows no dialog.
 */
package app.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The one-wheel picker: opens on the current value, and OK hands back the value turned to. */
@RunWith(RobolectricTestRunner.class)
public class PickerDialogTest {

	/**
	 * Records what the dialog reports: result stays null until OK hands back the list, and cancels
	 * counts each cancel callback.
	 */
	static final class Recorder implements PickerResultListener {
		ArrayList result;
		int cancels;

		@Override
		public void onRespondResultListener(ArrayList listItem) {
			result = listItem;
		}

		@Override
		public void onCancelListener() {
			cancels++;
		}
	}

	@Test
	public void okHandsBackTheValueTheWheelWasTurnedTo() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Recorder recorder = new Recorder();
		// The current value "2" is the second of the items, so the wheel should open at index 1.
		PickerDialog.show(activity, "Lot", "2", new String[] {"1", "2", "5"}, recorder);

		PickerDialog dialog = (PickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Lot", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		PickerItemView wheel = dialog.contentLayout.getPickerItemsLayout().get(0);
		assertEquals(1, wheel.getSelectedIndex());
		assertEquals("2", wheel.getSelectedItem().selectedValue);

		// Turning the wheel to index 2 picks "5"; idling the looper then runs whatever the change
		// posted before OK is tapped.
		wheel.getWheel().setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		AppDriver.tapInWindow(dialog.findViewById(R.id.ok_btn));

		// The list holds one entry per wheel, each a PickerItemView read for its selected value.
		assertEquals(1, recorder.result.size());
		assertEquals("5", ((PickerItemView) recorder.result.get(0)).getSelectedItem().selectedValue);
		assertEquals(0, recorder.cancels);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void cancelReportsNoValueAndAnUnknownCurrentValueOpensNothing() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Recorder recorder = new Recorder();
		PickerDialog.show(activity, "Lot", "1", new String[] {"1", "2"}, recorder);
		PickerDialog dialog = (PickerDialog) ShadowDialog.getLatestDialog();
		// Idled before the tap, as in the OK test.
		shadowOf(Looper.getMainLooper()).idle();
		AppDriver.tapInWindow(dialog.findViewById(R.id.cancel_btn));
		assertEquals(1, recorder.cancels);
		assertNull(recorder.result);
		assertFalse(dialog.isShowing());

		// After the reset, getLatestDialog returns null unless one of the next two calls shows a
		// dialog.
		ShadowDialog.reset();
		// "3" is not among the items, and the next call has no items at all; neither opens a
		// dialog.
		PickerDialog.show(activity, "Lot", "3", new String[] {"1", "2"}, recorder);
		PickerDialog.show(activity, "Lot", "1", new String[0], recorder);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
