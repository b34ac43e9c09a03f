package font;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.util.SparseArray;
import android.util.TypedValue;

import app.font.CustomFontProvider;

/**
 * Loads the app's font resources (res/font, e.g. R.font.roboto_black) as Typefaces, once per
 * resource. Fonts are built with the platform font API (API 29 and later); on older platforms,
 * and when a font cannot be read, the result is null and the view keeps its default typeface.
 */
public final class FontLoader {
    private static final SparseArray<Typeface> cache = new SparseArray<>();

    private FontLoader() {
    }

    public static Typeface getFont(Context context, int fontResId) {
        synchronized (cache) {
            if (cache.indexOfKey(fontResId) >= 0) {
                return cache.get(fontResId);
            }
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return null;
        }
        Resources resources = context.getResources();
        TypedValue value = new TypedValue();
        resources.getValue(fontResId, value, true);
        String path = value.string != null ? value.string.toString() : null;
        Typeface typeface = new CustomFontProvider().createFromResourcesFontFile(context, resources, fontResId, path, Typeface.NORMAL);
        synchronized (cache) {
            cache.put(fontResId, typeface);
        }
        return typeface;
    }
}
