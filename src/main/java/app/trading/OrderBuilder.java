/*
 * Base for order builders: each builder owns one OrderLog, a growing label list and the first
 * leg's side. The static formatters turn a null input into "", so callers can write payload fields
 * unconditionally.
 */
package app.trading;

import java.util.ArrayList;

public abstract class OrderBuilder {

    public final OrderLog request = new OrderLog();
    public ArrayList<String> labels = new ArrayList<String>();
    public Side side;

    public static String formatPrice(FixedDecimal fixedDecimal) {
        return fixedDecimal != null ? fixedDecimal.toString() : "";
    }

    public static String formatDate(SimpleDate simpleDate) {
        String str = "";
        if (simpleDate != null) {
            // Zero-pads each part, giving four-digit years and two-digit months and days joined by
            // dots.
            str = String.format("%04d.%02d.%02d",
                    simpleDate.year, simpleDate.month, simpleDate.day);
        }
        return str;
    }

    public static String formatTime(ExpireTime expireTime) {
        String str = "";
        if (expireTime != null) {
            str = String.format("%02d.%02d",
                    expireTime.hour, expireTime.minute);
        }
        return str;
    }

    /**
     * Maps by ordinal, not by code: ordinal 0 gives "1", ordinal 1 gives "3", and any later
     * constant gives "". A null value throws NullPointerException.
     */
    public static String openCloseCode(HedgeFlag value) {
        switch (value.ordinal()) {
            case 0:
                return "1";
            case 1:
                return "3";
        }
        return "";
    }

    /**
     * Builds a settlement request tied to no builder instance; a null symbol or side is sent as ""
     * instead of a number.
     */
    public static OrderLog buildSettlementRequest(SymbolInfo symbolInfo, Side side) {
        OrderLog req = new OrderLog();
        req.closeSeq = "/condor-server-ws/services/allSettlementService/executeAllSettlement";
        JsonBuilder payload = (JsonBuilder) req.tag;
        if (symbolInfo != null) {
            payload.putInt("symbolCode", symbolInfo.symbolCode);
        } else {
            payload.putString("symbolCode", "");
        }
        if (side != null) {
            payload.putInt("buySellType", side.code);
        } else {
            payload.putString("buySellType", "");
        }
        return req;
    }
}
