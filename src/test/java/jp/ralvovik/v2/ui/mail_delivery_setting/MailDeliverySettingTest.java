/*
 * Opens an account on the server, starts the app at the rate list, opens the mail delivery
 * settings screen through the login it asks for, and checks the address and switches it shows. The
 * test then edits them and saves, reads back what the server stored, and reopens the screen to
 * check it shows the saved values.
 */
package jp.ralvovik.v2.ui.mail_delivery_setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.AppDriver;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.rate.RateContentLayout;

/**
 * The notification mail settings: shown from the stand-in's settings of the account, and a
 * changed address and switches saved there and shown again.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MailDeliverySettingTest {
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		// The account exists before the app starts, so the login below with the same id and
		// password succeeds and the screen shows this address.
		driver.server.openAccount("demo", "demo1234", "demo@example.com", 3_000_000);
		driver.start();
		assertTrue(driver.runUntil(() -> !driver.shown(RateContentLayout.class).isEmpty(), 30000));
	}

	@After
	public void tearDown() {
		driver.close();
	}

	@Test
	public void changedAddressAndSwitchesAreSavedAndShownAgain() throws Exception {
		driver.openFromMenu(ScreenId.MAIL_SEND_SETTING);
		// The screen is opened while logged out, so it asks for this login first.
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> !driver.shown(MailDeliverySettingContentLayout.class).isEmpty()
				&& "demo@example.com".equals(text(R.id.mailaddress)), 10000));
		// Both switches start on, so each tap below turns one off.
		assertTrue(checked(R.id.sw_order_accepted) && checked(R.id.sw_alert_mail));

		// Two switches turned off by a touch, saved, and shown so when the screen is opened again.
		driver.steps("type:mailaddress=trader@example.com,tap:sw_order_accepted,tap:sw_alert_mail,tap:btn_setting");
		// Waiting for the done dialog makes sure the save has finished before the server is asked
		// for what it stored.
		assertNotNull(driver.dialogWith(driver.activity.getString(R.string.SETTING_LABEL_MAIL_UPDATE_DONE), 10000));

		JSONObject saved = driver.standIn("mailDeliverySettingService/getMailDeliverySetting", new JSONObject())
				.getJSONObject("mailSettingDto");
		assertEquals("trader@example.com", saved.getString("mailAddress"));
		// The two switches that were tapped off are stored as "2", while the untouched
		// cancellation switch keeps "1".
		assertEquals("2", saved.getString("orderWebFlg"));
		assertEquals("2", saved.getString("alarmDeliveryWebFlg"));
		assertEquals("1", saved.getString("cancelOrderWebFlg"));

		// Dismisses the dialog, goes to the rate list and back through the menu, so the checked
		// values come from a fresh opening of the screen.
		driver.steps("tap:~OK,tap:btn_left,tap:~レート一覧,tap:btn_left,tap:~メール配信設定");
		assertTrue(driver.runUntil(() -> "trader@example.com".equals(text(R.id.mailaddress)), 10000));
		assertTrue(!checked(R.id.sw_order_accepted) && !checked(R.id.sw_alert_mail) && checked(R.id.sw_order_cancellation));
	}

	private boolean checked(int id) {
		return ((CompoundButton) driver.activity.findViewById(id)).isChecked();
	}

	private String text(int id) {
		return ((TextView) driver.activity.findViewById(id)).getText().toString();
	}
}
