/*
 * Lists order entry modes, each with a code, a display label and the ExecutionType it is sent as.
 */
package app.trading;

/**
 * The code values 0 to 4 follow declaration order. STREAM and SASI both map to ExecutionType.SASI.
 */
public enum ExecutionMode {
  NARI(0, "成行", "成行", ExecutionType.NARI),
  STREAM(1, "スト\u30EAーミング", "\uFF7D\uFF84\uFF98\uFF70\uFF90\uFF9D\uFF78\uFF9E", ExecutionType.SASI),
  SASI(2, "指値", "指値", ExecutionType.SASI),
  CSASI(3, "逆指値", "逆指", ExecutionType.CSASI),
  TRAIL(4, "ト\u30EC\u30FC\u30EB", "\uFF84\uFF9A\uFF70\uFF99", ExecutionType.TRAIL);
    public final int code;
    public final String label;
    public final ExecutionType orderType;

    /**
     * label keeps the third argument, and only code, that label and orderType are stored.
     */
    private ExecutionMode(final int code, final String fullLabel, final String shortLabel, final ExecutionType orderType) {
        this.code = code;
        this.label = shortLabel;
        this.orderType = orderType;
    }
}
