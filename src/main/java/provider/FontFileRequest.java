package provider;

import android.net.Uri;

/**
 * One font file that a font provider serves: its content uri, weight, italic flag and index in a
 * collection file.
 */
public final class FontFileRequest {
    public final Uri uri;
    public final int weight;
    public final boolean italic;
    public final int ttcIndex;

    public FontFileRequest(Uri uri, int weight, boolean italic, int ttcIndex) {
        this.uri = uri;
        this.weight = weight;
        this.italic = italic;
        this.ttcIndex = ttcIndex;
    }
}
