/*
 * Holds the display strings for one side of a position, picked once from a CommodityProfitInfo
 * when the object is built. It also holds a comparator that orders items by the pair's
 * symbolSequence. Nothing changes the values after construction, and the getters only read them.
 */
package jp.ralvovik.v2.ui.order.all_close;

import app.trading.CommodityProfitInfo;
import app.trading.SymbolInfo;

import java.util.Comparator;

public class CustomAllCloseData {
	
	private SymbolInfo currencyPair;
	private boolean is_buy;
	private String exit_possible_qty_text;
	private String buy_or_sell_text;
	private String pip_profit_loss_text;
	private String exec_price_text;
	private String total_profit_loss_text;
	
	public CustomAllCloseData(CommodityProfitInfo pos, String strPaySellCategory) {
		// pos must be non-null; its commodity reference is what getCP returns and what the
		// comparator reads.
		currencyPair = pos.commodity;
		// Only the exact string "1" selects the buy side; any other value, including null, yields
		// a sell item.
		is_buy = "1".equals(strPaySellCategory);
		// Each side reads its own set of fields from pos for quantity, pip profit or loss, price
		// and total, and uses its own fixed side label.
		if (is_buy == true) {
			exit_possible_qty_text = pos.settlementTime;
			buy_or_sell_text = "\u8cb7";
			pip_profit_loss_text = pos.rateTime;
			exec_price_text = pos.memo;
			total_profit_loss_text = pos.endDate;
		}
		else {
			exit_possible_qty_text = pos.settlementDate;
			buy_or_sell_text = "\u58f2";
			pip_profit_loss_text = pos.rateDate;
			exec_price_text = pos.remark;
			total_profit_loss_text = pos.startDate;
		}
	}

	public SymbolInfo getCP() {
		return currencyPair;
	}

	public boolean is_buy() {
		return is_buy;
	}

	public String exit_possible_qty_text() {
		return exit_possible_qty_text;
	}

	public String buy_or_sell_text() {
		return buy_or_sell_text;
	}

	public String pip_profit_loss_text() {
		return pip_profit_loss_text;
	}
	
	public String exec_price_text() {
		return exec_price_text;
	}
	
	public String total_profit_loss_text() {
		return total_profit_loss_text;
	}

	/**
	 * Sorts ascending by the pair's display sequence (symbolSequence), whatever the side. Items
	 * with equal sequences compare as 0.
	 */
	public static class CustomAllCloseDataComparator implements Comparator<CustomAllCloseData> {
		@Override
		public int compare(CustomAllCloseData lhs, CustomAllCloseData rhs) {
			if (lhs.getCP().symbolSequence > rhs.getCP().symbolSequence) {
				return 1;
			}
			if (lhs.getCP().symbolSequence == rhs.getCP().symbolSequence) {
				return 0;
			}
			return -1;
		}
	}
	
}
