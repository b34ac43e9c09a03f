/*
 * Returns a new map of default design settings for this theme, keyed by the same twenty "rate_"
 * and "order_" names as the other theme classes. Each value is either an integer animation type or
 * a packed color int, stored as Object, so readers cast back to Integer. Since a new HashMap is
 * made per call, changing one result never leaks into the next.
 */
package jp.ralvovik.v2.ui.design_setting.theme;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

public class MatrixTheme {
    public static Map<String, Object> getDefault() {
        Map<String, Object> defaultMap = new HashMap<>();
        // This theme sets animation type 1 for both groups.
        defaultMap.put("rate_animation_type", 1);
        defaultMap.put("rate_price_up_background_color", Color.parseColor("#91141d"));
        defaultMap.put("rate_price_up_text_color", Color.parseColor("#ffffff"));
        // The price-down background and icon colors here differ from the rate and order price-up
        // colors, while the text colors stay the same.
        defaultMap.put("rate_price_down_background_color", Color.parseColor("#007322"));
        defaultMap.put("rate_price_down_text_color", Color.parseColor("#ffffff"));
        defaultMap.put("rate_price_up_icon_color", Color.parseColor("#ee4d59"));
        defaultMap.put("rate_price_down_icon_color", Color.parseColor("#4dcb7b"));

        defaultMap.put("order_animation_type", 1);
        defaultMap.put("order_buy_button_background_color", Color.parseColor("#111111"));
        defaultMap.put("order_buy_button_text_color", Color.parseColor("#ffffff"));
        defaultMap.put("order_sell_button_background_color", Color.parseColor("#111111"));
        defaultMap.put("order_sell_button_text_color", Color.parseColor("#ffffff"));
        defaultMap.put("order_price_up_background_color", Color.parseColor("#91141d"));
        defaultMap.put("order_price_up_text_color", Color.parseColor("#ffffff"));
        defaultMap.put("order_price_down_background_color", Color.parseColor("#007322"));
        defaultMap.put("order_price_down_text_color", Color.parseColor("#ffffff"));
        defaultMap.put("order_price_up_icon_color", Color.parseColor("#ee4d59"));
        defaultMap.put("order_price_down_icon_color", Color.parseColor("#4dcb7b"));
        // The orderable-segment colors exist only under the order keys.
        defaultMap.put("order_orderable_segment_disallow_color", Color.parseColor("#1300e4"));
        defaultMap.put("order_orderable_segment_allow_color", Color.parseColor("#da2f48"));
        return defaultMap;
    }
}
