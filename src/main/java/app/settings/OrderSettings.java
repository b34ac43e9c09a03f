/*
 * Holds one symbol's order preferences parsed from a JSON object, with a fallback value for each
 * missing key. Equality and hashing use only symbolCode. Two instances for the same symbol are
 * therefore equal even when their other fields differ, and a set or map keeps at most one per
 * symbol.
 */
package app.settings;

import app.trading.JsonFieldReader;

import org.json.JSONObject;

public final class OrderSettings {
    public int adjPrice;
    public int autoDoneOrderMethod;
    public int[] autoDoneOrderTypes;
    public int[] autoDonePips;
    public boolean autoDoneOnOpenMarket;
    public boolean autoDoneOnOpenStreaming;
    public boolean autoDoneOnQuick;
    public boolean display;
    public int orderPricePips;
    public int orderQty;
    public int slippage;
    public int sortOrder;
    public int symbolCode;

    @Override
    public final boolean equals(Object other) {
        // A null or non-OrderSettings argument yields false.
        return (other instanceof OrderSettings) && ((OrderSettings) other).symbolCode == this.symbolCode;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode is the int value itself, which matches equals on symbolCode.
        return Integer.valueOf(this.symbolCode).hashCode();
    }

    public static OrderSettings fromJson(JSONObject jSONObject) {
        JsonFieldReader jsonFieldReader = new JsonFieldReader();
        jsonFieldReader.json = jSONObject;
        OrderSettings orderSettings = new OrderSettings();
        orderSettings.adjPrice = jsonFieldReader.readInt(0, "adj_price");
        orderSettings.autoDoneOrderMethod = jsonFieldReader.readInt(3, "auto_done_order_method");
        // Index 0 comes from the _1 key and index 1 from the _2 key, and autoDonePips pairs up the
        // same way.
        orderSettings.autoDoneOrderTypes = new int[]{jsonFieldReader.readInt(2, "auto_done_order_type_1"), jsonFieldReader.readInt(2, "auto_done_order_type_2")};
        orderSettings.autoDonePips = new int[]{jsonFieldReader.readInt(500, "auto_done_pips_1"), jsonFieldReader.readInt(500, "auto_done_pips_2")};
        orderSettings.autoDoneOnOpenMarket = jsonFieldReader.readBoolean("is_auto_done_order_on_open_market", false);
        orderSettings.autoDoneOnOpenStreaming = jsonFieldReader.readBoolean("is_auto_done_order_on_open_streaming", false);
        orderSettings.autoDoneOnQuick = jsonFieldReader.readBoolean("is_auto_done_order_on_quick", false);
        orderSettings.display = jsonFieldReader.readBoolean("is_display", true);
        orderSettings.orderPricePips = jsonFieldReader.readInt(500, "order_price_pips");
        orderSettings.orderQty = jsonFieldReader.readInt(1, "order_qty");
        orderSettings.slippage = jsonFieldReader.readInt(50, "slippage");
        // symbolCode is read before sortOrder because it is sortOrder's fallback: with symbol_code
        // 7 and no sort_order, sortOrder is 7.
        int readInt = jsonFieldReader.readInt(0, "symbol_code");
        orderSettings.symbolCode = readInt;
        orderSettings.sortOrder = jsonFieldReader.readInt(readInt, "sort_order");
        return orderSettings;
    }
}
