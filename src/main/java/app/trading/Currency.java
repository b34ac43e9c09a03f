package app.trading;

public enum Currency {
    USD("USD", null), // U.S. Dollar
    EUR("EUR", null), // Euro
    GBP("GBP", null), // Great Britain Pound
    JPY("JPY", null), // Japanese Yen
    GER("GER", null),
    AUD("AUD", null), // Australian Dollar
    NZD("NZD", null), // New Zealand Dollar
    CAD("CAD", null), // Canadian Dollar
    CHF("CHF", null), // Swiss Franc
    /**
     * Only CNY uses the no-argument constructor, which gives it the alternate code CNH.
     */
    CNY, // Chinese Yuan
    FRA("FRA", null),
    ZAR("ZAR", null), // South Africa
    HKD("HKD", null), // Hongkong
    SGD("SGD", null), // Singapore
    BRL("BRL", null), // Brazil
    RUB("RUB", null), // Russia
    INR("INR", null), // India
    NOK("NOK", null), // Norway
    SEK("SEK", null), // Sweden
    KRW("KRW", null), // Republic of Korea
    MXN("MXN", null), // Mexico
    PLN("PLN", null), // Poland
    TRY("TRY", null), // Turkey
    HUF("HUF", QuoteSource.REUTERS), // Hungary
    CZK("CZK", QuoteSource.REUTERS), // Czech
    THB("THB", QuoteSource.REUTERS), // Thailand
    ILS("ILS", QuoteSource.REUTERS); // Israel

    public final String code;
    public final String alternateCode;
    public final QuoteSource provider;

    private Currency() { // for CNY
        this.code = "CNY";
        this.alternateCode = "CNH";
        this.provider = null;
    }

    /**
     * The alternate code equals the code. The provider is null except for the last four entries.
     */
    private Currency(String code, QuoteSource locator) {
        this.code = code;
        this.alternateCode = code;
        this.provider = locator;
    }

    /**
     * Matching ignores case and checks code only, so "CNH" returns null, as does any unknown code.
     * A null argument throws NullPointerException.
     */
    public static Currency fromCode(String code) {
        for (Currency map : Currency.values()) {
            if (map.code.equals(code.toUpperCase())) {
                return map;
            }
        }
        return null;
    }
}
