/*
 * Cash movement categories with codes and labels; ALL uses code 0, and no constant has code 7.
 */
package app.trading;

public enum TradeCategory {

    ALL(0, "全科目"),
    DEPOSIT(1, "預入金"),
    COMMISSION(2, "手数料調整金"),
    WITHDRAW(3, "出金"),
    EXCHANGE(4, "為替調整金"),
    SWAP(5, "スワップ調整金"),
    CAMPAIGN(6, "キャンペーン"),
    ADJUSTMENT(8, "調整額補正");

    public final int code;
    public final String label;

    private TradeCategory(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Linear lookup that returns null for 7 or any code outside 0 to 8.
     */
    public static TradeCategory fromCode(int code) {
        for (TradeCategory t : TradeCategory.values()) {
            if (t.code == code) {
                return t;
            }
        }
        return null;
    }

}
