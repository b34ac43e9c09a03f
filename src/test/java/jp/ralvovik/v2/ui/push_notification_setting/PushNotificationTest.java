/*
 * Runs the app under Robolectric with its shipped setting and checks push notifications from three
 * sides: the device token the app registers with the test server, messages handed straight to the
 * app's messaging service, and the push notification settings screen. Each test starts at the rate
 * list with a fresh driver, and most log in before using the settings screen. The token is read
 * from FirebaseMessaging and used as the key for the server's registration record, so the settings
 * tests look up what the screen saved under that same token.
 */
package jp.ralvovik.v2.ui.push_notification_setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.AppDriver;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.fcm_service.MessagingService;
import jp.ralvovik.v2.ui.dialogs.ErrorDialog;
import jp.ralvovik.v2.ui.specified_rate_setting_pns.SpecifiedRateSettingPnsContentLayout;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * Push notifications with the shipped setting (env REAL, not DEMO): the device token registered with
 * the stand-in's registration service, a message handed in through the messaging stand-in, and
 * the push notification settings screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushNotificationTest {
	/**
	 * Created anew in setUp and closed in tearDown, so no screen or server state carries from one
	 * test to the next.
	 */
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		// The shipped setting (env REAL) as it is.
		assertTrue(driver.startAtRateList(30000));
	}

	@After
	public void tearDown() {
		driver.close();
	}

	private static String token() {
		// getResult reads the task without waiting, so this assumes the token task has already
		// completed; on a pending task it would throw instead of returning null.
		return (String) FirebaseMessaging.getInstance().getToken().getResult();
	}

	private static void handToMessagingService(Intent intent) {
		// Start flags 0 and start id 1 make one onStartCommand call with the given intent, whose
		// action picks the event the messaging service handles.
		Robolectric.buildService(MessagingService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void startRegistersTokenAndReceiverRegistersNewToken() {
		String first = token();
		// Registration runs after start, not during it, so the test polls until the server has a
		// record for the token.
		assertTrue(driver.runUntil(() -> driver.server.registration(first) != null, 10000));
		JSONObject registered = driver.server.registration(first);
		// Both notices arrive switched on ("1"), which the settings test later relies on when one
		// tap turns execution off.
		assertEquals("1", registered.optString("executionNotice"));
		assertEquals("1", registered.optString("rateArrivalNotice"));

		// A new token from the push service reaches the receiver MainActivity registered, which
		// registers it as well.
		handToMessagingService(new Intent(FirebaseMessagingService.NEW_TOKEN));
		// The new token is produced asynchronously, so the test waits for the value to change
		// before reading it.
		assertTrue(driver.runUntil(() -> !token().equals(first), 5000));
		String second = token();
		assertTrue(driver.runUntil(() -> driver.server.registration(second) != null, 10000));
	}

	@Test
	public void messagePostsNotificationWhoseTapOpensItsScreen() {
		driver.openFromMenu(ScreenId.PUSH_NOTIFICATION_SETTING);
		assertTrue(driver.login("demo", "demo1234"));

		Intent message = new Intent(FirebaseMessagingService.MESSAGING_EVENT);
		message.putExtra("notification-type", "rate_arrival");
		message.putExtra("body", "USD/JPY 150.000");
		handToMessagingService(message);
		NotificationManager manager = (NotificationManager) driver.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(driver.runUntil(() -> shadowOf(manager).getAllNotifications().size() == 1, 5000));
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("到達通知", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals("USD/JPY 150.000", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
		// The open app's receiver hears of it too and shows the text.
		assertTrue(driver.runUntil(() -> "USD/JPY 150.000".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// The message alone opens nothing; only the tap below leads to the rate settings screen.
		assertTrue(driver.shown(SpecifiedRateSettingPnsContentLayout.class).isEmpty());

		// The tap: the notification's intent reaches the running activity, which opens the screen.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		// Pause, new intent, resume follows the order in which Android hands an intent to an
		// activity that is already running.
		instrumentation.runOnMainSync(() -> {
			instrumentation.callActivityOnPause(driver.activity);
			instrumentation.callActivityOnNewIntent(driver.activity, tap);
			instrumentation.callActivityOnResume(driver.activity);
		});
		assertTrue(driver.runUntil(() -> !driver.shown(SpecifiedRateSettingPnsContentLayout.class).isEmpty(), 10000));
	}

	@Test
	public void settingsAreSavedAndPushTestArrives() {
		driver.openFromMenu(ScreenId.PUSH_NOTIFICATION_SETTING);
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> !driver.shown(PushNotificationSettingContentLayout.class).isEmpty(), 10000));
		String token = token();

		// Execution notice starts at "1", so this single tap turns it off, which is why the poll
		// below expects "0".
		driver.tap(R.id.switch_execution_notice);
		driver.tap(R.id.btn_update_setting);
		assertTrue(driver.runUntil(() -> {
			JSONObject r = driver.server.registration(token);
			// The login id in the record shows the update was sent for the logged-in user.
			return r != null && "0".equals(r.optString("executionNotice")) && "demo".equals(r.optString("loginId"));
		}, 10000));
		// The loss-cut notice was not touched, so it keeps its initial "1".
		assertEquals("1", driver.server.registration(token).optString("losscutNotice"));
		ErrorDialog saved = (ErrorDialog) driver.dialogWith("プッシュ通知の設定を保存しました。", 10000);
		assertNotNull(saved);
		// The saved dialog is closed first so the test-notification tap reaches the screen.
		driver.tap(driver.intoView(saved.mButton));

		driver.tap(R.id.btn_notification_test);
		// A count of exactly 1 shows one test send per tap.
		assertTrue(driver.runUntil(() -> driver.server.registration(token).optInt("testCount") == 1, 10000));
		assertNotNull(driver.dialogWith("テスト通知を送信しました。", 10000));
	}

	/**
	 * 個別指定 by taps: 選択反転 on the full selection leaves no country, which the update refuses;
	 * one country tapped is then saved as the only one notified.
	 */
	@Test
	public void individualCountriesAreChosenByTaps() {
		driver.openFromMenu(ScreenId.PUSH_NOTIFICATION_SETTING);
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> !driver.shown(PushNotificationSettingContentLayout.class).isEmpty(), 10000));

		// Reversing the full selection leaves no country chosen, so the update is refused.
		driver.steps("tap:notice_countries_segment_individual,tap:btn_reverse,tap:btn_update_setting");
		assertNotNull(driver.dialogWith("通知する国は最低一つは選択してください。", 5000));
		// Closes the refusal, then picks EUR as the one country before updating again.
		driver.steps("tap:~OK,tap:~EUR,tap:btn_update_setting");
		assertNotNull(driver.dialogWith("プッシュ通知の設定を保存しました。", 10000));
		// Read back from the saved settings rather than the screen, so this checks what was
		// stored.
		assertEquals(Collections.singleton("EUR"), MessagingService.getPushNotificationSettings(driver.activity).getIndicatorCountrySet());
	}
}
