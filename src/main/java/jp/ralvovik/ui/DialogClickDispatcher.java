/*
 * Dialog button listener. For action 0 it defers a ChooserView item pick through
 * DeferredActionRunner; for any other action it passes the dialog and button index to
 * CurrencyPairOrderDetailContentLayout's copy-all handler.
 */
package jp.ralvovik.ui;

import android.content.DialogInterface;
import android.view.View;

import jp.ralvovik.v2.ui.currency_pair_order_setting.layout.CurrencyPairOrderDetailContentLayout;

public final class DialogClickDispatcher implements android.content.DialogInterface.OnClickListener {

	public final int action;

	public final View view;

	public DialogClickDispatcher(int action, View view) {
		super();
		this.action = action;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (action) {
			case 0: {
				final ChooserView that = (ChooserView) view;

				// The selection runs on the view's message queue 50 ms after this click returns;
				// that runner also dismisses the dialog.
				that.postDelayed(new DeferredActionRunner(that, which, dialog, 0), 50L);
				break;
			}
			default: {
				CurrencyPairOrderDetailContentLayout that = (CurrencyPairOrderDetailContentLayout) view;
				CurrencyPairOrderDetailContentLayout.onCopyAllConfirmed(that, dialog, which);
				break;
			}
		}
	}
}
