/*
 * Reads password registration statuses and two requirement flags from a server JSON object. optInt
 * returns 0 for a missing key, so a missing requirement reads as false, and only 1 counts as
 * required. mfaChecked is the only non-final field and starts false.
 */
package app.trading;

import org.json.JSONObject;

public final class PasswordStatus {

    public boolean mfaChecked;
    public final int loginPasswordStatus;
    public final int tradePasswordStatus;
    public final int withdrawalPasswordStatus;
    public final boolean tradePasswordRequired;
    public final boolean withdrawalPasswordRequired;

    public PasswordStatus(JSONObject json) {
        // Each raw status integer goes through SharedHelpers.passwordStatusOf; a missing key
        // passes 0.
        this.loginPasswordStatus = androidx.activity.SharedHelpers.passwordStatusOf(json.optInt("loginPasswordRegistStatus"));
        this.tradePasswordStatus = androidx.activity.SharedHelpers.passwordStatusOf(json.optInt("tradePasswordRegistStatus"));
        this.withdrawalPasswordStatus = androidx.activity.SharedHelpers.passwordStatusOf(json.optInt("withdrawalPasswordRegistStatus"));
        this.tradePasswordRequired = json.optInt("requireTradePasswordSetting") == 1;
        this.withdrawalPasswordRequired = json.optInt("requireWithdrawalPasswordSetting") == 1;
        json.optInt("useTradeMfaFlag");
        json.optInt("useWithdrawalMfaFlag");
        this.mfaChecked = false;
    }
}
