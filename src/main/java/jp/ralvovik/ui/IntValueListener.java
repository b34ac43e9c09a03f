/*
 * Callback receiving a single int value when it changes.
 */
package jp.ralvovik.ui;

public interface IntValueListener {

	public void onValueChanged(int v);
}
