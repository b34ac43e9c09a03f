package fontconfig;

/**
 * A font family as a font resource describes it: its font files.
 */
public final class FontConfig {
    public final FontFileEntry[] families;

    public FontConfig(FontFileEntry[] families) {
        this.families = families;
    }
}
