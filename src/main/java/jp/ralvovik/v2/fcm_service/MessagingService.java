/*
 * Handles Firebase Cloud Messaging callbacks. Each data message becomes a system notification and
 * is echoed as an app-local broadcast, and each new token is broadcast the same way.
 * onMessageReceived reads the user's push preferences and resolves the message's notification-type
 * into a NotificationType. It drops indicator messages for unselected countries, sets sound,
 * vibration and lights, picks an inbox or big-text style and posts the notification.
 * PushNotificationSettings is a plain holder loaded from and saved to the PushNotificationSettings
 * SharedPreferences file by the two static helpers.
 */
package jp.ralvovik.v2.fcm_service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import app.check.CommonUtils;
import notification.BigTextNotificationStyle;
import notification.InboxNotificationStyle;
import notification.NotificationBuilder;
import payload.MessageDataMap;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;

public class MessagingService extends FirebaseMessagingService {
	private static final String TAG = "MessagingService";

	@Override
	public void onMessageReceived(RemoteMessage pm) {
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

		// Read from SharedPreferences on every message, so changed preferences apply to the next
		// push.
		var pushSettings = getPushNotificationSettings(this);
		var isPushSoundEnabled = pushSettings.isNotificationSoundEnabled();
		var isPushVibrateEnabled = pushSettings.isNotificationVibrateEnabled();

		// Build the data map from the bundle, skipping the reserved keys
		if (pm.data == null) {
            // Non-String bundle values are dropped; keys such as google.message_id are skipped by
            // prefix, while from, message_type and collapse_key are skipped by exact match.
            var data = new MessageDataMap();
            var bundle = pm.bundle;
            for (var key : bundle.keySet()) {
                var value = bundle.get(key);
                if (value instanceof String) {
                    var vs = (String) value;
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") &&
                            !key.equals("from") && !key.equals("message_type") &&
                            !key.equals("collapse_key")) {
                        data.put(key, vs);
                    }
                }
            }
            // Stored back on the message so the lookups below read this same map.
            pm.data = data;
        }
		var pmData = pm.data;
        // Null when the payload has no body key.
        var pmDataData = (String) pmData.getOrDefault("body", null);
		var pmSound = pushSettings.getNotificationSound();
		// Null for a missing or unknown type, in which case the screen extra and the title are
		// left out below.
		var pmNotificationType = NotificationType.getByValue((String) pmData.getOrDefault("notification-type", null));
		pmData.toString();


		// Skip indicator results for countries that are not selected
		if (pmNotificationType == NotificationType.INDICATOR_RESULT) {
			var ntLCountry = (String) pmData.getOrDefault("country-code", null);
			// An empty selection lets every country through; otherwise a missing country-code is
			// not in the set, so the message is dropped with no notification and no broadcast.
			if (!pushSettings.getIndicatorCountrySet().isEmpty() && !pushSettings.getIndicatorCountrySet().contains(ntLCountry)) {
				return;
			}
		}


        // The millisecond clock truncated to int serves as both the notification id and the
        // PendingIntent request code, so each message gets its own notification and its own
        // intent.
        var notificationId = (int)System.currentTimeMillis();
        var packageName = getPackageName();
        var smallIconName = "ic_notification";
        var icon = getResources().getIdentifier(smallIconName, "drawable", packageName);
		String channelId = getPackageName();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
        	// On API 26 and above the first existing channel is used; if there is none, the
        	// package name stays as the channel id.
        	var channel = (NotificationChannel) CommonUtils.firstOrDefault(notificationManager.getNotificationChannels(), null);
        	if (channel != null) {
        		channelId = channel.getId();
        	}
        }

        var builder = new NotificationBuilder(this, channelId);
        var raw = builder.notification;
        raw.icon = icon;

        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher));
        
        builder.setAutoCancel(true);
        
        // Provisional: raw.defaults is overwritten once the sound and vibration settings have been
        // applied below.
        raw.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        raw.flags |= Notification.FLAG_SHOW_LIGHTS;
        
        var intent = new Intent(this, MainActivity.class);
        
        if (null != pmNotificationType)
        {
        	int screenId = pmNotificationType.screenId;

            // PUSH_TEST has screenId -1, so tapping it opens MainActivity without a screenId
            // extra; an execution notice puts 8.
            if (screenId >= 0)
            {
                intent.putExtra("screenId", screenId);
            }
        }

        // SINGLE_TOP reuses a MainActivity that is already on top instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        builder.contentIntent = PendingIntent.getActivity(this.getApplicationContext() , notificationId,  intent, PendingIntent.FLAG_IMMUTABLE);
        
        
        
	    // Lights are always on; sound and vibration are OR'ed in below as the settings allow.
	    int defaultsFlag = Notification.DEFAULT_LIGHTS;
        
        if(isPushSoundEnabled) {
			Uri uri = null;
        	// pmSound is the saved sound name, contract by default; it is used only if a raw
        	// resource of that name exists, otherwise the system default sound is requested.
        	if (pmSound != null) {
        		var resourceId = getResources().getIdentifier(pmSound, "raw", getPackageName());
        		if (resourceId > 0) {
        			uri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + pmSound);
				}
			}
        	if (uri == null) {
        		defaultsFlag |= Notification.DEFAULT_SOUND;
			} else {
        		builder.setSound(uri);
			}

		} else {
			// Sound disabled: the sound is cleared and DEFAULT_SOUND stays out of the flags.
			builder.setSound(null);
		}
        
        if (isPushVibrateEnabled) {
        	defaultsFlag |= Notification.DEFAULT_VIBRATE;
		} else {
        	// A single-entry zero pattern, with DEFAULT_VIBRATE left out of the flags, turns
        	// vibration off.
        	raw.vibrate = new long[]{0};
		}
        raw.defaults = defaultsFlag;
        
        if ((defaultsFlag & Notification.DEFAULT_LIGHTS) != 0) {
        	raw.flags |= Notification.FLAG_SHOW_LIGHTS;
		}
	        
	    String contentTitle = null;
        
        if (null != pmNotificationType) {
        	contentTitle = pmNotificationType.title;
        }

        // Keep only the lines whose country is selected
        if (pmNotificationType == NotificationType.INDICATOR_NOTICE) {
        	// Captures the first three capital letters set off by spaces after at least one
        	// leading character; for "21:30 USD CPI" the group is USD. When countries are
        	// selected, a line with no such token is dropped.
        	var countryPattern = Pattern.compile("^.+? ([A-Z]{3}) ");
			var outgoingLines = new ArrayList<String>();

			// Assumes the message carries a body; each newline-separated line is judged on its
			// own.
			for (var line : pmDataData.split("\n")) {
				var match = countryPattern.matcher(line);
				if (pushSettings.getIndicatorCountrySet().isEmpty()) {
					// always OK to push
				} else if (match.find()) {
					var square = match.group(1);
					if (pushSettings.getIndicatorCountrySet().contains(square)) {
						// matched!
					} else {
						continue;
					}
				} else {
					continue;
				}
				outgoingLines.add(line);
			}

			if (outgoingLines.isEmpty()) {
				// No line survived, so nothing is posted and the broadcast below is skipped too.
				return;
			}

			// The collapsed view shows the first kept line, and the inbox style lists all of them.
			builder.contentText = NotificationBuilder.fromText(outgoingLines.get(0));
			builder.contentTitle = NotificationBuilder.fromText(contentTitle);

			var bs = new InboxNotificationStyle(builder);
			CommonUtils.forEachItem(outgoingLines, line -> addInboxLine(bs, line));
			bs.title = NotificationBuilder.fromText(contentTitle);
		}
        else {
			builder.contentText = NotificationBuilder.fromText(pmDataData);
	        builder.contentTitle = NotificationBuilder.fromText(contentTitle);

	        BigTextNotificationStyle bs = new BigTextNotificationStyle(builder);
	        bs.text = NotificationBuilder.fromText(pmDataData);
	        bs.title = NotificationBuilder.fromText(contentTitle);

		}

        // Posted under the same id used as the PendingIntent request code.
        notificationManager.notify(notificationId, builder.build());

        
        
        
        // Broadcast the received message
        Intent intent2send = new Intent();
        // Extras carry the raw body, the sound preference name, and the type value or an empty
        // string for an unknown type.
        intent2send.putExtra("body", pmDataData);
        intent2send.putExtra("sound", pmSound);
        intent2send.putExtra("notification-type", pmNotificationType != null ? pmNotificationType.value : "");
        intent2send.setAction("ReceivedMessage");
        // setPackage limits delivery to receivers inside this app.
        intent2send.setPackage(getPackageName());
        sendBroadcast(intent2send);

	}
	
	public static class PushNotificationSettings {
		private boolean isSoundEnabled;
		private String sound;
		private boolean isVibrateEnabled;
		private Set<String> indicatorCountrySet;

		public Set<String> getIndicatorCountrySet() {
			return indicatorCountrySet;
		}

		public String getNotificationSound() {
			return sound;
		}

		public boolean isNotificationSoundEnabled() {
			return isSoundEnabled;
		}

		public boolean isNotificationVibrateEnabled() {
			return isVibrateEnabled;
		}

		public void setIndicatorCountrySet(Set<String> indicatorCountrySet) {
			this.indicatorCountrySet = indicatorCountrySet;
		}

		public void setNotificationSound(String sound) {
			this.sound = sound;
		}

		public void setNotificationSoundEnabled(boolean isSoundEnabled) {
			this.isSoundEnabled = isSoundEnabled;
		}

		public void setNotificationVibrateEnabled(boolean isVibrateEnabled) {
			this.isVibrateEnabled = isVibrateEnabled;
		}
	}

	public static PushNotificationSettings getPushNotificationSettings(Context context) {
		// Defaults when keys are absent: sound and vibration on, sound name contract, and an empty
		// country set, which lets every country pass the filters.
		var preferences = context.getSharedPreferences("PushNotificationSettings",MODE_PRIVATE);
		var settings = new PushNotificationSettings();
		settings.setNotificationSoundEnabled(preferences.getBoolean("is_notification_sound_enabled", true));
		settings.setNotificationSound(preferences.getString("notification_sound", "contract"));
		settings.setNotificationVibrateEnabled(preferences.getBoolean("is_notification_vibrate_enabled", true));
		settings.setIndicatorCountrySet(preferences.getStringSet("indicator_countries", new HashSet<>()));
		return settings;
	}

	public static void setPushNotificationSettings(Context context, PushNotificationSettings settings) {
		var preferences = context.getSharedPreferences("PushNotificationSettings",MODE_PRIVATE);
		var editor = preferences.edit();
		editor.putBoolean("is_notification_sound_enabled", settings.isSoundEnabled);
		editor.putString("notification_sound", settings.sound);
		editor.putBoolean("is_notification_vibrate_enabled", settings.isVibrateEnabled);
		editor.putStringSet("indicator_countries", settings.indicatorCountrySet);
		// apply() writes to disk asynchronously, but the in-memory preferences update at once, so
		// an immediate getPushNotificationSettings sees the new values.
		editor.apply();
	}

	/**
	 * Maps the notification-type payload value to a Japanese display title and a target screen id;
	 * several types share the same screen id.
	 */
	public enum NotificationType {
		INDICATOR_NOTICE("indicator_notice","経済指標（予告）", 37),
		INDICATOR_RESULT("indicator_result","経済指標（結果）", 37),
		RATE_ARRIVAL("rate_arrival", "到達通知", 47),
		RATE_FLUCTUATION("rate_fluctuation", "変動通知", 47),

		EXECUTION_NOTICE("execution", "約定通知", 8),
		LOSSCUT_NOTICE("losscut", "ロスカット通知", 8),
		AUTO_SETTLEMENT_NOTICE("autoSettlement", "金額指定全決済通知", 8),
		TIME_AUTO_SETTLEMENT_NOTICE("timeAutoSettlement", "時間指定全決済通知", 8),
		
		GUIDANCE_NOTICE("guidance", "ご案内", 19),
		IMPORTANT_INFORMATION_NOTICE("important_information", "重要なお知らせ", 19),

		PUSH_TEST("push_test", "Push通知テスト", -1),
		;

		public final String value;
		public final String title;
		public final int screenId;

		NotificationType(String value, String title, int screenId) {
			this.value = value;
			this.title = title;
			this.screenId = screenId;
		}

		/**
		 * Linear scan over the constants; a null or unknown value matches none of them and yields
		 * null.
		 */
		public static NotificationType getByValue(String value) {
			for (var v : NotificationType.values()) {
				if (v.value.equals(value)) {
					return v;
				}
			}
			return null;
		}

	}

	@Override
	public void onNewToken(String s) {
		// Forwards the refreshed token to this app's own receivers under the RefreshedToken
		// action.
		var intent2send = new Intent();
		intent2send.putExtra("token", s);
		intent2send.setAction("RefreshedToken");
		intent2send.setPackage(getPackageName());
		getBaseContext().sendBroadcast(intent2send);
	}

	private static void addInboxLine(InboxNotificationStyle bs, String s) {
		bs.lines.add(NotificationBuilder.fromText(s));
	}

	/** Adds one line to an inbox style notification (for the shared callback classes). */
	public static void handleResult(InboxNotificationStyle bs, String s) {
		// Public entry that adds a line exactly as the private helper does.
		addInboxLine(bs, s);
	}
}
