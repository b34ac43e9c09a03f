/*
 * Holds one month's profit-loss and cash movement figures for a list row; the fields are filled by
 * setters and read by ProfitLossMonthlyItemLayout. Yen amounts are kept as strings and pips as a
 * FixedDecimal. The layout looks for a minus sign in each yen string to pick its color and then
 * passes it to Integer.parseInt. So every string field must be set, non-null and a plain integer
 * with no grouping separators, such as "-12345", before a row is shown.
 */
package jp.ralvovik.v2.ui.profit_loss_summary_search.data;

import app.trading.FixedDecimal;

public class ProfitLossMonthlyData {

	// 年月
	private String month;		

	// 損益（売買）
	private String transactionProfitLoss;	// 円

	// 損益（スワップ）
	private String swapProfitLoss;	// 円

	// 決済損益合計
	private String totalSettledProfitLoss;	// 円

	// 損益pips
	private FixedDecimal pipProfitLoss;	// pips

	// 入金額合計
	private String depositAmount;		// 円

	// 出金額合計
	private String withdrawalAmount;	// 円

	// 入金額－出金額（差引額）
	private String netAmount;			// 円

	public String getDepositAmount() {
		return depositAmount;
	}

	public String getMonth() {
		return month;
	}

	public String getNetAmount() {
		return netAmount;
	}

	public FixedDecimal getPipProfitLoss() {
		return pipProfitLoss;
	}

	public String getSwapProfitLoss() {
		return swapProfitLoss;
	}

	public String getTotalSettledProfitLoss() {
		return totalSettledProfitLoss;
	}

	public String getTransactionProfitLoss() {
		return transactionProfitLoss;
	}

	public String getWithdrawalAmount() {
		return withdrawalAmount;
	}

	public void setDepositAmount(String depositAmount) {
		this.depositAmount = depositAmount;
	}

	/**
	 * The layout replaces every "." in this value with "/" for display.
	 */
	public void setMonth(String month) {
		this.month = month;
	}

	public void setNetAmount(String netAmount) {
		this.netAmount = netAmount;
	}

	public void setPipProfitLoss(FixedDecimal pipProfitLoss) {
		this.pipProfitLoss = pipProfitLoss;
	}

	public void setSwapProfitLoss(String swapProfitLoss) {
		this.swapProfitLoss = swapProfitLoss;
	}

	public void setTotalSettledProfitLoss(String totalSettledProfitLoss) {
		this.totalSettledProfitLoss = totalSettledProfitLoss;
	}

	public void setTransactionProfitLoss(String transactionProfitLoss) {
		this.transactionProfitLoss = transactionProfitLoss;
	}

	public void setWithdrawalAmount(String withdrawalAmount) {
		this.withdrawalAmount = withdrawalAmount;
	}
	
}
