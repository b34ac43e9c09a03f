/*
 * Holds the chart screen settings in one MapHandle-wrapped map, plus one ChartIndividualSetting
 * per screen. Each per-screen getter first reads a shared flag from the map. When the flag is on,
 * the getter returns the shared value instead of the screen's own, so sharing hides the individual
 * values without changing them. getSaveParam writes every individual setting into the map's
 * "individuals" entry and returns that map, and the constructor reads the same entry back by
 * position.
 */
package jp.ralvovik.v2.ui.newchart.setting;

import app.check.CommonUtils;

import app.settings.AppSettings;
import app.settings.OrderSettings;

import app.trading.TimeFrame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ralvovik.v2.ui.newchart.technical.TechnicalKind;

import app.logging.MapHandle;

public class ChartScreenSetting {
    /**
     * When shared making type is off, screenIndex must lie within individuals or an
     * ArrayIndexOutOfBoundsException follows; when it is on, the index is not read at all.
     */
    public ChartEnums.RMakingType getMakingType(int screenIndex) {
        if (this.getEnabledSharedMakingType()) {
            return this.getSharedMakingType();
        } else {
            return this.individuals[screenIndex].makingType;
        }
    }

    public boolean getEnabledSharedCP() {
        return this.param.getBoolean("enabledSharedCp", false);
    }

    public boolean getEnabledSharedAshiType() {
        return this.param.getBoolean("enabledSharedAshiType", false);
    }

    public int getCPCode(int screenIndex) {
        if (this.getEnabledSharedCP()) {
            return this.getSharedCP();
        } else {
            return this.individuals[screenIndex].cpCode;
        }
    }

    public TimeFrame getAshiType(int screenIndex) {
        if (this.getEnabledSharedAshiType()) {
            return this.getSharedAshiType();
        } else {
            return this.individuals[screenIndex].ashiType;
        }
    }

    public boolean getKeepTechnicalSetting() {
        return this.param.getBoolean("keepTechnicalSetting", false);
    }

    public boolean getEnabledSharedTechnical() {
        return this.param.getBoolean("enabledSharedTechnical", false);
    }

    /**
     * Shared mode decodes the stored codes through getSharedTechnical on each call, while
     * individual mode returns the screen's technicalList field itself.
     */
    public List<TechnicalKind> getTechnicals(int screenIndex) {
        if (this.getEnabledSharedTechnical()) {
            return this.getSharedTechnical();
        } else {
            return this.individuals[screenIndex].technicalList;
        }
    }

    public ChartEnums.RMakingType getSharedMakingType() {
        // getInt takes the number before the key, the reverse of getBoolean's argument order, so a
        // key must go in as the second argument here.
        return ChartEnums.RMakingType.getByCode(this.param.getInt(ChartEnums.RMakingType.BID.code, "sharedMakingType"));
    }

    public int getSharedCP() {
        return this.param.getInt(2001, "sharedCp");
    }

    public TimeFrame getSharedAshiType() {
        return TimeFrame.fromCode(this.param.getInt(3, "sharedAshiType"));
    }

    public List<TechnicalKind> getSharedTechnical() {
        // The list is stored as integer codes under "technical" rather than a shared-prefixed key;
        // setSharedTechnical writes that same key, so both must change together.
        List<Integer> sctl = this.param.getListOrEmpty("technical");
        return CommonUtils.mapList(sctl, ChartScreenSetting::toTechnicalKind);
    }

    public void setEnabledSharedMakingType(boolean enabled) {
        this.param.putBoolean("enabledSharedMakingType", enabled);
    }

    public void setEnabledSharedCP(boolean enabled) {
        this.param.putBoolean("enabledSharedCp", enabled);
    }

    public void setEnabledSharedAshiType(boolean enabled) {
        this.param.putBoolean("enabledSharedAshiType", enabled);
    }

    public boolean getEnabledSharedMakingType() {
        return this.param.getBoolean("enabledSharedMakingType", false);
    }

    public void setEnabledSharedTechnical(boolean enabled) {
        this.param.putBoolean("enabledSharedTechnical", enabled);
    }

    public void setKeepTechnicalSetting(boolean enabled) {
        this.param.putBoolean("keepTechnicalSetting", enabled);
    }

    public boolean isSyncCrossLine() {
        return this.param.getBoolean("isSyncCrossLine", false);
    }

    public void setSyncCrossLine(boolean syncCrossLine) {
        this.param.putBoolean("isSyncCrossLine", syncCrossLine);
    }

    /**
     * Shared values go straight into the backing map, while flags use putBoolean; making type and
     * time frame are stored as their codes and decoded by the matching getters.
     */
    public void setSharedMakingType(ChartEnums.RMakingType makingType) {
        this.param.map.put("sharedMakingType", makingType.code);
    }

    public void setSharedCP(int sharedCP) {
        this.param.map.put("sharedCp", sharedCP);
    }

    public void setSharedAshiType(TimeFrame timeFrame) {
        this.param.map.put("sharedAshiType", timeFrame.code);
    }

    public void setSharedTechnical(List<TechnicalKind> technicalList) {
        List<Integer> sctl = CommonUtils.mapList(technicalList, ChartScreenSetting::toTechnicalCode);
        this.param.map.put("technical", sctl);
    }

    MapHandle param;
    public final ChartIndividualSetting[] individuals;

    /**
     * Puts each individual setting's toJSON into the "individuals" entry of the map that holds the
     * shared values, then returns that map itself; a second call replaces the entry rather than
     * appending to it.
     */
    public Map<String, Object> getSaveParam() {
        List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
        for (ChartIndividualSetting value : individuals) {
            maps.add(value.toJSON());
        }
        this.param.map.put("individuals", maps);
        return this.param.map;
    }

    public ChartScreenSetting(Map<String, Object> param, final ChartIndividualSetting[] defaultIndividuals, AppSettings setting) {
        this.param = new MapHandle(param);

        // Fall back to a default currency pair when the stored shared pair is not available
        if (!setting.tradeSession.symbolTable.containsId(this.getSharedCP())) {
            OrderSettings name = CommonUtils.findFirst(setting.getDisplayedCurrencyPairs(), pair -> pair.display);
            // When no pair is found, the stored shared value is kept even though the symbol table
            // lacks it.
            if (name != null) {
                this.setSharedCP(name.symbolCode);
            }
        }

        // Saved entries are matched to screens by position: with two saved entries and four
        // defaults, screens 2 and 3 are built from an empty map and their defaults, and saved
        // entries beyond the defaults' length are ignored.
        List<Map<String, Object>> im = this.param.getListOrEmpty("individuals");
        individuals = new ChartIndividualSetting[defaultIndividuals.length];
        for (int i = 0; i < defaultIndividuals.length; ++i) {
            Map<String, Object> v = (i < 0 || im.isEmpty() || i >= im.size()) ? null : im.get(i);
            if (v == null) {
                v = new HashMap<String, Object>();
            }
            individuals[i] = new ChartIndividualSetting(v, defaultIndividuals[i], setting);
        }
    }

    /**
     * When one of these arrays is passed as defaultIndividuals, its length fixes how many
     * individual settings the constructor builds; the entries differ only in their first number.
     */
    public static final ChartIndividualSetting[] screenInitData01 = {
            new ChartIndividualSetting(2001, TimeFrame.N5, ChartEnums.RMakingType.BID),
    };
    public static final ChartIndividualSetting[] screenInitData02 = {
            new ChartIndividualSetting(2001, TimeFrame.N5, ChartEnums.RMakingType.BID),
            new ChartIndividualSetting(2002, TimeFrame.N5, ChartEnums.RMakingType.BID),
    };
    public static final ChartIndividualSetting[] screenInitData04 = {
            new ChartIndividualSetting(2001, TimeFrame.N5, ChartEnums.RMakingType.BID),
            new ChartIndividualSetting(2002, TimeFrame.N5, ChartEnums.RMakingType.BID),
            new ChartIndividualSetting(2003, TimeFrame.N5, ChartEnums.RMakingType.BID),
            new ChartIndividualSetting(2004, TimeFrame.N5, ChartEnums.RMakingType.BID),
    };

    /**
     * These are method references for CommonUtils.mapList, converting between the stored integer
     * codes and TechnicalKind values in both directions.
     */
    public static TechnicalKind toTechnicalKind(final Integer code) {
        return TechnicalKind.getByCode(code);
    }

    public static Integer toTechnicalCode(final TechnicalKind technicalKind) {
        return technicalKind.code;
    }
}
