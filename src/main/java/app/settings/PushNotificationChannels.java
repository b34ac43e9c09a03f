/*
 * Keeps push notification state for MainActivity and builds the server request for notification
 * preferences. buildRequest reads seven on/off settings, encodes each as "1" or "0" in a
 * JsonBuilder, builds a TopicSettingsMap of economic calendar topics from the same settings, and
 * enqueues a RequestTask on the "Raptor" looper with the activity's trading client, returning a
 * Promise right away. awaitResult blocks on a PendingTask and turns failures into a logged null.
 * createChannel creates a notification channel only while the app has none.
 */
package app.settings;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.net.Uri;

import androidx.appcompat.widget.NotificationChannelApi26;

import app.logging.AppLogger;
import app.logging.ThreadLooper;
import app.trading.EventRelay;
import app.trading.JsonBuilder;
import app.trading.Promise;
import app.trading.TradingClient;

import base.ResultHandle;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.fcm_service.MessagingService;

import push.PushReceiver;

import support.Utils;

import tasks.PendingTask;

public final class PushNotificationChannels {
  public static final int DEFAULT_FLAGS = 0;
  public final MainActivity activity;
  public boolean enabled = false;
  public ResultHandle channel = null;
  /**
   * Request tasks are queued on this named looper instead of being run by the caller.
   */
  public final ThreadLooper executor = new ThreadLooper("Raptor");
  public String lastToken = "";
  public final ArrayList pendingMessages = new ArrayList();
  public PushReceiver receiver = null;

  public PushNotificationChannels(
      MainActivity activity,
      boolean enabled) {
    this.activity = activity;
    this.enabled = enabled;
  }

  /**
   * Settings are read at call time, so later changes need another call to reach the server.
   */
  public final Promise buildRequest() {
    EventRelay eventRelay = new EventRelay();
    TradingClient session =
        this.activity.raptor;
    AppSettings appSettings =
        this.activity.getFXManager().getAppSettings();
    TopicSettingsMap topicSettingsMap =
        new TopicSettingsMap(appSettings);
    JsonBuilder jsonBuilder = new JsonBuilder();
    // Each toggle defaults to true, so a setting never stored is sent as "1".
    jsonBuilder.putString("rateArrivalNotice",
        appSettings.getBoolean("is_rate_arrival_notice", true) ? "1" : "0");
    jsonBuilder.putString("rateFluctuationNotice",
        appSettings.getBoolean("is_rate_fluctuation_notice", true) ? "1" : "0");
    jsonBuilder.putString("executionNotice",
        appSettings.getBoolean("is_execution_notice", true) ? "1" : "0");
    jsonBuilder.putString("losscutNotice",
        appSettings.getBoolean("is_losscut_notice", true) ? "1" : "0");
    jsonBuilder.putString("autoSettlementNotice",
        appSettings.getBoolean("is_auto_settlement_notice", true) ? "1" : "0");
    jsonBuilder.putString("guidanceNotice",
        appSettings.getBoolean("is_guidance_notice", true) ? "1" : "0");
    jsonBuilder.putString("importantInformationNotice",
        appSettings.getBoolean("is_important_information_notice", true) ? "1" : "0");
    // The task gets the same relay whose queue is returned below.
    RequestTask requestTask = new RequestTask(this, eventRelay,
        topicSettingsMap, jsonBuilder, session);
    this.executor.enqueue(requestTask);
    return eventRelay.queue;
  }

  /**
   * Blocks until the task finishes; execution failure, interruption or an illegal state are logged
   * and become null, so callers cannot tell a failure from a null result.
   */
  public static Object awaitResult(PendingTask task) {
    try {
      return Utils.await(task);
    } catch (ExecutionException |
             InterruptedException |
             IllegalStateException e) {
      AppLogger.error("PushNotification", new StringBuilder("await failed: ").append(e.toString()).toString());
      return null;
    }
  }


  public final void createChannel() {
    MainActivity activity = this.activity;
    NotificationManager notificationManager = activity.getSystemService(
        NotificationManager.class);
    // Any existing channel, including one made by an earlier call, makes this a no-op, so at most
    // one channel is made here.
    if (!notificationManager.getNotificationChannels().isEmpty()) {
      return;
    }
    // Checked before building the channel, as NotificationChannel exists only from Android API 26.
    NotificationChannelApi26.requireApi26();
    // Channel id is the package name, a dot and the current epoch milliseconds, so each creation
    // gets a new id.
    NotificationChannel channel = NotificationChannelApi26.newPushChannel(activity.getPackageName() + "." + System.currentTimeMillis());
    MessagingService.PushNotificationSettings settings =
        MessagingService.getPushNotificationSettings(activity);
    AndroidCompat.setChannelSound(channel,
        Uri.parse("android.resource://" + activity.getPackageName() + "/raw/" + settings.getNotificationSound())
    );
    AndroidCompat.enableVibration(channel);
    AndroidCompat.enableLights(channel);
    // Sound, vibration and lights are set first because Android ignores later app changes to them
    // once a channel exists.
    notificationManager.createNotificationChannel(channel);
  }

}
