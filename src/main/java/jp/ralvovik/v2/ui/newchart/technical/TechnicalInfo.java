/*
 * Holds one chart indicator's kind and its TechParam list, and converts the whole set to and from
 * a save map. getSaveParam stores the kind code and each parameter's own save map.
 * createBySaveParam rebuilds a default info from the kind and then copies saved values onto the
 * parameters whose ids match. ErrorStack collects parse messages, and its kindName and id are set
 * before each parameter is read so every message names its source.
 */
package jp.ralvovik.v2.ui.newchart.technical;

import app.check.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.logging.AppLogger;

/**
 * チャート内で使用するテクニカルのテクニカル情報<br>
 */
public class TechnicalInfo {
    // --テクニカル種別  --
    public TechnicalKind kind;

    // --テクニカルのパラメータ定義  --
    public List<TechParam> params = new ArrayList<>();

    // --パラメータの表示順の指定  --
    public List<String> paramSeq = new ArrayList<>();
    public Boolean isDefinedOutputParam = false;

    /**
     * テクニカル別の計算クラスを生成する。
     * @return 計算クラス
     */
    public TechCalculator createCalculator() {
        // Delegates to the kind, passing this info so the calculator sees the current parameters.
        return kind.createCalculator(this);
    }

    public String createParamStr(int id, TechCalculator calc, Integer bid) {
        return null;
    }

    /**
     * 保存用パラメータを返す<br>
     * <b>マップはSave時点でのパラメータ</b><br>
     */
    public Map<String, Object> getSaveParam() {
        Map<String, Object> ret = new HashMap<>();
        ret.put("kind", this.kind.code);
        // Stored under "params" so createBySaveParam can match each entry back to a parameter by
        // its "id".
        ret.put("params", CommonUtils.mapList(this.params,  p -> p.getSaveParam() ) );
        return ret;
    }

    /** error情報を保持するオブジェクトクラス   */
    public static class ErrorStack {
        public final List<String> errorQueue = new LinkedList<>();
        public String kindName = "";
        public String id = "";

        public void addParamError(String key, String msg) {
            // Appends context, for example "not set. kind:K, id:p1, key:e", then logs the message
            // and queues it for the caller.
            String errMsg = msg +  String.format(" kind:%s, id:%s, key:%s", kindName, id, key );
            AppLogger.error("TechParam", errMsg);
            errorQueue.add(errMsg);
        }
        public boolean isEmpty() {
            return errorQueue.isEmpty();
        }
    }

    /**
     * 保存用パラメータを設定する<br>
     * <b>保存値をテクニカル情報に反映</b><br>
     */
    public static TechnicalInfo createBySaveParam(Map<String, Object> root, ErrorStack errorStack) {
        // The saved kind code picks the kind, and createInfo supplies the default parameters that
        // saved values are laid over.
        Integer kindCode = (Integer)root.get("kind");
        TechnicalKind kind = TechnicalKind.getByCode(kindCode);
        TechnicalInfo ti = kind.createInfo();
        errorStack.kindName = kind.text;

        // Without a "params" key the defaults from createInfo are returned unchanged.
        boolean defaultMode =  ( root.containsKey("params") == false );
        if (defaultMode) {
            return ti;
        }

        // パラメータ復活(存在するもののみ)
        List<Map<String, Object>> paramList = (List<Map<String, Object>>)root.get("params");

            // セーブデータと現在のテクニカルのパラメータの突き合わせ(テクニカルのパラメータを基準にする)
        for (TechParam p : ti.params) {
            // The kind's current parameter list drives the match: a saved entry whose id no
            // parameter has is ignored, and a parameter with no saved entry keeps its default.
            Map<String, Object> param = (Map<String, Object>) CommonUtils.findFirst(paramList,
                    m -> m.containsKey("id") && m.get("id").equals(p.id));
            if (param != null) {
                // Set before parsing so any error raised in setSaveParam carries this parameter's
                // id.
                errorStack.id = p.id;
                p.setSaveParam(param, errorStack);
            }
        }
        return ti;
    }

    /**
     * Returns a new default info for the same kind and leaves this object unchanged.
     */
    public TechnicalInfo init() {
        TechnicalInfo ti = kind.createInfo();
        return ti;
    }

    public TechnicalInfo() {
        isDefinedOutputParam = false;
    }
    public TechnicalInfo(Boolean isDefinedOutputParam) {
        this.isDefinedOutputParam = isDefinedOutputParam;
    }

    public TechnicalInfo(List<String> paramSeq, Boolean isDefinedOutputParam) {
        this.paramSeq = paramSeq;
        this.isDefinedOutputParam = isDefinedOutputParam;
    }

    @Override
    public String toString() {
        ArrayList<String> strList = new ArrayList<>();
        for (TechParam p : this.params) {
            strList.add(p.toString());
        }
        return "TechnicalInfo(" + kind.toString() + ") : " + String.join(",", strList.toArray(new String[strList.size()]));
    }
}
