/*
 * Holds the chosen currency pair and shows its symbol text on a bound button. After setView binds
 * the button and hooks up the popover, each pick from the popover goes through applyCp. applyCp
 * stores the pair, relabels the button and tells the listener the previous pair. setCP changes the
 * pair without notifying, so use it for programmatic updates.
 */
package jp.ralvovik.v2.orderform;

import android.widget.Button;

import app.trading.SymbolInfo;

import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.common.CurrencyPairPopoverHelper;

public class CPSelector {
	private SymbolInfo cp;
	private Button button;
	private OnCPChangeListener listener;

	public static interface OnCPChangeListener {
		void onCPChanged(CPSelector cpSelect, SymbolInfo oldCp);
	}

	public CPSelector() {
	}

	public SymbolInfo getCP() {
		return cp;
	}

	public void setCP(SymbolInfo cp) {
		this.cp = cp;
		if (button != null) {
			button.setText(cp != null ? cp.symbolText : "");
		}
	}

	public void setCPChangeListener(OnCPChangeListener listener) {
		this.listener = listener;
	}

	public void setView(MainActivity activity, Button button) {
		this.button = button;
		button.setText(cp != null ? cp.symbolText : "");
		CurrencyPairPopoverHelper.setupCPPopoverInstance(activity, this.button,
				cp -> applyCp(cp));
	}
	
	/**
	 * Null picks are ignored. setView must have run first, because button is used here without a
	 * null test, unlike in setCP.
	 */
	public void applyCp(SymbolInfo cp) {
		if (cp == null) {
			return;
		}
		SymbolInfo oldCp = this.cp;
		this.cp = cp;
		this.button.setText(cp.symbolText);
		if (listener != null) {
			listener.onCPChanged(this, oldCp);
		}
	}

	public void setVisibility(int visibility) {
		if (button != null) {
			button.setVisibility(visibility);
		}
	}

}
