/*
 * Runs two steps of the push server handshake, chosen by step. Step 0 posts a connect request
 * carrying the company id, channel, server API version and apiKey. Any other step reads the
 * connect response and stores sessionId. It then derives authKey with CommonUtils.md5Hex over
 * companyId, apiKey, authSeed and sessionId joined by colons. If a user id is known, it finally
 * posts a login request with authKey in the Authorization header.
 */
package app.trading;

import java.net.URL;
import java.util.HashMap;

import app.check.CommonUtils;
import app.net.RequestExecutor;
import org.json.JSONException;
import org.json.JSONObject;

public final class PushLoginStep implements Transformer {
	public final int step;
	public final PushSession client;
	public final String apiKey;

	@Override
	public final Object onResolve(Object input) {
		switch (this.step) {
			case 0: {
				boolean isNewSession = this.client.userId == null;
				TradingClient manager = this.client.manager;
				URL connectUrl = TradingClient.buildServerUrl("/push-server-ws/control/connect", isNewSession);
				HttpRequest request = new HttpRequest("/push-server-ws/control/connect", connectUrl);
				request.body.putString("companyId", AppConfig.getString("companyId"));
				request.body.putString("channel", AppConfig.getString("channel"));
				String serverApi = AppConfig.getServerApiVersion();
				request.body.putString("appliVer", serverApi);
				request.body.putString("apiKey", this.apiKey);
				request.cancelled = true;
				return RequestExecutor.execute(request, manager.logger, 0);
			}
			default: {
				TradingClient manager = this.client.manager;
				try {
					RawResponse response = (RawResponse) input;
					JSONObject obj = response.parseJson();
					this.client.sessionId = obj.getString("sessionId");
					String authSeed = obj.getString("authSeed");
					String apiKey = this.apiKey;
					Object[] args = new Object[]{AppConfig.get("companyId"), apiKey, authSeed, this.client.sessionId};
					String seed = String.format("%s:%s:%s:%s", args);
					this.client.authKey = CommonUtils.md5Hex(seed);

					String userId = this.client.userId;
					if (userId == null) {
						// With no user id the chain ends here with null, after sessionId and
						// authKey are already stored.
						return null;
					}
					boolean isNewSession = false;
					URL loginUrl = TradingClient.buildServerUrl("/push-server-ws/control/login", isNewSession);
					HttpRequest request = new HttpRequest("/push-server-ws/control/login", loginUrl);
					request.body.putString("sessionId", this.client.sessionId);
					request.body.putString("userId", userId);
					String authKey = this.client.authKey;
					if (request.headers == null) {
						request.headers = new HashMap<>();
					}

					request.headers.put("Authorization", authKey);
					request.cancelled = true;
					return RequestExecutor.execute(request, manager.logger, 0);
				} catch (JSONException e) {
					// If authSeed is missing, the sessionId read just before it stays stored on
					// the client.
					return null;
				}
			}
		}
	}

	public PushLoginStep(PushSession client, String apiKey, int step) {
		this.step = step;
		this.client = client;
		this.apiKey = apiKey;
	}
}
