/*
 * Builds the body of a composite order request sent to the executeCompositOrder path, one leg at a
 * time. A first-leg method is called first: it records side, stores the path in the request's
 * closeSeq, may append summary labels, and writes inputOrderDtoOfFirst into the request's
 * JsonBuilder tag. The second- and third-leg methods then add inputOrderDtoOfSecond and
 * inputOrderDtoOfThird on the opposite side. This makes them depend on side having been set by an
 * earlier first-leg call. All legs write into the single OrderLog inherited from OrderBuilder, so
 * one builder yields one request.
 */
package app.trading;

import java.util.ArrayList;
import java.util.Arrays;

import app.settings.AppSettings;
import org.json.JSONException;
import org.json.JSONObject;

public final class FirstOrderBuilder extends OrderBuilder {

    /**
     * Copied into request.closeSeq by every first-leg method; the second- and third-leg methods
     * leave closeSeq alone.
     */
    public final String endpoint;

    public FirstOrderBuilder() {
        this.endpoint = "/condor-server-ws/services/compositOrderService/executeCompositOrder";
    }

    /**
     * Trigger-price first leg. orderType 3 pairs with triggerPrice; price and adjPrice stay empty.
     * A null price also gives "". The sub id 13 equals OrderSubType.IFO1's code.
     */
    public final void buildFirstOrder(SymbolInfo symbolInfo, HedgeFlag openClose,
                                Side side, int quantity, ExpireType expireType, SimpleDate expireDate,
                                ExpireTime expireTime, FixedDecimal price, AppSettings settings) {
        // The later legs send Side.opposite(side), so this must be set before any of them is
        // added.
        this.side = side;
        OrderLog req = this.request;
        req.closeSeq = this.endpoint;
        JsonBuilder payload = new JsonBuilder();
        payload.putInt("orderSubId", 13);
        payload.putInt("orderType", 3);
        payload.putString("orderQty", Integer.toString(quantity));
        payload.putInt("symbolCode", symbolInfo.symbolCode);
        payload.putInt("side", side.code);
        // openCloseCode maps the flag's ordinal to "1" or "3", while straddle below sends the
        // flag's own code.
        payload.putString("openClose", openCloseCode(openClose));
        payload.putInt("orderExpireType", expireType.code);
        payload.putString("orderExpireDate", formatDate(expireDate));
        // A null expiry date or time is sent as ""; hour 9, minute 5 gives "09.05".
        payload.putString("orderExpireTime", formatTime(expireTime));
        payload.putInt("straddle", openClose.code);
        payload.putString("price", "");
        payload.putString("triggerPrice", formatPrice(price));
        payload.putString("adjPrice", "");
        payload.putString("closeSeq", Integer.toString(settings.getCloseSeq()));
        // The leg is stored under inputOrderDtoOfFirst, which relies on req.tag being a
        // JsonBuilder; otherwise the cast throws ClassCastException.
        payload.putString("closeOption", Integer.toString(settings.getCloseOption()));
        ((JsonBuilder) req.tag).putObject("inputOrderDtoOfFirst", payload);
    }

    /**
     * First leg with sub id 13 and orderType 1, built on a raw JSONObject, so every value, numbers
     * included, is sent as a string. It sends no expiry fields. It also appends the labels "NR",
     * the symbol text, the open/close and side labels, and a lot count such as "3Lot" for quantity
     * 3.
     */
    public final void buildFirstOrderJson(SymbolInfo symbolInfo, HedgeFlag openClose,
                                    Side side, int quantity, Rate rate, AppSettings settings) {
        this.side = side;
        ArrayList<String> parts = this.labels;
        parts.addAll(Arrays.asList("NR", symbolInfo.symbolText, openClose.label,
                side.label, String.format("%dLot", quantity)));
        OrderLog req = this.request;
        req.closeSeq = this.endpoint;
        JSONObject payload = new JSONObject();
        // Each put swallows JSONException, so a put that fails leaves that key out without any
        // signal to the caller.
        try { payload.put("orderSubId", Integer.toString(13)); } catch (JSONException ignored) {}
        try { payload.put("orderType", Integer.toString(1)); } catch (JSONException ignored) {}
        try { payload.put("orderQty", Integer.toString(quantity)); } catch (JSONException ignored) {}
        try { payload.put("symbolCode", Integer.toString(symbolInfo.symbolCode)); } catch (JSONException ignored) {}
        try { payload.put("side", Integer.toString(side.code)); } catch (JSONException ignored) {}
        try { payload.put("openClose", openCloseCode(openClose)); } catch (JSONException ignored) {}
        try { payload.put("straddle", Integer.toString(openClose.code)); } catch (JSONException ignored) {}
        try { payload.put("price", ""); } catch (JSONException ignored) {}
        try { payload.put("acceptSpread", ""); } catch (JSONException ignored) {}
        try { payload.put("closeSeq", Integer.toString(settings.getCloseSeq())); } catch (JSONException ignored) {}
        try { payload.put("closeOption", Integer.toString(settings.getCloseOption())); } catch (JSONException ignored) {}
        // A null rate leaves out both client tick fields. A non-null rate must be a RangeSnapshot, or
        // the cast throws ClassCastException.
        if (rate != null) {
            RangeSnapshot tick = (RangeSnapshot) rate;
            // BUY takes the range's end and any other side takes its start; for a BUY on a range
            // from 100.10 to 100.12, the text of end is sent.
            String tickPrice = (side == Side.BUY ? tick.end : tick.start).toString();
            try { payload.put("clientTickPrice", tickPrice); } catch (JSONException ignored) {}
            try { payload.put("clientTickId", Long.toString(tick.timestamp)); } catch (JSONException ignored) {}
        }
        JsonBuilder target = (JsonBuilder) req.tag;
        // Writes straight into target.json instead of using putObject, storing the JSONObject
        // itself under inputOrderDtoOfFirst.
        try { target.json.put("inputOrderDtoOfFirst", payload); } catch (JSONException ignored) {}
    }

    /**
     * First leg with sub id 13 and orderType 2: the formatted price goes in price, and
     * triggerPrice and adjPrice stay empty. Expiry handling matches buildFirstOrder, and no labels
     * are added.
     */
    public final void buildFirstMarketOrder(SymbolInfo symbolInfo, HedgeFlag openClose,
                                      Side side, int quantity, ExpireType expireType, SimpleDate expireDate,
                                      ExpireTime expireTime, FixedDecimal price, AppSettings settings) {
        this.side = side;
        OrderLog req = this.request;
        req.closeSeq = this.endpoint;
        JsonBuilder payload = new JsonBuilder();
        payload.putInt("orderSubId", 13);
        payload.putInt("orderType", 2);
        payload.putString("orderQty", Integer.toString(quantity));
        payload.putInt("symbolCode", symbolInfo.symbolCode);
        payload.putInt("side", side.code);
        payload.putString("openClose", openCloseCode(openClose));
        payload.putInt("orderExpireType", expireType.code);
        payload.putString("orderExpireDate", formatDate(expireDate));
        payload.putString("orderExpireTime", formatTime(expireTime));
        payload.putInt("straddle", openClose.code);
        payload.putString("price", formatPrice(price));
        payload.putString("triggerPrice", "");
        payload.putString("adjPrice", "");
        payload.putString("closeSeq", Integer.toString(settings.getCloseSeq()));
        payload.putString("closeOption", Integer.toString(settings.getCloseOption()));
        ((JsonBuilder) req.tag).putObject("inputOrderDtoOfFirst", payload);
    }

    /**
     * Slippage first leg with sub id 8, which equals OrderSubType.IFOSTR's code. Unlike the other
     * first legs it sends no expiry fields.
     */
    public final void buildSlippageOrder(SymbolInfo symbolInfo, HedgeFlag openClose,
                                   Side side, int quantity, int slippage, FixedDecimal price,
                                   Rate rate, AppSettings settings) {
        this.side = side;
        ArrayList<String> parts = this.labels;
        // Labels gain "ST", symbol, open/close, side, lot count and price; quantity 2 with a null
        // price gives "2Lot" and "P--".
        parts.addAll(Arrays.asList("ST", symbolInfo.symbolText, openClose.label,
                side.label, String.format("%dLot", quantity),
                String.format("P%s", price != null ? price.formatGrouped() : "--")));
        OrderLog req = this.request;
        req.closeSeq = this.endpoint;
        JsonBuilder payload = new JsonBuilder();
        payload.putInt("orderSubId", 8);
        payload.putInt("orderType", 2);
        payload.putString("orderQty", Integer.toString(quantity));
        payload.putInt("symbolCode", symbolInfo.symbolCode);
        payload.putInt("side", side.code);
        payload.putString("openClose", openCloseCode(openClose));
        payload.putInt("straddle", openClose.code);
        // The slippage int is sent as text, so 3 becomes "3".
        payload.putString("slippagePrice", Integer.toString(slippage));
        payload.putString("price", formatPrice(price));
        payload.putString("acceptSpread", "");
        payload.putString("closeSeq", Integer.toString(settings.getCloseSeq()));
        payload.putString("closeOption", Integer.toString(settings.getCloseOption()));
        // Client tick fields are sent only for a non-null rate, which is cast to RangeSnapshot. If
        // the tick's range is null, clientTickCalcDateTime is still sent, as "".
        if (rate != null) {
            RangeSnapshot tick = (RangeSnapshot) rate;
            payload.putString("clientTickId", Long.toString(tick.timestamp));
            DateTime dt = tick.range;
            payload.putString("clientTickCalcDateTime",
                    dt != null ? dt.toDotString() : "");
        }
        ((JsonBuilder) req.tag).putObject("inputOrderDtoOfFirst", payload);
    }

    /**
     * First leg with sub id 13 and orderType 9: only adjPrice carries the formatted value, while
     * price and triggerPrice are empty. Expiry handling matches buildFirstOrder, and no labels are
     * added.
     */
    public final void buildFirstAdjOrder(SymbolInfo symbolInfo, HedgeFlag openClose,
                                   Side side, int quantity, ExpireType expireType, SimpleDate expireDate,
                                   ExpireTime expireTime, FixedDecimal adjPrice, AppSettings settings) {
        this.side = side;
        OrderLog req = this.request;
        req.closeSeq = this.endpoint;
        JsonBuilder payload = new JsonBuilder();
        payload.putInt("orderSubId", 13);
        payload.putInt("orderType", 9);
        payload.putString("orderQty", Integer.toString(quantity));
        payload.putInt("symbolCode", symbolInfo.symbolCode);
        payload.putInt("side", side.code);
        payload.putString("openClose", openCloseCode(openClose));
        payload.putInt("orderExpireType", expireType.code);
        payload.putString("orderExpireDate", formatDate(expireDate));
        payload.putString("orderExpireTime", formatTime(expireTime));
        payload.putInt("straddle", openClose.code);
        payload.putString("price", "");
        payload.putString("triggerPrice", "");
        payload.putString("adjPrice", formatPrice(adjPrice));
        payload.putString("closeSeq", Integer.toString(settings.getCloseSeq()));
        payload.putString("closeOption", Integer.toString(settings.getCloseOption()));
        ((JsonBuilder) req.tag).putObject("inputOrderDtoOfFirst", payload);
    }

    /**
     * Second leg with sub id 14, matching OrderSubType.IFO2A, and orderType 2, on the side
     * opposite the first leg. openClose is fixed at "2" and orderExpireType at "3". profitPrice
     * goes in price, pipSpread stays empty, and a null profitPrice is sent as "".
     */
    public final void buildSecondOrder(FixedDecimal profitPrice) {
        JSONObject payload = new JSONObject();
        try { payload.put("orderSubId", Integer.toString(14)); } catch (JSONException ignored) {}
        try { payload.put("orderType", Integer.toString(2)); } catch (JSONException ignored) {}
        // For a BUY first leg this yields the code of Side.opposite(BUY); a builder whose side was
        // never set reaches Side.opposite with null.
        int oppositeCode = Side.opposite(this.side).code;
        try { payload.put("side", Integer.toString(oppositeCode)); } catch (JSONException ignored) {}
        try { payload.put("openClose", Integer.toString(2)); } catch (JSONException ignored) {}
        try { payload.put("pipSpread", ""); } catch (JSONException ignored) {}
        try { payload.put("orderExpireType", Integer.toString(3)); } catch (JSONException ignored) {}
        String priceStr = formatPrice(profitPrice);
        try { payload.put("price", priceStr); } catch (JSONException ignored) {}
        try { payload.put("triggerPrice", ""); } catch (JSONException ignored) {}
        try { payload.put("adjPrice", ""); } catch (JSONException ignored) {}
        JsonBuilder target = (JsonBuilder) this.request.tag;
        try { target.json.put("inputOrderDtoOfSecond", payload); } catch (JSONException ignored) {}
    }

    /**
     * Same second leg as buildSecondOrder, except the distance goes in pipSpread and price is
     * empty. It adds an OCO1 label ending in, for example, "20pip" for pipStep 20.
     */
    public final void buildSecondOcoPip(int pipStep) {
        this.labels.add(String.format("OCO1:%s%dpip", "\u6307\u5024", pipStep));
        JSONObject payload = new JSONObject();
        try { payload.put("orderSubId", Integer.toString(14)); } catch (JSONException ignored) {}
        try { payload.put("orderType", Integer.toString(2)); } catch (JSONException ignored) {}
        int oppositeCode = Side.opposite(this.side).code;
        try { payload.put("side", Integer.toString(oppositeCode)); } catch (JSONException ignored) {}
        try { payload.put("openClose", "2"); } catch (JSONException ignored) {}
        String pipStr = Integer.toString(pipStep);
        try { payload.put("pipSpread", pipStr); } catch (JSONException ignored) {}
        try { payload.put("orderExpireType", Integer.toString(3)); } catch (JSONException ignored) {}
        try { payload.put("price", ""); } catch (JSONException ignored) {}
        try { payload.put("triggerPrice", ""); } catch (JSONException ignored) {}
        try { payload.put("adjPrice", ""); } catch (JSONException ignored) {}
        JsonBuilder target = (JsonBuilder) this.request.tag;
        try { target.json.put("inputOrderDtoOfSecond", payload); } catch (JSONException ignored) {}
    }

    /**
     * Third leg with sub id 15, matching OrderSubType.IFO2B, and orderType 3, with stopPrice in
     * triggerPrice under inputOrderDtoOfThird. Unlike the second leg, it sends no orderExpireType.
     */
    public final void buildThirdOrder(FixedDecimal stopPrice) {
        JSONObject payload = new JSONObject();
        try { payload.put("orderSubId", Integer.toString(15)); } catch (JSONException ignored) {}
        try { payload.put("orderType", Integer.toString(3)); } catch (JSONException ignored) {}
        int oppositeCode = Side.opposite(this.side).code;
        try { payload.put("side", Integer.toString(oppositeCode)); } catch (JSONException ignored) {}
        try { payload.put("openClose", Integer.toString(2)); } catch (JSONException ignored) {}
        try { payload.put("pipSpread", ""); } catch (JSONException ignored) {}
        try { payload.put("price", ""); } catch (JSONException ignored) {}
        String stopStr = formatPrice(stopPrice);
        try { payload.put("triggerPrice", stopStr); } catch (JSONException ignored) {}
        try { payload.put("adjPrice", ""); } catch (JSONException ignored) {}
        JsonBuilder target = (JsonBuilder) this.request.tag;
        try { target.json.put("inputOrderDtoOfThird", payload); } catch (JSONException ignored) {}
    }

    /**
     * Pip-based third leg: pipSpread holds pipStep and all three price fields are empty. It adds
     * an OCO2 label such as one ending in "15pip".
     */
    public final void buildThirdOcoPip(int pipStep) {
        this.labels.add(String.format("OCO2:%s%dpip", "\u9006\u6307", pipStep));
        JSONObject payload = new JSONObject();
        try { payload.put("orderSubId", Integer.toString(15)); } catch (JSONException ignored) {}
        try { payload.put("orderType", Integer.toString(3)); } catch (JSONException ignored) {}
        int oppositeCode = Side.opposite(this.side).code;
        try { payload.put("side", Integer.toString(oppositeCode)); } catch (JSONException ignored) {}
        try { payload.put("openClose", "2"); } catch (JSONException ignored) {}
        String pipStr = Integer.toString(pipStep);
        try { payload.put("pipSpread", pipStr); } catch (JSONException ignored) {}
        try { payload.put("price", ""); } catch (JSONException ignored) {}
        try { payload.put("triggerPrice", ""); } catch (JSONException ignored) {}
        try { payload.put("adjPrice", ""); } catch (JSONException ignored) {}
        JsonBuilder target = (JsonBuilder) this.request.tag;
        try { target.json.put("inputOrderDtoOfThird", payload); } catch (JSONException ignored) {}
    }

    /**
     * Third leg with orderType 9 and the price in adjPrice. adjPrice must be non-null, because it
     * is used directly for both the label and the payload value rather than going through
     * formatPrice.
     */
    public final void buildThirdAdjOrder(FixedDecimal adjPrice) {
        this.labels.add(String.format("OCO2:%s%s", "\u30c8\u30ec", adjPrice.formatGrouped()));
        JSONObject payload = new JSONObject();
        try { payload.put("orderSubId", Integer.toString(15)); } catch (JSONException ignored) {}
        try { payload.put("orderType", Integer.toString(9)); } catch (JSONException ignored) {}
        int oppositeCode = Side.opposite(this.side).code;
        try { payload.put("side", Integer.toString(oppositeCode)); } catch (JSONException ignored) {}
        try { payload.put("openClose", "2"); } catch (JSONException ignored) {}
        try { payload.put("pipSpread", ""); } catch (JSONException ignored) {}
        try { payload.put("price", ""); } catch (JSONException ignored) {}
        try { payload.put("triggerPrice", ""); } catch (JSONException ignored) {}
        String priceStr = adjPrice.toString();
        try { payload.put("adjPrice", priceStr); } catch (JSONException ignored) {}
        JsonBuilder target = (JsonBuilder) this.request.tag;
        try { target.json.put("inputOrderDtoOfThird", payload); } catch (JSONException ignored) {}
    }
}
