/*
 * Typed reads over an untyped Map. Each getter returns the stored value cast to the requested
 * type, or a default when the key is absent or maps to null. For a value of the wrong type, the
 * getter logs the key, the value and its simple class name through AppLogger, then rethrows the
 * ClassCastException. Only putBoolean writes to the map.
 */
package app.logging;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MapHandle {
    public final Map map;

    public MapHandle(Map map) {
        this.map = map;
    }

    public final boolean getBoolean(String str, boolean z) {
        Map map = this.map;
        // Checking containsKey and then calling get means a key stored with a null value falls
        // through to the default, the same as a missing key.
        if (map.containsKey(str)) {
            Object obj = map.get(str);
            if (obj != null) {
                try {
                    z = ((Boolean) obj).booleanValue();
                } catch (ClassCastException e) {
                    logTypeError("getBoolean", str, obj);
                    throw e;
                }
            }
        }
        return z;
    }

    public final double getDouble(String str) {
        Map map = this.map;
        if (map.containsKey(str)) {
            Object obj = map.get(str);
            if (obj != null) {
                try {
                    // The value must be a Double exactly: an Integer or Float stored here throws
                    // rather than widening. Since this getter takes no default, a missing key
                    // gives 0.0.
                    return ((Double) obj).doubleValue();
                } catch (ClassCastException e) {
                    logTypeError("getDouble", str, obj);
                    throw e;
                }
            }
        }
        return 0.0d;
    }

    /**
     * The default comes first and the key second, the reverse of getBoolean and getString; getLong
     * uses the same order as this method.
     */
    public final int getInt(int defaultValue, String str) {
        Map map = this.map;
        if (map.containsKey(str)) {
            Object obj = map.get(str);
            if (obj != null) {
                try {
                    return ((Integer) obj).intValue();
                } catch (ClassCastException e) {
                    logTypeError("getInt", str, obj);
                    throw e;
                }
            }
        }
        return defaultValue;
    }

    public final List getListOrEmpty(String str) {
        ArrayList arrayList;
        Map map = this.map;
        if (!map.containsKey(str)) {
            return new ArrayList();
        }
        Object obj = map.get(str);
        try {
            if (obj != null) {
                // The unchecked cast cannot check element types, and the map's own list instance
                // is returned, so changes to it show in the map. A missing key or null value gets
                // a new empty list that is never stored.
                return (List) obj;
            }
            arrayList = new ArrayList();
            return arrayList;
        } catch (ClassCastException e) {
            logTypeError("getListOrEmpty", str, obj);
            throw e;
        }
    }

    public final long getLong(long defaultValue, String str) {
        Map map = this.map;
        if (map.containsKey(str)) {
            Object obj = map.get(str);
            if (obj != null) {
                try {
                    return ((Long) obj).longValue();
                } catch (ClassCastException e) {
                    logTypeError("getLong", str, obj);
                    throw e;
                }
            }
        }
        return defaultValue;
    }

    public final String getString(String str, String defaultValue) {
        Map map = this.map;
        if (map.containsKey(str)) {
            Object obj = map.get(str);
            if (obj != null) {
                try {
                    return (String) obj;
                } catch (ClassCastException e) {
                    logTypeError("getString", str, obj);
                    throw e;
                }
            }
        }
        return defaultValue;
    }

    public final void putBoolean(String str, boolean z) {
        this.map.put(str, Boolean.valueOf(z));
    }

    public static void logTypeError(String method, String key, Object value) {
        // value is never null here, because each caller checks for null before casting.
        String typeName = value.getClass().getSimpleName();
        AppLogger.error("MapHandle#".concat(method), String.format("value type is incorrect. key:%s, value:%s, type:%s", key, value, typeName));
    }
}
