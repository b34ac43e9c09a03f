/*
 * Converts a packed color int into a new three-element HSV array (hue 0–360, saturation and value
 * 0–1) through Color.colorToHSV.
 */
package jp.ralvovik.v2.ui.dialogs;

import android.graphics.Color;

public final class ColorPickerUtil {
    public static final ColorPickerUtil.Companion Companion = new ColorPickerUtil.Companion();

    public static final class Companion {
        public static float[] getHSB(int color) {
            float[] hsb = new float[3];
            Color.colorToHSV(color, hsb);
            return hsb;
        }

        private Companion() {
        }
    }
}
