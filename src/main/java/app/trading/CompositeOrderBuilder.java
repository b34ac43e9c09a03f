/*
 * Assembles the JSON body of one two-part composite order and points the request at the
 * composite-order endpoint. A first-order overload runs first: it records the side on this, stores
 * the endpoint path in request.closeSeq and nests its fields in the JsonBuilder held by
 * request.tag. A second-order method then reads that recorded side and adds its own nested object
 * to the same JsonBuilder, so both parts end up side by side in one body. Some builders also
 * append display labels to labels as they go.
 */
package app.trading;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import app.settings.AppSettings;

/**
 * Builds one composite order request for the endpoint below. The overloads taking SymbolInfo build
 * the first order: they store the side, set request.closeSeq and nest their fields under
 * "inputOrderDtoOfFirst". The others nest under "inputOrderDtoOfSecond". request.tag must already
 * hold a JsonBuilder, or the cast throws ClassCastException.
 */
public final class CompositeOrderBuilder extends OrderBuilder
{
    /**
     * Fixed server path. Each first-order overload copies it into request.closeSeq, while the
     * second-order methods leave that field as it is.
     */
    public final String endpoint;
    
    public CompositeOrderBuilder() {
        this.endpoint = "/condor-server-ws/services/compositOrderService/executeCompositOrder";
    }
    
    // The second-order builders place their leg on the side opposite to the first order.
    public final void buildTriggerOrder(final FixedDecimal fixedDecimal) {
        final JSONObject order = new JSONObject();
        try {
            order.put("orderSubId", "10");
        }
        catch (JSONException ex) {}
        try {
            order.put("orderType", "3");
        }
        catch (JSONException ex2) {}
        // Example: if the first order was a buy, Side.opposite yields the other side, and that
        // side's code goes into side as a decimal string.
        final int code = Side.opposite(this.side).code;
        try {
            order.put("side", Integer.toString(code));
        }
        catch (JSONException ex3) {}
        try {
            order.put("openClose", "2");
        }
        catch (JSONException ex4) {}
        try {
            order.put("pipSpread", "");
        }
        catch (JSONException ex5) {}
        try {
            order.put("orderExpireType", "3");
        }
        catch (JSONException ex6) {}
        try {
            order.put("price", "");
        }
        catch (JSONException ex9) {}
        final String formatPrice = OrderBuilder.formatPrice(fixedDecimal);
        try {
            order.put("triggerPrice", formatPrice);
        }
        catch (JSONException ex10) {}
        try {
            order.put("adjPrice", "");
        }
        catch (JSONException ex11) {}
        // The cast happens only after the leg is fully built; if request.tag is not a JsonBuilder,
        // the leg is discarded along with the ClassCastException.
        final JsonBuilder jsonBuilder = (JsonBuilder)this.request.tag;
        try {
            // JSONObject.put replaces an existing key, so a second call to any second-order method
            // overwrites the earlier inputOrderDtoOfSecond instead of adding another leg.
            jsonBuilder.json.put("inputOrderDtoOfSecond", order);
        }
        catch (JSONException ex12) {}
    }
    
    /**
     * Same layout as the trigger leg, but with orderType 2 and the formatted price in price while
     * triggerPrice stays empty. No label is added.
     */
    public final void buildLimitOrder(final FixedDecimal fixedDecimal) {
        final JSONObject order = new JSONObject();
        try {
            order.put("orderSubId", "10");
        }
        catch (JSONException ex) {}
        try {
            order.put("orderType", "2");
        }
        catch (JSONException ex2) {}
        final int code = Side.opposite(this.side).code;
        try {
            order.put("side", Integer.toString(code));
        }
        catch (JSONException ex3) {}
        try {
            order.put("openClose", "2");
        }
        catch (JSONException ex4) {}
        try {
            order.put("pipSpread", "");
        }
        catch (JSONException ex5) {}
        try {
            order.put("orderExpireType", "3");
        }
        catch (JSONException ex6) {}
        final String formatPrice = OrderBuilder.formatPrice(fixedDecimal);
        try {
            order.put("price", formatPrice);
        }
        catch (JSONException ex9) {}
        try {
            order.put("triggerPrice", "");
        }
        catch (JSONException ex10) {}
        try {
            order.put("adjPrice", "");
        }
        catch (JSONException ex11) {}
        final JsonBuilder jsonBuilder = (JsonBuilder)this.request.tag;
        try {
            jsonBuilder.json.put("inputOrderDtoOfSecond", order);
        }
        catch (JSONException ex12) {}
    }
    
    public final void buildAdjustOrder(final FixedDecimal fixedDecimal) {
        // The DONE: label, built from a fixed prefix and the grouped price, is added before any
        // JSON is built, so it is recorded even if the later cast of request.tag throws.
        this.labels.add(String.format("DONE:%s%s", "\u30c8\u30ec", fixedDecimal.formatGrouped()));
        final JSONObject order = new JSONObject();
        try {
            order.put("orderSubId", "10");
        }
        catch (JSONException ex) {}
        try {
            order.put("orderType", "9");
        }
        catch (JSONException ex2) {}
        final int code = Side.opposite(this.side).code;
        try {
            order.put("side", Integer.toString(code));
        }
        catch (JSONException ex3) {}
        try {
            order.put("openClose", "2");
        }
        catch (JSONException ex4) {}
        try {
            order.put("pipSpread", "");
        }
        catch (JSONException ex5) {}
        try {
            order.put("orderExpireType", "3");
        }
        catch (JSONException ex6) {}
        try {
            order.put("price", "");
        }
        catch (JSONException ex9) {}
        try {
            order.put("triggerPrice", "");
        }
        catch (JSONException ex10) {}
        // Unlike the other legs, adjPrice uses FixedDecimal.toString() rather than
        // OrderBuilder.formatPrice, so its text follows FixedDecimal's own formatting.
        final String s = fixedDecimal.toString();
        try {
            order.put("adjPrice", s);
        }
        catch (JSONException ex11) {}
        final JsonBuilder jsonBuilder = (JsonBuilder)this.request.tag;
        try {
            jsonBuilder.json.put("inputOrderDtoOfSecond", order);
        }
        catch (JSONException ex12) {}
    }
    
    /**
     * orderType comes from the ExecutionType's code rather than a fixed value, and i is the pip
     * distance written to pipSpread; all three price fields stay empty. Example: shortLabel X with
     * i 5 adds the label DONE:X5pip.
     */
    public final void buildPipSpreadOrder(final ExecutionType orderType3, final int i) {
        this.labels.add(String.format("DONE:%s%dpip", orderType3.shortLabel, i));
        final JSONObject order = new JSONObject();
        try {
            order.put("orderSubId", "10");
        }
        catch (JSONException ex) {}
        final int code = orderType3.code;
        try {
            order.put("orderType", Integer.toString(code));
        }
        catch (JSONException ex2) {}
        final int code2 = Side.opposite(this.side).code;
        try {
            order.put("side", Integer.toString(code2));
        }
        catch (JSONException ex3) {}
        try {
            order.put("openClose", "2");
        }
        catch (JSONException ex4) {}
        final String s = Integer.toString(i);
        try {
            order.put("pipSpread", s);
        }
        catch (JSONException ex5) {}
        try {
            order.put("orderExpireType", "3");
        }
        catch (JSONException ex6) {}
        try {
            order.put("price", "");
        }
        catch (JSONException ex9) {}
        try {
            order.put("triggerPrice", "");
        }
        catch (JSONException ex10) {}
        try {
            order.put("adjPrice", "");
        }
        catch (JSONException ex11) {}
        final JsonBuilder jsonBuilder = (JsonBuilder)this.request.tag;
        try {
            jsonBuilder.json.put("inputOrderDtoOfSecond", order);
        }
        catch (JSONException ex12) {}
    }
    
    /**
     * First leg with orderType 3. The formatted price goes to triggerPrice, price and adjPrice are
     * empty, and the expiry is sent as a type code plus a date and time formatted by OrderBuilder.
     * Adds no label.
     */
    public final void buildExpiringFirstOrder(final SymbolInfo symbolInfo, final HedgeFlag hedgeFlag, final Side side, final int i, final ExpireType expireType, final SimpleDate businessDay, final ExpireTime expireTime, final FixedDecimal fixedDecimal, final AppSettings closeSeq) {
        this.side = side;
        // Each first-order overload writes the endpoint path into request.closeSeq. The
        // second-order methods never write it, so a request built from second-order calls alone
        // keeps whatever that field held before.
        this.request.closeSeq = this.endpoint;
        final JsonBuilder jsonBuilder = new JsonBuilder();
        jsonBuilder.putInt("orderSubId", 4);
        jsonBuilder.putInt("orderType", 3);
        // orderQty is put as a string and symbolCode and side as integers, the same pattern every
        // first-order overload here repeats.
        jsonBuilder.putString("orderQty", Integer.toString(i));
        jsonBuilder.putInt("symbolCode", symbolInfo.symbolCode);
        jsonBuilder.putInt("side", side.code);
        jsonBuilder.putString("openClose", OrderBuilder.openCloseCode(hedgeFlag));
        jsonBuilder.putInt("orderExpireType", expireType.code);
        final String formatDate = OrderBuilder.formatDate(businessDay);
        jsonBuilder.putString("orderExpireDate", formatDate);
        final String formatTime = OrderBuilder.formatTime(expireTime);
        jsonBuilder.putString("orderExpireTime", formatTime);
        jsonBuilder.putInt("straddle", hedgeFlag.code);
        jsonBuilder.putString("price", "");
        final String formatPrice = OrderBuilder.formatPrice(fixedDecimal);
        jsonBuilder.putString("triggerPrice", formatPrice);
        jsonBuilder.putString("adjPrice", "");
        // closeSeq and closeOption are read from the AppSettings argument at build time and sent
        // as decimal strings. A null settings object throws NullPointerException before the leg is
        // attached to request.tag.
        final String s = Integer.toString(closeSeq.getCloseSeq());
        jsonBuilder.putString("closeSeq", s);
        final String s2 = Integer.toString(closeSeq.getCloseOption());
        jsonBuilder.putString("closeOption", s2);
        final JsonBuilder jsonBuilder2 = (JsonBuilder)this.request.tag;
        jsonBuilder2.putObject("inputOrderDtoOfFirst", jsonBuilder);
    }
    
    /**
     * Market leg with orderType 1 and no expiry fields. It records the labels NR, the symbol text,
     * the hedge and side labels and the lot count, so for example 3 lots adds 3Lot. slippagePrice,
     * price and acceptSpread are sent empty.
     */
    public final void buildMarketOrder(final SymbolInfo symbolInfo, final HedgeFlag hedgeFlag, final Side side, final int i, final Rate rate, final AppSettings closeSeq) {
        this.side = side;
        this.labels.addAll(Arrays.asList("NR", symbolInfo.symbolText, hedgeFlag.label, side.label, String.format("%dLot", i)));
        this.request.closeSeq = this.endpoint;
        final JsonBuilder jsonBuilder = new JsonBuilder();
        jsonBuilder.putInt("orderSubId", 4);
        jsonBuilder.putInt("orderType", 1);
        jsonBuilder.putString("orderQty", Integer.toString(i));
        jsonBuilder.putInt("symbolCode", symbolInfo.symbolCode);
        jsonBuilder.putInt("side", side.code);
        jsonBuilder.putString("openClose", OrderBuilder.openCloseCode(hedgeFlag));
        jsonBuilder.putInt("straddle", hedgeFlag.code);
        jsonBuilder.putString("slippagePrice", "");
        jsonBuilder.putString("price", "");
        jsonBuilder.putString("acceptSpread", "");
        jsonBuilder.putString("closeSeq", Integer.toString(closeSeq.getCloseSeq()));
        jsonBuilder.putString("closeOption", Integer.toString(closeSeq.getCloseOption()));
        // Tick fields are added only when a rate is given; with null they are left out of the body
        // entirely. The cast assumes the rate is a RangeSnapshot and throws ClassCastException
        // otherwise.
        if (rate != null) {
            final RangeSnapshot rangeSnapshot = (RangeSnapshot)rate;
            // a buy is priced at the ask, a sell at the bid
            jsonBuilder.putString("clientTickPrice", (side == Side.BUY ? rangeSnapshot.end : rangeSnapshot.start).toString());
            // The snapshot's timestamp goes out as clientTickId in decimal.
            jsonBuilder.putString("clientTickId", Long.toString(rangeSnapshot.timestamp));
        }
        final JsonBuilder jsonBuilder2 = (JsonBuilder)this.request.tag;
        jsonBuilder2.putObject("inputOrderDtoOfFirst", jsonBuilder);
    }
    
    /**
     * First-order limit leg, identical to buildExpiringFirstOrder except that orderType is 2 and
     * the formatted price goes into price with triggerPrice empty. Adds no label.
     */
    public final void buildLimitOrder(final SymbolInfo symbolInfo, final HedgeFlag hedgeFlag, final Side side, final int i, final ExpireType expireType, final SimpleDate businessDay, final ExpireTime expireTime, final FixedDecimal fixedDecimal, final AppSettings closeSeq) {
        this.side = side;
        this.request.closeSeq = this.endpoint;
        final JsonBuilder jsonBuilder = new JsonBuilder();
        jsonBuilder.putInt("orderSubId", 4);
        jsonBuilder.putInt("orderType", 2);
        jsonBuilder.putString("orderQty", Integer.toString(i));
        jsonBuilder.putInt("symbolCode", symbolInfo.symbolCode);
        jsonBuilder.putInt("side", side.code);
        jsonBuilder.putString("openClose", OrderBuilder.openCloseCode(hedgeFlag));
        jsonBuilder.putInt("orderExpireType", expireType.code);
        final String formatDate = OrderBuilder.formatDate(businessDay);
        jsonBuilder.putString("orderExpireDate", formatDate);
        final String formatTime = OrderBuilder.formatTime(expireTime);
        jsonBuilder.putString("orderExpireTime", formatTime);
        jsonBuilder.putInt("straddle", hedgeFlag.code);
        final String formatPrice = OrderBuilder.formatPrice(fixedDecimal);
        jsonBuilder.putString("price", formatPrice);
        jsonBuilder.putString("triggerPrice", "");
        jsonBuilder.putString("adjPrice", "");
        final String s = Integer.toString(closeSeq.getCloseSeq());
        jsonBuilder.putString("closeSeq", s);
        final String s2 = Integer.toString(closeSeq.getCloseOption());
        jsonBuilder.putString("closeOption", s2);
        final JsonBuilder jsonBuilder2 = (JsonBuilder)this.request.tag;
        jsonBuilder2.putObject("inputOrderDtoOfFirst", jsonBuilder);
    }
    
    /**
     * Stop-limit leg with orderSubId 7 and orderType 2, no expiry fields, and j sent as
     * slippagePrice. Its labels end with P and the grouped price, or P-- when fixedDecimal is
     * null.
     */
    public final void buildStopLimitOrder(final SymbolInfo symbolInfo, final HedgeFlag hedgeFlag, final Side side, final int i, final int j, final FixedDecimal fixedDecimal, final Rate rate, final AppSettings closeSeq) {
        this.side = side;
        String formatGrouped;
        if (fixedDecimal != null) {
            formatGrouped = fixedDecimal.formatGrouped();
        }
        else {
            formatGrouped = "--";
        }
        this.labels.addAll(Arrays.asList("ST", symbolInfo.symbolText, hedgeFlag.label, side.label, String.format("%dLot", i), String.format("P%s", formatGrouped)));
        this.request.closeSeq = this.endpoint;
        final JsonBuilder jsonBuilder = new JsonBuilder();
        jsonBuilder.putInt("orderSubId", 7);
        jsonBuilder.putInt("orderType", 2);
        jsonBuilder.putString("orderQty", Integer.toString(i));
        jsonBuilder.putInt("symbolCode", symbolInfo.symbolCode);
        jsonBuilder.putInt("side", side.code);
        jsonBuilder.putString("openClose", OrderBuilder.openCloseCode(hedgeFlag));
        jsonBuilder.putInt("straddle", hedgeFlag.code);
        final String s = Integer.toString(j);
        jsonBuilder.putString("slippagePrice", s);
        final String formatPrice = OrderBuilder.formatPrice(fixedDecimal);
        jsonBuilder.putString("price", formatPrice);
        jsonBuilder.putString("acceptSpread", "");
        final String s2 = Integer.toString(closeSeq.getCloseSeq());
        jsonBuilder.putString("closeSeq", s2);
        final String s3 = Integer.toString(closeSeq.getCloseOption());
        jsonBuilder.putString("closeOption", s3);
        // Unlike the market leg, no clientTickPrice is sent. The tick is identified by
        // clientTickId, and clientTickCalcDateTime holds the range's dot-formatted text when the
        // snapshot has a range, otherwise an empty string.
        if (rate != null) {
            final RangeSnapshot rangeSnapshot = (RangeSnapshot)rate;
            jsonBuilder.putString("clientTickId", Long.toString(rangeSnapshot.timestamp));
            String s4;
            if (rangeSnapshot.range != null) {
                s4 = rangeSnapshot.range.toDotString();
            }
            else {
                s4 = "";
            }
            jsonBuilder.putString("clientTickCalcDateTime", s4);
        }
        final JsonBuilder jsonBuilder2 = (JsonBuilder)this.request.tag;
        jsonBuilder2.putObject("inputOrderDtoOfFirst", jsonBuilder);
    }
    
    /**
     * First leg with orderType 9. price and triggerPrice are empty and the formatted price goes
     * into adjPrice, unlike buildAdjustOrder, which uses FixedDecimal.toString() for that key.
     * Adds no label.
     */
    public final void buildExpiringAdjustOrder(final SymbolInfo symbolInfo, final HedgeFlag hedgeFlag, final Side side, final int i, final ExpireType expireType, final SimpleDate businessDay, final ExpireTime expireTime, final FixedDecimal fixedDecimal, final AppSettings closeSeq) {
        this.side = side;
        this.request.closeSeq = this.endpoint;
        final JsonBuilder jsonBuilder = new JsonBuilder();
        jsonBuilder.putInt("orderSubId", 4);
        jsonBuilder.putInt("orderType", 9);
        jsonBuilder.putString("orderQty", Integer.toString(i));
        jsonBuilder.putInt("symbolCode", symbolInfo.symbolCode);
        jsonBuilder.putInt("side", side.code);
        jsonBuilder.putString("openClose", OrderBuilder.openCloseCode(hedgeFlag));
        jsonBuilder.putInt("orderExpireType", expireType.code);
        final String formatDate = OrderBuilder.formatDate(businessDay);
        jsonBuilder.putString("orderExpireDate", formatDate);
        final String formatTime = OrderBuilder.formatTime(expireTime);
        jsonBuilder.putString("orderExpireTime", formatTime);
        jsonBuilder.putInt("straddle", hedgeFlag.code);
        jsonBuilder.putString("price", "");
        jsonBuilder.putString("triggerPrice", "");
        final String formatPrice = OrderBuilder.formatPrice(fixedDecimal);
        jsonBuilder.putString("adjPrice", formatPrice);
        final String s = Integer.toString(closeSeq.getCloseSeq());
        jsonBuilder.putString("closeSeq", s);
        final String s2 = Integer.toString(closeSeq.getCloseOption());
        jsonBuilder.putString("closeOption", s2);
        final JsonBuilder jsonBuilder2 = (JsonBuilder)this.request.tag;
        jsonBuilder2.putObject("inputOrderDtoOfFirst", jsonBuilder);
    }
}
