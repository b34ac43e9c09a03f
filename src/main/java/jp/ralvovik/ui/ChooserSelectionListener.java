/*
 * Callback told which ChooserOption the user picked in a chooser dialog.
 */
package jp.ralvovik.ui;

public interface ChooserSelectionListener {

	public void onItemSelected(ChooserOption selected);
}
