/*
 * Reads typed values from the JSONObject in json, using context to resolve symbol ids and one
 * Japan-time Calendar for timestamps. Callers set context and json on an instance and then call
 * the read methods, as AutoSettlementHandler and PushSession do. The enum readers share one
 * pattern: read the field as a string, parse an int, find the constant with that number, and
 * return null for an empty, non-numeric or unmatched value. Every date-time read overwrites the
 * same calendar field by field before building its DateTime.
 */
package app.trading;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONパース用クラス
 */
public final class JsonFieldReader {
    // 外部セッション
    public TradingClient context;

    // テキスト
    public JSONObject json;

    // カレンダー
    public final Calendar calendar;

    public JsonFieldReader() {
        // All calendar fields set below are read as Japan local time.
        this.calendar = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
    }

    // フィールド値を PostponeOption にマップして返す
    public final PostponeOption readPeriodType(String key) {
        int code;
        String value = this.readString(key);
        if (value != null && !value.isEmpty()) {
            try {
                code = Integer.parseInt(value);
                // The first PostponeOption whose code equals the number wins; code is assigned
                // once, so the lambda may capture it.
                return Arrays.stream(PostponeOption.values())
                        .filter((type) -> type.code == code)
                        .findFirst()
                        .orElse(null);
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    // key のフィールド値を CloseSequence にマップして返す
    public final CloseSequence readOrderSide(String key) {
        int code;
        String value = this.readString(key);
        if (value != null && !value.isEmpty()) {
            try {
                code = Integer.parseInt(value);
                // Matches on sortOrder rather than a code field, so a change to CloseSequence's
                // sort values changes what this parses.
                return Arrays.stream(CloseSequence.values())
                        .filter((type) -> type.sortOrder == code)
                        .findFirst()
                        .orElse(null);
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    // key のフィールド値を ExpireType に変換して返す
    public final ExpireType readRate(String key) {
        ExpireType type;
        String value = this.readString(key);
        if (value != null && !value.isEmpty()) {
            try {
                int code = Integer.parseInt(value);
                // The mapping, including what an unknown code yields, is left to
                // ExpireType.fromCode; only a non-numeric or empty value gives null here.
                type = ExpireType.fromCode(code);
                return type;
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    // key のフィールド値を OrderStatus にマップして返す
    public final OrderStatus readQuantityType(String key) {
        int code;
        String value = this.readString(key);
        if (value != null && !value.isEmpty()) {
            try {
                code = Integer.parseInt(value);
                // A linear scan in declaration order; the first constant with an equal code is
                // returned.
                for (OrderStatus orderStatus : OrderStatus.values()) {
                    if (orderStatus.code == code) {
                        return orderStatus;
                    }
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    // key のフィールド値を OrderSubType にマップして返す
    public final OrderSubType readOrderSubType(String key) {
        int code;
        String value = this.readString(key);
        if (value != null && !value.isEmpty()) {
            try {
                code = Integer.parseInt(value);
                for (OrderSubType orderType : OrderSubType.values()) {
                    if (orderType.code == code) {
                        return orderType;
                    }
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    // key のフィールド値を ExecutionType にマップして返す
    public final ExecutionType readOrderType(String key) {
        int code;
        String value = this.readString(key);
        if (value != null && !value.isEmpty()) {
            try {
                code = Integer.parseInt(value);
                // For example "9" gives TRAIL, and "4" gives null because no constant has code 4.
                for (ExecutionType orderType : ExecutionType.values()) {
                    if (orderType.code == code) {
                        return orderType;
                    }
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    // フィールドから価格をパースし、銘柄の小数桁数に合わせて返す
    public final FixedDecimal readPriceAt(String key, SymbolInfo symbol) {
        // A null symbol returns null before the field is read, because its digit count is needed
        // for rescaling.
        if (symbol == null) {
            return null;
        }

        FixedDecimal value = readAmount(key);
        if (value == null) {
            return null;
        }
        // The parsed amount is rescaled to the symbol's decimalDigits.
        return value.rescale(symbol.decimalDigits);
    }

    // フィールドから銘柄をパースして返す
    public final SymbolInfo readAccount(String key) {
        // isNull is true both for a missing key and for a JSON null; a non-numeric value passes
        // this check and optInt turns it into 0, which is then looked up.
        if (json.isNull(key)) {
            return null;
        }
        // context must be set, because the id is resolved through its symbolTable.
        return context.symbolTable.getById(json.optInt(key));
    }

    // フィールドを日付としてパースして返す
    public final SimpleDate readDate(String key) {
        String value = this.readString(key);
        // A missing key reaches here as an empty string from optString and yields null.
        if (value != null && !value.isEmpty()) {
            return SimpleDate.parse(value);
        }

        return null;
    }

    // フィールドを日時としてパースして返す
    public final DateTime readDateTime(String key) {
        // optString gives an empty string for a missing key, so this null check does not catch it;
        // the pattern tests below decide.
        String value = json.optString(key);
        if (value == null) {
            return null;
        }
        Matcher matcher = DateUtil.dateTimePattern.matcher(value);
        Calendar calendar;
        // Groups 2 to 6 must be non-empty, while the year in group 1 is not checked and goes
        // straight to parseInt.
        if (matcher.find() && !matcher.group(2).isEmpty() && !matcher.group(3).isEmpty() && !matcher.group(4).isEmpty()
                && !matcher.group(5).isEmpty() && !matcher.group(6).isEmpty()) {
            int year = Integer.parseInt(matcher.group(1));
            calendar = this.calendar;
            calendar.set(Calendar.YEAR, year);
            // Calendar months are zero-based, so a month of "03" is stored as 2.
            calendar.set(Calendar.MONTH, Integer.parseInt(matcher.group(2)) - 1);
            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(matcher.group(3)));
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(matcher.group(4)));
            calendar.set(Calendar.MINUTE, Integer.parseInt(matcher.group(5)));
            calendar.set(Calendar.SECOND, Integer.parseInt(matcher.group(6)));
            // Milliseconds are cleared so that a value left over from calendar creation does not
            // leak into the result.
            calendar.set(Calendar.MILLISECOND, 0);
            return new DateTime(calendar);
        }

        return null;
    }

    // "logTime" フィールドを日時としてパースして返す
    // 16 文字なら秒なしとして扱う
    public final DateTime readLogTime() {
        String value = json.optString("logTime");
        if (value == null) {
            return null;
        }

        Matcher matcher;
        int length = value.length();
        Calendar calendar = this.calendar;
        // A value of exactly 16 characters is matched without seconds and gets second 0; any other
        // length uses the loose pattern, which needs six groups.
        if (length == 16) {
            matcher = DateUtil.dateTimeNoSecPattern.matcher(value);
            if (!matcher.find() || matcher.group(2).isEmpty() || matcher.group(3).isEmpty() || matcher.group(4).isEmpty()
                    || matcher.group(5).isEmpty()) {
                return null;
            } else {
                calendar.set(Calendar.YEAR, Integer.parseInt(matcher.group(1)));
                calendar.set(Calendar.MONTH, Integer.parseInt(matcher.group(2)) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(matcher.group(3)));
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(matcher.group(4)));
                calendar.set(Calendar.MINUTE, Integer.parseInt(matcher.group(5)));
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                return new DateTime(calendar);
            }
        } else {
            matcher = DateUtil.looseDateTimePattern.matcher(value);
            if (!matcher.find() || matcher.group(2).isEmpty() || matcher.group(3).isEmpty() || matcher.group(4).isEmpty()
                    || matcher.group(5).isEmpty() || matcher.group(6).isEmpty()) {
                return null;
            } else {
                calendar.set(Calendar.YEAR, Integer.parseInt(matcher.group(1)));
                calendar.set(Calendar.MONTH, Integer.parseInt(matcher.group(2)) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(matcher.group(3)));
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(matcher.group(4)));
                calendar.set(Calendar.MINUTE, Integer.parseInt(matcher.group(5)));
                calendar.set(Calendar.SECOND, Integer.parseInt(matcher.group(6)));
                calendar.set(Calendar.MILLISECOND, 0);
                return new DateTime(calendar);
            }
        }
    }

    // key のフィールド値を FixedDecimal とみなして返す。
    // キーがない・正しくない場合は null を返す。
    public final FixedDecimal readAmount(String key) {
        try {
            // getString throws for a missing key, and that exception turns into null; how a
            // malformed number is handled is left to FixedDecimal.parse.
            return FixedDecimal.parse(json.getString(key));
        } catch (JSONException e) {
            return null;
        }
    }

    // フィールドを数値、数値以外の順にパースする
    public final Amount readValue(String key) {
        // opt returns null only for a missing key.
        Object value = json.opt(key);
        if (value == null) {
            return null;
        } else if (value instanceof Number) {
            // Numbers are truncated by longValue, so 1.9 becomes 1.
            return new Amount(((Number) value).longValue());
        } else {
            String str = value.toString();
            // Any non-number value, including a string, is parsed from its text form.
            return Amount.parse(str);
        }
    }

    // ブール値を読み取って返す
    public final boolean readBoolean(String key, boolean defaultValue) {
        // A missing key or a JSON null gives defaultValue; other values go through optBoolean,
        // which yields false for anything it cannot read as a boolean.
        return json.isNull(key) ? defaultValue : json.optBoolean(key);
    }

    // key のフィールド値を int とみなして返す。
    // キーが存在しない場合は defaultValue を返す。
    public final int readInt(int defaultValue, String key) {
        // Takes the default before the key, the reverse of readBoolean; a present but non-numeric
        // value yields optInt's 0.
        return json.isNull(key) ? defaultValue : json.optInt(key);
    }

    // key のフィールド値を long とみなして返す。
    // 見つからなければ 0 を返す。
    public final long readLong(String key) {
        if (json.isNull(key)) {
            return 0L;
        }
        // A value optLong cannot read also yields 0.
        return json.optLong(key);
    }

    // フィールドを SettlementType に変換して返す
    // key に対する値が存在しない場合、null を返す。
    public final SettlementType readCurrency(String key) {
        SettlementType currency;
        String value = this.readString(key);
        if (value != null && !value.isEmpty()) {
            currency = SettlementType.fromCode(value);
            return currency;
        } else {
            return null;
        }
    }

    // フィールドを Side に変換して返す
    public final Side readSide(String key) {
        Side currency;
        String value = this.readString(key);
        if (value != null && !value.isEmpty()) {
            currency = Side.parse(value);
            return currency;
        } else {
            return null;
        }
    }

    // フィールドを HedgeFlag に変換して返す
    public final HedgeFlag readStatus(String key) {
        HedgeFlag status;
        String value = this.readString(key);
        if (value != null && !value.isEmpty()) {
            status = HedgeFlag.fromCode(value);
            return status;
        } else {
            return null;
        }
    }

    // key のフィールド値を String とみなして返す。
    // キーが存在しない場合は空の文字列を返す。
    public final String readString(String key) {
        // A missing key gives an empty string, and a non-string value comes back as its text, so
        // callers test for empty rather than for null.
        return json.optString(key);
    }

    // 文字列を時刻としてパースして返す
    public final ExpireTime readTime(String key) {
        String value = this.readString(key);
        if (value == null) {
            return null;
        }
        // A three-number match fills all three ExpireTime arguments; failing that, a two-number
        // match passes 0 as the third, and no match gives null.
        Matcher matcher = DateUtil.shortDatePattern.matcher(value);
        if (matcher.find()) {
            return new ExpireTime(Integer.parseInt(matcher.group(1)),
                    Integer.parseInt(matcher.group(2)),
                    Integer.parseInt(matcher.group(3)));
        }

        matcher = DateUtil.shortYearMonthPattern.matcher(value);
        if (matcher.find()) {
            return new ExpireTime(Integer.parseInt(matcher.group(1)),
                    Integer.parseInt(matcher.group(2)),
                    0);
        }
        return null;
    }
}
