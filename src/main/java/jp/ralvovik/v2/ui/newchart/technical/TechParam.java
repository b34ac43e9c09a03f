/*
 * Describes one setting of a technical indicator and moves its value to and from a save map. Four
 * flags fixed at construction (hasEnabled, hasParam, hasLineColor, hasLineType) decide which of
 * the mutable values enabled, param, lineColor and lineType take part. The static factories fix
 * the allowed flag combinations and seed those values. getSaveParam writes the flagged values
 * under the keys "e", "p", "c" and "l" beside "id", and setSaveParam reads the same keys back
 * through ParseWork, so both sides must agree on flags and keys. A value that fails to parse
 * leaves the field as the factory set it and is reported through TechnicalInfo.ErrorStack.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import app.trading.FixedDecimal;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import jp.ralvovik.v2.ui.newchart.setting.ChartEnums.LineType;
import jp.ralvovik.v2.util.Tuple2;

/**
 * テクニカルパラメータ<br>
 */
public class TechParam {

    // --基本情報--
    /** id  */
    final String id;
    /** 表示テキスト  */
    public final String text;

    // --on/off スイッチ使用有無  (未使用時はデフォルトON扱い)  --
    public final boolean hasEnabled;

    // --数値パラメータ使用有無  --
    public final boolean hasParam;
    /** 初期値  */
    final FixedDecimal initParam;
    /** 最小値、最大値  */
    final Tuple2<FixedDecimal, FixedDecimal> minmaxParam;
    /** 入力欄の指定長  */
    int inputLen = 3;

    // --ライン色パラメータ使用有無  --
    public final boolean hasLineColor;

    // --ライン種別パラメータ使用有無  --
    public final boolean hasLineType;

    // --表線描画対象か  --
    public final boolean isDrawable;

    // --保存値(基本)  --
    /** スイッチon/off (無い場合はデフォルトON:true)  */
    public boolean enabled;
    /** パラメータ (無い場合はnull)  */
    public FixedDecimal param;
    /** 線色 (無い場合は透明色)  */
    public int lineColor;
    /** ライン種別 (無い場合はnull)  */
    public LineType lineType;

    // --保存値(IP)  --
    /** segment 表示テキスト(for IP)  */
    public String[] segmentTexts;

    /**
     * チェックボックスのみ定義<br>
     * @param id
     * @param text
     */
    public static TechParam asCheckOnly(String id, String text) {
        // Shorthand for the three-argument form with the switch starting on.
        return asCheckOnly(id, text, true);
    }

    /**
     * 線色定義のコンストラクタ<br>
     * @param id
     * @param text
     * @param lineColor
     */
    public static TechParam asColorWithCheck(String id, String text, int lineColor) {
        // Starts the switch on and keeps the setting out of chart drawing, since isDrawable is
        // passed as false.
        return asColorWithCheck(id, text, lineColor, true, false);
    }

    /**
     * ライン定義のコンストラクタ<br>
     * @param id
     * @param text
     * @param initParam
     * @param lineColor
     * @param lineType
     */
    public static TechParam asLine(String id, String text, int initParam, int lineColor, LineType lineType) {
        // Starts the switch on; the numeric parameter comes from initParam, with the fixed range
        // set by the six-argument form.
        return asLine(id, text, initParam, lineColor, lineType, true);
    }

    /**
     * ライン定義のコンストラクタ<br>
     * @param id
     * @param text
     * @param lineColor
     * @param lineType
     */
    public static TechParam asLineWithCheck(String id, String text, int lineColor, LineType lineType) {
        // Starts the switch on; unlike asLine there is no numeric parameter, so no "p" key is ever
        // saved.
        return asLineWithCheck(id, text, lineColor, lineType, true);
    }

    /**
     * チェックボックスのみ定義<br>
     * @param id
     * @param text
     * @param defaultValue
     */
    public static TechParam asCheckOnly(String id, String text, boolean defaultValue) {
        // Constructor flags run hasEnabled, hasParam, hasLineColor, hasLineType, isDrawable; only
        // the switch is active here, so only "id" and "e" are saved.
        TechParam ret = new TechParam(id, text,  true,  false,  false,  false,  false);
        ret.enabled = defaultValue;
        return ret;
    }

    /**
     * 線色定義のコンストラクタ<br>
     * @param id
     * @param text
     * @param lineColor
     * @param defaultValue
     */
    public static TechParam asColorWithCheck(String id, String text, int lineColor, boolean defaultValue) {
        // Same as the five-argument form with isDrawable false.
        return asColorWithCheck(id, text, lineColor, defaultValue, false);
    }

    /**
     * ライン定義のコンストラクタ<br>
     * @param id
     * @param text
     * @param initParam
     * @param lineColor
     * @param lineType
     */
    public static TechParam asLine(String id, String text, int initParam, int lineColor, LineType lineType, boolean defaultValue) {
        // The min/max pair is built the same way as initParam, from 2L and 999L, so every asLine
        // setting shares one fixed range; the param assignment below replaces the constructor's
        // shared reference with a separate FixedDecimal of the same value.
        TechParam ret = new TechParam(id, text, true,  true,  true,  true,  true, new FixedDecimal(0, (long) initParam), new Tuple2<>(new FixedDecimal(0, 2L), new FixedDecimal(0, 999L)));
        ret.enabled = defaultValue;
        ret.param = new FixedDecimal(0, (long) initParam);
        ret.lineColor = lineColor;
        ret.lineType = lineType;
        return ret;
    }

    /**
     * ライン定義のコンストラクタ<br>
     * @param id
     * @param text
     * @param lineColor
     * @param lineType
     */
    public static TechParam asLineWithCheck(String id, String text, int lineColor, LineType lineType, boolean defaultValue) {
        // hasParam is false, so the short constructor is used and initParam, minmaxParam and param
        // all stay null.
        TechParam ret = new TechParam(id, text, true,  false,  true,  true,  true);
        ret.enabled = defaultValue;
        ret.lineColor = lineColor;
        ret.lineType = lineType;
        return ret;
    }

    /**
     * 線色定義のコンストラクタ<br>
     * @param id
     * @param text
     * @param lineColor
     * @param defaultValue
     */
    public static TechParam asColorWithCheck(String id, String text, int lineColor, boolean defaultValue, boolean isDrawable) {
        // Switch, color and isDrawable come from the caller; there is no line type, so lineType
        // stays null and "l" is never saved.
        TechParam ret = new TechParam(id, text, true,  false,  true,  false,  isDrawable);
        ret.enabled = defaultValue;
        ret.lineColor = lineColor;
        return ret;
    }

    /**
     * 線色定義のコンストラクタ<br>
     * チェックは無い.(いつもtrue)
     * @param id
     * @param text
     * @param lineColor
     */
    public static TechParam asColorOnly(String id, String text, int lineColor) {
        // hasEnabled is false, so enabled is neither written by getSaveParam nor read by
        // setSaveParam; only "id" and "c" are saved and restored.
        TechParam ret = new TechParam(id, text, false,  false,  true,  false, false);
        ret.lineColor = lineColor;
        return ret;
    }

    /**
     * ライン定義のコンストラクタ<br>
     * @param id
     * @param text
     * @param initParam
     * @param minParam
     * @param maxParam
     * @param lineColor
     * @param lineType
     */
    public static TechParam asLineWithFloat(String id, String text, FixedDecimal initParam, FixedDecimal minParam,FixedDecimal maxParam, int lineColor, LineType lineType) {
        // The range comes from the caller, so unlike asLine the bounds are not fixed.
        TechParam ret = new TechParam(id, text, true,  true,  true,  true, true, initParam, new Tuple2<>(minParam, maxParam));
        ret.enabled = true;
        ret.param = initParam;
        ret.lineColor = lineColor;
        ret.lineType = lineType;
        // Example: if maxParam prints as "99.9", the input length becomes 4 - 1 = 3.
        ret.inputLen = maxParam.toString().length() -1; // 小数点省く分マイナス
        return ret;
    }

    /**
     * パラメータのみ定義<br>
     * @param id
     * @param text
     * @param initParam
     * @param minParam
     * @param maxParam
     */
    public static TechParam asParamOnly(String id, String text, FixedDecimal initParam, FixedDecimal minParam,FixedDecimal maxParam) {
        // Only the numeric parameter is active: no switch, color or line type, so the saved map
        // holds just "id" and "p".
        TechParam ret = new TechParam(id, text, false,  true,  false,  false, false, initParam, new Tuple2<>(minParam, maxParam));
        ret.enabled = false;
        ret.param = initParam;
        ret.inputLen = maxParam.toString().length() -1; // 小数点省く分マイナス
        return ret;
    }

    /**
     * セグメント指定定義<br>
     * @param id
     * @param text
     * @param initParam
     */
    public static TechParam asSegment(String id, String text, int initParam, String[] segmentTexts) {
        // Uses the short constructor, so minmaxParam is null; segmentTexts is set only here and is
        // not written to the saved map, while param is.
        TechParam ret = new TechParam(id, text, false,  true,  false,  false, false);
        ret.enabled = false;
        ret.param = new FixedDecimal(0, initParam);
        ret.segmentTexts = segmentTexts;
        return ret;
    }

    /**
     * コンストラクタ<br>
     * @param id
     * @param text
     * @param hasEnabled
     * @param hasParam
     * @param hasLineColor
     * @param hasLineType
     */
    public TechParam(String id, String text, boolean hasEnabled, boolean hasParam, boolean hasLineColor, boolean hasLineType, boolean isDrawable) {
        // No default or range is kept; param stays null until a factory or setSaveParam assigns
        // it.
        this.id = id;
        this.text = text;
        this.hasEnabled = hasEnabled;

        this.hasParam = hasParam;
        this.initParam = null;
        this.minmaxParam = null;
        this.param = null;

        this.hasLineColor = hasLineColor;
        this.hasLineType = hasLineType;
        this.isDrawable = isDrawable;
    }

    /**
     * コンストラクタ (デフォルト値付)<br>
     * @param text
     * @param hasParam
     * @param hasLineColor
     * @param hasLineType
     * @param defaultParam
     */
    public TechParam(String id, String text, boolean hasEnabled, boolean hasParam, boolean hasLineColor, boolean hasLineType, boolean isDrawable, FixedDecimal defaultParam, Tuple2<FixedDecimal, FixedDecimal> minmaxParam) {
        // param starts as the same object as defaultParam and stays shared until param is
        // reassigned.
        this.id = id;
        this.text = text;
        this.hasEnabled = hasEnabled;

        this.hasParam = hasParam;
        this.initParam = defaultParam;
        this.minmaxParam = minmaxParam;
        this.param = this.initParam;

        this.hasLineColor = hasLineColor;
        this.hasLineType = hasLineType;
        this.isDrawable = isDrawable;
    }

    /**
     * Typed reads from one saved map. Each getter throws ParseException with error offset 0 when
     * the key is absent or maps to null, when the value has the wrong type, or when it cannot be
     * converted, so none of them returns null.
     */
    public static class ParseWork {
        private Map<String, Object> map;

        public ParseWork(Map<String, Object> map) {
            this.map = map;
        }
        /**
         * Only a Boolean instance is accepted; a string such as "true" counts as a type mismatch.
         */
        public boolean getBoolean(String key) throws ParseException {
            Object obj =  map.get(key);
            if (obj == null) {
                throw new ParseException("not set." , 0);
            }
            if (obj instanceof Boolean == false) {
                throw new ParseException("mismatched type." , 0);
            }
            return (boolean) obj;
        }
        /**
         * Any non-null value is turned into text and parsed, so both a number and the string form
         * written by getSaveParam are accepted; an exception from parse and a null result both
         * become ParseException carrying the text.
         */
        public FixedDecimal getDecimal(String key) throws ParseException {
            Object obj =  map.get(key);
            if (obj == null) {
                throw new ParseException("not set." , 0);
            }
            String valueStr = obj.toString();
            FixedDecimal ret = null;
            try {
                ret = FixedDecimal.parse(valueStr);
            } catch (Exception e) {
                throw new ParseException("convert error. value=" + valueStr + "  " + e.getMessage(), 0);
            }
            if (ret == null) {
                throw new ParseException("convert error. value=" + valueStr , 0);
            }
            return ret;
        }
        /**
         * Any Number is accepted and narrowed with intValue, so a Long or Double from a parsed
         * document works; a Double of 2.9 becomes 2.
         */
        public int getInt(String key) throws ParseException {
            Object obj =  map.get(key);
            if (obj == null) {
                throw new ParseException("not set." , 0);
            }
            if (obj instanceof Number == false) {
                throw new ParseException("mismatched type." + obj.getClass().getSimpleName() , 0);
            }
            return ((Number)obj).intValue();
        }

        /**
         * The value must be a Number whose int value LineType.getByCode maps to a type; an unknown
         * code gives ParseException.
         */
        public LineType getLineType(String key) throws ParseException {
            Object obj =  map.get(key);
            if (obj == null) {
                throw new ParseException("not set." , 0);
            }
            if (obj instanceof Number == false) {
                throw new ParseException("mismatched type." + obj.getClass().getSimpleName() , 0);
            }
            Number n = (Number)obj;
            LineType lineType = LineType.getByCode(n.intValue());
            if (lineType == null) {
                throw new ParseException("convert error. n=" + n , 0);
            }
            return lineType;
        }
    }
    /**
     * Builds a fresh map with "id" plus one entry per active flag. A null param is written as an
     * empty string, so "p" is present whenever hasParam is set. lineType is stored as its code,
     * the form getLineType reads back.
     */
    public Map<String, Object> getSaveParam() {
        Map<String, Object> ret = new HashMap<>();
        ret.put("id", this.id);
        if (hasEnabled) ret.put("e", this.enabled);
        if (hasParam) ret.put("p", (this.param == null)? "" : this.param.toString());
        if (hasLineColor) ret.put("c", this.lineColor);
        if (hasLineType) ret.put("l", this.lineType.code);
        return ret;
    }

    /**
     * Each active value is read in its own try block, so one bad or missing key is recorded under
     * that key and leaves its field unchanged while the others still load. Keys for inactive flags
     * are ignored even if present.
     */
    public void setSaveParam(Map<String, Object> map, TechnicalInfo.ErrorStack errorStack) {
        ParseWork parser = new ParseWork(map);

        if (hasEnabled) {
            try {
                enabled = parser.getBoolean("e");
            } catch (Exception e) {
                errorStack.addParamError("e", e.getMessage());
            }
        }

        if (hasParam) {
            try {
                param = parser.getDecimal("p");
            } catch (Exception e) {
                errorStack.addParamError("p", e.getMessage());
            }
        }

        if (hasLineColor) {
            try {
                lineColor = parser.getInt("c");
            } catch (Exception e) {
                errorStack.addParamError("c", e.getMessage());
            }
        }

        if (hasLineType) {
            try {
                lineType = parser.getLineType("l");
            } catch (Exception e) {
                errorStack.addParamError("l", e.getMessage());
            }
        }

    }

    @Override
    public String toString() {
        // Gives text=value, or text=null when param is unset; color and line type are left out.
        return text + "=" + ((param != null)? param.toString(): "null");
    }
}
