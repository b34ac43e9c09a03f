/*
 * Holds one chart's own settings: currency pair code, time frame, how candles are made, candle
 * width and the list of technical indicators. The map constructor reads each key with fallbacks
 * taken from a default instance, and toJSON writes the same keys back. Technical indicators are
 * stored as int codes, converted through toCode and fromCode.
 */
package jp.ralvovik.v2.ui.newchart.setting;

import app.check.CommonUtils;

import app.logging.MapHandle;

import app.settings.AppSettings;
import app.settings.OrderSettings;

import app.trading.TimeFrame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ralvovik.v2.ui.newchart.setting.ChartEnums.RMakingType;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalKind;

public class ChartIndividualSetting {
    public int cpCode;
    public TimeFrame ashiType;
    public List<TechnicalKind> technicalList;
    public RMakingType makingType;
    public double candleWidth;
    public int ashiCoordinate;

    //------------------------------------------------------------------------------------------------------------------
    public ChartIndividualSetting(int cpCode, TimeFrame ashiType, RMakingType makingType) {
        this.cpCode = cpCode;
        this.ashiType = ashiType;
        this.makingType = makingType;
        technicalList = new ArrayList<>();
    }

    //------------------------------------------------------------------------------------------------------------------
    public ChartIndividualSetting(Map<String, Object> param, ChartIndividualSetting defValue, AppSettings appSettings) {
        MapHandle mapHandle = new MapHandle(param);
        // パラメータ[cpcode]が有効な通貨ペアならそれを入れ、無効な場合は条件に合う最初の通貨ペアを入れる
        // それもない場合はデフォルトの通貨ペアを入れる
        int urlCPCode = mapHandle.getInt(defValue.cpCode, "cpcode");
        OrderSettings cupSetting = CommonUtils.findFirst(appSettings.getDisplayedCurrencyPairs(), pair -> pair.display);
        int defCPCode = cupSetting != null ? cupSetting.symbolCode : defValue.cpCode;
        // defCPCode itself is not checked against the symbol table.
        cpCode = appSettings.tradeSession.symbolTable.containsId(urlCPCode) ? urlCPCode : defCPCode;
        ashiType = TimeFrame.fromCode(mapHandle.getInt(defValue.ashiType.code, "ashitype"));
        // getByCode returns null for a stored code that matches no RMakingType.
        makingType = RMakingType.getByCode(mapHandle.getInt(defValue.makingType.code, "makingtype"));
        String widthStr = mapHandle.getString("candleWidth", null);
        // The width is kept as a string because toJSON writes Double.toString. NaN is written as
        // "NaN", which Double.parseDouble reads back as NaN, so an unset width survives a round
        // trip.
        candleWidth = widthStr != null ? Double.parseDouble(widthStr) : Double.NaN;
        // Neither read from the map nor written by toJSON, so this constructor always leaves
        // ashiCoordinate at Integer.MIN_VALUE.
        ashiCoordinate = Integer.MIN_VALUE;

        List<Integer> techList = null;
        if ( param.containsKey("technicals")) {
            Object val = param.get("technicals");
            if (val != null) {
                try {
                    // At runtime the cast checks only that val is a List, not its elements. A
                    // non-list value is logged and the ClassCastException is rethrown.
                    techList = (List<Integer>) val;
                } catch (ClassCastException e) {
                    MapHandle.logTypeError("getList", "technicals", val);
                    throw e;
                }
            }
        }
        // When "technicals" is absent or null, the default instance's list object itself is
        // assigned, so changes to it also change defValue.
        technicalList = (techList != null) ? CommonUtils.mapList(techList, ChartIndividualSetting::fromCode) : defValue.technicalList;
    }

    //------------------------------------------------------------------------------------------------------------------
    public static Integer toCode(TechnicalKind tech) {
        // Boxes the code so CommonUtils.mapList can build a List of Integer.
        return new Integer(tech.code);
    }

    //------------------------------------------------------------------------------------------------------------------
    public static TechnicalKind fromCode(Integer code) {
        return TechnicalKind.getByCode(code);
    }

    //------------------------------------------------------------------------------------------------------------------
    public HashMap<String, Object> toJSON() {
        HashMap<String, Object> param = new HashMap<>();
        param.put("cpcode", cpCode);
        param.put("ashitype", ashiType.code);
        param.put("makingtype", makingType.code);
        param.put("candleWidth", Double.toString(candleWidth));
        // An empty or null list is left out, so reloading through the map constructor yields
        // defValue.technicalList rather than an empty list.
        if ( technicalList != null && !technicalList.isEmpty()) {
            param.put("technicals", CommonUtils.mapList(technicalList, ChartIndividualSetting::toCode));
        }
        return param;
    }
}
