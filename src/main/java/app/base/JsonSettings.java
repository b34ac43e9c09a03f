package app.base;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings held as one JSON object, read from and saved to a JSON file. The getters take the
 * key and return the default when the key is missing or holds another type; the writers take
 * the value first and the key second.
 */
public class JsonSettings {
    public final JSONObject data;

    /**
     * Starts from the values read from the file (none when null); the values of mandatoryData
     * are put over them.
     */
    public JsonSettings(JSONObject readData, JSONObject mandatoryData) {
        this.data = readData != null ? readData : new JSONObject();
        if (mandatoryData != null) {
            Iterator<String> keys = mandatoryData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    this.data.put(key, mandatoryData.opt(key));
                } catch (JSONException e) {
                    Log.e("JsonSettings", e.toString(), e);
                }
            }
        }
    }

    /** Reads a whole file as one JSON object; tag names the file in the log. */
    public static JSONObject readJsonFile(File file, String tag) throws IOException, JSONException {
        StringBuilder text = new StringBuilder();
        Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try {
            char[] buf = new char[4096];
            int n;
            while ((n = reader.read(buf)) >= 0) {
                text.append(buf, 0, n);
            }
        } finally {
            SettingsBase.closeQuietly(reader);
        }
        Log.i(tag, "read " + file.getName() + " " + text.length() + "chars");
        return new JSONObject(text.toString());
    }

    public String getString(String key, String defaultValue) {
        Object value = this.data.opt(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public int getInt(int defaultValue, String key) {
        Object value = this.data.opt(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = this.data.opt(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public JSONArray getJsonArray(String key, JSONArray defaultValue) {
        JSONArray value = this.data.optJSONArray(key);
        return value != null ? value : defaultValue;
    }

    /** The object under key as a map (nested objects as maps, arrays as lists); empty when missing. */
    public HashMap<String, Object> getMap(String key) {
        JSONObject value = this.data.optJSONObject(key);
        return value != null ? toMap(value) : new HashMap<String, Object>();
    }

    /** The array under key as a list (objects as maps, arrays as lists); empty when missing. */
    public ArrayList<Object> getList(String key) {
        JSONArray value = this.data.optJSONArray(key);
        return value != null ? toList(value) : new ArrayList<Object>();
    }

    public void putValue(Object value, String key) {
        try {
            this.data.put(key, value);
        } catch (JSONException e) {
            Log.e("JsonSettings", e.toString(), e);
        }
    }

    public void putInt(int value, String key) {
        putValue(value, key);
    }

    public void putMap(String key, Map<String, ?> map) {
        putValue(new JSONObject(map), key);
    }

    private static HashMap<String, Object> toMap(JSONObject json) {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(json.opt(key)));
        }
        return map;
    }

    private static ArrayList<Object> toList(JSONArray json) {
        ArrayList<Object> list = new ArrayList<>(json.length());
        for (int i = 0; i < json.length(); i++) {
            list.add(toValue(json.opt(i)));
        }
        return list;
    }

    private static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        return value == JSONObject.NULL ? null : value;
    }
}
