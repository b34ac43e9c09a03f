package jp.ralvovik.v2.ui.secure_password_save_type_setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageButton;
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
		// The number reads on the screen's ground, and so does the word on the eye button.
		int ground = driver.activity.getColor(R.color.background);
		assertTrue(contrast(field().getCurrentTextColor(), ground) >= 4.5);
		assertTrue(wordContrast() >= 3);

		field().setText("12");
		register("暗証番号は4文字で入力してください。");
		field().setText("4321");
		register("暗証番号保存設定を保存しました。");

		driver.openFromMenu(ScreenId.SECURE_PASSWORD_SAVE_TYPE_SETTING);
		assertEquals("4321", field().getText().toString());
		assertEquals(R.id.secure_password_save, group().getCheckedRadioButtonId());

		driver.tap(driver.find("~保存しない"));
		assertFalse(field().isEnabled());
		// The eye button is greyed, its word still reads.
		assertTrue(wordContrast() >= 3);
		register("暗証番号保存設定を保存しました。");

		driver.openFromMenu(ScreenId.SECURE_PASSWORD_SAVE_TYPE_SETTING);
		assertEquals("", field().getText().toString());
		assertEquals(R.id.secure_password_dont_save, group().getCheckedRadioButtonId());
	}

	private void register(String answer) {
		driver.tap(driver.find("regist_button"));
		driver.tap(driver.dialogWith(answer, 5000).findViewById(R.id.btn_ok));
	}

	/** The contrast ratio of two colours (1 to 21). */
	private static double contrast(int a, int b) {
		double la = Color.luminance(a) + 0.05, lb = Color.luminance(b) + 0.05;
		return Math.max(la, lb) / Math.min(la, lb);
	}

	/** The contrast between the lightest and the darkest opaque pixel of the eye button's image as it is drawn. */
	private double wordContrast() {
		Drawable image = ((ImageButton) driver.activity.findViewById(R.id.eye_button)).getDrawable();
		Bitmap bitmap = Bitmap.createBitmap(image.getIntrinsicWidth(), image.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Rect shown = image.copyBounds();
		image.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		image.draw(new Canvas(bitmap));
		image.setBounds(shown);
		float light = 0, dark = 1;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				int pixel = bitmap.getPixel(x, y);
				if (Color.alpha(pixel) == 255) {
					light = Math.max(light, Color.luminance(pixel));
					dark = Math.min(dark, Color.luminance(pixel));
				}
			}
		}
		return (light + 0.05) / (dark + 0.05);
	}

	private RadioGroup group() {
		return driver.activity.findViewById(R.id.secure_password_save_group);
	}

	private EditText field() {
		return ((SecureEditTextView) driver.activity.findViewById(R.id.secure_password_view)).getEditText();
	}
}
