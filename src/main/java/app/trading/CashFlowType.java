/*
 * Enumerates cash flow categories, each with a numeric code, a full display label and a short
 * label, and looks a category up by its code.
 */
package app.trading;

public enum CashFlowType {
    ALL(0, "全区分", "全区分"),
    ONLINE_DEPOSIT(1, "オンライン入金", "オン入金"),
    WITHDRAW(4, "出金", "出金"),
    TRANSFER_DEPOSIT(9, "BO振替入金", "BO振替入金"),
    TRANSFER_WITHDRAW(10, "BO振替出金", "BO振替出金"),
    DEPOSIT(21, "入金", "入金"),
    REALTIME_WITHDRAW(25, "リアルタイム出金", "リアル出金"),
    TRANSFERRECEIPT_CFD(36, "証券CFD振替入金", "証券CFD振替入金"),
    TRANSFERRED_CFD(37, "証券CFD振替出金", "証券CFD振替出金"),
    TRANSFERRECEIPT_CMD(38, "商品CFD振替入金", "商品CFD振替入金"),
    TRANSFERRED_CMD(39, "商品CFD振替出金", "商品CFD振替出金");

    public final String label;
    public final String shortLabel;
    public final int code;

    CashFlowType(int code, String label, String shortLabel) {
        this.code = code;
        this.label = label;
        this.shortLabel = shortLabel;
    }

    /**
     * Linear scan over the values; the codes are sparse (0, 1, 4, 9, 10, 21, 25 and 36 to 39), so
     * an unlisted code such as 2 returns null.
     */
    public static CashFlowType fromCode(int code) {
        for (CashFlowType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
