package currency;

import android.graphics.Bitmap;

import java.util.Locale;

import app.trading.Currency;

import jp.ralvovik.v2.theme.ThemeManager;

/**
 * One currency of a currency pair (for example "USD" of "USD/JPY") with the small flag image the
 * theme holds for it.
 */
public final class CurrencyFlagIcon {
    public final String currencyCode;

    public CurrencyFlagIcon(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * The theme's small flag of this currency. A code the app knows only under its alternate code
     * (such as "CNH") shows the flag of its main code; an unknown code gives the theme's fallback.
     */
    public Bitmap getFlagBitmap(ThemeManager themeManager) {
        Currency currency = Currency.fromCode(this.currencyCode);
        if (currency == null) {
            for (Currency each : Currency.values()) {
                if (each.alternateCode.equals(this.currencyCode.toUpperCase(Locale.ROOT))) {
                    currency = each;
                    break;
                }
            }
        }
        return themeManager.getSmallFlagImageByCurrency(currency != null ? currency.code : "");
    }
}
