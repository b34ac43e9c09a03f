package fontconfig;

/**
 * One font file of a font family resource: the font resource, its weight (e.g. 400, 700), whether
 * it is italic, its index in a collection file, and its variation settings (e.g. "'wdth' 150").
 */
public final class FontFileEntry {
    public final int resourceId;
    public final int weight;
    public final boolean italic;
    public final int ttcIndex;
    public final String variationSettings;

    public FontFileEntry(int resourceId, int weight, boolean italic, int ttcIndex, String variationSettings) {
        this.resourceId = resourceId;
        this.weight = weight;
        this.italic = italic;
        this.ttcIndex = ttcIndex;
        this.variationSettings = variationSettings;
    }
}
