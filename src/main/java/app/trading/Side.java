/*
 * Trade side, buy or sell, with a numeric code and a label.
 */
package app.trading;

public enum Side {

    BUY(1, "買"),
    SELL(2, "売");
    public final int code;
    public final String label;

    private Side(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Returns the other side; a null argument makes the enum switch throw NullPointerException.
     */
    public static Side opposite(final Side side){
        switch (side){
            case BUY: return SELL;
            case SELL: return BUY;
        }
        return null;
    }


    /**
     * Parses a decimal code, so "1" gives BUY and "2" gives SELL. Null, non-numeric text or any
     * other number gives null.
     */
    public static Side parse(String str) {
        try {
            int code = Integer.parseInt(str);
            for (Side side : Side.values()) {
                if (side.code == code) {
                    return side;
                }
            }
        } catch (NumberFormatException e) {
        }
        return null;
    }
}
