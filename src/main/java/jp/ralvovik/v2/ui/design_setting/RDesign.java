/*
 * Holds the app's design settings as a string-keyed map, starting from theme defaults picked by
 * company id and overlaid with stored values. Typed getters and setters read and write keys with
 * an order_ or rate_ prefix. Colors are stored as ints and animation types as their code.
 * resetForOrder and resetForRate copy back only the default entries whose key has their prefix,
 * and keys found only in the stored map stay as they are. getData returns the live map, so callers
 * see every later change.
 */
package jp.ralvovik.v2.ui.design_setting;

import app.trading.AnimationType;
import app.trading.AppConfig;

import java.util.Map;

import jp.ralvovik.v2.ui.design_setting.theme.ActiveFxTheme;
import jp.ralvovik.v2.ui.design_setting.theme.LionFxTheme;
import jp.ralvovik.v2.ui.design_setting.theme.MatrixTheme;

public class RDesign
{
    /**
     * Starts from the full default map, so every default key has a value even when the stored map
     * lacks it.
     */
    private Map<String, Object> data;

    /**
     * Stored values override defaults for the same key. For example, a stored rate_animation_type
     * of 2 replaces the theme's default.
     */
    public RDesign(Map<String, Object> data) {
        this.data = getDefaultDesign();
        this.data.putAll(data);
    }

    /**
     * Returns the live map itself, not a copy, so changes made through it or through the setters
     * show up in both.
     */
    public Map<String, Object> getData() {
        return this.data;
    }

    /**
     * Looked up again on every call, not cached. Company id 1 and any unlisted id (for example 3)
     * give the LionFx defaults, 2 gives Matrix and 4 gives ActiveFx.
     */
    public Map<String, Object> getDefaultDesign() {
        switch( AppConfig.getCompanyId() ) {
            case 1:
                return LionFxTheme.getDefault();
            case 2:
                return MatrixTheme.getDefault();
            case 4:
                return ActiveFxTheme.getDefault();
            default:
                return LionFxTheme.getDefault();
        }
    }

    // order
    public AnimationType getOrderAnimationType() {
        // Converts the stored int code back to an enum value, the reverse of
        // setOrderAnimationType.
        return AnimationType.fromCode((Integer)data.get("order_animation_type"));
    }

    public void setOrderAnimationType(AnimationType type) {
        // Stores only the enum's code, so the map holds ints rather than AnimationType objects.
        data.put("order_animation_type", type.code);
    }

    public int getOrderBuyButtonBackgroundColor() {
        // The (int) cast unboxes the stored Object. A missing or null value throws
        // NullPointerException, and a non-Integer value throws ClassCastException. The same holds
        // for every int getter here.
        return (int)data.get("order_buy_button_background_color");
    }

    public void setOrderBuyButtonBackgroundColor(int colorValue) {
        data.put("order_buy_button_background_color", colorValue);
    }

    public int getOrderBuyButtonTextColor() {
        return (int)data.get("order_buy_button_text_color");
    }

    public void setOrderBuyButtonTextColor(int colorValue) {
        data.put("order_buy_button_text_color", colorValue);
    }

    public int getOrderOrderableSegmentAllowColor() {
        return (int)data.get("order_orderable_segment_allow_color");
    }

    public void setOrderOrderableSegmentAllowColor(int colorValue) {
        data.put("order_orderable_segment_allow_color", colorValue);
    }

    public int getOrderOrderableSegmentDisallowColor() {
        return (int)data.get("order_orderable_segment_disallow_color");
    }

    public void setOrderOrderableSegmentDisallowColor(int colorValue) {
        data.put("order_orderable_segment_disallow_color", colorValue);
    }

    public int getOrderPriceDownBackgroundColor() {
        return (int)data.get("order_price_down_background_color");
    }

    public void setOrderPriceDownBackgroundColor(int colorValue) {
        data.put("order_price_down_background_color", colorValue);
    }

    public int getOrderPriceDownIconColor() {
        return (int)data.get("order_price_down_icon_color");
    }

    public void setOrderPriceDownIconColor(int colorValue) {
        data.put("order_price_down_icon_color", colorValue);
    }

    public int getOrderPriceDownTextColor() {
        return (int)data.get("order_price_down_text_color");
    }

    public void setOrderPriceDownTextColor(int colorValue) {
        data.put("order_price_down_text_color", colorValue);
    }

    public int getOrderPriceUpBackgroundColor() {
        return (int)data.get("order_price_up_background_color");
    }

    public void setOrderPriceUpBackgroundColor(int colorValue) {
        data.put("order_price_up_background_color", colorValue);
    }

    public int getOrderPriceUpIconColor() {
        return (int)data.get("order_price_up_icon_color");
    }

    public void setOrderPriceUpIconColor(int colorValue) {
        data.put("order_price_up_icon_color", colorValue);
    }

    public int getOrderPriceUpTextColor() {
        return (int)data.get("order_price_up_text_color");
    }

    public void setOrderPriceUpTextColor(int colorValue) {
        data.put("order_price_up_text_color", colorValue);
    }

    public int getOrderSellButtonBackgroundColor() {
        return (int)data.get("order_sell_button_background_color");
    }

    public void setOrderSellButtonBackgroundColor(int colorValue) {
        data.put("order_sell_button_background_color", colorValue);
    }

    public int getOrderSellButtonTextColor() {
        return (int)data.get("order_sell_button_text_color");
    }

    public void setOrderSellButtonTextColor(int colorValue) {
        data.put("order_sell_button_text_color", colorValue);
    }

    // Rate
    public AnimationType getRateAnimationType() {
        // Reads the rate animation code written by setRateAnimationType or taken from the
        // defaults.
        return AnimationType.fromCode((Integer)data.get("rate_animation_type"));
    }

    public void setRateAnimationType(AnimationType type) {
        data.put("rate_animation_type", type.code);
    }

    public int getRatePriceDownBackgroundColor() {
        return (int)data.get("rate_price_down_background_color");
    }

    public void setRatePriceDownBackgroundColor(int colorValue) {
        data.put("rate_price_down_background_color", colorValue);
    }

    public int getRatePriceDownIconColor() {
        return (int)data.get("rate_price_down_icon_color");
    }

    public void setRatePriceDownIconColor(int colorValue) {
        data.put("rate_price_down_icon_color", colorValue);
    }

    public int getRatePriceDownTextColor() {
        return (int)data.get("rate_price_down_text_color");
    }

    public void setRatePriceDownTextColor(int colorValue) {
        data.put("rate_price_down_text_color", colorValue);
    }

    public int getRatePriceUpBackgroundColor() {
        return (int)data.get("rate_price_up_background_color");
    }

    public void setRatePriceUpBackgroundColor(int colorValue) {
        data.put("rate_price_up_background_color", colorValue);
    }

    public int getRatePriceUpIconColor() {
        return (int)data.get("rate_price_up_icon_color");
    }

    public void setRatePriceUpIconColor(int colorValue) {
        data.put("rate_price_up_icon_color", colorValue);
    }

    public int getRatePriceUpTextColor() {
        return (int)data.get("rate_price_up_text_color");
    }

    public void setRatePriceUpTextColor(int value) {
        data.put("rate_price_up_text_color", value);
    }

    /**
     * Restores every default whose key starts with order_ and leaves rate_ keys unchanged.
     */
    public void resetForOrder() {
        for( Map.Entry<String, Object> entry : getDefaultDesign().entrySet() ){
            String key = entry.getKey();
            // Compares the first six characters. For example, "order_price_up_text_color" gives
            // "order_" and is copied, and "rate_animation_type" gives "rate_a" and is skipped. A
            // default key shorter than six characters would throw StringIndexOutOfBoundsException.
            if( key.substring(0, 6).equals("order_") ){
                data.put(key, entry.getValue());
            }
        }
    }

    /**
     * Restores every default whose key starts with rate_ and leaves order_ keys unchanged. The
     * rate screen's reset menu calls it.
     */
    public void resetForRate() {
        for( Map.Entry<String, Object> entry : getDefaultDesign().entrySet() ){
            String key = entry.getKey();
            // Compares the first five characters. For example, "rate_price_up_icon_color" gives
            // "rate_" and is copied, and "order_animation_type" gives "order" and is skipped. A
            // key shorter than five characters would throw.
            if( key.substring(0, 5).equals("rate_") ){
                data.put(key, entry.getValue());
            }
        }
    }
}
