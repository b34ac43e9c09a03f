/*
 * Keeps the app's persisted settings on top of JsonSettings: typed getters with defaults, a few
 * setters, and chart setting objects that are built lazily from stored maps and lists. saveNow
 * copies those objects back into the data and then queues a write task on writeLooper. At
 * construction the class applies version-gated default changes, then converts a legacy chart
 * settings file and its SharedPreferences into the chart_common, technical_setting and
 * chart_screen01/02/04 entries, and deletes the legacy sources. Currency pair settings are merged
 * from the saved array and the trading client's symbol table, and are cached only while logged in.
 * The password helpers use a cipher whose parameters come from string resources.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.widget.JsonObjectBuilder;

import app.base.JsonSettings;

import app.check.ScreenUtil;

import app.json.JsonListBuilder;

import app.logging.AppLogger;
import app.logging.ThreadLooper;
import app.logging.Version;

import mode.ModeUtil;

import app.trading.AppConfig;
import app.trading.NewsSource;
import app.trading.TradingClient;
import app.trading.SymbolInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.design_setting.RDesign;
import jp.ralvovik.v2.ui.newchart.setting.ChartCommonSettings;
import jp.ralvovik.v2.ui.newchart.setting.ChartEnums;
import jp.ralvovik.v2.ui.newchart.setting.ChartScreenSetting;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalInfo;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalKind;
import jp.ralvovik.v2.ui.newchart.trend_line.TrendLineModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends JsonSettings, whose data object is what the legacy import writes into. The lazily built
 * settings objects in the public fields below hold edits in memory until saveNow copies them back
 * into that data.
 */
public final class AppSettings extends JsonSettings {
    /**
     * Holds the error passed to the constructor or, when that is null, any exception thrown by the
     * legacy chart import. It is null when neither happened. The constructor does not rethrow
     * either one, so callers must check this field.
     */
    public final Exception initError;

    //----- version
    public final boolean noVersionCheck;
    /**
     * Parsed from the stored "latestversion" key, or 3.12.4 when that key is absent. It is null
     * when noVersionCheck is set. saveNow overwrites the key with the installed versionName, which
     * moves the next start past the version gates.
     */
    public final Version latestVersion;

    //----- secure password
    private static final String TAG = "AppSettings";
    /**
     * The save type is stored as an int. getSecurePasswordSaveType maps it back through ModeUtil,
     * and saveSecurePassword writes KEY_SECURE_PASSWORD only when the mapped type is 2.
     */
    private static final String KEY_SECURE_PASSWORD_SAVE_TYPE = "secure_password_save_type";
    /**
     * Holds the Base64 cipher text produced by encrypt, not the plain password.
     */
    private static final String KEY_SECURE_PASSWORD = "secure_password";

    //----- chart common
    private static final String KEY_CL_BACKGROUND = "cl_background";
    private static final String KEY_CL_RULELINE = "cl_rule_line";

    /**
     * The four candle colour keys receive int colours copied from the legacy preferences. Each
     * copy sits behind a contains check, so the default arguments given to getInt are never
     * returned, and a missing preference leaves its key out of chart_common.
     */
    private static final String KEY_CL_POSITIVE_FRAME = "cl_positive_frame";
    private static final String KEY_CL_POSITIVE_FILL = "cl_positive_fill";
    private static final String KEY_CL_NEGATIVE_FRAME = "cl_negative_frame";
    private static final String KEY_CL_NEGATIVE_FILL = "cl_negative_fill";

    /**
     * These boolean keys inside chart_common are each copied only when the matching legacy
     * preference exists. Otherwise they stay absent.
     */
    private static final String KEY_IS_SHOW_TECHNICAL_DETAIL = "is_show_technical_detail";
    private static final String KEY_IS_SHOW_AVERAGE_PRICE = "is_show_average_price";
    private static final String KEY_IS_SHOW_TREND_LINE_MAGNIFIER = "is_show_trend_line_magnifier";

    /**
     * Receives the legacy CrossLineColor preference. The quick panel key below receives the int
     * code of a ChartEnums.SwitchPosition taken from Quick_Switch.
     */
    private static final String KEY_CONCURRENT_LINE = "cl_concurrent_line";
    private static final String KEY_QUICKPANEL_POSITION = "quick_panel_position";

    /**
     * Unlike the chart_common keys, this one is written at the top level of the settings through
     * putInt, from the legacy Disp_Count preference.
     */
    private static final String KEY_CHART_DEFAULT_SCREEN_TYPE = "chart_defaultscreentype";

    /**
     * These three order-related flags also land inside chart_common during the legacy import. They
     * come from preferences of the same or similar names.
     */
    private static final String CHART_ORDER_SETTING = "chart_order_setting";
    private static final String AUTO_SETTLEMENT = "autosettlement";
    private static final String AUTO_SETTLEMENT_CONFIRMATION = "autosettlement_confirmation";

    //----- orderable lots
    private static final String KEY_ORDERABLE_LOTS_REMAIN_RATIO = "orderable_lots_remain_ratio";
    /**
     * The remain ratio falls back to 200 and the display flag falls back to false when they are
     * not stored.
     */
    private static final String KEY_DISPLAY_ORDERABLE_LOTS = "is_display_orderable_lots";

    /**
     * Started in the constructor before anything else runs. saveNow hands its write task to this
     * looper after it has finished updating the in-memory data.
     */
    public final ThreadLooper writeLooper = new ThreadLooper("AppSettings Write Looper");
    /**
     * Null after construction. getDisplayedCurrencyPairs and getCurrencyPairSettings dereference
     * its symbolTable and settings, so it must be assigned before either of them is called.
     */
    public TradingClient tradeSession;

    /**
     * Collects the toString of each JSONException that caused a technical to be dropped during the
     * legacy import. Nothing else adds to it in this class.
     */
    public final LinkedList errors;

    /**
     * Order matters here. The looper starts first. The version-gated defaults are applied before
     * the legacy import, which can then replace chart_common. design is built last from the
     * "design" map. Any failure in the import is caught and recorded, so the import cannot abort
     * construction.
     */
    public AppSettings(Context context, JSONObject readData, JSONObject mandatoryData, Exception err, boolean noVerSubmit) {
        super(readData, mandatoryData);

        this.tradeSession = null;
        this.errors = new LinkedList();

        this.writeLooper.start();
        this.noVersionCheck = noVerSubmit;
        // With noVerSubmit set, no version is read. ver then falls back to 0.0.0, which places it
        // below both version gates.
        if (!this.noVersionCheck) {
            String latestVer = getString("latestversion", null);
            // Example: with no stored key the version is 3.12.4, which is below both 3.19.0 and
            // 3.40.0, so a fresh install gets both default changes. A stored "3.45.1" skips both.
            this.latestVersion = Version.parse(latestVer == null ? "3.12.4" : latestVer);
        } else {
            this.latestVersion = null;
        }
        Version ver = this.latestVersion;
        if (ver == null) {
            ver = new Version(0, 0, 0);
        }
        // Below 3.19.0 the medium and low importance flags are switched off, unless
        // AppConfig.getCompanyId() returns 4.
        if (ver.compareWith(Version.parse("3.19.0")) < 0 && AppConfig.getCompanyId() != 4) {
            putValue(false, "do_importance_medium");
            putValue(false, "do_importance_low");
        }

        // Below 3.40.0, and only while no quick panel position is set, the panel moves to
        // LEFT_BOTTOM and both buttons are hidden. These edits exist only on the cached
        // ChartCommonSettings. If a legacy file is then imported, that cached object is discarded,
        // so the imported values win.
        if (ver.compareWith(Version.parse("3.40.0")) < 0 && getChartCommonSettings().quick_panel_position == null) {
            ChartCommonSettings cs = getChartCommonSettings();
            cs.quick_panel_position = ChartEnums.SwitchPosition.LEFT_BOTTOM;
            cs.is_show_quick_order_button = false;
            cs.is_show_technical_detail_button = false;
        }

        // Holds any exception from the import, including the NumberFormatException that
        // clampPeriod or clampSmoothing can raise, instead of letting it propagate.
        Exception exSaved = null;
        try {
            importLegacyChartSettings(context, this.data);
        } catch (Exception e) {
            exSaved = e;
        }

        // An error passed in by the caller takes precedence over an import failure.
        this.initError = err != null ? err : exSaved;

        this.design = new RDesign(getMap("design"));
    }

    /**
     * Each of these is created on first access by its getter and stays null otherwise. saveNow
     * writes back only the ones that are non-null, so settings that were never requested keep
     * their stored data unchanged.
     */
    public ChartScreenSetting screen01Setting;
    public ChartScreenSetting screen02Setting;
    public ChartScreenSetting screen04Setting;
    public TechnicalInfoStore technicalSetting;
    public ChartCommonSettings commonSettings;

    /**
     * Wraps the stored "design" map. saveNow writes its getData result back under the same key.
     */
    public RDesign design;

    /**
     * Does nothing for any save type other than 2. If encrypt fails, it returns null, and that
     * null is what gets stored.
     */
    public void saveSecurePassword(Context context, String password) {
        if (getSecurePasswordSaveType() == 2) {
            putValue(encrypt(context, password), KEY_SECURE_PASSWORD);
        }
    }

    /**
     * Falls back to 1 when nothing is stored. The candidates come from ModeUtil.values(2), and the
     * first one whose classify result equals the stored int is returned. 0 is returned when none
     * of them matches.
     */
    public int getSecurePasswordSaveType() {
        int value = getInt(1, KEY_SECURE_PASSWORD_SAVE_TYPE);
        // map the stored value back to its save type
        for (int type : ModeUtil.values(2)) {
            if (ModeUtil.classify(type) == value) {
                return type;
            }
        }
        return 0;
    }

    /**
     * Reverses encrypt. It decodes Base64 with no wrap and no padding, then runs a cipher built
     * from the transformation, key, algorithm and iv string resources. The key and IV bytes come
     * from String.getBytes with the platform default charset, so they must match what encrypt
     * used. Any failure, such as bad Base64 or a wrong block length, is logged and turned into
     * null.
     */
    public static String decrypt(Context context, String data) {
        try {
            byte[] bytes = Base64.decode(data, Base64.NO_WRAP | Base64.NO_PADDING);
            Cipher cipher = Cipher.getInstance(context.getString(R.string.transformation));
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(context.getString(R.string.key).getBytes(), context.getString(R.string.algorithm)),
                    new IvParameterSpec(context.getString(R.string.iv).getBytes()));
            return new String(cipher.doFinal(bytes));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Uses the same four resources as decrypt, in ENCRYPT_MODE. The output is Base64 with no line
     * breaks and no padding, matching decrypt's flags. Any exception, including one caused by a
     * null data argument, is logged and returns null.
     */
    public static String encrypt(Context context, String data) {
        try {
            Cipher cipher = Cipher.getInstance(context.getString(R.string.transformation));
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(context.getString(R.string.key).getBytes(), context.getString(R.string.algorithm)),
                    new IvParameterSpec(context.getString(R.string.iv).getBytes()));
            return Base64.encodeToString(cipher.doFinal(data.getBytes()), Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Watch the argument order. getBoolean takes the key and then the default, while getInt takes
     * the default and then the key.
     */
    public boolean isDisplayOrderableLots() {
        return getBoolean(KEY_DISPLAY_ORDERABLE_LOTS, false);
    }

    public int getOrderableLotsRemainRatio() {
        return getInt(200, KEY_ORDERABLE_LOTS_REMAIN_RATIO);
    }

    /**
     * Returns null when view_settings has no entry for selectedCp. The stored value is cast to Map
     * without any check.
     */
    public Map getViewSettings(String selectedCp) {
        return (Map) getMap("view_settings").get(selectedCp);
    }

    /**
     * Reads the whole view_settings map, replaces the entry for one pair, and writes the map back
     * with putMap. Entries for other pairs are kept.
     */
    public void saveViewSettings(String selectedCp, Map settings) {
        HashMap map = getMap("view_settings");
        map.put(selectedCp, settings);
        putMap("view_settings", map);
    }

    /**
     * Built once from chart_common and then reused. The legacy import resets the field to null, so
     * the next call rebuilds it from the imported data.
     */
    public ChartCommonSettings getChartCommonSettings() {
        if (this.commonSettings == null) {
            this.commonSettings = new ChartCommonSettings(getMap("chart_common"));
        }

        return this.commonSettings;
    }

    /**
     * Wraps chart_screen01, with screenInitData01 as initial data and this settings object. Later
     * calls return the same object until the process ends, and saveNow writes it back.
     */
    public ChartScreenSetting getChartScreen01() {
        if (this.screen01Setting == null) {
            this.screen01Setting = new ChartScreenSetting(getMap("chart_screen01"),
                    ChartScreenSetting.screenInitData01,
                    this);
        }
        return this.screen01Setting;
    }

    /**
     * Same pattern as screen 01, using the chart_screen02 map and screenInitData02.
     */
    public ChartScreenSetting getChartScreen02() {
        if (this.screen02Setting == null) {
            this.screen02Setting = new ChartScreenSetting(getMap("chart_screen02"),
                    ChartScreenSetting.screenInitData02,
                    this);
        }
        return this.screen02Setting;
    }

    /**
     * Same pattern, using the chart_screen04 map and screenInitData04.
     */
    public ChartScreenSetting getChartScreen04() {
        if (this.screen04Setting == null) {
            this.screen04Setting = new ChartScreenSetting(getMap("chart_screen04"),
                    ChartScreenSetting.screenInitData04,
                    this);
        }
        return this.screen04Setting;
    }

    /**
     * Built from the technical_setting list on first use. saveNow serializes its infos map back
     * into the data.
     */
    public TechnicalInfoStore getTechnicalInfoStore() {
        if (this.technicalSetting == null) {
            this.technicalSetting = new TechnicalInfoStore(getList("technical_setting"));
        }
        return this.technicalSetting;
    }

    //-------------------------------------------------------------------------------------------

    public void saveNow(Context context, String proxy) {
        // Locks on the context, saves the activity's trend lines, copies every lazily built
        // settings object into the data, records the app version, and queues the write last. The
        // context must be a MainActivity because it is cast to reach trendLineModel.
        synchronized (context) {
            TrendLineModel trendLineModel = ((MainActivity) context).trendLineModel;
            if (trendLineModel != null) {
                trendLineModel.save();
            }
            if (this.screen01Setting != null) {
                putMap("chart_screen01", this.screen01Setting.getSaveParam());
            }
            if (this.screen02Setting != null) {
                putMap("chart_screen02", this.screen02Setting.getSaveParam());
            }
            if (this.screen04Setting != null) {
                putMap("chart_screen04", this.screen04Setting.getSaveParam());
            }
            if (this.technicalSetting != null) {
                ArrayList saveParams = new ArrayList();
                // infos is a LinkedHashMap, so the technicals are saved in its insertion order.
                LinkedHashMap infos = this.technicalSetting.infos;
                for (TechnicalKind kind : (Set<TechnicalKind>) infos.keySet()) {
                    saveParams.add(((TechnicalInfo) infos.get(kind)).getSaveParam());
                }
                // Written straight into the JSONObject as a JSONArray rather than through putMap.
                // If putOpt throws, the trace is printed and the previous technical_setting
                // remains.
                try {
                    ((JSONObject) this.data).putOpt("technical_setting", ScreenUtil.toJsonArray(saveParams));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (this.commonSettings != null) {
                putMap("chart_common", this.commonSettings.getSaveParam());
            }
            try {
                // Records the installed versionName as latestversion. On the next start the
                // constructor's version gates compare against it, so once it reaches 3.40.0 the
                // default changes no longer run.
                putValue(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName, "latestversion");
            } catch (PackageManager.NameNotFoundException e2) {
                AppLogger.errorWithThrowable("AppSettings.saveNow", "exception happend.", e2);
            }
            if (this.design != null) {
                putMap("design", this.design.getData());
            }
            // Queued only after every in-memory update above, together with the proxy string, the
            // context and 0. It is handed to writeLooper rather than run on the caller's thread.
            this.writeLooper.enqueue(new SwitchTask(this, proxy, context, 0));
        }
    }

    //-------------------------------------------------------------------------------------------

    //----- helpers
    // forces an opaque alpha channel
    public static int readColorArgb(String key, JSONObject json) throws JSONException {
        // Example: a stored 16711680.0 is truncated to 0x00FF0000 and becomes 0xFFFF0000. A value
        // that is already opaque keeps its bits. A missing or non-numeric key throws
        // JSONException.
        return 0xff000000 | (int) json.getDouble(key);
    }

    /**
     * Maps the legacy average codes 998 and 999 to the codes of BID_AVERAGE and ASK_AVERAGE. Every
     * other value, such as 1, passes through unchanged.
     */
    public static int convertMakingType(int type) {
        if (type == 998) {
            return ChartEnums.RMakingType.BID_AVERAGE.code;
        } else if (type == 999) {
            return ChartEnums.RMakingType.ASK_AVERAGE.code;
        } else {
            return type;
        }
    }

    /**
     * Keeps the value within 2 to 399. "1" becomes "2", "500" becomes "399", and "25" is returned
     * as the original string. Text that is not an int throws NumberFormatException, which is not a
     * JSONException, so it escapes the per-technical handlers in the import.
     */
    public static String clampPeriod(JSONObject json, String key) throws JSONException {
        String valueStr = json.getString(key);
        int value = Integer.parseInt(valueStr);
        if (value < 2 || value > 399) {
            return Integer.toString((value < 2) ? 2 : 399);
        } else {
            return valueStr;
        }
    }

    /**
     * Keeps the value within 0.001 to 1.0. "0.0005" becomes "0.001", "2" becomes "1.0", and "0.02"
     * is returned unchanged. Text that is not a float throws NumberFormatException.
     */
    public static String clampSmoothing(JSONObject json, String key) throws JSONException {
        String valueStr = json.getString(key);
        float value = Float.parseFloat(valueStr);
        if (value < 0.001f || value > 1.0f) {
            return Float.toString((value < 0.001f) ? 0.001f : 1.0f);
        } else {
            return valueStr;
        }
    }

    /**
     * Legacy oscillator codes are the single bit values 1, 2, 4, 8, 16 and 32. Any other value,
     * such as a combined 3 or a 0, yields null, and callers skip it.
     */
    public static TechnicalKind oscillatorKindFromCode(int code) {
        switch (code) {
            case 1: return TechnicalKind.STOCHASTICS;
            case 2: return TechnicalKind.RSI;
            case 4: return TechnicalKind.MACD;
            case 8: return TechnicalKind.DMI;
            case 16: return TechnicalKind.HEIKIN;
            case 32: return TechnicalKind.RCI;
            default: return null;
        }
    }

    /**
     * Uses the same scheme for trend technicals, with single bits from 1 to 64. Any other value
     * yields null.
     */
    public static TechnicalKind trendKindFromCode(int code) {
        switch (code) {
            case 1: return TechnicalKind.SMA;
            case 2: return TechnicalKind.ESMA;
            case 4: return TechnicalKind.BOLLINGERBANDS;
            case 8: return TechnicalKind.ICHIMOKU;
            case 16: return TechnicalKind.PARABOLIC;
            case 32: return TechnicalKind.SPANMODEL;
            case 64: return TechnicalKind.SBOLLINGER;
            default: return null;
        }
    }

    /**
     * Runs once per legacy file. It returns immediately when chartsettings.json is absent, and
     * deletes the file and clears the old preferences only at the very end. If an exception
     * escapes partway through, the file stays and the whole conversion runs again at the next
     * start. Results are written straight into mainData and replace existing values under the same
     * keys.
     */
    public void importLegacyChartSettings(Context context, JSONObject mainData) throws IOException, JSONException {
        // Removes the first "/files" from the files directory path to reach its parent directory.
        // For example, "<data dir>/files" becomes "<data dir>".
        File dirChartSettings = new File((context.getFilesDir().getPath().replaceFirst("/files", "")));
        File legacyFile = new File(dirChartSettings, "chartsettings.json");
        if (!legacyFile.exists()) {
            return;
        }

        JSONObject src = JsonSettings.readJsonFile(legacyFile, "ChartSettings");

        // Each legacy preference below is copied only if present. Values the old app never stored
        // therefore stay absent from chart_common, rather than being filled with the getInt or
        // getBoolean defaults.
        SharedPreferences legacyMetadStore = context.getSharedPreferences("Chart_Settings_prfs", Context.MODE_PRIVATE);
        JSONObject proxyChartCommons = new JSONObject();
        JsonObjectBuilder builder1 = new JsonObjectBuilder(proxyChartCommons);
        if (legacyMetadStore.contains("Disp_Count")) {
            // Written at the top level of the settings, not into chart_common.
            putInt(legacyMetadStore.getInt("Disp_Count", 1), KEY_CHART_DEFAULT_SCREEN_TYPE);
        }
        if (legacyMetadStore.contains("Quick_Switch")) {
            builder1.q(legacyMetadStore.getInt("Quick_Switch", ChartEnums.SwitchPosition.LEFT_BOTTOM.code), KEY_QUICKPANEL_POSITION);
        }
        if (legacyMetadStore.contains("BackGroundColor")) {
            builder1.q(legacyMetadStore.getInt("BackGroundColor", Color.BLACK), KEY_CL_BACKGROUND);
        }
        if (legacyMetadStore.contains("RuleColor")) {
            builder1.q(legacyMetadStore.getInt("RuleColor", Color.rgb(136, 136, 136)), KEY_CL_RULELINE);
        }
        if (legacyMetadStore.contains("PositiveFrameColor")) {
            builder1.q(legacyMetadStore.getInt("PositiveFrameColor", R.color.bull_candle), KEY_CL_POSITIVE_FRAME);
        }
        if (legacyMetadStore.contains("PositiveColor")) {
            builder1.q(legacyMetadStore.getInt("PositiveColor", R.color.bull_candle), KEY_CL_POSITIVE_FILL);
        }
        if (legacyMetadStore.contains("NegativeFrameColor")) {
            builder1.q(legacyMetadStore.getInt("NegativeFrameColor", R.color.bear_candle), KEY_CL_NEGATIVE_FRAME);
        }
        if (legacyMetadStore.contains("NegativeColor")) {
            builder1.q(legacyMetadStore.getInt("NegativeColor", R.color.bear_candle), KEY_CL_NEGATIVE_FILL);
        }
        if (legacyMetadStore.contains("CrossLineColor")) {
            builder1.q(legacyMetadStore.getInt("CrossLineColor", Color.YELLOW), KEY_CONCURRENT_LINE);
        }
        if (legacyMetadStore.contains("header_detail")) {
            builder1.r(legacyMetadStore.getBoolean("header_detail", true), KEY_IS_SHOW_TECHNICAL_DETAIL);
        }
        if (legacyMetadStore.contains("average_price")) {
            builder1.r(legacyMetadStore.getBoolean("average_price", true), KEY_IS_SHOW_AVERAGE_PRICE);
        }
        if (legacyMetadStore.contains("is_trend_line_magnifier")) {
            builder1.r(legacyMetadStore.getBoolean("is_trend_line_magnifier", true), KEY_IS_SHOW_TREND_LINE_MAGNIFIER);
        }
        if (legacyMetadStore.contains("ChartOrderSetting")) {
            builder1.r(legacyMetadStore.getBoolean("ChartOrderSetting", false), CHART_ORDER_SETTING);
        }
        if (legacyMetadStore.contains("autosettlement_confirmation")) {
            builder1.r(legacyMetadStore.getBoolean("autosettlement_confirmation", true), AUTO_SETTLEMENT_CONFIRMATION);
        }
        if (legacyMetadStore.contains("autosettlement")) {
            builder1.r(legacyMetadStore.getBoolean("autosettlement", true), AUTO_SETTLEMENT);
        }
        try {
            // Replaces chart_common wholesale, so any chart_common already in mainData is lost. A
            // failure of putOpt is ignored.
            mainData.putOpt("chart_common", (JSONObject) builder1.b);
        } catch (JSONException e) {
        }
        // read again from the imported values, not those cached before the import
        this.commonSettings = null;

        builder1.a();

        // codes of the technicals shown on the chart screens
        HashSet<Integer> multiChartTechnicalTypeCodes = new HashSet<>();

        // Holds the technical codes for one screen, or for one shared setting, at a time. It is
        // filled from multiChartTechnicalTypeCodes for the single screen and reset after each use.
        JSONArray mainChartLines = new JSONArray();
        JsonListBuilder mainChartArrayBuilder = new JsonListBuilder(15, mainChartLines);
        // technical settings
        JSONArray technicals = new JSONArray();

        // The single screen can have up to three trend technicals. A missing or unknown code is
        // skipped, and a kind that repeats is stored only once by the set.
        String[] mainChartTechnicalsCodeKeys = new String[] {"trendType", "trendType_2nd", "trendType_3rd"};
        for (String mainChartTechnicalsCodeKey : mainChartTechnicalsCodeKeys) {
            try {
                TechnicalKind kind = trendKindFromCode(src.getInt(mainChartTechnicalsCodeKey));
                if (kind != null) {
                    multiChartTechnicalTypeCodes.add(kind.code);
                }
            } catch (JSONException ignored) {
            }
        }

        // sma
        {
            // Every technical block below follows the same rules. optJSONObject yields null for a
            // missing or non-object entry, and an empty object is skipped as well. Any missing
            // field throws JSONException, which drops that whole technical, logs it, and appends
            // its text to errors. The technical is added to technicals only after all its params
            // are built.
            JSONObject sma = src.optJSONObject("sma");
            if (sma != null && sma.length() > 0) {
                try {
                    JSONObject filledSma = new JSONObject();
                    // The kind and params go into filledSma. The line entries are assembled in the
                    // separate object behind the builder and appended to params one at a time.
                    JSONObject _filledSma = new JSONObject();
                    JsonObjectBuilder builder = new JsonObjectBuilder(_filledSma);
                    JSONArray params = new JSONArray();
                    try {
                        filledSma.putOpt("kind", TechnicalKind.SMA.code);
                    } catch (JSONException e3) {
                    }

                    // spanA, spanB and spanC take the short, medium and long fields of the legacy
                    // sma entry, in that order. p gets the clamped value, c the opaque colour, e
                    // the shown flag and l the line type int.
                    builder.r("spanA", "id");
                    builder.r(clampPeriod(sma, "shortValue"), "p");
                    builder.q(readColorArgb("shortColor", sma), "c");
                    builder.r(sma.getBoolean("shortShow"), "e");
                    builder.q(sma.getInt("shortLineType"), "l");
                    params.put((JSONObject) builder.b);
                    builder.a();

                    builder.r("spanB", "id");
                    builder.r(clampPeriod(sma, "mediumValue"), "p");
                    builder.q(readColorArgb("mediumColor", sma), "c");
                    builder.r(sma.getBoolean("mediumShow"), "e");
                    builder.q(sma.getInt("mediumLineType"), "l");
                    params.put((JSONObject) builder.b);
                    builder.a();

                    builder.r("spanC", "id");
                    builder.r(clampPeriod(sma, "longValue"), "p");
                    builder.q(readColorArgb("longColor", sma), "c");
                    builder.r(sma.getBoolean("longShow"), "e");
                    builder.q(sma.getInt("longLineType"), "l");
                    params.put((JSONObject) builder.b);

                    try {
                        filledSma.putOpt("params", params);
                    } catch (JSONException ignored) {
                    }
                    technicals.put(filledSma);
                } catch (JSONException e4) {
                    AppLogger.errorWithThrowable(TAG, e4.toString(), e4);
                    this.errors.add(e4.toString());
                }
            }
        }

        // esma
        {
            // The legacy key is "ema", but the result is stored as TechnicalKind.ESMA, with the
            // same three-span layout as sma.
            JSONObject eSma = src.optJSONObject("ema");
            if (eSma != null && eSma.length() > 0) {
                try {
                    JSONObject filledESma = new JSONObject();
                    JSONObject _filledESma = new JSONObject();
                    JsonObjectBuilder builder = new JsonObjectBuilder(_filledESma);
                    JSONArray params = new JSONArray();
                    try {
                        filledESma.putOpt("kind", TechnicalKind.ESMA.code);
                    } catch (JSONException ignored) {
                    }

                    builder.r("spanA", "id");
                    builder.r(clampPeriod(eSma, "shortValue"), "p");
                    builder.q(readColorArgb("shortColor", eSma), "c");
                    builder.r(eSma.getBoolean("shortShow"), "e");
                    builder.q(eSma.getInt("shortLineType"), "l");
                    params.put((JSONObject) builder.b);
                    builder.a();

                    builder.r("spanB", "id");
                    builder.r(clampPeriod(eSma, "mediumValue"), "p");
                    builder.q(readColorArgb("mediumColor", eSma), "c");
                    builder.r(eSma.getBoolean("mediumShow"), "e");
                    builder.q(eSma.getInt("mediumLineType"), "l");
                    params.put((JSONObject) builder.b);
                    builder.a();

                    builder.r("spanC", "id");
                    builder.r(clampPeriod(eSma, "longValue"), "p");
                    builder.q(readColorArgb("longColor", eSma), "c");
                    builder.r(eSma.getBoolean("longShow"), "e");
                    builder.q(eSma.getInt("longLineType"), "l");
                    params.put((JSONObject) builder.b);

                    try {
                        filledESma.putOpt("params", params);
                    } catch (JSONException ignored) {
                    }

                    technicals.put(filledESma);
                } catch (JSONException e5) {
                    AppLogger.errorWithThrowable(TAG, e5.toString(), e5);
                    this.errors.add(e5.toString());
                }
            }
        }

        // bollingerbands
        {
            JSONObject bollingerBands = src.optJSONObject("bollingerbands");
            if (bollingerBands != null && bollingerBands.length() > 0) {
                try{
                    // kind
                    JSONObject filledBollingerBands = new JSONObject();
                    JSONObject _filledBBand = new JSONObject();
                    JsonObjectBuilder builder = new JsonObjectBuilder(_filledBBand);

                    // params
                    JSONArray params = new JSONArray();

                    // 中心線
                    {
                        try {
                            filledBollingerBands.putOpt("kind", TechnicalKind.BOLLINGERBANDS.code);
                        } catch (JSONException ignored) {
                        }

                        // The kijyun entry is always written as shown, and its value is clamped.
                        // The three sigma values below are copied as strings without clamping.
                        builder.r("kijyun", "id");
                        builder.r(clampPeriod(bollingerBands, "stdValue"), "p");
                        builder.q(readColorArgb("stdColor", bollingerBands), "c");
                        builder.r(true, "e");
                        builder.q(bollingerBands.getInt("stdLineType"), "l");
                        params.put((JSONObject) builder.b);
                        builder.a();
                    }

                    {
                        // Only sigmaA takes its shown flag from the source. sigmaB and sigmaC are
                        // always written as shown.
                        builder.r("sigmaA", "id");
                        builder.r(bollingerBands.getString("preAValue"), "p");
                        builder.q(readColorArgb("preAColor", bollingerBands), "c");
                        builder.r(bollingerBands.getBoolean("preAShow"), "e");
                        builder.q(bollingerBands.getInt("preALineType"), "l");
                        params.put((JSONObject) builder.b);
                        builder.a();

                        builder.r("sigmaB", "id");
                        builder.r(bollingerBands.getString("preBValue"), "p");
                        builder.q(readColorArgb("preBColor", bollingerBands), "c");
                        builder.r(true, "e");
                        builder.q(bollingerBands.getInt("preBLineType"), "l");
                        params.put((JSONObject) builder.b);
                        builder.a();

                        builder.r("sigmaC", "id");
                        builder.r(bollingerBands.getString("preCValue"), "p");
                        builder.q(readColorArgb("preCColor", bollingerBands), "c");
                        builder.r(true, "e");
                        builder.q(bollingerBands.getInt("preCLineType"), "l");
                        params.put((JSONObject) builder.b);
                        builder.a();
                    }

                    // band fills
                    {
                        // None of the three fill entries come from the legacy file. They use fixed
                        // colours, and all three are written as hidden.
                        builder.r("sigmaAFill", "id");
                        builder.q(Color.rgb(0, 128, 255), "c");
                        builder.r(false, "e");
                        params.put((JSONObject) builder.b);
                        builder.a();

                        builder.r("sigmaBFill", "id");
                        builder.q(Color.rgb(102, 179, 255), "c");
                        builder.r(false, "e");
                        params.put((JSONObject) builder.b);
                        builder.a();

                        builder.r("sigmaCFill", "id");
                        builder.q(Color.rgb(160, 176, 255), "c");
                        builder.r(false, "e");
                        params.put((JSONObject) builder.b);
                    }

                    try {
                        filledBollingerBands.putOpt("params", params);
                    } catch (JSONException ignored) {
                    }
                    technicals.put(filledBollingerBands);
                } catch (JSONException e7) {
                    AppLogger.errorWithThrowable(TAG, e7.toString(), e7);
                    this.errors.add(e7.toString());
                }
            }
        }

        // ichimoku
        {
            JSONObject ichimoku = src.optJSONObject("ichimoku");
            if (ichimoku != null && ichimoku.length() > 0) {
                try {
                    JSONObject filledIchimoku = new JSONObject();
                    JSONObject _filledIchimoku = new JSONObject();
                    JsonObjectBuilder builder = new JsonObjectBuilder(_filledIchimoku);
                    JSONArray params = new JSONArray();
                    // The ichimoku entries are appended through arrayBuilder rather than with
                    // params.put, and the array it holds becomes params. All five lines are
                    // written as shown.
                    JsonListBuilder arrayBuilder = new JsonListBuilder(15, params);

                    {
                        try {
                            filledIchimoku.putOpt("kind", TechnicalKind.ICHIMOKU.code);
                        } catch (JSONException ignored) {
                        }
                    }

                    {
                        // kijyun
                        builder.r("kijyun", "id");
                        builder.r(clampPeriod(ichimoku, "stdValue"), "p");
                        builder.q(readColorArgb("stdColor", ichimoku), "c");
                        builder.r(true, "e");
                        builder.q(ichimoku.getInt("stdLineType"), "l");
                        arrayBuilder.add(builder);
                        builder.a();

                        // tenkan
                        builder.r("tenkan", "id");
                        builder.r(clampPeriod(ichimoku, "turnValue"), "p");
                        builder.q(readColorArgb("turnColor", ichimoku), "c");
                        builder.r(true, "e");
                        builder.q(ichimoku.getInt("turnLineType"), "l");
                        arrayBuilder.add(builder);
                        builder.a();

                        // leading span 1
                        builder.r("spanA", "id");
                        builder.r(clampPeriod(ichimoku, "precedind1stValue"), "p");
                        builder.q(readColorArgb("precedind1stColor", ichimoku), "c");
                        builder.r(true, "e");
                        builder.q(ichimoku.getInt("precedind1stLineType"), "l");
                        arrayBuilder.add(builder);
                        builder.a();

                        // leading span 2
                        builder.r("spanB", "id");
                        builder.r(clampPeriod(ichimoku, "precedind2ndValue"), "p");
                        builder.q(readColorArgb("precedind2ndColor", ichimoku), "c");
                        builder.r(true, "e");
                        builder.q(ichimoku.getInt("precedind2ndLineType"), "l");
                        arrayBuilder.add(builder);
                        builder.a();

                        // delayed
                        builder.r("tikou", "id");
                        builder.r(clampPeriod(ichimoku, "delayValue"), "p");
                        builder.q(readColorArgb("delayColor", ichimoku), "c");
                        builder.r(true, "e");
                        builder.q(ichimoku.getInt("delayLineType"), "l");
                        arrayBuilder.add(builder);
                        builder.a();

                        // cloud
                        builder.r("cloud", "id");
                        // The cloud entry holds only a shown flag. Its two fill colours follow as
                        // separate cloud1 and cloud2 entries.
                        builder.r(ichimoku.getBoolean("cloudShow"), "e");
                        arrayBuilder.add(builder);
                        builder.a();

                        // cloud fill1
                        builder.r("cloud1", "id");
                        builder.q(readColorArgb("fillColor1", ichimoku), "c");
                        arrayBuilder.add(builder);
                        builder.a();

                        // cloud fill2
                        builder.r("cloud2", "id");
                        builder.q(readColorArgb("fillColor2", ichimoku), "c");
                        arrayBuilder.add(builder);
                    }

                    try {
                        filledIchimoku.putOpt("params", (JSONArray) arrayBuilder.array);
                    } catch (JSONException e) {
                    }

                    technicals.put(filledIchimoku);
                } catch (JSONException e7) {
                    AppLogger.errorWithThrowable(TAG, e7.toString(), e7);
                    this.errors.add(e7.toString());
                }
            }
        }

        // parabolic
        {
            // Parabolic entries have no line types. init, limit and acc pass through
            // clampSmoothing, and the buy and sell colours come from the buyColor2 and sellColor2
            // fields.
            JSONObject parabolic = src.optJSONObject("parabolic");
            if (parabolic != null && parabolic.length() > 0) {
                JSONObject filledParabolic;
                JSONObject _filledParabolic;
                JsonObjectBuilder builder;
                JSONArray params;
                try {
                    filledParabolic = new JSONObject();
                    _filledParabolic = new JSONObject();
                    builder = new JsonObjectBuilder(_filledParabolic);
                    params = new JSONArray();
                    int kind = TechnicalKind.PARABOLIC.code;
                    try {
                        filledParabolic.putOpt("kind", kind);
                    } catch (JSONException e7) {
                    }
                    builder.r("init", "id");
                    builder.r(clampSmoothing(parabolic, "initValue"), "p");
                    params.put((JSONObject) builder.b);
                    builder.a();

                    builder.r("limit", "id");
                    builder.r(clampSmoothing(parabolic, "maxValue"), "p");
                    params.put((JSONObject) builder.b);
                    builder.a();

                    builder.r("buy", "id");
                    builder.r(true, "e");
                    builder.q(readColorArgb("buyColor2", parabolic), "c");
                    params.put((JSONObject) builder.b);
                    builder.a();

                    builder.r("Sell", "id");
                    builder.r(true, "e");
                    builder.q(readColorArgb("sellColor2", parabolic), "c");
                    params.put((JSONObject) builder.b);
                    builder.a();

                    builder.r("acc", "id");
                    builder.r(clampSmoothing(parabolic, "accelerationValue"), "p");
                    params.put((JSONObject) builder.b);

                    try {
                        filledParabolic.putOpt("params", params);
                    } catch (JSONException e) {
                    }

                    technicals.put(filledParabolic);
                } catch (JSONException e7) {
                    AppLogger.errorWithThrowable(TAG, e7.toString(), e7);
                    this.errors.add(e7.toString());
                }
            }
        }

        // spanmodel
        {
            // The span model has two spans with their own shown flags, a cloud flag with separate
            // up and down cloud colours, and a tikou line built from the ichikou fields.
            JSONObject spanModel = src.optJSONObject("spanmodel");
            if (spanModel != null && spanModel.length() > 0) {
                JSONObject filledSpanModel;
                JSONObject _filledSpanModel;
                JsonObjectBuilder builder;
                JSONArray params;
                try {
                    filledSpanModel = new JSONObject();
                    _filledSpanModel = new JSONObject();
                    builder = new JsonObjectBuilder(_filledSpanModel);
                    params = new JSONArray();
                    int kind = TechnicalKind.SPANMODEL.code;
                    try {
                        filledSpanModel.putOpt("kind", kind);
                    } catch (JSONException e7) {
                    }

                    builder.r("spanA", "id");
                    builder.r(clampPeriod(spanModel, "aValue"), "p");
                    builder.q(readColorArgb("aColor", spanModel), "c");
                    builder.r(spanModel.getBoolean("aShow"), "e");
                    builder.q(spanModel.getInt("aLineType"), "l");
                    params.put((JSONObject) builder.b);
                    builder.a();

                    builder.r("spanB", "id");
                    builder.r(clampPeriod(spanModel, "bValue"), "p");
                    builder.q(readColorArgb("bColor", spanModel), "c");
                    builder.r(spanModel.getBoolean("bShow"), "e");
                    builder.q(spanModel.getInt("bLineType"), "l");
                    params.put((JSONObject) builder.b);
                    builder.a();

                    builder.r("cloud", "id");
                    builder.r(spanModel.getBoolean("cloudShow"), "e");
                    params.put((JSONObject) builder.b);
                    builder.a();

                    builder.r("cloud1", "id");
                    builder.q(readColorArgb("cloudUpColor", spanModel), "c");
                    params.put((JSONObject) builder.b);
                    builder.a();

                    builder.r("cloud2", "id");
                    builder.q(readColorArgb("cloudDownColor", spanModel), "c");
                    params.put((JSONObject) builder.b);
                    builder.a();

                    builder.r("tikou", "id");
                    builder.r(clampPeriod(spanModel, "ichikouValue"), "p");
                    builder.q(readColorArgb("ichikouColor", spanModel), "c");
                    builder.r(spanModel.getBoolean("ichikouShow"), "e");
                    builder.q(spanModel.getInt("ichikouLineType"), "l");
                    params.put((JSONObject) builder.b);

                    try {
                        filledSpanModel.putOpt("params", params);
                    } catch (JSONException e) {
                    }

                    technicals.put(filledSpanModel);
                } catch (JSONException e7) {
                    AppLogger.errorWithThrowable(TAG, e7.toString(), e7);
                    this.errors.add(e7.toString());
                }
            }
        }

        // superbollingerbands
        {
            // Super Bollinger bands have a tp line, three sigma entries and a tikou line. Only tp
            // and tikou carry a clamped p value.
            JSONObject superBollingerBands = src.optJSONObject("superbollingerbands");
            if (superBollingerBands != null && superBollingerBands.length() > 0) {
                try {
                    // kind
                    JSONObject filledSBband = new JSONObject();
                    JSONObject _filledSBBand = new JSONObject();
                    JsonObjectBuilder builder = new JsonObjectBuilder(_filledSBBand);

                    // params
                    JSONArray params = new JSONArray();

                    try {
                        filledSBband.putOpt("kind", TechnicalKind.SBOLLINGER.code);
                    } catch (JSONException ignored) {
                    }

                    builder.r("tp", "id");
                    builder.r(clampPeriod(superBollingerBands, "tpValue"), "p");
                    builder.q(readColorArgb("tpColor", superBollingerBands), "c");
                    builder.r(superBollingerBands.getBoolean("tpShow"), "e");
                    builder.q(superBollingerBands.getInt("tpLineType"), "l");
                    params.put((JSONObject) builder.b);
                    builder.a();

                    // sigma
                    builder.r("sigma1", "id");
                    builder.q(readColorArgb("prePlus1Color", superBollingerBands), "c");
                    builder.r(superBollingerBands.getBoolean("prePlus3Show"), "e");
                    builder.q(superBollingerBands.getInt("pre1LineType"), "l");
                    params.put((JSONObject) builder.b);
                    builder.a();

                    // sigma
                    builder.r("sigma2", "id");
                    builder.q(readColorArgb("prePlus2Color", superBollingerBands), "c");
                    builder.r(superBollingerBands.getBoolean("prePlus2Show"), "e");
                    builder.q(superBollingerBands.getInt("pre2LineType"), "l");
                    params.put((JSONObject) builder.b);
                    builder.a();

                    // sigma
                    builder.r("sigma3", "id");
                    builder.q(readColorArgb("prePlus3Color", superBollingerBands), "c");
                    builder.r(superBollingerBands.getBoolean("prePlus1Show"), "e");
                    builder.q(superBollingerBands.getInt("pre3LineType"), "l");
                    params.put((JSONObject) builder.b);
                    builder.a();

                    // tikou
                    builder.r("tikou", "id");
                    builder.r(clampPeriod(superBollingerBands, "ichikouValue"), "p");
                    builder.q(readColorArgb("ichikouColor", superBollingerBands), "c");
                    builder.r(superBollingerBands.getBoolean("ichikouShow"), "e");
                    builder.q(superBollingerBands.getInt("ichikouLineType"), "l");
                    params.put((JSONObject) builder.b);

                    try {
                        filledSBband.putOpt("params", params);
                    } catch (JSONException ignored) {
                    }
                    technicals.put(filledSBband);
                } catch (JSONException e7) {
                    AppLogger.errorWithThrowable(TAG, e7.toString(), e7);
                    this.errors.add(e7.toString());
                }
            }
        }

        // Oscillator codes go into the same set as the trend codes, so the single screen's
        // technical list can hold both.
        String[] oscillatorsCodeKeys = new String[] {"oscillatorType", "oscillatorType2"};
        for (String oscillatorsCodeKey : oscillatorsCodeKeys) {
            try {
                TechnicalKind kind = oscillatorKindFromCode(src.getInt(oscillatorsCodeKey));
                if (kind != null) {
                    multiChartTechnicalTypeCodes.add(kind.code);
                }
            } catch (JSONException ignored) {
            }
        }

        // Fixes the output order: all trend kinds first, then the oscillators, whatever the order
        // of the legacy keys. Example: trendType 4, trendType_2nd 1 and oscillatorType 2 give SMA,
        // BOLLINGERBANDS, RSI.
        TechnicalKind[] rawValues = new TechnicalKind[] {
                TechnicalKind.SMA,
                TechnicalKind.ESMA,
                TechnicalKind.BOLLINGERBANDS,
                TechnicalKind.ICHIMOKU,
                TechnicalKind.PARABOLIC,
                TechnicalKind.SPANMODEL,
                TechnicalKind.SBOLLINGER,
                TechnicalKind.STOCHASTICS,
                TechnicalKind.RSI,
                TechnicalKind.MACD,
                TechnicalKind.DMI,
                TechnicalKind.HEIKIN,
                TechnicalKind.RCI,
        };

        // Needs the set to be complete, which is why this loop runs after both code loops have
        // filled it.
        for (TechnicalKind rawValue : rawValues) {
            if (multiChartTechnicalTypeCodes.contains(rawValue.code)) {
                ((JSONArray) mainChartArrayBuilder.array).put(rawValue.code);
            }
        }

        // Stoch
        {
            // The stochastics k and d entries take their values, colours and line types from the
            // source, and both are written as shown.
            JSONObject stochastics = src.optJSONObject("stochastics");
            if (stochastics != null && stochastics.length() > 0) {
                try {
                    JSONObject filledStochastics = new JSONObject();
                    JSONObject _filledStochastics = new JSONObject();
                    JsonObjectBuilder builder = new JsonObjectBuilder(_filledStochastics);
                    JSONArray params = new JSONArray();

                    try {
                        filledStochastics.putOpt("kind", TechnicalKind.STOCHASTICS.code);
                    } catch (JSONException ignored) {
                    }

                    builder.r("k", "id");
                    builder.r(clampPeriod(stochastics, "kValue"), "p");
                    builder.q(readColorArgb("kColor", stochastics), "c");
                    builder.r(true, "e");
                    builder.q(stochastics.getInt("kLineType"), "l");
                    params.put((JSONObject) builder.b);
                    builder.a();

                    builder.r("d", "id");
                    builder.r(clampPeriod(stochastics, "dValue"), "p");
                    builder.q(readColorArgb("dColor", stochastics), "c");
                    builder.r(true, "e");
                    builder.q(stochastics.getInt("dLineType"), "l");
                    params.put((JSONObject) builder.b);
                    builder.a();

                    builder.r("slowD", "id");
                    builder.r("3", "p");
                    builder.q(Color.rgb(0xFF, 0x66, 0), "c");
                    builder.r(false, "e");
                    builder.q(ChartEnums.LineType.LINE.code, "l");

                    try {
                        filledStochastics.putOpt("params", params);
                    } catch (JSONException ignored) {
                    }

                    technicals.put(filledStochastics);
                } catch (JSONException e7) {
                    AppLogger.errorWithThrowable(TAG, e7.toString(), e7);
                    this.errors.add(e7.toString());
                }
            }
        }

        // RSI
        {
            // Only the spanC entry is read from the legacy rsi object. spanA with "14", spanB with
            // "25" and calcType with "0" are fixed values.
            JSONObject rsi = src.optJSONObject("rsi");
            if (rsi != null && rsi.length() > 0) {
                try {
                    JSONObject filledRsi = new JSONObject();
                    JSONObject _filledRsi = new JSONObject();
                    JsonObjectBuilder builder = new JsonObjectBuilder(_filledRsi);
                    JSONArray params = new JSONArray();

                    try {
                        filledRsi.putOpt("kind", TechnicalKind.RSI.code);
                    } catch (JSONException ignored) {
                    }

                    builder.r("spanA", "id");
                    builder.r("14", "p");
                    builder.q(Color.rgb(0x99, 0, 0xFF), "c");
                    builder.r(true, "e");
                    builder.q(ChartEnums.LineType.LINE.code, "l");
                    params.put((JSONObject) builder.b);
                    builder.a();

                    builder.r("spanB", "id");
                    builder.r("25", "p");
                    builder.q(Color.rgb(0, 0xCC, 0), "c");
                    builder.r(false, "e");
                    builder.q(ChartEnums.LineType.LINE.code, "l");
                    params.put((JSONObject) builder.b);
                    builder.a();

                    builder.r("spanC", "id");
                    builder.r(clampPeriod(rsi, "periodValue"), "p");
                    builder.q(readColorArgb("periodColor", rsi), "c");
                    builder.r(true, "e");
                    builder.q(rsi.getInt("periodLineType"), "l");
                    params.put((JSONObject) builder.b);
                    builder.a();

                    builder.r("calcType", "id");
                    builder.r("0", "p");
                    params.put((JSONObject) builder.b);

                    try {
                        filledRsi.putOpt("params", params);
                    } catch (JSONException ignored) {
                    }

                    technicals.put(filledRsi);
                } catch (JSONException e7) {
                    AppLogger.errorWithThrowable(TAG, e7.toString(), e7);
                    this.errors.add(e7.toString());
                }
            }
        }

        // MACD
        {
            JSONObject macd = src.optJSONObject("macd");
            if (macd != null && macd.length() > 0) {
                try {
                    JSONObject _filledMacd = new JSONObject();
                    JSONObject filledMacd = new JSONObject();
                    // Here the builder wraps filledMacd, while the kind and params are written to
                    // _filledMacd. _filledMacd is the object that is added to technicals.
                    JsonObjectBuilder builder = new JsonObjectBuilder(filledMacd);
                    JSONArray params = new JSONArray();
                    JsonListBuilder arrayBuilder = new JsonListBuilder(15, params);

                    {
                        // kind
                        try {
                            _filledMacd.putOpt("kind", TechnicalKind.MACD.code);
                        } catch (JSONException ignored) {
                        }
                    }

                    {
                        // ema A
                        builder.r("emaA", "id");
                        // Only the two ema periods, the macd line and the heikatu line come from
                        // the source. The kairi entries use fixed grey colours.
                        builder.r(clampPeriod(macd, "shortValue"), "p");
                        arrayBuilder.add(builder);
                        builder.a();

                        // ema b
                        builder.r("emab", "id");
                        builder.r(clampPeriod(macd, "longValue"), "p");
                        arrayBuilder.add(builder);
                        builder.a();

                        // macd line
                        builder.r("macd", "id");
                        builder.q(readColorArgb("color", macd), "c");
                        builder.r(true, "e");
                        builder.q(macd.getInt("macdLineType"), "l");
                        arrayBuilder.add(builder);
                        builder.a();

                        // heikatu line
                        builder.r("heikatu", "id");
                        builder.r(clampPeriod(macd, "signalValue"), "p");
                        builder.q(readColorArgb("signalColor", macd), "c");
                        builder.r(true, "e");
                        builder.q(macd.getInt("signalLineType"), "l");
                        arrayBuilder.add(builder);
                        builder.a();

                        // kairi Line
                        builder.r("kairi", "id");
                        builder.r(true, "e");
                        arrayBuilder.add(builder);
                        builder.a();

                        // kairi up
                        builder.r("kairiU", "id");
                        builder.q(Color.rgb(0x99, 0x99, 0x99), "c");
                        arrayBuilder.add(builder);
                        builder.a();

                        // kairi up Fill
                        builder.r("kairiUFill", "id");
                        builder.q(Color.rgb(0x99, 0x99, 0x99), "c");
                        arrayBuilder.add(builder);
                        builder.a();

                        // kairi down
                        builder.r("kairiD", "id");
                        builder.q(Color.rgb(128, 128, 128), "c");
                        arrayBuilder.add(builder);
                        builder.a();

                        // kairi down Fill
                        builder.r("kairiDFill", "id");
                        builder.q(Color.rgb(128, 128, 128), "c");
                        arrayBuilder.add(builder);
                    }

                    try {
                        _filledMacd.putOpt("params", (JSONArray) arrayBuilder.array);
                    } catch (JSONException ignored) {
                    }

                    technicals.put(_filledMacd);
                } catch (JSONException e7) {
                    AppLogger.errorWithThrowable(TAG, e7.toString(), e7);
                    this.errors.add(e7.toString());
                }
            }
        }

        // DMI
        {
            // For DMI, the pdi, adx and adxr values are clamped, and the -DI entry has no value of
            // its own. Only adxr takes its shown flag from the source.
            JSONObject dmi = src.optJSONObject("dmi");
            if (dmi != null && dmi.length() > 0) {
                try {
                    //Kind dmi
                    JSONObject filledDmi = new JSONObject();
                    JSONObject _filledDmi = new JSONObject();
                    JsonObjectBuilder builder = new JsonObjectBuilder(_filledDmi);
                    JSONArray params = new JSONArray();

                    try {
                        filledDmi.putOpt("kind", TechnicalKind.DMI.code);
                    } catch (JSONException ignored) {
                    }

                    {
                        // dmi +DI
                        builder.r("pdi", "id");
                        builder.r(clampPeriod(dmi, "pdiValue"), "p");
                        builder.q(readColorArgb("pdiColor", dmi), "c");
                        builder.r(true, "e");
                        builder.q(dmi.getInt("pdiLineType"), "l");
                        params.put((JSONObject) builder.b);
                        builder.a();

                        // dmi -DI
                        builder.r("-DI", "id");
                        builder.q(readColorArgb("mdiColor", dmi), "c");
                        builder.r(true, "e");
                        builder.q(dmi.getInt("mdiLineType"), "l");
                        params.put((JSONObject) builder.b);
                        builder.a();

                        // Adx
                        builder.r("adx", "id");
                        builder.r(clampPeriod(dmi, "adxValue"), "p");
                        builder.q(readColorArgb("adxColor", dmi), "c");
                        builder.r(true, "e");
                        builder.q(dmi.getInt("adxLineType"), "l");
                        params.put((JSONObject) builder.b);
                        builder.a();

                        // Adxr
                        builder.r("adxr", "id");
                        builder.r(clampPeriod(dmi, "adxrValue"), "p");
                        builder.q(readColorArgb("adxrColor", dmi), "c");
                        builder.r(dmi.getBoolean("adxrShow"), "e");
                        builder.q(dmi.getInt("adxrLineType"), "l");
                        params.put((JSONObject) builder.b);
                    }

                    try {
                        filledDmi.putOpt("params", params);
                    } catch (JSONException ignored) {
                    }

                    technicals.put(filledDmi);
                } catch (JSONException e7) {
                    AppLogger.errorWithThrowable(TAG, e7.toString(), e7);
                    this.errors.add(e7.toString());

                }
            }
        }

        // rci
        {
            // RCI uses the same three-span layout as sma, with a shown flag for each span.
            JSONObject rci = src.optJSONObject("rci");
            if (rci != null && rci.length() > 0) {
                try {
                    JSONObject filledRci = new JSONObject();
                    JSONObject _filledRci = new JSONObject();
                    JsonObjectBuilder builder = new JsonObjectBuilder(_filledRci);
                    JSONArray params = new JSONArray();

                    try {
                        filledRci.putOpt("kind", TechnicalKind.RCI.code);
                    } catch (JSONException ignored) {
                    }

                    {
                        builder.r("spanA", "id");
                        builder.r(clampPeriod(rci, "shortValue"), "p");
                        builder.q(readColorArgb("shortColor", rci), "c");
                        builder.r(rci.getBoolean("shortShow"), "e");
                        builder.q(rci.getInt("shortLineType"), "l");
                        params.put((JSONObject) builder.b);
                        builder.a();

                        builder.r("spanB", "id");
                        builder.r(clampPeriod(rci, "mediumValue"), "p");
                        builder.q(readColorArgb("mediumColor", rci), "c");
                        builder.r(rci.getBoolean("mediumShow"), "e");
                        builder.q(rci.getInt("mediumLineType"), "l");
                        params.put((JSONObject) builder.b);
                        builder.a();

                        builder.r("spanC", "id");
                        builder.r(clampPeriod(rci, "longValue"), "p");
                        builder.q(readColorArgb("longColor", rci), "c");
                        builder.r(rci.getBoolean("longShow"), "e");
                        builder.q(rci.getInt("longLineType"), "l");
                        params.put((JSONObject) builder.b);
                    }

                    try {
                        filledRci.putOpt("params", params);
                    } catch (JSONException ignored) {
                    }

                    technicals.put(filledRci);
                } catch (JSONException e7) {
                    AppLogger.errorWithThrowable(TAG, e7.toString(), e7);
                    this.errors.add(e7.toString());
                }
            }
        }

        try {
            // Written even when the array is empty, so an existing technical_setting in mainData
            // is always replaced by the converted list, in the order of the blocks above.
            mainData.putOpt("technical_setting", technicals);
        } catch (JSONException ignored) {
        }

        // chart screens
        JSONObject proxyMultichart = new JSONObject();
        // multichartBuilder assembles one screen set at a time, for chart_screen01, 02 and 04.
        // screenBuilder builds a single screen, and paramsBuilder builds the list of screens for
        // the current set.
        JsonObjectBuilder multichartBuilder = new JsonObjectBuilder(proxyMultichart);

        JSONObject proxyScreen = new JSONObject();
        JsonObjectBuilder screenBuilder = new JsonObjectBuilder(proxyScreen);

        JSONArray paramsArray = new JSONArray();
        JsonListBuilder paramsBuilder = new JsonListBuilder(15, paramsArray);

        // single screen
        try {
            // Needs currencypair, interval and bidAsk. If any of them is missing, the rest of this
            // block is skipped and chart_screen01 is not written.
            screenBuilder.q(src.getInt("currencypair"), "cpcode");
            screenBuilder.q(src.getInt("interval"), "ashitype");
            screenBuilder.q(convertMakingType(src.getInt("bidAsk")), "makingtype");

            // The single screen receives every technical code collected above, in the fixed
            // trend-then-oscillator order.
            screenBuilder.t("technicals", mainChartArrayBuilder);
            mainChartArrayBuilder.reset();
            paramsBuilder.add(screenBuilder);
            screenBuilder.a();

            multichartBuilder.t("individuals", paramsBuilder);
            paramsBuilder.reset();
            try {
                mainData.putOpt("chart_screen01", (JSONObject) multichartBuilder.b);
            } catch (JSONException ignored) {
            }
            multichartBuilder.a();
        } catch (JSONException e9) {
            AppLogger.errorWithThrowable(TAG, e9.toString(), e9);
        }

        // two screens
        try {
            // In the two-screen layout, each screen gets its own pair, interval and making type,
            // plus at most one trend technical from multitrendType1st or multitrendType2nd.
            screenBuilder.q(src.getInt("currencypair2_1"), "cpcode");
            screenBuilder.q(src.getInt("interval2_1"), "ashitype");
            screenBuilder.q(convertMakingType(src.getInt("bidAsk2_1")), "makingtype");
            {
                TechnicalKind kind = trendKindFromCode(src.getInt("multitrendType1st"));
                if (kind != null) {
                    ((JSONArray) mainChartArrayBuilder.array).put(kind.code);
                }
            }
            screenBuilder.t("technicals", mainChartArrayBuilder);
            mainChartArrayBuilder.reset();
            paramsBuilder.add(screenBuilder);
            screenBuilder.a();

            screenBuilder.q(src.getInt("currencypair2_2"), "cpcode");
            screenBuilder.q(src.getInt("interval2_2"), "ashitype");
            screenBuilder.q(convertMakingType(src.getInt("bidAsk2_2")), "makingtype");

            {
                TechnicalKind kind = trendKindFromCode(src.getInt("multitrendType2nd"));
                if (kind != null) {
                    ((JSONArray) mainChartArrayBuilder.array).put(kind.code);
                }
            }
            screenBuilder.t("technicals", mainChartArrayBuilder);
            mainChartArrayBuilder.reset();
            paramsBuilder.add(screenBuilder);
            screenBuilder.a();

            multichartBuilder.t("individuals", paramsBuilder);
            paramsBuilder.reset();
        } catch (JSONException e9) {
            AppLogger.errorWithThrowable(TAG, e9.toString(), e9);
        }

        // A shared-setting flag is enabled only when it equals 1; any other int stores false. The
        // has checks leave out missing keys, but a non-numeric value still throws out of the
        // method.
        if (src.has("sharedpairflag2")) {
            multichartBuilder.r(src.getInt("sharedpairflag2") == 1, "enabledSharedCp");
        }
        if (src.has("sharedpair2")) {
            multichartBuilder.q(src.getInt("sharedpair2"), "sharedCp");
        }
        if (src.has("sharedintervalflag2")) {
            multichartBuilder.r(src.getInt("sharedintervalflag2") == 1, "enabledSharedAshiType");
        }
        if (src.has("sharedinterval2")) {
            multichartBuilder.q(src.getInt("sharedinterval2"), "sharedAshiType");
        }
        if (src.has("sharedmakingflag2")) {
            multichartBuilder.r(src.getInt("sharedmakingflag2") == 1, "enabledSharedMakingType");
        }
        if (src.has("sharedmaking2")) {
            multichartBuilder.q(convertMakingType(src.getInt("sharedmaking2")), "sharedMakingType");
        }
        if (src.has("sharedtrendTypeflag2")) {
            multichartBuilder.r(src.getInt("sharedtrendTypeflag2") == 1, "enabledSharedTechnical");
        }
        // The shared technical list for two screens holds at most one trend code. Its enabled flag
        // comes only from sharedtrendTypeflag2.
        if (src.has("sharedtrendType2")) {
            TechnicalKind kind = trendKindFromCode(src.getInt("sharedtrendType2"));
            if (kind != null) {
                ((JSONArray) mainChartArrayBuilder.array).put(kind.code);
            }
            multichartBuilder.t("technical", mainChartArrayBuilder);
            mainChartArrayBuilder.reset();
        }
        // Copied as keepTechnicalSetting only when the legacy preference exists.
        if (legacyMetadStore.contains("multi_chart_settings_zwei")) {
            multichartBuilder.r(legacyMetadStore.getBoolean("multi_chart_settings_zwei", true), "keepTechnicalSetting");
        }
        try {
            // Written even if the individual screens failed, carrying whatever shared fields were
            // set.
            mainData.putOpt("chart_screen02", (JSONObject) multichartBuilder.b);
        } catch (JSONException ignored) {
        }
        multichartBuilder.a();

        // four screens
        try {
            // In the four-screen layout, each screen carries a pair, an interval and a making
            // type, but no technicals.
            screenBuilder.q(src.getInt("currencypair1"), "cpcode");
            screenBuilder.q(src.getInt("interval1"), "ashitype");
            screenBuilder.q(convertMakingType(src.getInt("bidAsk1")), "makingtype");
            paramsBuilder.add(screenBuilder);
            screenBuilder.a();

            screenBuilder.q(src.getInt("currencypair2"), "cpcode");
            screenBuilder.q(src.getInt("interval2"), "ashitype");
            screenBuilder.q(convertMakingType(src.getInt("bidAsk2")), "makingtype");
            paramsBuilder.add(screenBuilder);
            screenBuilder.a();

            screenBuilder.q(src.getInt("currencypair3"), "cpcode");
            screenBuilder.q(src.getInt("interval3"), "ashitype");
            screenBuilder.q(convertMakingType(src.getInt("bidAsk3")), "makingtype");
            paramsBuilder.add(screenBuilder);
            screenBuilder.a();

            screenBuilder.q(src.getInt("currencypair4"), "cpcode");
            screenBuilder.q(src.getInt("interval4"), "ashitype");
            screenBuilder.q(convertMakingType(src.getInt("bidAsk4")), "makingtype");
            paramsBuilder.add(screenBuilder);
            screenBuilder.a();

            multichartBuilder.t("individuals", paramsBuilder);
            paramsBuilder.reset();
        } catch (JSONException e9) {
            AppLogger.errorWithThrowable(TAG, e9.toString(), e9);
        }

        if (src.has("sharedpairflag")) {
            multichartBuilder.r(src.getInt("sharedpairflag") == 1, "enabledSharedCp");
        }
        if (src.has("sharedpair")) {
            multichartBuilder.q(src.getInt("sharedpair"), "sharedCp");
        }
        if (src.has("sharedintervalflag")) {
            multichartBuilder.r(src.getInt("sharedintervalflag") == 1, "enabledSharedAshiType");
        }
        if (src.has("sharedinterval")) {
            multichartBuilder.q(src.getInt("sharedinterval"), "sharedAshiType");
        }
        if (src.has("sharedmakingflag")) {
            multichartBuilder.r(src.getInt("sharedmakingflag") == 1, "enabledSharedMakingType");
        }
        if (src.has("sharedmaking")) {
            multichartBuilder.q(convertMakingType(src.getInt("sharedmaking")), "sharedMakingType");
        }
        if (src.has("sharedtrendType")) {
            TechnicalKind kind = trendKindFromCode(src.getInt("sharedtrendType"));
            if (kind != null) {
                ((JSONArray) mainChartArrayBuilder.array).put(kind.code);
            }

            // Unlike the two-screen case, this flag is true exactly when a known trend code was
            // found. For example, sharedtrendType 3 maps to null, so the flag is false.
            multichartBuilder.r(!mainChartArrayBuilder.isEmpty(), "enabledSharedTechnical");
            multichartBuilder.t("technical", mainChartArrayBuilder);
            mainChartArrayBuilder.reset();
        }
        if (legacyMetadStore.contains("multi_chart_settings_vier")) {
            multichartBuilder.r(legacyMetadStore.getBoolean("multi_chart_settings_vier", true), "keepTechnicalSetting");
        }
        try {
            mainData.putOpt("chart_screen04", (JSONObject) multichartBuilder.b);
        } catch (JSONException ignored0) {
        }
        multichartBuilder.a();

        // remove the legacy settings
        legacyFile.delete();
        // commit clears the old preferences synchronously, before the method returns.
        legacyMetadStore.edit().clear().commit();
    }


    public int getImeOnOrderPrice() {
        // The three IME settings each fall back to 0 when unset.
        return getInt(0, "ime_on_order_price");
    }
    public int getImeOnOrderQty() {
        return getInt(0, "ime_on_order_qty");
    }
    public int getImeOnSlippage() {
        return getInt(0, "ime_on_slippage");
    }

    public int getOrderExpireInterval() {
        // Falls back to 1 when unset.
        return this.getInt(1, "order_expire_interval");
    }

    public int[] getPresetQtys() {
        // Returns three preset quantities in fixed slot order, falling back to 100, 20 and 10.
        return new int[] {
                this.getInt(100, "preset_qty_1"),
                this.getInt(20, "preset_qty_2"),
                this.getInt(10, "preset_qty_3")
        };
    }

    /**
     * Stores only each source's code. getNewsSelectedVendors rebuilds the objects with
     * NewsSource.fromCode.
     */
    public void saveNewsVendors(List<NewsSource> codes) {
        JSONArray array = new JSONArray();
        for (NewsSource code : codes) {
            array.put(code.code);
        }
        this.putValue(array, "news_selected_vendors");
    }


    public int getOnTapPositionCell()  {
        // Falls back to 0 when unset. setOnTapPositionCell writes the same key.
        return this.getInt(0, "on_tap_position_cell");
    }

    public void setOnTapPositionCell(int value) {
        this.putInt(value, "on_tap_position_cell");
    }


    /**
     * With no stored array, it returns a new, modifiable copy of the configured informationVendor
     * list. A stored empty array yields an empty list, not the defaults. optInt turns a
     * non-numeric element into 0 before fromCode sees it.
     */
    public ArrayList getNewsSelectedVendors() {
        ArrayList selectedVendors = new ArrayList();
        JSONArray vendors = this.getJsonArray("news_selected_vendors", null);
        if (vendors == null) {
            return new ArrayList(Arrays.asList((NewsSource[]) AppConfig.get("informationVendor")));
        }
        for (int i = 0; i < vendors.length(); ++i) {
            selectedVendors.add(NewsSource.fromCode(vendors.optInt(i)));
        }
        return selectedVendors;
    }

    public void setRateViewType(int type) {
        this.putInt(type, "rate_view_type");
    }

    public int getCloseOption() {
        // Both close settings fall back to 1 when unset.
        return getInt(1, "close_option");
    }
    public int getCloseSeq() {
        return getInt(1, "close_seq");
    }

    /**
     * A missing array gives an empty list. Non-numeric entries become 0 through optInt.
     */
    public ArrayList<Integer> getColorHistory() {
        ArrayList selectedColorPalette = new ArrayList();
        JSONArray colorPalettes = this.getJsonArray("color_history", null);
        if (colorPalettes == null) {
            return new ArrayList();
        }
        for (int i = 0; i < colorPalettes.length(); ++i) {
            selectedColorPalette.add(colorPalettes.optInt(i));
        }
        return selectedColorPalette;
    }

    /**
     * Works the same way as the colour history, but reads color_palette, which saveColorPalette
     * writes.
     */
    public ArrayList<Integer> getColorPalette() {
        ArrayList selectedColorPalette = new ArrayList();
        JSONArray colorPalettes = this.getJsonArray("color_palette", null);
        if (colorPalettes == null) {
            return new ArrayList();
        }
        for (int i = 0; i < colorPalettes.length(); ++i) {
            selectedColorPalette.add(colorPalettes.optInt(i));
        }
        return selectedColorPalette;
    }

    /**
     * Replaces the whole stored palette with the given list, keeping its order. A null element
     * would fail when unboxed to int.
     */
    public void saveColorPalette(ArrayList<Integer> colorPaletteList) {
        JSONArray hairetu = new JSONArray();
        for (int color : colorPaletteList) {
            hairetu.put(color);
        }
        this.putValue(hairetu, "color_palette");
    }

    /**
     * Unlike the colour lists, a missing array returns null, so callers must handle null.
     */
    public ArrayList<Integer> getShortcutOrders() {
        ArrayList shortcutOrders = new ArrayList();
        JSONArray orders = this.getJsonArray("shortcut_orders", null);
        if (orders == null) {
            return null;
        }
        for (int i = 0; i < orders.length(); ++i) {
            shortcutOrders.add(orders.optInt(i));
        }
        return shortcutOrders;
    }


    /**
     * Removes every "Activity" from each stored name, so "RateActivity" becomes "Rate". Without a
     * stored array, the six default names are returned.
     */
    public ArrayList<String> getShortcutNames() {
        ArrayList<String> shortcutNames = null;
        JSONArray names = this.getJsonArray("shortcut_array", null);
        if (names != null) {
            shortcutNames = new ArrayList<String>();
            for (int i = 0; i < names.length(); ++i) {
                shortcutNames.add(names.optString(i).replace("Activity", ""));
            }
        } else {
            shortcutNames = new ArrayList<String>(
                    Arrays.asList(new String[]{
                            "Rate", "Chart", "PositionList", "OrderList", "QuickOrder", "OpenOrder"
                    })
            );
        }
        return shortcutNames;
    }

    /**
     * Never returns null, because a missing key falls back to an empty JSONArray.
     */
    public ArrayList getUpdateOfferDisableVersions() {
        JSONArray versions = this.getJsonArray("update_offer_disable_versions", new JSONArray());
        ArrayList disableVersions = new ArrayList();
        for (int i = 0; i < versions.length(); ++i) {
            disableVersions.add(versions.optString(i));
        }
        return disableVersions;
    }

    /**
     * Both notice flags fall back to true when unset.
     */
    public boolean isAdvanceNoticeEnabled() {
        return this.getBoolean("do_advance_notice", true);
    }

    public boolean isResultNoticeEnabled() {
        return this.getBoolean("do_result_notice", true);
    }

    /**
     * Keeps the order from getCurrencyPairSettings and drops pairs that are absent from the
     * current symbol table. It requires tradeSession to be set.
     */
    public ArrayList<OrderSettings> getDisplayedCurrencyPairs() {
        ArrayList displayedCPSettings = new ArrayList();
        for (OrderSettings cpSetting : this.getCurrencyPairSettings()) {
            if (!this.tradeSession.symbolTable.containsId(cpSetting.symbolCode)) continue;
            displayedCPSettings.add(cpSetting);
        }
        return displayedCPSettings;
    }

    /**
     * Filled by getCurrencyPairSettings only while logged in, and cleared by saveCurrencyPairs.
     * Because it is public, other code can also reset it.
     */
    public ArrayList<OrderSettings> cachedCurrencyPairs = null;

    /**
     * Returns the cached list when there is one. Otherwise it rebuilds the list, either from the
     * saved currency_pair_array merged with the symbol table, or from the symbol table alone.
     * Before login, every rebuild produces a new list and order_qty is -1.
     */
    public ArrayList<OrderSettings> getCurrencyPairSettings() {
        if (this.cachedCurrencyPairs != null) {
            return this.cachedCurrencyPairs;
        }
        // Pairs listed in the displayCurrencyPair config start as visible when they first enter
        // the list. A missing config gives an empty array, so no new pair starts visible.
        int[] confCpCode = (int[]) AppConfig.getOrDefault(new int[0], "displayCurrencyPair");
        ArrayList<Integer> confCpCodeList = new ArrayList<>();
        for (int code : confCpCode) {
            confCpCodeList.add(code);
        }
        Set<Integer> displayCPSet = new HashSet<>(confCpCodeList);
        ArrayList<OrderSettings> cpSettings = null;
        JSONArray propertyArray = this.getJsonArray("currency_pair_array", null);
        if (propertyArray != null) {
            AppLogger.info("AppSettings", "getCPSettings : create from saveData");
            cpSettings = new ArrayList<OrderSettings>();
            HashSet<Integer> hCpCode = new HashSet<>();
            for (int i = 0; i < propertyArray.length(); ++i) {
                JSONObject each = propertyArray.optJSONObject(i);
                OrderSettings cpSetting = OrderSettings.fromJson(each);
                cpSettings.add(cpSetting);
                hCpCode.add(cpSetting.symbolCode);
            }
            // Appends the symbols the saved list lacks, after all saved entries. Their order_qty
            // is the minimum new-order limit when logged in, and -1 otherwise.
            for (SymbolInfo symbol : this.tradeSession.symbolTable.symbolsArray) {
                if (hCpCode.contains(symbol.symbolCode)) continue;

                try {
                    JSONObject each = new JSONObject();
                    each.put("symbol_code", symbol.symbolCode);
                    each.put("sort_order", symbol.symbolSequence);
                    each.put("is_display", displayCPSet.contains(symbol.symbolCode));
                    long newOrderMinimumLimit = this.tradeSession.settings.loggedIn ? symbol.newOrderMinimumLimit : -1L;
                    each.put("order_qty", newOrderMinimumLimit);
                    cpSettings.add(OrderSettings.fromJson(each));
                }
                catch (JSONException e) {
                    Log.e("AppSetting", e.toString(), e);
                }
            }
            // Renumbers sortOrder as 0, 1, 2 and so on by list position. Saved order is kept, and
            // new symbols take the following numbers instead of their symbolSequence. Example: two
            // saved pairs and one new one get 0, 1 and 2.
            int i = 0;
            while (i < cpSettings.size()) {
                cpSettings.get(i).sortOrder = i++;
            }
            // Hides saved pairs that the current symbol table no longer contains.
            for (OrderSettings cpSetting : cpSettings) {
                if (this.tradeSession.symbolTable.containsId(cpSetting.symbolCode)) continue;
                cpSetting.display = false;
            }
            int displayCount = 0;
            for (OrderSettings cpSetting : cpSettings) {
                if (!cpSetting.display) continue;
                ++displayCount;
            }
            // If nothing is visible, the first pair still present in the symbol table is shown.
            // Example: saved A and B both hidden, with only B still listed, makes B visible.
            if (displayCount == 0) {
                OrderSettings firstValidCp = null;
                for (OrderSettings cpSetting : cpSettings) {
                    if (this.tradeSession.symbolTable.containsId(cpSetting.symbolCode)) {
                        firstValidCp = cpSetting;
                        break;
                    }
                }
                if (firstValidCp != null) {
                    firstValidCp.display = true;
                }
                AppLogger.info("AppSettings", "getCPSettings : displayCP is none. result.size=" + cpSettings.size());
            }
        } else {
            // In the path without saved data, the list follows symbolsArray order with
            // symbolSequence as sort_order. There is no renumbering and no fallback to a visible
            // pair.
            AppLogger.info("AppSettings", "getCPSettings : create from cpMaster");
            cpSettings = new ArrayList<OrderSettings>();
            for (SymbolInfo symbol : this.tradeSession.symbolTable.symbolsArray) {
                try {
                    JSONObject each = new JSONObject();
                    each.put("symbol_code", symbol.symbolCode);
                    each.put("sort_order", symbol.symbolSequence);
                    each.put("is_display", displayCPSet.contains(symbol.symbolCode));
                    each.put("order_qty", this.tradeSession.settings.loggedIn ? symbol.newOrderMinimumLimit : -1L);
                    cpSettings.add(OrderSettings.fromJson(each));
                }
                catch (JSONException e) {
                    Log.e("AppSetting", e.toString(), e);
                }
            }
        }
        // Before login the lot sizes are not known yet: the list is kept only once logged in.
        if (this.tradeSession.settings.loggedIn) {
            // Caching only after login means a list built with -1 quantities is never reused.
            this.cachedCurrencyPairs = cpSettings;
        }
        return cpSettings;
    }

    /**
     * Writes each pair under the same keys that fromJson reads when the list is rebuilt.
     * autoDoneOrderTypes and autoDonePips must each hold at least two elements. If a JSONException
     * occurs, that pair's object is left partly filled but is still appended.
     */
    public void saveCurrencyPairs(List<OrderSettings> items) {
        JSONArray cpSettings = new JSONArray();
        for (OrderSettings each : items) {
            JSONObject json = new JSONObject();
            try {
                json.put("adj_price", each.adjPrice);
                json.put("auto_done_order_method", each.autoDoneOrderMethod);
                json.put("auto_done_order_type_1", each.autoDoneOrderTypes[0]);
                json.put("auto_done_order_type_2", each.autoDoneOrderTypes[1]);
                json.put("auto_done_pips_1", each.autoDonePips[0]);
                json.put("auto_done_pips_2", each.autoDonePips[1]);
                json.put("is_auto_done_order_on_open_market", each.autoDoneOnOpenMarket);
                json.put("is_auto_done_order_on_open_streaming", each.autoDoneOnOpenStreaming);
                json.put("is_auto_done_order_on_quick", each.autoDoneOnQuick);
                json.put("is_display", each.display);
                json.put("order_price_pips", each.orderPricePips);
                json.put("order_qty", each.orderQty);
                json.put("slippage", each.slippage);
                json.put("sort_order", each.sortOrder);
                json.put("symbol_code", each.symbolCode);
            } catch (JSONException e) {
            }
            cpSettings.put(json);
        }
        this.putValue(cpSettings, "currency_pair_array");
        // Clearing the cache makes the next getCurrencyPairSettings rebuild from the array just
        // saved, merged again with the symbol table.
        this.cachedCurrencyPairs = null;
    }

}
