package app.font;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.Build;
import android.os.ParcelFileDescriptor;

/**
 * The platform font API (API 29 and later) as CustomFontProvider uses it. Each begin...Trace /
 * endTrace step comes before the platform class it names is used, and fails on an older platform
 * instead of letting the class go missing there.
 */
public final class FontFamilyBuilder {

    private FontFamilyBuilder() {
    }

    private static void requirePlatformClass(String name) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            throw new UnsupportedOperationException(name + " needs API 29, this is " + Build.VERSION.SDK_INT);
        }
    }

    /** Before a Font.Builder is made. */
    public static void beginTrace() {
        requirePlatformClass("android.graphics.fonts.Font.Builder");
    }

    /** Before a FontFamily.Builder is made. */
    public static void beginFamilyTrace() {
        requirePlatformClass("android.graphics.fonts.FontFamily.Builder");
    }

    /** Before a FontStyle is made. */
    public static void beginStyleTrace() {
        requirePlatformClass("android.graphics.fonts.FontStyle");
    }

    /** Before the Typeface is made from the family. */
    public static void endTrace() {
        requirePlatformClass("android.graphics.Typeface.CustomFallbackBuilder");
    }

    public static Font.Builder createFontBuilder(Resources resources, int resourceId) {
        return new Font.Builder(resources, resourceId);
    }

    public static Font.Builder createFontBuilder(ParcelFileDescriptor descriptor) {
        return new Font.Builder(descriptor);
    }

    public static FontFamily.Builder createFamilyBuilder(Font font) {
        return new FontFamily.Builder(font);
    }

    public static void addFont(FontFamily.Builder builder, Font font) {
        builder.addFont(font);
    }

    /** weight e.g. 400 or 700; slant 0 upright, 1 italic. */
    public static FontStyle createStyle(int weight, int slant) {
        return new FontStyle(weight, slant);
    }

    public static Typeface.CustomFallbackBuilder createFallbackBuilder(FontFamily family) {
        return new Typeface.CustomFallbackBuilder(family);
    }
}
