/*
 * Drives the specified rate screens end to end through AppDriver. Each test opens a screen from
 * the menu, logs in, and waits with runUntil for the content layout. It then taps through a detail
 * layout's add button and reads the result back from the list's adapter or from shownTexts. The
 * mail tests read the list through list(), and the push test reads the arrival list through
 * pnsList(). Every wait has a millisecond limit and is wrapped in assertTrue, so a screen that
 * never reaches the awaited state fails the test instead of blocking it.
 */
package jp.ralvovik.v2.ui.specified_rate_setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.AppDriver;
import jp.ralvovik.ui.ChooserView;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.dialogs.ErrorDialog;
import jp.ralvovik.v2.ui.specified_rate_setting.data.SpecifiedRateSettingData;
import jp.ralvovik.v2.ui.specified_rate_setting.layout.SpecifiedRateSettingDetailContentLayout;
import jp.ralvovik.v2.ui.specified_rate_setting_pns.SpecifiedRateSettingPnsContentLayout;
import jp.ralvovik.v2.ui.specified_rate_setting_pns.layout.SpecifiedRateSettingPnsDetailArrivalContentLayout;
import jp.ralvovik.v2.ui.specified_rate_setting_pns.layout.SpecifiedRateSettingPnsDetailFluctuateContentLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Specified rate (alert) settings: added on the detail screen, saved by the stand-in and listed
 * again from it, for the mail alerts (SPECIFIED_RATE_SETTING) and the push alerts
 * (SPECIFIED_RATE_SETTING_PNS).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpecifiedRateSettingTest {
	/**
	 * Made anew in setUp for each test and closed in tearDown.
	 */
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		// A false result from startAtRateList within its 30000 ms limit fails the test in setUp,
		// before any test body runs.
		assertTrue(driver.startAtRateList(30000));
	}

	@After
	public void tearDown() {
		driver.close();
	}

	@Test
	public void mailAlertSavedAndListed() {
		driver.openFromMenu(ScreenId.SPECIFIED_RATE_SETTING);
		assertTrue(driver.login("demo", "demo1234"));
		// The layout alone is not enough: the tap on btn_modify below needs the button enabled, so
		// both conditions are awaited together.
		assertTrue(driver.runUntil(() -> !driver.shown(SpecifiedRateSettingContentLayout.class).isEmpty()
				&& driver.activity.findViewById(R.id.btn_modify).isEnabled(), 10000));
		driver.tap(R.id.btn_modify);
		assertTrue(driver.runUntil(() -> !driver.shown(SpecifiedRateSettingDetailContentLayout.class).isEmpty(), 10000));
		// The wait above ensures at least one detail layout is shown, so get(0) takes the first.
		SpecifiedRateSettingDetailContentLayout detail = driver.shown(SpecifiedRateSettingDetailContentLayout.class).get(0);
		// The addresses come from the stand-in's mail settings: the account's registered address.
		ChooserView mail = detail.findViewById(R.id.chooser_mail_address);
		// A selected address is awaited before the price is read and add is tapped, so the saved
		// alert carries the address checked below.
		assertTrue(driver.runUntil(() -> mail.getSelectedItem() != null, 10000));
		// The price is the value the detail screen already shows. It is read rather than typed, so
		// the list must show the same value that was on screen.
		String price = ((EditText) detail.findViewById(R.id.text_setting_price)).getText().toString();
		// The add button is looked up inside detail, not by id on the activity, so this layout's
		// button is the one pressed.
		driver.tap(driver.intoView(detail.findViewById(R.id.button_append)));

		// Both must hold together: the detail layout is gone and the list has exactly one row, so
		// the read that follows sees the saved alert.
		assertTrue(driver.runUntil(() -> driver.shown(SpecifiedRateSettingDetailContentLayout.class).isEmpty()
				&& list().getAdapter().getCount() == 1, 10000));
		// Adapter items are SpecifiedRateSettingData, and row 0 is the only row.
		SpecifiedRateSettingData listed = (SpecifiedRateSettingData) list().getAdapter().getItem(0);
		assertEquals(price, listed.getSettingPrice());
		// The trigger condition is compared as the string "1", the form the listed data holds it
		// in.
		assertEquals("1", listed.getTriggerCondition());
		assertEquals("demo@example.com", listed.getMailAddress());
		// The expiry, today by default, is listed as the list reads the days left: 当日.
		assertTrue(driver.runUntil(() -> driver.shownTexts().contains("当日"), 5000));
	}

	@Test
	public void mailAlertOfAnAccountWithOnlyAMobileAddress() throws Exception {
		// Registered before the screen opens, so the mail settings the detail screen loads have an
		// empty main address and only the mobile one.
		driver.standIn("mailDeliverySettingService/updateMailDeliverySetting", new JSONObject().put("mailSettingDto",
				new JSONObject().put("mailAddress", "").put("mobileMailAddress", "demo@mobile.example.com")));
		driver.openFromMenu(ScreenId.SPECIFIED_RATE_SETTING);
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> !driver.shown(SpecifiedRateSettingContentLayout.class).isEmpty()
				&& driver.activity.findViewById(R.id.btn_modify).isEnabled(), 10000));
		driver.tap(driver.activity.findViewById(R.id.btn_modify));
		assertTrue(driver.runUntil(() -> !driver.shown(SpecifiedRateSettingDetailContentLayout.class).isEmpty(), 10000));
		ChooserView mail = driver.shown(SpecifiedRateSettingDetailContentLayout.class).get(0).findViewById(R.id.chooser_mail_address);
		// Here the chooser's items are awaited, not a selected item, because the test below
		// expects no address to be picked up front.
		assertTrue(driver.runUntil(() -> mail.items != null, 10000));

		// No address is chosen yet: the add button leaves the screen as it is; the mobile address chosen, it adds.
		driver.steps("tap:button_append");
		// Exactly one detail layout, not merely a non-empty list: the tap must neither close the
		// screen nor open a second one.
		assertEquals(1, driver.shown(SpecifiedRateSettingDetailContentLayout.class).size());
		// steps runs its comma-separated actions in order: open the chooser, pick the mobile
		// address's entry, then tap add.
		driver.steps("tap:chooser_mail_address,tap:~demo@mobile.example.com,tap:button_append");
		assertTrue(driver.runUntil(() -> driver.shown(SpecifiedRateSettingDetailContentLayout.class).isEmpty()
				&& list().getAdapter().getCount() == 1, 10000));
		assertEquals("demo@mobile.example.com", ((SpecifiedRateSettingData) list().getAdapter().getItem(0)).getMailAddress());
	}

	/**
	 * Looked up afresh on each call because the runUntil lambdas call it repeatedly. get(0) throws
	 * if no SpecifiedRateSettingContentLayout is shown.
	 */
	private ListView list() {
		return (ListView) driver.shown(SpecifiedRateSettingContentLayout.class).get(0).findViewById(R.id.listview);
	}

	@Test
	public void pushAlertSavedAndListed() {
		driver.openFromMenu(ScreenId.SPECIFIED_RATE_SETTING_PNS);
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> !driver.shown(SpecifiedRateSettingPnsContentLayout.class).isEmpty(), 10000));
		// On the push list the append button opens the arrival detail directly, with no enabled
		// check awaited first.
		driver.tap(R.id.append);
		assertTrue(driver.runUntil(() -> !driver.shown(SpecifiedRateSettingPnsDetailArrivalContentLayout.class).isEmpty(), 10000));
		SpecifiedRateSettingPnsDetailArrivalContentLayout detail = driver.shown(SpecifiedRateSettingPnsDetailArrivalContentLayout.class).get(0);
		String price = ((EditText) detail.findViewById(R.id.text_setting_price)).getText().toString();
		driver.tap(driver.intoView(detail.findViewById(R.id.button_append)));

		// The stand-in's list after the save gives the count left; OK goes back to the list.
		ErrorDialog saved = (ErrorDialog) driver.dialogWith("残り：19件", 10000);
		assertNotNull(saved);
		// mButton is the dialog's button; tapping it leads back to the list that is awaited next.
		driver.tap(driver.intoView(saved.mButton));
		// getAdapter() is checked for null first, so the lambda returns false instead of throwing
		// while the list has no adapter.
		assertTrue(driver.runUntil(() -> driver.shown(SpecifiedRateSettingPnsDetailArrivalContentLayout.class).isEmpty()
				&& pnsList().getAdapter() != null && pnsList().getAdapter().getCount() == 1, 10000));
		List<String> texts = driver.shownTexts();
		// The row text must end with the price read earlier followed by the condition text.
		// texts.toString() is the failure message, listing every shown text.
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith(price + "以上になったら")));
		assertTrue(texts.toString(), texts.contains("当日"));

		// A fluctuation alert (the screen's defaults: 10 minutes, 100 pips) the same way.
		driver.tap(R.id.notification_type_fluctuation);
		driver.tap(R.id.append);
		assertTrue(driver.runUntil(() -> !driver.shown(SpecifiedRateSettingPnsDetailFluctuateContentLayout.class).isEmpty(), 10000));
		driver.tap(driver.intoView(driver.shown(SpecifiedRateSettingPnsDetailFluctuateContentLayout.class).get(0).findViewById(R.id.button_append)));
		ErrorDialog savedToo = (ErrorDialog) driver.dialogWith("残り：9件", 10000);
		assertNotNull(savedToo);
		driver.tap(driver.intoView(savedToo.mButton));
		// Only the shown text is checked here, because pnsList() reads the arrival list, not this
		// one.
		assertTrue(driver.runUntil(() -> driver.shownTexts().stream().anyMatch(t -> t.endsWith("10分間に100pips変動")), 10000));
	}

	/**
	 * The arrival list sits inside list_layout_arrival, and its ListView has the id list_view,
	 * unlike the mail screen's listview.
	 */
	private ListView pnsList() {
		return (ListView) driver.shown(SpecifiedRateSettingPnsContentLayout.class).get(0)
				.findViewById(R.id.list_layout_arrival).findViewById(R.id.list_view);
	}
}
