/*
 * Builds an auto-settlement update from a request whose fields, apart from status, arrive as JSON
 * arrays, and schedules it on the client's push scheduler. applySettlement takes the first string
 * of each array through firstString and copies it under the key the reader expects. It splits the
 * combined date-time field with datePattern and reads the rebuilt object back through a
 * JsonFieldReader bound to manager, in parseSettings. The resulting AccountSnapshot is wrapped in
 * an AccountUpdateTask of kind 1, which goes to manager.pushClient.
 */
package app.trading;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.logging.EventBus;
import app.picker.PickerCallback;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自動決済
 */
public final class AutoSettlementHandler {
    public static final PickerCallback sharedIdentity = new PickerCallback(24);

    public PositionSource positionSource;

    public final TradingClient manager;

    public final EventBus listeners = new EventBus();

    // 日付と時刻を分けるパターン
    public final Pattern datePattern = Pattern.compile("(\\d+\\.\\d+\\.\\d+)\\.(\\d+\\.\\d+)");

    public AutoSettlementHandler(TradingClient manager) {
        this.manager = manager;
    }

    // 自動決済設定
    public final void applySettlement(JSONObject json) {
        String str;

        // status is read as a plain value, and optString gives an empty string when it is missing;
        // all other request fields are read as arrays.
        String status = json.optString("status");
        // Each target key must hold a JSON array, because firstString calls length() on the result
        // of optJSONArray; an empty array gives "".
        String target = firstString("target", json);
        String targetSub = firstString("targetSub", json);
        String targetSub2 = firstString("targetSub2", json);
        String targetSub3 = firstString("targetSub3", json);
        String targetSub4 = firstString("targetSub4", json);
        String targetSub5 = firstString("targetSub5", json);
        String targetSub6 = firstString("targetSub6", json);
        String targetSub7 = firstString("targetSub7", json);
        String targetSub8 = firstString("targetSub8", json);
        String targetSub9 = firstString("targetSub9", json);

        // The request object is replaced here, so every later put goes into a fresh object keyed
        // by the names parseSettings reads.
        json = new JSONObject();
        try {
            json.put("autoSettlementFlg", status);
            json.put("upperBaseAmount", target);
            json.put("lowerBaseAmount", targetSub);
            json.put("autoSettlementCriterion", targetSub2);
            json.put("orderDeleteFlg", targetSub3);
            json.put("timeAutoSettlementFlg", targetSub4);
            // find() allows text around the match; for a value "a.b.c.d.e" made of five
            // dot-separated numbers, group 1 gets "a.b.c" as the date and group 2 gets "d.e" as
            // the time.
            Matcher matcher = datePattern.matcher(targetSub5);
            if (matcher.find()) {
                json.put("specifiedSettlementDate", matcher.group(1));
                str = matcher.group(2);
            } else {
                // Without a match, both date and time are stored as empty strings, and readDate
                // and readTime then turn those into null.
                json.put("specifiedSettlementDate", "");
                str = "";
            }
            json.put("specifiedSettlementTime", str);
            json.put("timeOrderDeleteFlg", targetSub6);
            json.put("includeLockPositionFlg", targetSub7);
            json.put("timeOrderRepeatInterval", targetSub8);
            json.put("timeOrderRepeatEndDate", targetSub9);
            // The reader needs both context and json set before parseSettings reads from it.
            JsonFieldReader jsonFieldReader = new JsonFieldReader();
            jsonFieldReader.context = manager;
            jsonFieldReader.json = json;
            AccountSnapshot settings = parseSettings(jsonFieldReader);
            // The snapshot is not applied here: it is handed to the push scheduler as an
            // AccountUpdateTask of kind 1 with this handler.
            manager.pushClient.schedule(new AccountUpdateTask(this, settings, 1));
        } catch (JSONException e2) {
            // On a put failure the trace is only printed and nothing is scheduled.
            e2.printStackTrace();
        }
    }

    // 自動決済設定をパースする
    public static AccountSnapshot parseSettings(JsonFieldReader jsonFieldReader) {
        // Logs the whole rebuilt object at info level before any field is parsed.
        Log.i("AutoSettlement", jsonFieldReader.json.toString());
        // readAmount yields null for a missing key, and readValue yields null only when the key is
        // absent, so the snapshot can carry nulls.
        FixedDecimal readAmount = jsonFieldReader.readAmount("upperBaseAmount");
        FixedDecimal readAmount2 = jsonFieldReader.readAmount("lowerBaseAmount");
        Amount readValue = jsonFieldReader.readValue("autoSettlementFlg");
        Amount readValue2 = jsonFieldReader.readValue("timeOrderDeleteFlg");
        Amount readValue3 = jsonFieldReader.readValue("orderDeleteFlg");
        Amount readValue4 = jsonFieldReader.readValue("autoSettlementCriterion");
        Amount readValue5 = jsonFieldReader.readValue("timeAutoSettlementFlg");
        SimpleDate readDate = jsonFieldReader.readDate("specifiedSettlementDate");
        ExpireTime readTime = jsonFieldReader.readTime("specifiedSettlementTime");
        Amount readValue6 = jsonFieldReader.readValue("includeLockPositionFlg");
        Amount readValue7 = jsonFieldReader.readValue("timeOrderRepeatInterval");
        SimpleDate readDate2 = jsonFieldReader.readDate("timeOrderRepeatEndDate");
        // The constructor's argument order differs from the read order above: the two dates and
        // the time sit between the flags, so keep positions aligned when adding fields.
        return new AccountSnapshot(readAmount,
                readAmount2,
                readValue,
                readValue2,
                readValue3,
                readDate,
                readTime,
                readValue4,
                readValue5,
                readValue6,
                readValue7,
                readDate2);
    }

    // 配列フィールドの先頭の文字列を返す。空なら空文字を返す
    public static String firstString(String name, JSONObject jSONObject) {
        String str;
        // optJSONArray returns null when the key is missing or is not an array, so the caller must
        // supply an array for every name.
        JSONArray optJSONArray = jSONObject.optJSONArray(name);
        if (optJSONArray.length() == 0) {
            return "";
        } else {
            str = optJSONArray.optString(0);
            if (str == null) {
                str = "";
            }
        }
        return str;
    }
}
