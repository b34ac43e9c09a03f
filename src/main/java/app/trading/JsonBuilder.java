/*
 * Builds a JSONObject entry by entry and renders it as JSON text; a JSONException from put is
 * ignored, leaving that key unset.
 */
package app.trading;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonBuilder {
    public final JSONObject json = new JSONObject();

    /**
     * Stores the number as its decimal string, so 7 is written as "7", not 7.
     */
    public final void putInt(String str, int i) {
        try {
            this.json.put(str, Integer.toString(i));
        } catch (JSONException e) {
        }
    }

    public final void putObject(String str, JsonBuilder jsonBuilder) {
        try {
            this.json.put(str, jsonBuilder.json);
        } catch (JSONException e) {
        }
    }

    public final void putString(String str, String str2) {
        try {
            this.json.put(str, str2);
        } catch (JSONException e) {
        }
    }

    @Override
    public final String toString() {
        return this.json.toString();
    }
}
