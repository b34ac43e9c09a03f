/*
 * Handles a dialog button press for the quick order layout, carrying a label text and a Runnable
 * from construction. Index 0 goes to the confirm handler and any other index to the cancel
 * handler. Both handlers receive the text, the Runnable, the dialog and the button id.
 */
package jp.ralvovik.v2.ui.order.quick;

import android.content.DialogInterface;

public final class QuickOrderDialogClickListener implements DialogInterface.OnClickListener {

	// selects which layout callback this instance forwards to
	public final int index;
	public final QuickOrderLayout layout;
	public final String text;
	public final Runnable action;

	public QuickOrderDialogClickListener(QuickOrderLayout layout, String text, Runnable action, int index) {
		this.index = index;
		this.layout = layout;
		this.text = text;
		this.action = action;
	}

	@Override
	public final void onClick(DialogInterface v, int i) {
		switch (index) {
			case 0:
				QuickOrderLayout.logTapAndRunConfirm(layout, text, action, v, i);
				break;
			default:
				QuickOrderLayout.logTapAndRunCancel(layout, text, action, v, i);
				break;
		}
	}
}
