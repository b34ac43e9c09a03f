package app.trading;

/**
 * The code values 0 to 4 follow declaration order. STREAM and SASI both map to OrderType3.SASI.
 */
public enum ExecutionMode {
  NARI(0, "成行", "成行", OrderType3.NARI),
  STREAM(1, "スト\u30EAーミング", "\uFF7D\uFF84\uFF98\uFF70\uFF90\uFF9D\uFF78\uFF9E", OrderType3.SASI),
  SASI(2, "指値", "指値", OrderType3.SASI),
  CSASI(3, "逆指値", "逆指", OrderType3.CSASI),
  TRAIL(4, "ト\u30EC\u30FC\u30EB", "\uFF84\uFF9A\uFF70\uFF99", OrderType3.TRAIL);
    public final int code;
    public final String label;
    public final OrderType3 orderType;

    private ExecutionMode(final int code, final String fullLabel, final String shortLabel, final OrderType3 orderType) {
        this.code = code;
        // Only the short label is kept. The full label argument is dropped.
        this.label = shortLabel;
        this.orderType = orderType;
    }
}
