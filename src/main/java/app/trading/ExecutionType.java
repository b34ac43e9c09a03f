/*
 * Lists the order execution types, each with a server code, a long and a short Japanese label, and
 * three flags. orderLabel and detailLabel choose the display text for an order. A null sub type
 * gives an empty string, and sub type ordinals 1, 9 and 10 give the streaming label. BACSASI is
 * split by side, and any other type uses its own label. JsonFieldReader.readOrderType maps a code
 * back to a constant by scanning values().
 */
package app.trading;

public enum ExecutionType {
    /**
     * Codes are not contiguous (4 to 8 are unused), so any lookup must compare code, never
     * ordinal.
     */
    NARI(1, "成行", "成行", false, true, false),
    SASI(2, "指値", "指値", false, true, false),
    CSASI(3, "逆指値", "逆指", false, true, false),
    TRAIL(9, "トレール", "トレ", false, true, true),
    TNARI(10, "時間指定成行", "時成", true, true, false),
    TSASI(11, "時間指定指値", "時指", true, true, false),
    TCSASI(12, "時間指定逆指", "時逆", true, true, false),
    LOSSCUT(13, "ロスカット", "ロスカット", false, true, false),
    TRISASI(14, "トリガー指値", "ト指", false, false, false),
    TRICSASI(15, "トリガー逆指", "ト逆", false, false, false),
    TRITRAIL(16, "トリガートレール", "トト", false, false, true),
    BACSASI(17, "BIDASK逆指", "BIDASK逆指", false, false, false),
    CPTRIGGER(18, "他通貨トリガー", "他ト", false, false, false);

    public final int code;
    public final String label;
    public final String shortLabel;
    /**
     * True only for TNARI, TSASI and TCSASI.
     */
    public final boolean isSpecified;
    /**
     * False for TRISASI, TRICSASI, TRITRAIL, BACSASI and CPTRIGGER, true for the rest.
     */
    public final boolean isActive;
    /**
     * True only for TRAIL and TRITRAIL.
     */
    public final boolean isTrail;

    // 短縮ラベル
    // サブ種別が未設定なら空文字、サブ種別の ordinal が 1, 9, 10 なら「スト」、
    // BIDASK逆指は売買区分で「B逆」「A逆」、それ以外は種別の短縮ラベルを返す
    public static String orderLabel(OrderData order) {
        // Ordinals 1, 9 and 10 are positions in the declaration of OrderSubType. Reordering that
        // enum changes which orders get "スト".
        OrderSubType subType = order.getOrderSubId();
        ExecutionType orderType = order.getOrderType();
        Side buySellType = order.getBuySellType();
        String label = "";

        // A null sub type leaves the label empty even when orderType is set, and a non-null sub
        // type with a null orderType also gives "".
        if (subType != null) {
            int subOrdinal = subType.ordinal();
            if (subOrdinal == 1 || subOrdinal == 9 || subOrdinal == 10) {
                label = "スト";
            } else if (orderType != null) {
                if (orderType == BACSASI) {
                    // buySellType must be non-null here; a side of ordinal 0 gives "B逆", 1 gives
                    // "A逆", and any other ordinal falls through to the short label "BIDASK逆指".
                    switch (buySellType.ordinal()) {
                        case 0:
                            return "B逆";
                        case 1:
                            return "A逆";
                    }
                }
                label = orderType.shortLabel;
            }
        }
        return label;
    }

    // 詳細ラベル
    public static String detailLabel(OrderSubType subType, ExecutionType orderType, Side side) {
        // As in orderLabel, a null subType gives "" whatever orderType is.
        if (subType == null) {
            return "";
        } else {
            int subOrdinal = subType.ordinal();
            if (subOrdinal == 1 || subOrdinal == 9 || subOrdinal == 10) {
                return "ストリーミング";
            }
        }

        // Reached only for a sub type whose ordinal is not 1, 9 or 10.
        if (orderType == null) {
            return "";
        } else if (orderType == BACSASI) {
            // side must be non-null when orderType is BACSASI.
            switch (side.ordinal()) {
                case 0:
                    return "BID判定買逆指";
                case 1:
                    return "ASK判定売逆指";
            }
        }
        // Also the result for BACSASI when the side's ordinal is neither 0 nor 1.
        return orderType.label;
    }


    // コンストラクタ
    ExecutionType(int code, String longName, String shortName, boolean isSpecified,
               boolean isActive, boolean isTrail) {
        this.code = code;
        this.label = longName;
        this.shortLabel = shortName;
        this.isSpecified = isSpecified;
        this.isActive = isActive;
        this.isTrail = isTrail;
    }
}
