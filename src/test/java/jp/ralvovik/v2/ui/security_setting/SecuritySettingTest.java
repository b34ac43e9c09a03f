package jp.ralvovik.v2.ui.security_setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.AppDriver;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.common.layout.SecureEditTextView;

/**
 * The security setting (the secure password also asked at withdrawals): the check box shows the
 * stand-in's setting; a change sent with a wrong secure password is refused with the stand-in's
 * message; with the registered one the stand-in's setting changes, and the screen opened again
 * shows it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecuritySettingTest {
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		assertTrue(driver.startAtRateList(30000));
	}

	@After
	public void tearDown() {
		driver.close();
	}

	@Test
	public void withdrawalCheckIsSetOnTheStandInWithTheSecurePassword() throws Exception {
		driver.standIn("passwordChangeService/registSecurePassword",
				new JSONObject().put("passwordChangeDto", new JSONObject().put("securePasswordNew1", "2468")));
		driver.openFromMenu(ScreenId.SECURITY_SETTING);
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> !driver.shown(SecuritySettingContentLayout.class).isEmpty(), 10000));
		assertTrue(driver.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
		assertFalse(checkbox().isChecked());
		// The check box has its words, the secure password field its hint.
		assertTrue(checkbox().length() > 0 && ((SecureEditTextView) driver.activity.findViewById(R.id.secure_password_view)).getEditText().getHint() != null);

		driver.tap(driver.intoView(checkbox()));
		send("1111");
		Dialog refused = driver.dialogWith("セキュアパスワードが正しくありません。", 10000);
		assertNotNull(refused);
		driver.tap(driver.intoView(refused.findViewById(R.id.btn_ok)));

		driver.run(1000); // the screen drops a send within a second of the last one
		send("2468");
		assertNotNull(driver.dialogWith("セキュリティ設定を変更しました。", 10000));
		assertEquals(1, driver.standIn("passwordChangeService/getSetting", new JSONObject())
				.getJSONObject("passwordInfoDto").getInt("useWithdrawalMfaFlag"));

		driver.openFromMenu(ScreenId.SECURITY_SETTING);
		assertTrue(driver.runUntil(() -> checkbox() != null && checkbox().isChecked(), 10000));
	}

	private CheckBox checkbox() {
		return driver.activity.findViewById(R.id.checkbox);
	}

	private void send(String securePassword) {
		EditText field = ((SecureEditTextView) driver.activity.findViewById(R.id.secure_password_view)).getEditText();
		field.setText(securePassword);
		driver.tap(R.id.change_button);
	}
}
