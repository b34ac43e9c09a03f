/*
 * Shows a bottom-anchored dialog with one wheel picker over a range of whole numbers, and reports
 * either the chosen number or a cancel to a listener. show builds the values from first to last,
 * selects the one equal to initial, wraps them in a PickerGroupLayout and opens the dialog. The OK
 * and Cancel buttons each notify the listener and then dismiss the dialog.
 */
package jp.ralvovik.v2.ui.newchart.setting;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import app.picker.PickerGroupLayout;
import app.picker.WheelItemData;
import app.picker.PickerItemView;

import java.util.ArrayList;

import jp.co.okasan_online.activefx.R;

/**
 * ピッカーダイアログ
 */
class PickerDialog extends Dialog {

	// ピッカー
	private PickerGroupLayout pickerGroupLayout;
	// コールバック
	private PickerRespondResultListener listener;

	public PickerDialog(Context context, PickerGroupLayout pickerGroupLayout) {
		super(context);
		this.pickerGroupLayout = pickerGroupLayout;

		// ダイアログ表示下部へ
		getWindow().setGravity(Gravity.BOTTOM);
		setContentView(R.layout.picker_main_layout);
		// The window spans the full width and wraps its content height; this is set after the
		// content view is installed.
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		setupView();
	}

	private void handleCancelClick(View view) {
		if (listener != null) {
			listener.onCancel();
		}
		dismiss();
	}

	private void handleOkClick(View view) {
		if (listener != null) {
			// Reads only the first picker column, which is the single column added in show.
			PickerItemView itemView = pickerGroupLayout.getPickerItemsLayout().get(0);
			WheelItemData data = itemView.getSelectedItem();
			// Parsing holds because every value was written with the %d format.
			long value = Long.parseLong(data.selectedValue);
			listener.onChange(value);
		}
		dismiss();
	}

	private void setupView() {
		View ok = findViewById(R.id.ok_btn);
		ok.setOnClickListener(view -> handleOkClick(view));
		View cancel = findViewById(R.id.cancel_btn);
		cancel.setOnClickListener(view -> handleCancelClick(view));
		pickerGroupLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		((LinearLayout) findViewById(R.id.picker_main_contain))
				.addView(pickerGroupLayout);
	}

	public static PickerDialog show(Context context, String title, long initial, long first, long last, PickerRespondResultListener handler) {

		ArrayList<String> items = new ArrayList<>();
		int selected = 0;
		// The range includes both ends: with first 1, last 5 and initial 3, the list is 1 to 5 and
		// selected becomes 2. If initial is outside the range, the first item stays selected.
		for (long i=first; i<=last; ++i) {
			if (i == initial) {
				selected = items.size();
			}
			items.add(String.format("%d", i));
		}

		PickerGroupLayout pickerGroupLayout = new PickerGroupLayout(context);
		WheelItemData item = new WheelItemData();
		item.selectedIndex = selected;
		item.values = items.toArray(new String[items.size()-1]);
		PickerItemView itemView = new PickerItemView(context, item, 1, 4);
		pickerGroupLayout.addItem(itemView);

		PickerDialog dialog = new PickerDialog(context, pickerGroupLayout);
		dialog.setTitle(title);
		// The listener is set after construction but before the dialog is shown, so button clicks
		// can reach it. With a null handler, both buttons only dismiss the dialog.
		dialog.listener = handler;

		dialog.show();

		return dialog;
	}
}
