/*
 * Raw HashMap used two ways: the no-argument constructor builds a star table for importance
 * levels, and the settings constructor maps economic calendar topic names to Boolean on/off flags.
 * Which topics appear depends on the configured economicCalendarType: REUTERS fills six Reuters
 * topics and forces the six generic ones to false, DZH fills only the six generic topics, and any
 * other value leaves the map empty. Each flag is the category switch (advance or result notice)
 * and the matching importance switch (high, medium or low, each defaulting to true).
 */
package app.settings;

import app.trading.AppConfig;
import app.trading.QuoteSource;

import java.util.HashMap;

public final class TopicSettingsMap extends HashMap {

  public TopicSettingsMap() {
    // Level "0" maps to one filled star of three, "1" to two, "2" to all three.
    put("0", "★☆☆");
    put("1", "★★☆");
    put("2", "★★★");
  }

  public TopicSettingsMap(AppSettings appSettings) {
    // Compared by reference with ==, so the config value must be the very QuoteSource constant.
    if (AppConfig.get("economicCalendarType") == QuoteSource.REUTERS) {
      // With advance notices on and do_importance_high unset, this is true; turning advance
      // notices off makes all three Announce topics false.
      put("TopicReutersHighAnnounce",
          appSettings.isAdvanceNoticeEnabled() && appSettings.getBoolean("do_importance_high", true));
      put("TopicReutersMidAnnounce",
          appSettings.isAdvanceNoticeEnabled() && appSettings.getBoolean("do_importance_medium", true));
      put("TopicReutersLowAnnounce",
          appSettings.isAdvanceNoticeEnabled() && appSettings.getBoolean("do_importance_low", true));
      put("TopicReutersHighResult",
          appSettings.isResultNoticeEnabled() && appSettings.getBoolean("do_importance_high", true));
      put("TopicReutersMidResult",
          appSettings.isResultNoticeEnabled() && appSettings.getBoolean("do_importance_medium", true));
      put("TopicReutersLowResult",
          appSettings.isResultNoticeEnabled() && appSettings.getBoolean("do_importance_low", true));
      // Under Reuters the map always carries all twelve topics, the generic six explicitly off.
      Boolean falseValue = false;
      put("TopicHighAnnounce", falseValue);
      put("TopicMidAnnounce", falseValue);
      put("TopicLowAnnounce", falseValue);
      put("TopicHighResult", falseValue);
      put("TopicMidResult", falseValue);
      put("TopicLowResult", falseValue);
      return;
    } else if (AppConfig.get("economicCalendarType") != QuoteSource.DZH) {
      // Any other source returns here with the map still empty.
      return;
    }
    // DZH fills only the six generic topics; Reuters keys are absent rather than false.
    put("TopicHighAnnounce",
        appSettings.isAdvanceNoticeEnabled() && appSettings.getBoolean("do_importance_high", true));
    put("TopicMidAnnounce",
        appSettings.isAdvanceNoticeEnabled() && appSettings.getBoolean("do_importance_medium", true));
    put("TopicLowAnnounce",
        appSettings.isAdvanceNoticeEnabled() && appSettings.getBoolean("do_importance_low", true));
    put("TopicHighResult",
        appSettings.isResultNoticeEnabled() && appSettings.getBoolean("do_importance_high", true));
    put("TopicMidResult",
        appSettings.isResultNoticeEnabled() && appSettings.getBoolean("do_importance_medium", true));
    put("TopicLowResult",
        appSettings.isResultNoticeEnabled() && appSettings.getBoolean("do_importance_low", true));
  }
}
