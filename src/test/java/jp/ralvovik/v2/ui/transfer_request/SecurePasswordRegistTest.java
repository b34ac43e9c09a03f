/*
 * Walks from the security setting screen into secure password registration through AppDriver. A
 * change attempt brings up a dialog, and its OK opens SecurePasswordRegistLayout. A mismatched
 * confirmation is refused by a dialog, and a matching one registers. The registration is then
 * checked in two places: the passwordChangeService setting reply and the app's AppSettings, where
 * the stored number is read back with AppSettings.decrypt. field() reaches the EditText inside a
 * SecureEditTextView, the wrapper every password entry here uses.
 */
package jp.ralvovik.v2.ui.transfer_request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import app.settings.AppSettings;
import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.AppDriver;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.common.layout.SecureEditTextView;
import jp.ralvovik.v2.ui.security_setting.SecuritySettingContentLayout;

/**
 * The secure password registration, reached as the app leads a user without one: the security
 * setting's change is refused by the stand-in (none registered) and its dialog opens the
 * registration; a confirmation that differs is refused on the screen; the registered number is
 * held by the stand-in and kept by the app (save chosen), and the screen goes back.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecurePasswordRegistTest {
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
	public void registeredSecurePasswordIsHeldByTheStandInAndTheApp() throws Exception {
		driver.openFromMenu(ScreenId.SECURITY_SETTING);
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> !driver.shown(SecuritySettingContentLayout.class).isEmpty(), 10000));
		// Ticks the save choice that the save type and stored number checked at the end depend on.
		driver.tap(R.id.checkbox);
		// The number typed here is not the one registered: the change is refused, as none is
		// registered yet.
		field(driver.activity.getWindow().getDecorView(), R.id.secure_password_view).setText("1357");
		driver.tap(R.id.change_button);
		Dialog lead = driver.dialogWith("セキュアパスワードが登録されていません。", 10000);
		assertNotNull(lead);
		driver.tap(driver.intoView(lead.findViewById(R.id.btn_confirm_ok)));
		assertTrue(driver.runUntil(() -> !driver.shown(SecurePasswordRegistLayout.class).isEmpty(), 5000));
		// Kept as the root for the field lookups below, so the registration's fields are found and
		// not the security setting's fields with the same id.
		View regist = driver.shown(SecurePasswordRegistLayout.class).get(0);

		field(regist, R.id.secure_password_view).setText("2468");
		// Differs from 2468 in its last digit, so the screen answers with the mismatch dialog,
		// dismissed through its btn_ok.
		field(regist, R.id.secure_password_confirm_view).setText("2469");
		driver.tap(driver.intoView(regist.findViewById(R.id.regist_button)));
		driver.tap(driver.intoView(driver.dialogWith("暗証番号と暗証番号（確認用）が一致していません。", 5000).findViewById(R.id.btn_ok)));

		// Only the confirmation is retyped; the first field still holds 2468.
		field(regist, R.id.secure_password_confirm_view).setText("2468");
		driver.tap(driver.intoView(regist.findViewById(R.id.regist_button)));
		driver.tap(driver.intoView(driver.dialogWith("暗証番号を登録しました。", 10000).findViewById(R.id.btn_ok)));
		assertTrue(driver.runUntil(() -> driver.shown(SecurePasswordRegistLayout.class).isEmpty()
				&& !driver.shown(SecuritySettingContentLayout.class).isEmpty(), 5000));

		// The registration must be visible in the server's password setting, not only on screen.
		assertEquals(1, driver.standIn("passwordChangeService/getSetting", new JSONObject())
				.getJSONObject("passwordInfoDto").getInt("withdrawalPasswordRegistStatus"));
		AppSettings settings = driver.activity.getFXManager().getAppSettings();
		assertEquals(2, settings.getSecurePasswordSaveType());
		// The setting holds the number encrypted, so it is compared after decrypting it with the
		// activity.
		assertEquals("2468", AppSettings.decrypt(driver.activity, settings.getString("secure_password", "")));
	}

	/**
	 * The id must name a SecureEditTextView; any other view type makes the cast throw
	 * ClassCastException.
	 */
	private static EditText field(View root, int id) {
		return ((SecureEditTextView) root.findViewById(id)).getEditText();
	}
}
