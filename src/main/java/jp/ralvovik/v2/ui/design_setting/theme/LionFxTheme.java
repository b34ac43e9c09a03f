/*
 * Supplies this theme's default design-setting map: a fresh HashMap of setting name to either an
 * integer animation type or a packed color int, covering the "rate_" and "order_" groups with
 * twenty entries. Values are typed as Object, so readers must cast them to Integer. A new map is
 * built on every call, so a caller's changes stay local to the map it received.
 */
package jp.ralvovik.v2.ui.design_setting.theme;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

public class LionFxTheme {
    public static Map<String, Object> getDefault() {
        Map<String, Object> defaultMap = new HashMap<>();
        // Animation type 2 is used for both the rate and the order group here.
        defaultMap.put("rate_animation_type", 2);
        // parseColor turns each "#RRGGBB" string into an int with full alpha.
        defaultMap.put("rate_price_up_background_color", Color.parseColor("#91141d"));
        defaultMap.put("rate_price_up_text_color", Color.parseColor("#ffffff"));
        defaultMap.put("rate_price_down_background_color", Color.parseColor("#292c84"));
        defaultMap.put("rate_price_down_text_color", Color.parseColor("#ffffff"));
        defaultMap.put("rate_price_up_icon_color", Color.parseColor("#ee4d59"));
        defaultMap.put("rate_price_down_icon_color", Color.parseColor("#6163ac"));

        defaultMap.put("order_animation_type", 2);
        defaultMap.put("order_buy_button_background_color", Color.parseColor("#111111"));
        defaultMap.put("order_buy_button_text_color", Color.parseColor("#ffffff"));
        defaultMap.put("order_sell_button_background_color", Color.parseColor("#111111"));
        defaultMap.put("order_sell_button_text_color", Color.parseColor("#ffffff"));
        defaultMap.put("order_price_up_background_color", Color.parseColor("#91141d"));
        defaultMap.put("order_price_up_text_color", Color.parseColor("#ffffff"));
        defaultMap.put("order_price_down_background_color", Color.parseColor("#292c84"));
        defaultMap.put("order_price_down_text_color", Color.parseColor("#ffffff"));
        defaultMap.put("order_price_up_icon_color", Color.parseColor("#ee4d59"));
        defaultMap.put("order_price_down_icon_color", Color.parseColor("#6163ac"));
        // Only the order group carries the two orderable-segment colors.
        defaultMap.put("order_orderable_segment_disallow_color", Color.parseColor("#1300e4"));
        defaultMap.put("order_orderable_segment_allow_color", Color.parseColor("#da2f48"));
        return defaultMap;
    }

}
