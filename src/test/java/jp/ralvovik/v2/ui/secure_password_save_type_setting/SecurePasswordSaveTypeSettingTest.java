package jp.ralvovik.v2.ui.secure_password_save_type_setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioGroup;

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

/**
 * How the secure password is kept on the device: a number of other than four characters is
 * refused; "save" keeps the number, which the screen opened again shows; "don't save" disables
 * the field and the screen opened again shows no number.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecurePasswordSaveTypeSettingTest {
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
	public void savedNumberIsShownAgainUntilNotSaved() {
		driver.openFromMenu(ScreenId.SECURE_PASSWORD_SAVE_TYPE_SETTING);
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> !driver.shown(SecurePasswordSaveTypeSettingContentLayout.class).isEmpty(), 10000));
		assertEquals(R.id.secure_password_save, group().getCheckedRadioButtonId());

		field().setText("12");
		register("暗証番号は4文字で入力してください。");
		field().setText("4321");
		register("暗証番号保存設定を保存しました。");

		driver.openFromMenu(ScreenId.SECURE_PASSWORD_SAVE_TYPE_SETTING);
		assertEquals("4321", field().getText().toString());
		assertEquals(R.id.secure_password_save, group().getCheckedRadioButtonId());

		group().check(R.id.secure_password_dont_save);
		assertFalse(field().isEnabled());
		register("暗証番号保存設定を保存しました。");

		driver.openFromMenu(ScreenId.SECURE_PASSWORD_SAVE_TYPE_SETTING);
		assertEquals("", field().getText().toString());
		assertEquals(R.id.secure_password_dont_save, group().getCheckedRadioButtonId());
	}

	private void register(String answer) {
		driver.activity.findViewById(R.id.regist_button).performClick();
		driver.dialogWith(answer, 5000).findViewById(R.id.btn_ok).performClick();
	}

	private RadioGroup group() {
		return driver.activity.findViewById(R.id.secure_password_save_group);
	}

	private EditText field() {
		return ((SecureEditTextView) driver.activity.findViewById(R.id.secure_password_view)).getEditText();
	}
}
