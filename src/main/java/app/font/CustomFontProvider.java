/*
 * Turns font descriptions into Typefaces with the platform Font and FontFamily builders. The two
 * multi-font methods build one Font per entry, start a family with the first one that loads and
 * add the rest, skip any entry that raises IOException, and return null if none loaded. The
 * requested style then sets the weight and slant of the result. A single resource font keeps its
 * own style, while the input-stream and matching entry points always throw.
 */
package app.font;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.ParcelFileDescriptor;

import common.TypefaceFactory;
import fontconfig.FontConfig;
import fontconfig.FontFileEntry;
import provider.FontFileRequest;

import java.io.IOException;
import java.io.InputStream;

public final class CustomFontProvider extends TypefaceFactory {
    @Override
    public final Typeface createFromFontConfig(Context context, FontConfig fontConfig, Resources resources, int style) {
        FontFamily.Builder builder = null;
        // The first entry that loads seeds the family builder, so entry order decides which font
        // the family starts from.
        for (FontFileEntry fontFileEntry : fontConfig.families) {
            try {
                FontFamilyBuilder.beginTrace();
                Font build = FontFamilyBuilder.createFontBuilder(resources, fontFileEntry.resourceId).setWeight(fontFileEntry.weight).setSlant(fontFileEntry.italic ? 1 : 0).setTtcIndex(fontFileEntry.ttcIndex).setFontVariationSettings(fontFileEntry.variationSettings).build();
                if (builder == null) {
                    FontFamilyBuilder.beginFamilyTrace();
                    builder = FontFamilyBuilder.createFamilyBuilder(build);
                } else {
                    FontFamilyBuilder.addFont(builder, build);
                }
            } catch (IOException unused) {
                // fonts that fail to load are skipped
            }
        }
        if (builder == null) {
            return null;
        }
        FontFamilyBuilder.beginStyleTrace();
        // Bit 1 of style picks weight 700 over 400, and bit 2 picks italic slant. Style 3 gives
        // 700 italic, and style 0 gives 400 upright.
        FontStyle createStyle = FontFamilyBuilder.createStyle((style & 1) != 0 ? 700 : 400, (style & 2) != 0 ? 1 : 0);
        FontFamilyBuilder.endTrace();
        return FontFamilyBuilder.createFallbackBuilder(builder.build()).setStyle(createStyle).build();
    }

    @Override
    public final Typeface createFromFontFileRequests(Context context, FontFileRequest[] fontFileRequestArr, int style) {
        ContentResolver contentResolver = context.getContentResolver();
        FontFamily.Builder family = null;
        for (FontFileRequest fontFileRequest : fontFileRequestArr) {
            try {
                // The descriptor is closed after its font is built. On a failure it is closed
                // before the error is rethrown, with any close failure attached as suppressed. A
                // null descriptor means the entry is skipped, and errors other than IOException
                // propagate out of the method.
                ParcelFileDescriptor parcelFileDescriptorOpenFileDescriptor = contentResolver.openFileDescriptor(fontFileRequest.uri, "r", null);
                if (parcelFileDescriptorOpenFileDescriptor != null) {
                    try {
                        FontFamilyBuilder.beginTrace();
                        Font build = FontFamilyBuilder.createFontBuilder(parcelFileDescriptorOpenFileDescriptor).setWeight(fontFileRequest.weight).setSlant(fontFileRequest.italic ? 1 : 0).setTtcIndex(fontFileRequest.ttcIndex).build();
                        if (family == null) {
                            FontFamilyBuilder.beginFamilyTrace();
                            family = FontFamilyBuilder.createFamilyBuilder(build);
                        } else {
                            FontFamilyBuilder.addFont(family, build);
                        }
                    } catch (Throwable th) {
                        try {
                            parcelFileDescriptorOpenFileDescriptor.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                        throw th;
                    }
                    parcelFileDescriptorOpenFileDescriptor.close();
                } else if (parcelFileDescriptorOpenFileDescriptor != null) {
                    parcelFileDescriptorOpenFileDescriptor.close();
                }
            } catch (IOException unused) {
                // fonts that fail to load are skipped
            }
        }
        if (family == null) {
            return null;
        }
        FontFamilyBuilder.beginStyleTrace();
        FontStyle createStyle = FontFamilyBuilder.createStyle((style & 1) != 0 ? 700 : 400, (style & 2) != 0 ? 1 : 0);
        FontFamilyBuilder.endTrace();
        return FontFamilyBuilder.createFallbackBuilder(family.build()).setStyle(createStyle).build();
    }

    public CustomFontProvider() {
        super(5);
    }

    /**
     * This method and matchFontFileRequest always throw, so callers must go through the other
     * factory methods.
     */
    @Override
    public final Typeface createFromInputStream(Context context, InputStream inputStream) {
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }

    /**
     * Loads one resource font into a one-member family. An IOException yields null, and the result
     * takes the font's own style, not the style argument.
     */
    @Override
    public final Typeface createFromResourcesFontFile(Context context, Resources resources, int id, String path, int style) {
        Font font;
        FontFamily fontFamily;
        try {
            FontFamilyBuilder.beginTrace();
            font = FontFamilyBuilder.createFontBuilder(resources, id).build();
            FontFamilyBuilder.beginFamilyTrace();
            fontFamily = FontFamilyBuilder.createFamilyBuilder(font).build();
        } catch (IOException unused) {
            return null;
        }
        FontFamilyBuilder.endTrace();
        return FontFamilyBuilder.createFallbackBuilder(fontFamily).setStyle(font.getStyle()).build();
    }

    @Override
    public final FontFileRequest matchFontFileRequest(FontFileRequest[] fontFileRequestArr, int style) {
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }
}
