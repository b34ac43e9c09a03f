/*
 * Fills the order request inherited from OrderBuilder for one kind of server call. Each method
 * sets request.closeSeq to the service path and writes its payload into the JsonBuilder held in
 * request.tag, so that tag must already be a JsonBuilder. Exit calls place one entry per position
 * under exitOrderDtos, with its order under inputOrderDtoOfFirst. A correction goes under
 * correctOrderDtoOfFirst, and new orders go under inputOrderDto. Dates, times and prices pass
 * through the OrderBuilder format helpers, and numeric codes are sent as strings in exit and
 * correction payloads.
 */
package app.trading;

import app.settings.AppSettings;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OrderRequestBuilder extends OrderBuilder {
    /**
     * Exits one position at market. orderSubId and orderType are fixed at 1 and cancelOtherOrder
     * at 0, and no expiry or price fields are sent. rate, when given, must be a RangeSnapshot.
     */
    public final void exitPosition(String positionId, Side side, int quantity, Rate rate) {
        this.request.closeSeq = "/condor-server-ws/services/positionExitOrderService/executePositionExitOrder";
        ((JsonBuilder) this.request.tag).putString("cancelOtherOrder", "0");
        JSONObject exitOrder = new JSONObject();
        // JSONObject.put throws only for a null key or a non-finite double. Here the keys are
        // literals and the values are strings or objects, so no exception is expected from these
        // puts.
        try {
            exitOrder.put("positionId", positionId);
        } catch (JSONException ignored) {
        }
        JSONObject inputOrder = new JSONObject();
        try {
            inputOrder.put("orderSubId", Integer.toString(1));
        } catch (JSONException ignored) {
        }
        // quantity is sent as decimal text, so 3 becomes "3".
        String qty = Integer.toString(quantity);
        try {
            inputOrder.put("orderQty", qty);
        } catch (JSONException ignored) {
        }
        try {
            inputOrder.put("orderType", Integer.toString(1));
        } catch (JSONException ignored) {
        }
        if (rate != null) {
            // BUY sends the snapshot's end value and any other side sends its start value, so a
            // SELL exit sends start.
            String tickPrice = (side == Side.BUY ? ((RangeSnapshot) rate).end : ((RangeSnapshot) rate).start).toString();
            try {
                inputOrder.put("clientTickPrice", tickPrice);
            } catch (JSONException ignored) {
            }
            // The snapshot timestamp is sent as decimal text under clientTickId, alongside the
            // price.
            String tickId = Long.toString(((RangeSnapshot) rate).timestamp);
            try {
                inputOrder.put("clientTickId", tickId);
            } catch (JSONException ignored) {
            }
        }
        try {
            exitOrder.put("inputOrderDtoOfFirst", inputOrder);
        } catch (JSONException ignored) {
        }
        // Always a one-element array holding this exit.
        JSONArray exitOrders = new JSONArray();
        exitOrders.put(exitOrder);
        try {
            ((JsonBuilder) this.request.tag).json.put("exitOrderDtos", exitOrders);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Exits one position with the order type, expiry and prices the caller chooses. orderType and
     * expireType must be non-null because their codes are read directly. cancelOtherOrder true
     * sends "1" and false sends "0". Unlike exitPosition, no clientTick fields are sent.
     */
    public final void exitPositionDetailed(int quantity, String positionId, SimpleDate orderExpireDate, FixedDecimal price, FixedDecimal triggerPrice, FixedDecimal adjPrice, ExpireType expireType, ExecutionType orderType, ExpireTime orderExpireTime, boolean cancelOtherOrder) {
        this.request.closeSeq = "/condor-server-ws/services/positionExitOrderService/executePositionExitOrder";
        ((JsonBuilder) this.request.tag).putString("cancelOtherOrder", cancelOtherOrder ? "1" : "0");
        JSONObject exitOrder = new JSONObject();
        try {
            exitOrder.put("positionId", positionId);
        } catch (JSONException ignored) {
        }
        JSONObject inputOrder = new JSONObject();
        try {
            inputOrder.put("orderSubId", Integer.toString(1));
        } catch (JSONException ignored) {
        }
        String qty = Integer.toString(quantity);
        try {
            inputOrder.put("orderQty", qty);
        } catch (JSONException ignored) {
        }
        int code = orderType.code;
        try {
            inputOrder.put("orderType", Integer.toString(code));
        } catch (JSONException ignored) {
        }
        code = expireType.code;
        try {
            inputOrder.put("orderExpireType", Integer.toString(code));
        } catch (JSONException ignored) {
        }
        // The three formatters decide what a null date, time or price becomes, and this method
        // passes them through unchecked.
        String value = OrderBuilder.formatDate(orderExpireDate);
        try {
            inputOrder.put("orderExpireDate", value);
        } catch (JSONException ignored) {
        }
        value = OrderBuilder.formatTime(orderExpireTime);
        try {
            inputOrder.put("orderExpireTime", value);
        } catch (JSONException ignored) {
        }
        value = OrderBuilder.formatPrice(price);
        try {
            inputOrder.put("price", value);
        } catch (JSONException ignored) {
        }
        value = OrderBuilder.formatPrice(triggerPrice);
        try {
            inputOrder.put("triggerPrice", value);
        } catch (JSONException ignored) {
        }
        value = OrderBuilder.formatPrice(adjPrice);
        try {
            inputOrder.put("adjPrice", value);
        } catch (JSONException ignored) {
        }
        try {
            exitOrder.put("inputOrderDtoOfFirst", inputOrder);
        } catch (JSONException ignored) {
        }
        JSONArray exitOrders = new JSONArray();
        exitOrders.put(exitOrder);
        try {
            ((JsonBuilder) this.request.tag).json.put("exitOrderDtos", exitOrders);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Amends an existing order by orderId. openClose is fixed at 3, no cancelOtherOrder is set,
     * and the price goes under orderPrice rather than price. expireType must be non-null.
     */
    public final void correctOrder(String orderId, int quantity, ExpireType expireType, SimpleDate orderExpireDate, ExpireTime orderExpireTime, FixedDecimal orderPrice, FixedDecimal triggerPrice, FixedDecimal adjPrice) {
        this.request.closeSeq = "/condor-server-ws/services/orderCorrectService/correctOrder";
        JSONObject correctOrder = new JSONObject();
        try {
            correctOrder.put("orderId", orderId);
        } catch (JSONException ignored) {
        }
        String qty = Integer.toString(quantity);
        try {
            correctOrder.put("orderQty", qty);
        } catch (JSONException ignored) {
        }
        try {
            correctOrder.put("openClose", Integer.toString(3));
        } catch (JSONException ignored) {
        }
        int code = expireType.code;
        try {
            correctOrder.put("orderExpireType", Integer.toString(code));
        } catch (JSONException ignored) {
        }
        String value = OrderBuilder.formatDate(orderExpireDate);
        try {
            correctOrder.put("orderExpireDate", value);
        } catch (JSONException ignored) {
        }
        value = OrderBuilder.formatTime(orderExpireTime);
        try {
            correctOrder.put("orderExpireTime", value);
        } catch (JSONException ignored) {
        }
        value = OrderBuilder.formatPrice(orderPrice);
        try {
            correctOrder.put("orderPrice", value);
        } catch (JSONException ignored) {
        }
        value = OrderBuilder.formatPrice(triggerPrice);
        try {
            correctOrder.put("triggerPrice", value);
        } catch (JSONException ignored) {
        }
        value = OrderBuilder.formatPrice(adjPrice);
        try {
            correctOrder.put("adjPrice", value);
        } catch (JSONException ignored) {
        }
        // The correction object sits directly under correctOrderDtoOfFirst, not inside an array as
        // exit orders do.
        try {
            ((JsonBuilder) this.request.tag).json.put("correctOrderDtoOfFirst", correctOrder);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Exits every PositionItem in list with the same order type, expiry and prices, one
     * exitOrderDtos entry each, in list order. Elements that are not PositionItem throw
     * ClassCastException while iterating. An empty list still sends an empty exitOrderDtos array.
     */
    public final void exitPositions(List list, SimpleDate date, FixedDecimal price, FixedDecimal triggerPrice, FixedDecimal adjPrice, ExpireType expireType, ExecutionType orderType, ExpireTime expireTime, boolean cancelOtherOrder) {
        this.request.closeSeq = "/condor-server-ws/services/positionExitOrderService/executePositionExitOrder";
        ((JsonBuilder) this.request.tag).putString("cancelOtherOrder", cancelOtherOrder ? "1" : "0");
        JSONArray exitOrders = new JSONArray();
        for (PositionItem positionItem : (List<PositionItem>) list) {
            JSONObject exitOrder = new JSONObject();
            String value = positionItem.positionId;
            try {
                exitOrder.put("positionId", value);
            } catch (JSONException ignored) {
            }
            JSONObject inputOrder = new JSONObject();
            try {
                inputOrder.put("orderSubId", Integer.toString(1));
            } catch (JSONException ignored) {
            }
            // PositionItem.price holds the Amount given to its constructor, and its toString text
            // is sent as this position's orderQty.
            value = positionItem.price.toString();
            try {
                inputOrder.put("orderQty", value);
            } catch (JSONException ignored) {
            }
            int code = orderType.code;
            try {
                inputOrder.put("orderType", Integer.toString(code));
            } catch (JSONException ignored) {
            }
            code = expireType.code;
            try {
                inputOrder.put("orderExpireType", Integer.toString(code));
            } catch (JSONException ignored) {
            }
            value = OrderBuilder.formatDate(date);
            try {
                inputOrder.put("orderExpireDate", value);
            } catch (JSONException ignored) {
            }
            value = OrderBuilder.formatTime(expireTime);
            try {
                inputOrder.put("orderExpireTime", value);
            } catch (JSONException ignored) {
            }
            value = OrderBuilder.formatPrice(price);
            try {
                inputOrder.put("price", value);
            } catch (JSONException ignored) {
            }
            value = OrderBuilder.formatPrice(triggerPrice);
            try {
                inputOrder.put("triggerPrice", value);
            } catch (JSONException ignored) {
            }
            value = OrderBuilder.formatPrice(adjPrice);
            try {
                inputOrder.put("adjPrice", value);
            } catch (JSONException ignored) {
            }
            try {
                exitOrder.put("inputOrderDtoOfFirst", inputOrder);
            } catch (JSONException ignored) {
            }
            exitOrders.put(exitOrder);
        }
        try {
            ((JsonBuilder) this.request.tag).json.put("exitOrderDtos", exitOrders);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Places a new order by building a fresh inputOrderDto with orderSubId 1, numeric fields as
     * ints, and empty strings for the slippage, activate and acceptSpread fields. A null
     * expireType sends "" as orderExpireType instead of throwing.
     */
    public final void buildNormalOrder(SymbolInfo symbolInfo, HedgeFlag hedgeFlag, Side side, int quantity, ExecutionType orderType3, ExpireType expireType, SimpleDate orderExpireDate, ExpireTime orderExpireTime, FixedDecimal price, FixedDecimal triggerPrice, FixedDecimal adjPrice, AppSettings appSettings) {
        this.request.closeSeq = "/condor-server-ws/services/normalOrderService/executeNormalOrder";
        JsonBuilder jsonBuilder = new JsonBuilder();
        jsonBuilder.putInt("orderSubId", 1);
        jsonBuilder.putInt("symbolCode", symbolInfo.symbolCode);
        jsonBuilder.putString("orderQty", Integer.toString(quantity));
        jsonBuilder.putInt("orderType", orderType3.code);
        jsonBuilder.putString("slippagePrice", "");
        jsonBuilder.putInt("side", side.code);
        // hedgeFlag feeds both openClose, through OrderBuilder.openCloseCode, and straddle,
        // through its own code.
        jsonBuilder.putString("openClose", OrderBuilder.openCloseCode(hedgeFlag));
        jsonBuilder.putString("orderExpireType", expireType != null ? Integer.toString(expireType.code) : "");
        jsonBuilder.putString("orderExpireDate", OrderBuilder.formatDate(orderExpireDate));
        jsonBuilder.putString("orderExpireTime", OrderBuilder.formatTime(orderExpireTime));
        jsonBuilder.putString("price", OrderBuilder.formatPrice(price));
        jsonBuilder.putString("triggerPrice", OrderBuilder.formatPrice(triggerPrice));
        jsonBuilder.putString("adjPrice", OrderBuilder.formatPrice(adjPrice));
        jsonBuilder.putString("activatePrice", "");
        jsonBuilder.putString("activateSymbolCode", "");
        jsonBuilder.putString("activateTargetRate", "");
        jsonBuilder.putInt("straddle", hedgeFlag.code);
        // These closeSeq and closeOption JSON keys come from appSettings and are separate from
        // request.closeSeq, which holds the service path.
        jsonBuilder.putString("closeSeq", Integer.toString(appSettings.getCloseSeq()));
        jsonBuilder.putString("closeOption", Integer.toString(appSettings.getCloseOption()));
        jsonBuilder.putString("acceptSpread", "");
        ((JsonBuilder) this.request.tag).putObject("inputOrderDto", jsonBuilder);
    }

    /**
     * Places an order that carries a slippage value. orderSubId and orderType are both 2, slippage
     * goes out as slippagePrice text, and the expiry, trigger and adj fields are sent empty. It
     * also appends display labels for this order.
     */
    public final void buildSlippageOrder(SymbolInfo symbolInfo, HedgeFlag hedgeFlag, Side side, int quantity, int slippage, FixedDecimal price, Rate rate, AppSettings appSettings) {
        // Labels are added in this order: "ST", the symbol text, the hedge label, the side label,
        // the quantity such as "5Lot", then "P" with the grouped price, or "P--" when price is
        // null.
        this.labels.addAll(Arrays.asList(new String[]{"ST", symbolInfo.symbolText, hedgeFlag.label, side.label, String.format("%dLot", Integer.valueOf(quantity)), String.format("P%s", price != null ? price.formatGrouped() : "--")}));
        this.request.closeSeq = "/condor-server-ws/services/normalOrderService/executeNormalOrder";
        JsonBuilder jsonBuilder = new JsonBuilder();
        jsonBuilder.putInt("orderSubId", 2);
        jsonBuilder.putInt("symbolCode", symbolInfo.symbolCode);
        jsonBuilder.putString("orderQty", Integer.toString(quantity));
        jsonBuilder.putInt("orderType", 2);
        jsonBuilder.putString("slippagePrice", Integer.toString(slippage));
        jsonBuilder.putInt("side", side.code);
        jsonBuilder.putString("openClose", OrderBuilder.openCloseCode(hedgeFlag));
        jsonBuilder.putInt("straddle", hedgeFlag.code);
        jsonBuilder.putString("price", OrderBuilder.formatPrice(price));
        jsonBuilder.putString("acceptSpread", "");
        jsonBuilder.putString("orderExpireType", "");
        jsonBuilder.putString("orderExpireDate", "");
        jsonBuilder.putString("orderExpireTime", "");
        jsonBuilder.putString("triggerPrice", "");
        jsonBuilder.putString("adjPrice", "");
        jsonBuilder.putString("closeSeq", Integer.toString(appSettings.getCloseSeq()));
        jsonBuilder.putString("closeOption", Integer.toString(appSettings.getCloseOption()));
        jsonBuilder.putString("activatePrice", "");
        // With a rate, which must be a RangeSnapshot, the tick timestamp and the range's
        // dot-formatted time are sent, the time as "" when range is null. No clientTickPrice is
        // sent here, unlike exitPosition.
        if (rate != null) {
            RangeSnapshot tickRate = (RangeSnapshot) rate;
            jsonBuilder.putString("clientTickId", Long.toString(tickRate.timestamp));
            DateTime range = tickRate.range;
            jsonBuilder.putString("clientTickCalcDateTime", range != null ? range.toDotString() : "");
        }
        ((JsonBuilder) this.request.tag).putObject("inputOrderDto", jsonBuilder);
    }
}
