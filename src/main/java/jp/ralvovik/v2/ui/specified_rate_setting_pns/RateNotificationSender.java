/*
 * Builds and starts HTTP requests on a TradingClient that cancel or enable notification settings,
 * one setting id per request. The public send methods copy a list of ids into an array and give
 * Promise.start a factory; the factory calls back into the create methods with an index, and each
 * builder starts the request for that index's id or returns null when the index is past the end.
 */
package jp.ralvovik.v2.ui.specified_rate_setting_pns;

import app.trading.Promise;
import app.trading.HttpRequest;
import app.trading.TradingClient;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RateNotificationSender {

  /**
   * With ids ["a","b"], index 1 sends "b" as settingId and index 2 returns null before any request
   * is built; a negative index throws ArrayIndexOutOfBoundsException.
   */
  private static Promise cancelRateArriveAt(String[] settingIDs, TradingClient session, int index) {
    if (index >= settingIDs.length) {
      return null;
    }

    HttpRequest request =
        session.createCompanyRequest("/condor-server-ws/services/specifiedRateSettingService/cancelSettingPns");

    String settingID = settingIDs[index];

    JSONObject specifiedRateSettingDto = new JSONObject();
    // A put failure is ignored, leaving the key out while the request is still started.
    try {
      specifiedRateSettingDto.put("settingId", settingID);
    } catch (JSONException e) {
    }

    try {
      // The DTO is nested under one top-level key of the request body.
      request.body.json.put("specifiedRateSettingDto", specifiedRateSettingDto);
    } catch (JSONException e) {
    }
    return session.startRequest(request);
  }

  /**
   * Differs from the arrival cancel only in endpoint, wrapper key and an extra
   * specifiedRateSendType of "2"; the index check works the same way.
   */
  private static Promise cancelRateRangeAt(String[] settingIDs, TradingClient session, int index) {
    if (index >= settingIDs.length) {
      return null;
    }

    HttpRequest request =
        session.createCompanyRequest(
            "/condor-server-ws/services/specifiedRateRangeSettingService/cancelSetting");
    JSONObject rateRangeSettingDto = new JSONObject();
    try {
      rateRangeSettingDto.put("specifiedRateSendType", "2");
    } catch (JSONException je) {
    }

    String settingID = settingIDs[index];

    try {
      rateRangeSettingDto.put("settingId", settingID);
    } catch (JSONException e) {
    }

    try {
      request.body.json.put("specifiedRateRangeSettingDto", rateRangeSettingDto);
    } catch (JSONException je) {
    }
    return session.startRequest(request);
  }

  /**
   * Same body as the rate-range cancel plus effectiveFlag, posted to the confirmAndUpdate
   * endpoint; the flag string is forwarded without any check.
   */
  private static Promise enableRateRangeAt(
      String[] settingIDs, TradingClient session, String effectiveFlag, int index) {
    if (index >= settingIDs.length) {
      return null;
    }

    HttpRequest request =
        session.createCompanyRequest(
            "/condor-server-ws/services/specifiedRateRangeSettingService/confirmAndUpdate");

    JSONObject rateRangeSettingDto = new JSONObject();
    try {
      rateRangeSettingDto.put("specifiedRateSendType", "2");
    } catch (JSONException je) {
    }

    String settingID = settingIDs[index];

    try {
      rateRangeSettingDto.put("settingId", settingID);
    } catch (JSONException e) {
    }

    try {
      rateRangeSettingDto.put("effectiveFlag", effectiveFlag);
    } catch (JSONException je) {
    }

    try {
      request.body.json.put("specifiedRateRangeSettingDto", rateRangeSettingDto);
    } catch (JSONException je) {
    }

    return session.startRequest(request);
  }

  // Entry points used by the request factories of this package.
  public static Promise createCancelRateArriveRequest(
      String[] settingIDs, TradingClient session, int index) {
    return cancelRateArriveAt(settingIDs, session, index);
  }

  public static Promise createEnableRateRangeRequest(
      String[] settingIDs, TradingClient session, String effectiveFlag, int index) {
    return enableRateRangeAt(settingIDs, session, effectiveFlag, index);
  }

  public static Promise createCancelRateRangeRequest(
      String[] settingIDs, TradingClient session, int index) {
    return cancelRateRangeAt(settingIDs, session, index);
  }

  public static Promise sendCancelRateRange(TradingClient session, List<String> targetIds) {
    // The list is copied into a new array here, so later changes to targetIds do not change which
    // ids are requested; kind 1 selects the rate-range cancel path.
    String[] ids = targetIds.toArray(new String[targetIds.size()]);

    return Promise.start(new RateNotificationRequest(ids, session, 1));
  }

  public static Promise sendCancelRateArrive(TradingClient session, List<String> ids) {
    String[] _ids = ids.toArray(new String[ids.size()]);

    // Kind 0 makes RateNotificationRequest build arrival cancel requests.
    return Promise.start(new RateNotificationRequest(_ids, session, 0));
  }

  public static Promise sendEnabledRateRange(
      TradingClient session, List<String> ids, String effectiveFlug) {
    String[] _ids = ids.toArray(new String[ids.size()]);
    // RateRequestFunction.create does not read kind, so each index yields an enable request
    // carrying effectiveFlug.
    return Promise.start(new RateRequestFunction(_ids, session, effectiveFlug, 1));
  }
}
