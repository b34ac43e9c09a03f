package jp.ralvovik.v2.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import java.util.List;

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
import jp.ralvovik.v2.ui.margin_status.MarginStatusContentLayout;

/**
 * Opening a demo account from the login screen: an amount outside 1..1,000 (ten thousand yen) is
 * refused on the form; the confirmed form opens an account on the stand-in with the chosen
 * amount, whose id and password the app shows, and its "log in" button logs in with them and
 * opens the screen that was asked for.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateDemoAccountTest {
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
	public void demoAccountIsOpenedAndLoggedIn() {
		driver.openFromMenu(ScreenId.MARGIN_STATE);
		assertTrue(driver.runUntil(() -> !driver.shown(LoginContentLayout.class).isEmpty(), 5000));
		driver.tap(R.id.login_create_demo_account);
		assertTrue(driver.runUntil(() -> !driver.shown(CreateDemoAccountContentLayout.class).isEmpty(), 5000));

		((EditText) driver.activity.findViewById(R.id.name_text)).setText("デモ太郎");
		((EditText) driver.activity.findViewById(R.id.mail_text)).setText("taro@example.com");
		((EditText) driver.activity.findViewById(R.id.initialAmount_text)).setText("0");
		// The privacy consent, with its words, comes before 確認, which it enables.
		Button check = driver.activity.findViewById(R.id.privacy_check);
		assertTrue(check.length() > 0 && check.getBottom() <= driver.activity.findViewById(R.id.confirm_button).getTop());
		driver.tap(driver.intoView(check));
		driver.tap(R.id.confirm_button);
		driver.tap(driver.intoView(driver.dialogWith("預託証拠金は1～1,000万円のみ入力可能です", 5000).findViewById(R.id.btn_ok)));
		((EditText) driver.activity.findViewById(R.id.initialAmount_text)).setText("150");
		driver.tap(R.id.confirm_button);
		assertTrue(driver.runUntil(() -> !driver.shown(CreateDemoAccountConfirmContentLayout.class).isEmpty(), 5000));

		driver.tap(driver.intoView(button("入力内容を送信する")));
		assertTrue(driver.runUntil(() -> !driver.shown(CreateDemoAccountCompleteContentLayout.class).isEmpty(), 10000));
		List<String> texts = driver.shownTexts();
		String loginId = texts.get(texts.lastIndexOf("ユーザーID") + 1);
		String password = texts.get(texts.lastIndexOf("パスワード") + 1);
		assertTrue(loginId, loginId.matches("D[0-9]{7}") && !password.isEmpty());

		driver.tap(driver.intoView(button("ログインする")));
		assertTrue(driver.runUntil(() -> !driver.shown(MarginStatusContentLayout.class).isEmpty(), 20000));
		assertEquals(loginId, driver.activity.raptor.settings.loginId);
		// The new account's cash, as the stand-in opened it with the chosen amount (150 ten thousand yen).
		assertTrue(driver.shownTexts().toString(), driver.runUntil(() -> driver.shownTexts().contains("1,500,000"), 10000));
	}

	private Button button(String text) {
		for (Button b : driver.shown(Button.class)) {
			if (b.getText().toString().equals(text)) {
				return b;
			}
		}
		throw new AssertionError("no button " + text + " in " + driver.shownTexts());
	}
}
