package jp.ralvovik.v2.ui.newchart.setting;

/**
 * Told how a PickerDialog was closed: onChange with the picked number after OK, onCancel after
 * Cancel.
 */
interface PickerRespondResultListener {

	void onCancel();

	void onChange(long value);
}
