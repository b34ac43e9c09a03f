package jp.ralvovik.v2.ui.change_password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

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
import jp.ralvovik.v2.ui.common.layout.SecureEditTextView;
import jp.ralvovik.v2.ui.login.LoginContentLayout;

/**
 * The login password change: a wrong current password is refused with the stand-in's message
 * (the screen's failure path); the right one changes the account's password on the stand-in, so
 * that after logging out the old password is refused and the new one logs in.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangePasswordTest {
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
	public void changedPasswordIsTheOneThatLogsIn() {
		driver.openFromMenu(ScreenId.CHANGE_PASSWORD);
		assertTrue(driver.login("demo", "demo1234"));
		// The fields are looked up by id afterwards, so the change screen must be shown before
		// change is called.
		assertTrue(driver.runUntil(() -> !driver.shown(ChangePasswordContentLayout.class).isEmpty(), 10000));

		change("wrong999", "newpass77");
		Dialog refused = driver.dialogWith("現在のパスワードが正しくありません。", 10000);
		assertNotNull(refused);
		// The refusal dialog is closed before the second attempt so the next taps reach the
		// screen.
		driver.tap(driver.intoView(refused.findViewById(R.id.btn_ok)));

		change("demo1234", "newpass77");
		Dialog done = driver.dialogWith("パスワードを変更しました。", 10000);
		assertNotNull(done);
		driver.tap(driver.intoView(done.findViewById(R.id.btn_ok)));
		// An emptied current-password field shows the screen cleared its inputs after the
		// successful change.
		assertEquals("", field(R.id.text_old_password_view).getText().toString());

		driver.openFromMenu(ScreenId.LOGOUT);
		driver.tap(driver.intoView(driver.dialogWith("ログアウトします。", 5000).findViewById(R.id.btn_confirm_ok)));
		assertTrue(driver.runUntil(() -> !driver.shown(LoginContentLayout.class).isEmpty(), 10000));
		// The old password now fails: login returns false, and its refusal dialog must be closed
		// before the retry.
		assertFalse(driver.login("demo", "demo1234"));
		driver.tap(driver.intoView(driver.dialogWith("ログインIDまたはパスワードが正しくありません。", 5000).findViewById(R.id.btn_ok)));
		assertTrue(driver.login("demo", "newpass77"));
		assertTrue(driver.runUntil(() -> !driver.shown(ChangePasswordContentLayout.class).isEmpty(), 10000));
	}

	/**
	 * The same new password goes into both new fields, so only the current password decides
	 * between success and refusal.
	 */
	private void change(String oldPassword, String newPassword) {
		field(R.id.text_old_password_view).setText(oldPassword);
		field(R.id.text_new_password_view).setText(newPassword);
		field(R.id.text_new_password_confirm_view).setText(newPassword);
		driver.tap(R.id.button_execute);
	}

	/**
	 * Each field is a SecureEditTextView; the EditText inside it holds the text, so reads and
	 * writes go through getEditText.
	 */
	private EditText field(int id) {
		return ((SecureEditTextView) driver.activity.findViewById(id)).getEditText();
	}
}
