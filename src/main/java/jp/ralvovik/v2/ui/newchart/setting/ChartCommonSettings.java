/*
 * Holds the chart-wide display switches, order options and drawing colors. The constructor builds
 * them from a string-keyed map, and getSaveParam turns them back into a map with the same keys.
 * The constructor reads each flag and number with a fallback. It then calls setChartColor(1) so
 * the color fields hold a theme, and reads each color with its current value as the fallback.
 * setChartColor can be called again later to switch themes. It overwrites both the theme colors
 * and the colors shared by all themes, including any that were loaded from the map.
 */
package jp.ralvovik.v2.ui.newchart.setting;

import android.graphics.Color;

import app.logging.MapHandle;

import java.util.HashMap;
import java.util.Map;

public class ChartCommonSettings {
    public boolean is_show_chart_order_button;
    public boolean is_show_quick_order_button;
    public boolean is_show_technical_detail_button;
    public boolean is_show_average_price;
    public boolean is_show_technical_detail;
    public boolean is_show_trend_line_magnifier;
    public boolean is_show_technical_olddmi;
    public boolean is_show_tenkan_ten;
    /**
     * Holds a raw ChartEnums.AshiMatagiType code as an int. It is neither checked nor converted to
     * the enum on load or save.
     */
    public int ashi_matagi_type;
    /**
     * Loaded from an int code through SwitchPosition.getByCode, which returns null when no
     * constant has the stored code.
     */
    public ChartEnums.SwitchPosition quick_panel_position;
    public int max_ashi_count;
    public boolean is_available_chart_order;
    /**
     * Read and saved under the key "chart_order_setting", not under a key matching this field's
     * name.
     */
    public boolean is_available_quick_order;
    public boolean is_expand_chart;
    public boolean autosettlement_confirmation;
    public boolean autosettlement;

    /**
     * The seven colors from here to cl_rule_line are the ones that setChartColor sets per theme.
     * The colors after them are the same for every theme. All are ARGB ints as built by
     * android.graphics.Color.
     */
    public int cl_positive_frame;
    public int cl_positive_fill;
    public int cl_concurrent_line;
    public int cl_negative_frame;
    public int cl_negative_fill;
    public int cl_cross_line;
    public int cl_cross_line_text;
    public int cl_background;
    public int cl_rule_line;

    public int cl_chart_order_buy_fill;
    public int cl_chart_order_buy_text;
    public int cl_chart_order_sell_fill;
    public int cl_chart_order_sell_text;
    public int cl_average_buy_position_line;
    public int cl_average_buy_position_text;
    public int cl_average_sell_position_line;
    public int cl_average_sell_position_text;
    public int cl_current_price_line;
    public int cl_current_price_text;
    public int cl_expanded_price_text;
    public int cl_expanded_date_text;
    public int cl_tenkan_ten_yama;
    public int cl_tenkan_ten_tani;
    /**
     * Not read from the param map and not written by getSaveParam, so after construction it always
     * holds the fixed value parsed in the constructor.
     */
    public int cl_frame;

    //------------------------------------------------------------------------------------------------------------------
    public ChartCommonSettings(Map<String, Object> param) {
        MapHandle mapHandle = new MapHandle(param);
        // getBoolean takes the key first and the fallback second, while getInt below takes the
        // fallback first and the key second. Keep each call's argument order when adding settings.
        is_show_chart_order_button = mapHandle.getBoolean("is_show_chart_order_button", false);
        is_show_quick_order_button = mapHandle.getBoolean("is_show_quick_order_button", true);
        is_show_technical_detail_button = mapHandle.getBoolean("is_show_technical_detail_button", true);
        is_show_average_price = mapHandle.getBoolean("is_show_average_price", true);
        is_show_technical_detail = mapHandle.getBoolean("is_show_technical_detail", true);
        is_show_trend_line_magnifier = mapHandle.getBoolean("is_show_trend_line_magnifier", true);
        is_show_technical_olddmi = mapHandle.getBoolean("is_show_technical_olddmi", false);
        is_show_tenkan_ten = mapHandle.getBoolean("is_show_tenkan_ten", true);
        ashi_matagi_type = mapHandle.getInt( ChartEnums.AshiMatagiType.NONE.code, "ashi_matagi_type");
        // The fallback is LEFT_BOTTOM's code 2. A stored code such as 5 matches no constant, so
        // quick_panel_position becomes null.
        quick_panel_position = ChartEnums.SwitchPosition.getByCode(mapHandle.getInt(ChartEnums.SwitchPosition.LEFT_BOTTOM.code, "quick_panel_position"));
        // 400 is used when the map gives no value for max_ashi_count.
        max_ashi_count = mapHandle.getInt(400, "max_ashi_count");

        is_available_chart_order =  mapHandle.getBoolean("is_available_chart_order", false);
        // Reads the key "chart_order_setting", the same key getSaveParam writes for this field.
        // Renaming it on one side only would stop the value from surviving a save and reload.
        is_available_quick_order =  mapHandle.getBoolean("chart_order_setting", false);
        is_expand_chart = mapHandle.getBoolean("is_expand_chart", true);
        autosettlement_confirmation = mapHandle.getBoolean("autosettlement_confirmation", true);
        autosettlement = mapHandle.getBoolean("autosettlement", true);

        // カラーのデフォルトセットを取得
        setChartColor(1);
        // setChartColor(1) must run before these reads, because each read passes the field's
        // current value as its fallback. Without that call, every fallback would be Java's field
        // default of 0 instead of a theme 1 color.
        cl_positive_frame = mapHandle.getInt(cl_positive_frame, "cl_positive_frame");
        cl_positive_fill = mapHandle.getInt(cl_positive_fill, "cl_positive_fill");
        cl_concurrent_line = mapHandle.getInt(cl_concurrent_line, "cl_concurrent_line");
        cl_negative_frame = mapHandle.getInt(cl_negative_frame, "cl_negative_frame");
        cl_negative_fill = mapHandle.getInt(cl_negative_fill, "cl_negative_fill");
        cl_cross_line = mapHandle.getInt(cl_cross_line, "cl_cross_line");
        cl_cross_line_text = mapHandle.getInt(cl_cross_line_text, "cl_cross_line_text");
        cl_background = mapHandle.getInt(cl_background, "cl_background");
        cl_rule_line = mapHandle.getInt(cl_rule_line, "cl_rule_line");

        cl_chart_order_buy_fill = mapHandle.getInt(cl_chart_order_buy_fill, "cl_chart_order_buy_fill");
        cl_chart_order_buy_text = mapHandle.getInt(cl_chart_order_buy_text, "cl_chart_order_buy_text");
        cl_chart_order_sell_fill = mapHandle.getInt(cl_chart_order_sell_fill, "cl_chart_order_sell_fill");
        cl_chart_order_sell_text = mapHandle.getInt(cl_chart_order_sell_text, "cl_chart_order_sell_text");
        cl_average_buy_position_line = mapHandle.getInt(cl_average_buy_position_line, "cl_average_buy_position_line");
        cl_average_buy_position_text = mapHandle.getInt(cl_average_buy_position_text, "cl_average_buy_position_text");
        cl_average_sell_position_line = mapHandle.getInt(cl_average_sell_position_line, "cl_average_sell_position_line");
        cl_average_sell_position_text = mapHandle.getInt(cl_average_sell_position_text, "cl_average_sell_position_text");
        cl_current_price_line = mapHandle.getInt(cl_current_price_line, "cl_current_price_line");
        cl_current_price_text = mapHandle.getInt(cl_current_price_text, "cl_current_price_text");
        cl_expanded_price_text = mapHandle.getInt(cl_expanded_price_text, "cl_expanded_price_text");
        cl_expanded_date_text = mapHandle.getInt(cl_expanded_date_text, "cl_expanded_date_text");
        cl_tenkan_ten_yama = mapHandle.getInt(cl_tenkan_ten_yama, "cl_tenkan_ten_yama");
        cl_tenkan_ten_tani = mapHandle.getInt(cl_tenkan_ten_tani, "cl_tenkan_ten_tani");
        // Set last and unconditionally, so no map entry and no theme affects this color.
        cl_frame = Color.parseColor("#BBBBBB");
    }

    //------------------------------------------------------------------------------------------------------------------
    public Map<String, Object> getSaveParam() {
        // Builds a new HashMap on each call, with booleans and ints boxed. The keys mirror those
        // the constructor reads, so the result can be passed straight back to the constructor.
        // cl_frame is the one color left out.
        HashMap<String, Object> param = new HashMap<>();
        param.put("is_show_chart_order_button", is_show_chart_order_button);
        param.put("is_show_quick_order_button", is_show_quick_order_button);
        param.put("is_show_technical_detail_button", is_show_technical_detail_button);
        param.put("is_show_average_price", is_show_average_price);
        param.put("is_show_technical_detail", is_show_technical_detail);
        param.put("is_show_trend_line_magnifier", is_show_trend_line_magnifier);
        param.put("is_show_technical_olddmi", is_show_technical_olddmi);
        param.put("is_show_tenkan_ten", is_show_tenkan_ten);
        param.put("ashi_matagi_type", ashi_matagi_type);
        // Saves the int code rather than the enum, matching the getInt read in the constructor.
        param.put("quick_panel_position", quick_panel_position.code);
        param.put("max_ashi_count", max_ashi_count);
        param.put("is_available_chart_order", is_available_chart_order);
        // Same key as the constructor's read for is_available_quick_order.
        param.put("chart_order_setting", is_available_quick_order);
        param.put("is_expand_chart", is_expand_chart);
        param.put("autosettlement_confirmation", autosettlement_confirmation);
        param.put("autosettlement", autosettlement);

        // color
        param.put("cl_positive_frame", cl_positive_frame);
        param.put("cl_positive_fill", cl_positive_fill);
        param.put("cl_concurrent_line", cl_concurrent_line);
        param.put("cl_negative_frame", cl_negative_frame);
        param.put("cl_negative_fill", cl_negative_fill);
        param.put("cl_cross_line", cl_cross_line);
        param.put("cl_cross_line_text", cl_cross_line_text);
        param.put("cl_background", cl_background);
        param.put("cl_rule_line", cl_rule_line);
        param.put("cl_chart_order_buy_fill", cl_chart_order_buy_fill);
        param.put("cl_chart_order_buy_text", cl_chart_order_buy_text);
        param.put("cl_chart_order_sell_fill", cl_chart_order_sell_fill);
        param.put("cl_chart_order_sell_text", cl_chart_order_sell_text);
        param.put("cl_average_buy_position_line", cl_average_buy_position_line);
        param.put("cl_average_buy_position_text", cl_average_buy_position_text);
        param.put("cl_average_sell_position_line", cl_average_sell_position_line);
        param.put("cl_average_sell_position_text", cl_average_sell_position_text);
        param.put("cl_current_price_line", cl_current_price_line);
        param.put("cl_current_price_text", cl_current_price_text);
        param.put("cl_expanded_price_text", cl_expanded_price_text);
        param.put("cl_expanded_date_text", cl_expanded_date_text);
        param.put("cl_tenkan_ten_yama", cl_tenkan_ten_yama);
        param.put("cl_tenkan_ten_tani", cl_tenkan_ten_tani);
        return param;
    }

    //------------------------------------------------------------------------------------------------------------------
    public void setChartColor(int result) {
        // result selects a theme from 1 to 5. Any other value leaves the seven theme colors
        // unchanged, but the shared colors after the switch are still reset.
        switch (result) {
            // Every theme case assigns the same seven fields: background, rule line, positive
            // frame and fill, negative frame and fill, and concurrent line.
            case 1:
                cl_background = Color.rgb(0, 0, 0);
                cl_rule_line = Color.rgb(136, 136, 136);
                cl_positive_frame = Color.rgb(200, 26, 46);
                cl_positive_fill = Color.rgb(200, 26, 46);
                cl_negative_frame = Color.rgb(35, 99, 204);
                cl_negative_fill = Color.rgb(35, 99, 204);
                cl_concurrent_line = Color.rgb(255, 255, 0);
                break;
            // Themes 2 and 5 give the positive and negative fills colors different from their
            // frames; the other themes use one color for both.
            case 2:
                cl_background = Color.rgb(0, 10, 30);
                cl_rule_line = Color.rgb(20, 50, 100);
                cl_positive_frame = Color.rgb(5, 140, 0);
                cl_positive_fill = Color.rgb(0, 0, 0);
                cl_negative_frame = Color.rgb(110, 255, 110);
                cl_negative_fill = Color.rgb(255, 255, 255);
                cl_concurrent_line = Color.rgb(10, 245, 0);
                break;
            case 3:
                cl_background = Color.rgb(0, 0, 0);
                cl_rule_line = Color.rgb(30, 70, 65);
                cl_positive_frame = Color.rgb(255, 65, 0);
                cl_positive_fill = Color.rgb(255, 65, 0);
                cl_negative_frame = Color.rgb(60, 230, 215);
                cl_negative_fill = Color.rgb(60, 230, 215);
                cl_concurrent_line = Color.rgb(240, 225, 0);
                break;
            case 4:
                cl_background = Color.rgb(255, 255, 255);
                cl_rule_line = Color.rgb(180, 180, 180);
                cl_positive_frame = Color.rgb(255, 0, 0);
                cl_positive_fill = Color.rgb(255, 0, 0);
                cl_negative_frame = Color.rgb(0, 35, 170);
                cl_negative_fill = Color.rgb(0, 35, 170);
                cl_concurrent_line = Color.rgb(250, 175, 40);
                break;
            case 5:
                cl_background = Color.rgb(0, 0, 0);
                cl_rule_line = Color.rgb(58, 58, 58);
                cl_positive_frame = Color.rgb(104, 104, 104);
                cl_positive_fill = Color.rgb(7, 7, 7);
                cl_negative_frame = Color.rgb(255, 255, 255);
                cl_negative_fill = Color.rgb(255, 255, 255);
                cl_concurrent_line = Color.rgb(255, 255, 255);
                break;
            default:
                // Unknown theme numbers fall through here so that only the shared block below
                // applies.
                break;
        }
            // 下記は全テーマ共通
            cl_chart_order_buy_fill = Color.rgb(169, 37, 27);
            // 0xFFFFFFFF is opaque white in ARGB; Color.rgb also produces full alpha. This shared
            // block runs for every result, including unknown ones.
            cl_chart_order_buy_text = 0xFFFFFFFF;
            cl_chart_order_sell_fill = Color.rgb(34, 81, 174);
            cl_chart_order_sell_text = 0xFFFFFFFF;
            cl_current_price_line = Color.rgb(243, 91, 91);
            cl_current_price_text = 0xFFFFFFFF;
            cl_cross_line = Color.rgb(77, 166, 23);
            cl_cross_line_text = 0xFFFFFFFF;

            // The average position lines use the same RGB values as the chart order buy and sell
            // fills. Changing one of these pairs without the other makes them differ.
            cl_average_buy_position_line = Color.rgb(169, 37, 27);
            cl_average_buy_position_text = 0xFFFFFFFF;
            cl_average_sell_position_line = Color.rgb(34, 81, 174);
            cl_average_sell_position_text = 0xFFFFFFFF;
            // The expanded price and date texts and cl_tenkan_ten_tani share one green value.
            cl_expanded_price_text = Color.rgb(0, 204, 0);
            cl_expanded_date_text = Color.rgb(0, 204, 0);
            cl_tenkan_ten_yama = Color.rgb(255, 102, 0);
            cl_tenkan_ten_tani = Color.rgb(0, 204, 0);
    }

}
