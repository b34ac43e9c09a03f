/*
 * Builds MainActivity through an ActivityController so the test can deliver a configuration change
 * itself, after opening a demo account holding 3,000,000 and waiting for the rate list. The test
 * types a limit buy of 7 lots at 0.05 below the rate the screen filled in, switches to landscape,
 * checks that the new views carry the same values, and then confirms that the order the server
 * holds has that side, quantity and price. tearDown ends the activity's lifecycle unless it is
 * already destroyed, then closes the driver.
 */
package jp.ralvovik.v2.ui.order.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.AppDriver;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.order.confirm.OrderConfirmLayout;
import jp.ralvovik.v2.ui.rate.RateContentLayout;

/**
 * Turning the device while an order is being typed (the activity handles the change itself): the
 * new-order screen is laid out again for landscape with the typed order kept, and the order sent
 * afterwards is the typed one.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RotationKeepsOrderInputTest {
	private AppDriver driver;
	/**
	 * Kept so the test can push the configuration change and tearDown can pause, stop and destroy
	 * the same activity.
	 */
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		driver.server.openAccount("demo", "demo1234", 3_000_000);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The driver's helpers look up views in this activity, so it must be set before runUntil
		// searches for the rate list.
		driver.activity = controller.get();
		assertTrue(driver.runUntil(() -> !driver.shown(RateContentLayout.class).isEmpty(), 30000));
	}

	@After
	public void tearDown() {
		// Skips the lifecycle calls when the activity is already destroyed, so it is not destroyed
		// twice.
		if (!controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
		}
		driver.close();
	}

	@Test
	public void typedLimitOrderSurvivesTurningToLandscape() throws Exception {
		driver.openFromMenu(ScreenId.OPEN_ORDER);
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> !driver.shown(OpenOrderLayout.class).isEmpty(), 10000));
		driver.run(500);
		// Normal order, limit, buy, 7 lots, 0.05 below the price the screen filled in.
		driver.tapSegment(R.id.seg_order_types, 2);
		driver.tapSegment(R.id.seg_sell_buy, 1);
		((EditText) driver.activity.findViewById(R.id.order_lot_input)).setText("7");
		EditText rate = driver.activity.findViewById(R.id.rate_input);
		BigDecimal filled = new BigDecimal(rate.getText().toString());
		// BigDecimal subtraction takes the larger scale of the two operands;
		// setScale(filled.scale()) keeps the screen's number of decimals, e.g. 1.234 − 0.05 gives
		// "1.184".
		String typed = filled.subtract(new BigDecimal("0.05")).setScale(filled.scale()).toPlainString();
		rate.setText(typed);

		// The qualifier change only switches the resources; the controller call that follows hands
		// the activity a Configuration copied from those now-landscape resources.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(new Configuration(driver.activity.getResources().getConfiguration()));
		driver.run(300);
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, driver.activity.getResources().getConfiguration().orientation);

		// The screen laid out again for landscape, with the same order.
		assertNotSame(rate, driver.activity.findViewById(R.id.rate_input));
		assertEquals("7", ((EditText) driver.activity.findViewById(R.id.order_lot_input)).getText().toString());
		// Read from the freshly found view, not the old rate field, so it checks that the value
		// reached the new layout.
		assertEquals(typed, ((EditText) driver.activity.findViewById(R.id.rate_input)).getText().toString());
		assertTrue(checked(R.id.seg_order_types, 2));
		assertTrue(checked(R.id.seg_sell_buy, 1));

		driver.tap(R.id.btn_order_confirm);
		assertTrue(driver.runUntil(() -> !driver.shown(OrderConfirmLayout.class).isEmpty(), 5000));
		driver.tap(R.id.order_confirm_execute_btn);
		assertNotNull(driver.dialogWith("完了", 10000));
		// Closes the completion dialog; the checks that follow read the server's own record rather
		// than the screen.
		ShadowDialog.getLatestDialog().dismiss();

		// orderStatus "1" limits the search to working orders, the status the OCO test sees on
		// placed legs.
		JSONArray open = driver.standIn("orderSearchService/getOrderInfomationByCondition",
				new JSONObject().put("orderSearchConditionDto", new JSONObject().put("orderStatus", "1")))
				.getJSONArray("orderSearchDtos");
		assertEquals(1, open.length());
		assertEquals("1", open.getJSONObject(0).getString("buySellType"));
		assertEquals("7", open.getJSONObject(0).getString("orderQty"));
		// compareTo ignores scale, so "1.184" and "1.1840" count as the same price, where string
		// or BigDecimal.equals would not.
		assertEquals(0, new BigDecimal(typed).compareTo(new BigDecimal(open.getJSONObject(0).getString("orderPrice"))));
	}

	/**
	 * The child index is the radio button's position in the segment group, the same index passed
	 * to tapSegment.
	 */
	private boolean checked(int groupId, int child) {
		return ((RadioButton) ((ViewGroup) driver.activity.findViewById(groupId)).getChildAt(child)).isChecked();
	}
}
