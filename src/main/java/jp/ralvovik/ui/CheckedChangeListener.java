/*
 * Callback receiving a CheckableImageView and its new checked state after a toggle.
 */
package jp.ralvovik.ui;

public interface CheckedChangeListener {

	void onCheckedChanged(CheckableImageView that, boolean checked);
}
