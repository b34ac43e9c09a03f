/*
 * Holds one trading session's login details and account state. The no-arg constructor yields a
 * logged-out session with empty strings. The JSON constructor marks the session logged in, copies
 * the string fields and maps the account hold status onto a mode value. The tick, account and
 * condition fields stay null until they are assigned from outside.
 */
package app.trading;

import mode.ModeUtil;
import org.json.JSONObject;

public final class LoginSession
{
    public boolean loggedIn;
    public final String sessionId;
    public final String loginId;
    public final String serverDateTime;
    public final String customerName;
    public FixedDecimal lastTick;
    public FixedDecimal prevTick;
    public int holdStatus;
    public Amount accountInfo;
    public final String loginDateTime;
    // ログイン後の取引条件 (MarketConditionCallback)
    public FixedDecimal alertRatio;
    public FixedDecimal lossCutRatio;
    public Amount marginCalculationSystem;
    
    public LoginSession() {
        this.loggedIn = false;
        this.sessionId = "";
        this.loginId = "";
        this.serverDateTime = "";
        this.customerName = "";
        this.loginDateTime = "";
    }
    
    public LoginSession(final JSONObject jsonObject) {
        this.loggedIn = false;
        this.loggedIn = true;
        // optString gives an empty string for a missing key, so a partial response still builds a
        // session rather than throwing.
        this.sessionId = jsonObject.optString("sessionId");
        this.loginId = jsonObject.optString("loginId");
        this.serverDateTime = jsonObject.optString("serverDateTime");
        this.customerName = jsonObject.optString("customerName");
        this.loginDateTime = jsonObject.optString("loginDateTime");
        jsonObject.optString("serverSavedSettingFlg");
        final String optString = jsonObject.optString("cfdAccountHoldStatus");
        // stays 0 when the status is not a number or matches no known value
        int holdStatus = 0;
        try {
            final int parsed = Integer.parseInt(optString);
            // The first listed value whose code equals the parsed number is stored, not the number
            // itself; a duplicate code later in the list is never reached.
            for (final int status : ModeUtil.values(3)) {
                if (ModeUtil.codeOf(status) == parsed) {
                    holdStatus = status;
                    break;
                }
            }
        }
        catch (NumberFormatException ex) {}
        this.holdStatus = holdStatus;
    }
}
