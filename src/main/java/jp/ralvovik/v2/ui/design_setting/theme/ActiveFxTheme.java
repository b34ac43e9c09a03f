/*
 * Builds the default design-setting values as a new HashMap keyed by setting name: an integer
 * animation type plus packed color ints, split into a "rate_" group and an "order_" group, twenty
 * entries in all. Values are stored as Object, so readers must cast them back to Integer. Each
 * call creates a fresh map, so a caller may change it without affecting later calls.
 */
package jp.ralvovik.v2.ui.design_setting.theme;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

public class ActiveFxTheme {
    public static Map<String, Object> getDefault() {
        Map<String, Object> defaultMap = new HashMap<>();
        // The animation type is a bare integer code; this theme uses 2 for both groups.
        defaultMap.put("rate_animation_type", 2);
        // Color.parseColor on a six-digit #RRGGBB string returns an opaque color int with alpha
        // 0xFF.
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
        // The orderable-segment pair appears only in the order group; the rate group has no
        // counterpart.
        defaultMap.put("order_orderable_segment_disallow_color", Color.parseColor("#1300e4"));
        defaultMap.put("order_orderable_segment_allow_color", Color.parseColor("#da2f48"));
        return defaultMap;
    }


}
