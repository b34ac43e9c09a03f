/*
 * Reads app settings from one static map of Objects and converts each value on read to a String,
 * Boolean, int or Uri, giving a default or null when the key is absent. getServerApiVersion
 * combines the stored server API version, or "0000", with a code built from the fixed version
 * string. isDemo checks the env entry.
 */
package app.trading;

import android.net.Uri;

import java.io.Serializable;
import java.util.HashMap;

public abstract class AppConfig {
    public static final HashMap cache = new HashMap<>();
    public static String getServerApiVersion() {
     String versionCode = buildVersionCode();
     return androidx.activity.SharedHelpers.concat(getOrDefault("0000", "serverAPIVer").toString(), versionCode);
    }
    public static int getCompanyId() {
      // Throws NumberFormatException when companyId is absent, because getString then yields null,
      // or when its text is not an integer.
      return Integer.parseInt(getString("companyId"));
    }
    public static Object getOrDefault(Serializable defaultValue, String key) {
      // A key mapped to null is treated the same as a missing key, so both return defaultValue.
      Object value = cache.get(key);
      if (value != null) {
         return value;
      }

      return defaultValue;
    }

    public static Object get(String key) {
      return cache.get(key);
    }
    public static Boolean getBoolean(String key, Boolean orDefault) {
        Object value = cache.get(key);
        if (value == null) {
            return orDefault;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            // Only "true" in any letter case gives true. Any other string gives false, not
            // orDefault.
            return Boolean.parseBoolean((String) value);
        }
        return orDefault;
    }
    public static String getString(String key) {
        Object value = cache.get(key);
        return value == null ? null : value.toString();
    }
    public static String getStringOrDefault(String key, String orDefault) {
      Object value = cache.get(key);
      if (value == null) {
         return orDefault;
      }

      return value.toString();
    }
    public static Uri getUri(String key) {
        String value = getString(key);
        return value == null ? null : Uri.parse(value);
    }
    public static String buildVersionCode() {
        // Each part is padded to two digits and the parts are joined, so "3.79.0" becomes "03",
        // "79", "00" and the result is "037900".
        String[] parts = "3.79.0".split("\\.");
        StringBuffer stringBuffer = new StringBuffer();
        for (String part : parts) {
            // pad single-digit parts to two digits
            if (part.length() == 1) {
                part = "0".concat(part);
            }
            stringBuffer.append(part);
        }

        return stringBuffer.toString();
    }

    public static boolean isDemo() {
        return cache.containsKey("env") && cache.get("env").equals("DEMO");
    }
}
