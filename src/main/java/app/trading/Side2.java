package app.trading;

public enum Side2 {
    BID(1, "BID"),
    ASK(2, "ASK");

    public final int code;
    public final String label;

    Side2(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Takes the code as text. Non-numeric or unknown codes give null instead of throwing.
     */
    public static Side2 fromCode(String code) {
        try {
            int value = Integer.parseInt(code);
            for (Side2 s : values()) {
                if (s.code == value) {
                    return s;
                }
            }
        } catch (NumberFormatException ignored) {
        }
        return null;
    }
}
