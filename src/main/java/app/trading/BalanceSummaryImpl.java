/*
 * Holds eight balance Amounts and exposes them through the OrderTabs getters. The getter names do
 * not match the fields they return, so go by the field each getter reads.
 */
package app.trading;

public final class BalanceSummaryImpl implements OrderTabs {
  public final Amount depositAmount;
  public final Amount orderMargin;
  public final Amount withdrawalRequest;
  public final Amount maintenanceMargin;
  public final Amount profitLoss;
  public final Amount additionalMargin;
  public final Amount appliedAmount;
  public final Amount shortfall;
  /**
   * Arguments are stored as given, in the same order as the fields, and none is checked for null.
   */
  public BalanceSummaryImpl(final Amount depositAmount, final Amount orderMargin, final Amount withdrawalRequest, final Amount maintenanceMargin, final Amount profitLoss,
      final Amount additionalMargin, final Amount appliedAmount, final Amount shortfall) {
    this.depositAmount = depositAmount;
    this.orderMargin = orderMargin;
    this.withdrawalRequest = withdrawalRequest;
    this.maintenanceMargin = maintenanceMargin;
    this.profitLoss = profitLoss;
    this.additionalMargin = additionalMargin;
    this.appliedAmount = appliedAmount;
    this.shortfall = shortfall;
  }

  /**
   * KaikeiResult.toString relies on this mapping: getSettings gives additionalMargin, getHistory
   * gives appliedAmount, getAlerts gives shortfall and getPositions gives withdrawalRequest.
   * getAccounts, getMarkets, getOrders and getQuotes give orderMargin, maintenanceMargin,
   * profitLoss and depositAmount.
   */
  @Override
  public final Amount getAccounts() {
    return this.orderMargin;
  }

  @Override
  public final Amount getAlerts() {
    return this.shortfall;
  }

  @Override
  public final Amount getHistory() {
    return this.appliedAmount;
  }

  @Override
  public final Amount getMarkets() {
    return this.maintenanceMargin;
  }

  @Override
  public final Amount getOrders() {
    return this.profitLoss;
  }

  @Override
  public final Amount getPositions() {
    return this.withdrawalRequest;
  }

  @Override
  public final Amount getQuotes() {
    return this.depositAmount;
  }

  @Override
  public final Amount getSettings() {
    return this.additionalMargin;
  }
}
