package util;

/**
 * The two currencies of a symbol's currency pair, taken from its text such as "USD/JPY": base is
 * the currency before the slash (USD), quote the one after it (JPY). A text without a slash is
 * all base, with an empty quote.
 */
public final class Ref {
    public final String base;
    public final String quote;

    public Ref(String pairText) {
        int slash = pairText.indexOf('/');
        if (slash < 0) {
            this.base = pairText;
            this.quote = "";
        } else {
            this.base = pairText.substring(0, slash);
            this.quote = pairText.substring(slash + 1);
        }
    }
}
