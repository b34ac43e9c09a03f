package util;

import currency.CurrencyFlagIcon;

/**
 * The two currencies of a symbol's currency pair, taken from its text such as "USD/JPY": base is
 * the currency before the slash (USD), quote the one after it (JPY). A text without a slash is
 * all base, with an empty quote.
 */
public final class CurrencyPairParts {
    public final CurrencyFlagIcon base;
    public final CurrencyFlagIcon quote;

    public CurrencyPairParts(String pairText) {
        int slash = pairText.indexOf('/');
        if (slash < 0) {
            this.base = new CurrencyFlagIcon(pairText);
            this.quote = new CurrencyFlagIcon("");
        } else {
            this.base = new CurrencyFlagIcon(pairText.substring(0, slash));
            this.quote = new CurrencyFlagIcon(pairText.substring(slash + 1));
        }
    }
}
