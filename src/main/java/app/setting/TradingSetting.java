package app.setting;

/**
 * A name with the version string that goes with it.
 */
public final class TradingSetting {
    public final String name;
    public final String version;

    public TradingSetting(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
