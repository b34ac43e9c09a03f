/*
 * Wraps a server JSON reply, classifies it by its "result" code and exposes its "message" text.
 */
package app.trading;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiResponse {
    public final JSONObject response;

    public ApiResponse(JSONObject json) {
        this.response = json;
    }

    public final boolean isSuccess() {
        // Returns true when the result equals one of the three listed codes or starts with E or F;
        // a missing "result" key also yields true.
        try {
            String result = this.response.getString("result");
            return result != null && (result.equals("ECDA_INTERCEPTOR_0000") || result.equals("WCDA_COMMON_0003")
                    || result.equals("WRMA_SORRY_0001") || result.startsWith("E") || result.startsWith("F"));
        } catch (JSONException e) {
            return true;
        }
    }

    public final String getMessage() {
        try {
            // If "message" is absent, the JSONException's own message is returned instead.
            return this.response.getString("message");
        } catch (JSONException e) {
            return e.getMessage();
        }
    }
}
