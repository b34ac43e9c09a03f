package jp.ralvovik.v2.ui.order_init_value_setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.CompoundButton;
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

import app.trading.ExecutionMode;
import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.AppDriver;
import jp.ralvovik.v2.base.ScreenId;
import app.trading.OrderType;
import jp.ralvovik.v2.ui.common.CustomSegmentedGroup;

/**
 * The order init settings: the order method and execution condition chosen there are what the
 * new-order screen opens with, and its quantity is the stand-in's minimum lot of the pair; so is
 * the straddle switched on there.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderInitValueSettingTest {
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
	public void chosenMethodAndConditionOpenTheNewOrderScreen() throws Exception {
		driver.openFromMenu(ScreenId.ORDER_INIT_SETTING);
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> !driver.shown(OrderInitValueSettingContentLayout.class).isEmpty(), 10000));

		// Execution condition: streaming (code 1, the second choice).
		choose(R.id.btn_open_order_types, 1);
		driver.openFromMenu(ScreenId.OPEN_ORDER);
		assertTrue(driver.runUntil(() -> selected(R.id.seg_order_methods) != null && selected(R.id.seg_order_types) != null, 10000));
		assertEquals(OrderType.NORMAL, selected(R.id.seg_order_methods));
		assertEquals(ExecutionMode.STREAM, selected(R.id.seg_order_types));
		// The quantity is the pair's minimum lot of the stand-in's market conditions.
		String minLot = driver.standIn("orderRuleService/getMarketCondition", new JSONObject())
				.getJSONArray("marketConditionDtos").getJSONObject(0).getString("newOrderMinimumLimit");
		assertEquals(minLot, ((EditText) driver.activity.findViewById(R.id.order_lot_input)).getText().toString());

		// Order method: timed (code 1) opens the timed order form.
		driver.openFromMenu(ScreenId.ORDER_INIT_SETTING);
		assertTrue(driver.runUntil(() -> !driver.shown(OrderInitValueSettingContentLayout.class).isEmpty(), 10000));
		choose(R.id.btn_order_methods, 1);
		driver.openFromMenu(ScreenId.OPEN_ORDER);
		assertTrue(driver.runUntil(() -> selected(R.id.seg_order_methods) == OrderType.TIMED, 10000));
	}

	@Test
	public void straddleSwitchedOnStartsTheNewOrderFormWithIt() {
		driver.openFromMenu(ScreenId.ORDER_INIT_SETTING);
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> !driver.shown(OrderInitValueSettingContentLayout.class).isEmpty(), 10000));

		driver.steps("tap:btn_crossOrder");
		driver.openFromMenu(ScreenId.OPEN_ORDER);
		assertTrue(driver.runUntil(() -> driver.activity.findViewById(R.id.cross_switcher) != null, 10000));
		assertTrue(((CompoundButton) driver.activity.findViewById(R.id.cross_switcher)).isChecked());
	}

	/** The value the shown segment group of the new-order screen has selected. */
	private Object selected(int id) {
		CustomSegmentedGroup group = driver.activity.findViewById(id);
		return group == null || group.getSelectedChild() == null ? null : group.getSelectedChild().getTag();
	}

	private void choose(int chooserId, int index) {
		driver.tap(driver.intoView(driver.activity.findViewById(chooserId)));
		driver.run(100);
		AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
		driver.tap(driver.row(choices.getListView(), index));
		assertTrue(driver.runUntil(() -> !choices.isShowing(), 2000));
	}
}
