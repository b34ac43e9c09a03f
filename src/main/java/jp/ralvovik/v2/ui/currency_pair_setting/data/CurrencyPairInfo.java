/*
 * Holds one currency pair's code text, display name and shown-or-hidden flag for the settings
 * list; only the flag can change after construction, and the row switch in the adapter is what
 * changes it.
 */
package jp.ralvovik.v2.ui.currency_pair_setting.data;

public class CurrencyPairInfo {

	private boolean mIsDisplay;
	private String mSymbolCode;
	private String mSymbolText;

	public CurrencyPairInfo(String symbolCode, String symbolName, boolean isDisplay) {
		mSymbolCode = symbolCode;
		mSymbolText = symbolName;
		mIsDisplay = isDisplay;
	}

	public boolean getIsDisplay() {
		return mIsDisplay;
	}
	
	public String getSymbolCode() {
		return mSymbolCode;
	}
	
	public String getSymbolText() {
		return mSymbolText;
	}
	
	public void setIsDisplay(boolean isDisplay) {
		mIsDisplay = isDisplay;
	}
}
