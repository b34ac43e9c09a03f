/*
 * Renders and caches the shortcut-bar bitmaps: for each menu item, a tinted icon combined with its
 * label text, once laid out for portrait and once for landscape, plus two cropped logo
 * backgrounds. setup must run first, since it stores the activity that every drawing step reads
 * resources, theme colors and display size from, and then fills both maps keyed by shortcutId. The
 * getters only read those maps and fields, and dispose recycles everything they hold. The
 * AppConfig flags newLionDesign and newMatrixDesign change the icon scale, colors, font size and,
 * for newLionDesign, add a gradient fill and a gap between icon and text.
 */
package jp.ralvovik.v2.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.Matrix4f;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicColorMatrix;
import android.view.Display;
import android.view.WindowManager;

import app.trading.AppConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;

public class ShortcutIconCache {
    private static final int SHORTCUT_ICON_COLOR = 0xffffffff;

    private static final float ICON_SCALE_PORTRAIT = 0.9f;
    private static final float ICON_SCALE_NEW_LION_DESIGN = 0.45f;
    /**
     * Derived scales: 0.9 * 0.9 = 0.81 for portrait and 0.70 * 0.9 = 0.63 for landscape.
     */
    private static final float ICON_SCALE_NEW_MATRIX_DESIGN_PORTRAIT = ICON_SCALE_PORTRAIT * 0.9f;
    private static final float ICON_SCALE_LANDSCAPE = 0.70f;
    private static final float ICON_SCALE_NEW_MATRIX_DESIGN_LANDSCAPE = ICON_SCALE_LANDSCAPE * 0.9f;
    /**
     * Padding and font sizes are in dp and go through px2dp before use.
     */
    private static final float PADDING_LEFT_LANDSCAPE = 0f;
    private static final float PADDING_RIGHT_LANDSCAPE = 5f;
    private static final float FONT_SIZE_PORTRAIT = 12f;
    private static final float FONT_SIZE_LANDSCAPE = 14f;
    private static final float FONT_SIZE_NEW_LION_DESIGN = 12f;

    /**
     * Set by setup; createIconBitmap and every private builder read it, so none of them works
     * before setup.
     */
    private MainActivity mainActivity;
    private File themesDir = null;
    /**
     * Keyed by shortcutId; a missing key makes the getters return null.
     */
    private final Map<String, Bitmap> portraitIconMap = new HashMap<> ();
    private final Map<String, Bitmap> landscapeIconMap = new HashMap<> ();
    private Bitmap portraitBackground = null;
    private Bitmap landscapeBackground = null;

    /**
     * Loads themesDir/<iconId>.png when it exists, else the packaged background drawable, decoded
     * mutable so a Canvas can draw on it. drawColor with SRC_ATOP keeps the bitmap's alpha and
     * replaces the color of every visible pixel, so the icon becomes a one-color silhouette:
     * opaque white by default, or the theme's NEW_DESIGN_SHORTCUT_ICON_COLOR when either
     * new-design flag is set.
     */
    public Bitmap createIconBitmap(String iconId) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;

        File file = new File(themesDir, iconId + ".png");
        Bitmap bitmap;
        if(file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getPath (), options);
        }
        else{
            bitmap = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.background, options);
        }
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(AppConfig.getBoolean("newLionDesign", false) || AppConfig.getBoolean("newMatrixDesign", false) ? mainActivity.getThemeManager().getColorFromKey("NEW_DESIGN_SHORTCUT_ICON_COLOR") : SHORTCUT_ICON_COLOR, PorterDuff.Mode.SRC_ATOP);
        return bitmap;
    }

    /**
     * Recycles every cached icon and both backgrounds and empties the maps, so later icon lookups
     * return null.
     */
    public void dispose() {
        for (Bitmap bitmap : portraitIconMap.values()) {
            recyclePortraitIcon(bitmap);
        }
        portraitIconMap.clear();

        for (Bitmap bitmap : landscapeIconMap.values()) {
            recycleLandscapeIcon(bitmap);
        }
        landscapeIconMap.clear();

        if (!portraitBackground.isRecycled()) {
            portraitBackground.recycle();
        }

        if (!landscapeBackground.isRecycled()) {
            landscapeBackground.recycle();
        }
    }

    /**
     * The isRecycled check makes a second recycle of the same bitmap do nothing.
     */
    public static void recyclePortraitIcon(Bitmap bitmap) {
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static void recycleLandscapeIcon(Bitmap bitmap) {
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Crops the vertical middle of the logo at full width and 52% of its height, then scales it to
     * 75%. Example: a 200x100 logo gives a band starting at y = (100 - 52) / 2 = 24, 200x52,
     * scaled to 150x39.
     */
    private Bitmap createLandscapeBackground() {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        final Bitmap logo = BitmapFactory.decodeResource(
                mainActivity.getResources(),
                R.drawable.logo_white_shortcutbar, options);
        final float backgroundWidth= 1.0f * logo.getWidth();
        final float backgroundHeight = 0.52f * logo.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(0.75f, 0.75f);

        final Bitmap background = Bitmap.createBitmap(logo,
                (int) ((logo.getWidth() - backgroundWidth) / 2),
                (int)((logo.getHeight() - backgroundHeight)/2),
                (int) backgroundWidth, (int) backgroundHeight, matrix, true);
        // The cropped copy no longer needs the decoded logo, so it is freed at once.
        logo.recycle();
        return background;
    }

    /**
     * Lays out icon and text side by side: the icon on the left, the text to its right and
     * vertically centered, with total height equal to the scaled icon's height.
     */
    private Bitmap createLandscapeIcon(String iconId, String shortcutLabel) {
        final Bitmap icon = createIconBitmap(iconId);
        Bitmap scaledIcon;

        // 左右を切り取ったアイコン
        final float aspectRatio = 0.85f;
        // Keeps the middle 85% of the width. Example: a 100x100 icon is cut from x = (100 - 85) /
        // 2 = 7 (truncated), 85 wide, then scaled by 0.70 to about 60x70.
        final float cutWidth = icon.getWidth() * aspectRatio;
        float scale = ICON_SCALE_LANDSCAPE;
        {
            Matrix matrix = new Matrix();
            if(AppConfig.getBoolean("newLionDesign", false)){
                scale = ICON_SCALE_NEW_LION_DESIGN;
            }
            else if(AppConfig.getBoolean("newMatrixDesign", false)){
                scale = ICON_SCALE_NEW_MATRIX_DESIGN_LANDSCAPE;
            }
            matrix.postScale(scale, scale);
            scaledIcon = Bitmap.createBitmap(icon,
                    (int) ((icon.getWidth() - cutWidth) / 2), 0,
                    (int) cutWidth, icon.getHeight(), matrix, true);
        }

        // SRC_IN paints the gradient only where the icon is already opaque, so the silhouette is
        // filled with one gradient on its top half and another on its bottom half.
        if(AppConfig.getBoolean("newLionDesign", false)){
            final Canvas canvas = new Canvas(scaledIcon);
            final Paint gradientPaint = new Paint();
            gradientPaint.setShader(new LinearGradient(0,0,0, (scaledIcon.getHeight() /2.0f), 0xFFB7A036, 0xFFEFEE8E, Shader.TileMode.CLAMP));
            gradientPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
            canvas.drawRect(0,0,scaledIcon.getWidth(), scaledIcon.getHeight()/2.0f, gradientPaint);
            gradientPaint.setShader(new LinearGradient(0, scaledIcon.getHeight()/2.0f,0, scaledIcon.getHeight(), 0xFFEFEE8E, 0xFF9B7012, Shader.TileMode.CLAMP));
            gradientPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
            canvas.drawRect(0, scaledIcon.getHeight()/2.0f,scaledIcon.getWidth(), scaledIcon.getHeight(), gradientPaint);
        }

        final int leftPadding = px2dp(PADDING_LEFT_LANDSCAPE);
        final int rightPadding = px2dp(PADDING_RIGHT_LANDSCAPE);
        Point displaySize = getDisplaySize();
        // Takes the longer side, so the width is the same whatever the current orientation.
        int screenWidth = displaySize.x > displaySize.y ? displaySize.x : displaySize.y;
        // The bar's width is split into six slots; the text gets what is left of one slot after
        // the icon and the right padding. Example: 1920 px at density 2 gives (1920 - 0 - 10) / 6
        // - 60 - 10, about 248 px.
        float maxTextWidth = ((screenWidth - leftPadding - rightPadding) / 6.0f) - scaledIcon.getWidth() - px2dp(PADDING_RIGHT_LANDSCAPE);
        final Bitmap text = createTextBitmap(shortcutLabel, AppConfig.getBoolean("newLionDesign", false) ? FONT_SIZE_NEW_LION_DESIGN: FONT_SIZE_LANDSCAPE, maxTextWidth);

        // A 4 dp gap between icon and text only in the newLionDesign layout, none otherwise.
        int padding = AppConfig.getBoolean("newLionDesign", false) ? 4: 0;
        int width = scaledIcon.getWidth() + px2dp(padding) + text.getWidth();
        int height = scaledIcon.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // The fresh ARGB_8888 bitmap is cleared so areas not covered by icon or text stay
        // transparent.
        canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
        canvas.drawBitmap(scaledIcon, 0, 0, new Paint());
        canvas.drawBitmap(text, scaledIcon.getWidth() + px2dp(padding), (scaledIcon.getHeight() - text.getHeight())/2, new Paint());
        // The intermediate bitmaps are recycled only after they have been drawn into the result.
        icon.recycle();
        scaledIcon.recycle();
        text.recycle();
        return bitmap;
    }

    /**
     * Same crop as the landscape background, but with a scale of 1.0, so a 200x100 logo gives a
     * 200x52 band.
     */
    private Bitmap createPortraitBackground() {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        final Bitmap logo = BitmapFactory.decodeResource(
                mainActivity.getResources(),
                R.drawable.logo_white_shortcutbar, options);
        final float backgroundWidth= 1.0f * logo.getWidth();
        final float backgroundHeight = 0.52f * logo.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(1.0f, 1.0f);

        final Bitmap background = Bitmap.createBitmap(logo,
                (int) ((logo.getWidth() - backgroundWidth) / 2),
                (int) ((logo.getHeight() - backgroundHeight)/2),
                (int) backgroundWidth, (int) backgroundHeight, matrix, true);
        logo.recycle();
        return background;
    }

    /**
     * Stacks the scaled icon above its text, both centered horizontally in a bitmap as wide as the
     * unscaled icon.
     */
    private Bitmap createPortraitIcon(String iconId, String shortcutLabel) {
        final Bitmap icon = createIconBitmap(iconId);
        Bitmap scaledIcon;

        {
            final Matrix matrix = new Matrix();
            float scale = ICON_SCALE_PORTRAIT;
            if(AppConfig.getBoolean("newLionDesign", false)){
                scale = ICON_SCALE_NEW_LION_DESIGN;
            }
            else if(AppConfig.getBoolean("newMatrixDesign", false)){
                scale = ICON_SCALE_NEW_MATRIX_DESIGN_PORTRAIT;
            }
            matrix.postScale(scale, scale);
            // Unlike landscape, the whole icon is kept; only the scale changes.
            scaledIcon = Bitmap.createBitmap(icon,
                    0, 0,
                    icon.getWidth(), icon.getHeight(), matrix, true);
        }

        if(AppConfig.getBoolean("newLionDesign", false)){
            final Canvas canvas = new Canvas(scaledIcon);
            final Paint gradientPaint = new Paint();
            gradientPaint.setShader(new LinearGradient(0,0,0, (scaledIcon.getHeight() /2.0f), 0xFFB7A036, 0xFFEFEE8E, Shader.TileMode.CLAMP));
            gradientPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
            canvas.drawRect(0,0,scaledIcon.getWidth(), scaledIcon.getHeight()/2.0f, gradientPaint);
            gradientPaint.setShader(new LinearGradient(0, scaledIcon.getHeight()/2.0f,0, scaledIcon.getHeight(), 0xFFEFEE8E, 0xFF9B7012, Shader.TileMode.CLAMP));
            gradientPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
            canvas.drawRect(0, scaledIcon.getHeight()/2.0f,scaledIcon.getWidth(), scaledIcon.getHeight(), gradientPaint);
        }

        // Text may be as wide as the scaled icon, or twice that in the newLionDesign layout;
        // createTextBitmap narrows it further if needed.
        float maxTextWidth = (float) scaledIcon.getWidth();
        if(AppConfig.getBoolean("newLionDesign", false)){
            maxTextWidth = maxTextWidth * 2.0f;
        }
        final Bitmap text = createTextBitmap(shortcutLabel, FONT_SIZE_PORTRAIT, maxTextWidth);
        // The text is drawn this many pixels up into the icon's bottom, and the height is reduced
        // by the same amount. Example: density 2, default design: 6 px, so a 90 px icon and 30 px
        // text give 114 px.
        final int padding = px2dp(AppConfig.getBoolean("newLionDesign", false) ? 1.0f : 3.0f);
        // The unscaled width leaves a margin on each side. Example: a 100 px icon scaled to 90 px
        // is drawn at x = (100 - 90) / 2 = 5.
        final int width = icon.getWidth();
        final int height = scaledIcon.getHeight() + text.getHeight() - padding;

        final Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
        canvas.drawBitmap(scaledIcon, (bitmap.getWidth() - scaledIcon.getWidth())/2, 0, new Paint());
        canvas.drawBitmap(text, (bitmap.getWidth() - text.getWidth())/2, scaledIcon.getHeight() - padding, new Paint());

        icon.recycle();
        scaledIcon.recycle();
        text.recycle();
        return bitmap;
    }

    private Bitmap createShadowBitmap(Bitmap src, int offsetX, int offsetY, float blurRadius, float opacity) {
        final int offset = (int) blurRadius;
        final Point shadowPos = new Point(offsetX + offset, offsetY + offset);
        final Bitmap shadow = Bitmap.createBitmap(src.getWidth() + shadowPos.x, src.getHeight() + shadowPos.y, Config.ARGB_8888);

        {
            final Canvas canvas = new Canvas(shadow);
            canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
            Paint paint = new Paint();
            paint.setAlpha((int) (opacity * 255));
            canvas.drawBitmap(src, shadowPos.x, shadowPos.y, paint);
        }

        RenderScript rs = RenderScript.create(mainActivity);
        final Allocation input = Allocation.createFromBitmap(rs, shadow);
        final Allocation output = Allocation.createTyped(rs, input.getType());

        {
            final Matrix4f matrix = new Matrix4f(new float[] {
                    0f, 0f, 0f, 0f,
                    0f, 0f, 0f, 0f,
                    0f, 0f, 0f, 0f,
                    0f, 0f, 0f, 0.6f,
            });

            final Element e = Element.U8_4(rs);
            final ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, e);
            final ScriptIntrinsicColorMatrix colorMatrix = ScriptIntrinsicColorMatrix.create(rs, e);
            colorMatrix.setColorMatrix(matrix);
            colorMatrix.forEach(input, output);
            blur.setRadius(blurRadius);
            blur.setInput(output);
            blur.forEach(input);
        }

        input.copyTo(shadow);
        input.destroy();
        output.destroy();
        return shadow;
    }

    /**
     * Draws the text in bold at textSize dp, white or the theme's NEW_DESIGN_SHORTCUT_TEXT_COLOR,
     * into a bitmap as wide as the measured text and as tall as the font's top-to-bottom extent,
     * then squeezes it horizontally.
     */
    private Bitmap createTextBitmap(String text, float textSize, float maxWidth) {
        final Paint paint = new Paint();
        paint.setColor(AppConfig.getBoolean("newLionDesign", false) ||
                AppConfig.getBoolean("newMatrixDesign", false) ?
                mainActivity.getThemeManager().getColorFromKey("NEW_DESIGN_SHORTCUT_TEXT_COLOR") :
                Color.WHITE);
        paint.setTextSize(px2dp(textSize));
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setAntiAlias(true);

        final FontMetrics fm = paint.getFontMetrics();
        final float textWidth = paint.measureText(text);
        final Bitmap bitmap = Bitmap.createBitmap((int) textWidth, (int) (fm.bottom - fm.top), Config.ARGB_8888);

        {
            final Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
            // This reduces to height / 2 - ascent / 2; since ascent is negative, the baseline
            // lands half the ascent below the middle, centering the glyphs' ascent band
            // vertically.
            float y = bitmap.getHeight() / 2 + fm.descent - ((fm.ascent / 2) + fm.descent);
            canvas.drawText(text, 0, y, paint);
        }
        Matrix matrix = new Matrix();
        // Only the width is scaled, capped at 1.0 in the newLionDesign layout and at 0.8
        // otherwise, so in the other layouts text is always narrowed. Example: text 200 px wide
        // with a 248 px limit gives 1.24, capped to 0.8, so 160 px; text 400 px wide gives 0.62,
        // so 248 px.
        float scale = maxWidth / textWidth;
        if(AppConfig.getBoolean("newLionDesign", false)){
            if(scale > 1.0f){
                scale = 1.0f;
            }
        }
        else{
            if(scale > 0.8f){
                scale = 0.8f;
            }
        }
        matrix.postScale(scale, 1.0f);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return scaledBitmap;
    }

    /**
     * Size of the default display in pixels, as reported by Display.getSize.
     */
    private Point getDisplaySize() {
        final WindowManager wm = mainActivity.getWindowManager();
        final Display display = wm.getDefaultDisplay();
        final Point point = new Point();
        display.getSize(point);
        return point;
    }

    public Bitmap getLandscapeBackground() {
        return landscapeBackground;
    }

    public Bitmap getLandscapeIcon(String iconId) {
        return landscapeIconMap.get(iconId);
    }

    public Bitmap getPortraitBackground() {
        return portraitBackground;
    }

    public Bitmap getPortraitIcon(String iconId) {
        return portraitIconMap.get(iconId);
    }

    /**
     * Multiplies the value by the display density and truncates. Example: 5 at density 2.625 gives
     * 13.125, so 13 pixels.
     */
    private int px2dp(float dp) {
        final float scale = mainActivity.getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

    /**
     * Must be called before any getter; builds the bitmaps for every item that MenuAdapter
     * returns, in adapter order.
     */
    public void setup(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        // themesフォルダに、ショートカットアイコンのファイルを格納
        themesDir = mainActivity.getDir ("themes", Context.MODE_PRIVATE);
        if (themesDir==null && !themesDir.exists()) return;
        // Each menu item is rendered in both orientations up front, so switching orientation needs
        // no new drawing.
        final MenuAdapter menuAdapter = new MenuAdapter(mainActivity);
        for (int i = 0; i < menuAdapter.getCount(); i++) {
            final MenuItemInfo menuItemInfo = menuAdapter.getItemInfo(i);
            final String shortcutId = menuItemInfo.getShortcutId();
            // Falls back to the menu label when no shortcut label was set.
            final String shortcutLabel = menuItemInfo.getShortcutLabel() != null ? menuItemInfo.getShortcutLabel() : menuItemInfo.getLabel();
            // A later item with the same shortcutId replaces the earlier entry in each map.
            portraitIconMap.put(shortcutId, createPortraitIcon(shortcutId, shortcutLabel));
            landscapeIconMap.put(shortcutId, createLandscapeIcon(shortcutId, shortcutLabel));
        }
        portraitBackground = createPortraitBackground();
        landscapeBackground = createLandscapeBackground();
    }
}
