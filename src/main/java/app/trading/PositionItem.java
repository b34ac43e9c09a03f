/*
 * Pairs a position id with the Amount that exitPositions sends as orderQty.
 */
package app.trading;

public final class PositionItem {
  public final String positionId;
  public final Amount price;
  public PositionItem(Amount amount, String positionId) {
    this.positionId = positionId;
    this.price = amount;
  }
}
