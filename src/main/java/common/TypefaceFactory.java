package common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import java.io.InputStream;

import fontconfig.FontConfig;
import provider.FontFileRequest;

/**
 * Makes Typefaces from the app's font descriptions: a font family resource (FontConfig), fonts
 * fetched from a font provider (FontFileRequest), a font stream, or one font resource file, and
 * picks a provider font for a style.
 * Subclasses do it with the platform API of their level; kind tells which one.
 */
public abstract class TypefaceFactory {
    public final int kind;

    public TypefaceFactory(int kind) {
        this.kind = kind;
    }

    public abstract Typeface createFromFontConfig(Context context, FontConfig fontConfig, Resources resources, int style);

    public abstract Typeface createFromFontFileRequests(Context context, FontFileRequest[] fontFileRequestArr, int style);

    public abstract Typeface createFromInputStream(Context context, InputStream inputStream);

    public abstract Typeface createFromResourcesFontFile(Context context, Resources resources, int id, String path, int style);

    /** The provider font that best fits the style (bit 1 bold, bit 2 italic). */
    public abstract FontFileRequest matchFontFileRequest(FontFileRequest[] fontFileRequestArr, int style);
}
