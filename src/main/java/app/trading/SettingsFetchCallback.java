/*
 * Transformer that handles two consecutive server responses in a login sequence, chosen by kind.
 * Kind 0 parses the login response, stores the session, password status and agreement on the
 * TradingClient, then starts the saved-settings request. Any other kind parses that settings
 * response, stores them when flagged on, then starts the market-condition request. Each step
 * returns the result of startRequest, so the next stage can be chained onto it.
 */
package app.trading;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsFetchCallback implements Transformer {
    public final int kind;
    public final MarketDataLoader owner;

    public SettingsFetchCallback(MarketDataLoader owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object onResolve(Object arg) {
        MarketDataLoader marketDataLoader = this.owner;
        switch (kind) {
            case 0:
                {
                    JSONObject json = ((RawResponse) arg).parseJson();
                    try {
                        JSONObject userInfo = json.optJSONObject("userInfoDto");
                        // The top-level serverDateTime is copied into the user info before the
                        // session is built; if putOpt throws a JSONException, result keeps its
                        // earlier value.
                        userInfo.putOpt("serverDateTime", json.optString("serverDateTime"));
                        marketDataLoader.result = new LoginSession(userInfo);
                    } catch (JSONException ignored) {
                    }
                    PasswordStatus pwInfo = new PasswordStatus(json.optJSONObject("passwordInfoDto"));
                    TradingClient client = marketDataLoader.state;
                    client.loginInfo = pwInfo;
                    client.sessionTimer = new AgreementDocument(json.optJSONObject("agreementDto"));
                    URL url = TradingClient.buildServerUrl("/condor-server-ws/services/serverSavedSettingService/getSetting", false);
                    HttpRequest request = new HttpRequest("/condor-server-ws/services/serverSavedSettingService/getSetting", url);
                    // The session id comes from the result assigned above, so this step depends on
                    // that assignment.
                    request.body.putString("sessionId", marketDataLoader.result.sessionId);
                    return client.startRequest(request);
                }
            default:
                {
                    JSONObject settings = ((RawResponse) arg).parseJson().optJSONObject("serverSavedSettingDto");
                    // optString yields an empty string for a missing key, so only an explicit "1"
                    // enables the settings.
                    boolean enabled = settings.optString("serverSavedSettingFlg").equals("1");
                    TradingClient client = marketDataLoader.state;
                    if (enabled) {
                        client.loginSession = new OrderLog(settings);
                    }
                    URL url = TradingClient.buildServerUrl("/condor-server-ws/services/orderRuleService/getMarketCondition", false);
                    HttpRequest request = new HttpRequest("/condor-server-ws/services/orderRuleService/getMarketCondition", url);
                    // Reads the session set by the kind 0 step, so that step must have run on the
                    // same owner first.
                    request.body.putString("sessionId", marketDataLoader.result.sessionId);
                    return client.startRequest(request);
                }
        }
    }
}
