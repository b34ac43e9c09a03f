/*
 * Holds an org.json JSONArray and returns its JSON text from toString.
 */
package app.trading;

import org.json.JSONArray;

public final class JsonArrayWrapper {
    public final JSONArray json = new JSONArray();

    @Override
    public final String toString() {
        return this.json.toString();
    }
}
