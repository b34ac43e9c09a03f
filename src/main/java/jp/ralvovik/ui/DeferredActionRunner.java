/*
 * Runnable that holds a view, a kind code, an int position and an opaque data object, and when run
 * casts the view to the type its kind selects. Kind 0 completes a ChooserView pick from its
 * dialog; kinds 1 to 3, and any other value, pass position and data to history, news and receipt
 * list layouts.
 */
package jp.ralvovik.ui;

import android.content.DialogInterface;
import android.view.View;

import jp.ralvovik.v2.ui.dealing_history.DealingHistoryContentLayout;
import jp.ralvovik.v2.ui.news.NewsListContentLayout;
import jp.ralvovik.v2.ui.order_history.OrderHistoryContentLayout;
import jp.ralvovik.v2.ui.receipt_history.ReceiptHistoryListContentLayout;

public final class DeferredActionRunner implements Runnable {

	public final View view;
	public final int kind;
	public final int position;
	public final Object data;

	/**
	 * The second argument is stored as position and the fourth as kind: DialogClickDispatcher
	 * passes (view, which, dialog, 0), which gives kind 0 and a position equal to the tapped
	 * index.
	 */
	public DeferredActionRunner(View view, int kind, Object data, int position) {
		super();
		this.kind = position;
		this.view = view;
		this.position = kind;
		this.data = data;
	}

	@Override
	public void run() {
		switch (kind) {
			case 0: {
				ChooserView that = (ChooserView) view;
				DialogInterface dialog = (DialogInterface) data;

				// position indexes items directly, so it must fall inside the array or this
				// throws.
				ChooserOption item = that.items[position];
				that.selectedCode = item.value;
				ChooserSelectionListener listener = that.selectionListener;
				if (listener != null) {
					listener.onItemSelected(item);
				}
				that.requestLayout();
				that.invalidate();
				dialog.dismiss();
				break;
			}
			// Cases 1 and above pass position and data through unchanged to the target's
			// handler.
			case 1: {
				DealingHistoryContentLayout that = (DealingHistoryContentLayout) view;
				that.loadContracts(position, data);
				break;
			}
			case 2: {
				NewsListContentLayout that = (NewsListContentLayout) view;
				NewsListContentLayout.handleSearchResult(that, position, data);
				break;
			}
			case 3: {
				OrderHistoryContentLayout that = (OrderHistoryContentLayout) view;
				that.onOrderListResponse(position, data);
				break;
			}
			default: {
				ReceiptHistoryListContentLayout that = (ReceiptHistoryListContentLayout) view;
				ReceiptHistoryListContentLayout.onSearchResult(that, position, data);
				break;
			}
		}
	}
}
