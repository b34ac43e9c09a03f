package jp.ralvovik.v2.ui.currency_pair_order_setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import com.isb_vietnam.lib.picker.CustomWheelView;

import app.picker.NumberPickerDialog;
import app.picker.PickerItemView;
import app.settings.OrderSettings;
import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.AppDriver;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.currency_pair_order_setting.layout.CurrencyPairOrderDetailContentLayout;
import jp.ralvovik.v2.ui.order.open.OpenOrderLayout;

/**
 * The order settings of a currency pair: the quantity and slippage set on its detail screen are
 * what the new-order screen fills in for that pair. Before any setting, the quantity is the
 * pair's minimum lot from the stand-in's market conditions, though the rate list read the
 * settings before the login.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CurrencyPairOrderSettingTest {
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
	public void quantityAndSlippageOfThePairReachTheNewOrderScreen() throws Exception {
		driver.openFromMenu(ScreenId.ORDER_SETTING_FOR_CUR_PAIR);
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> !driver.shown(CurrencyPairOrderContentLayout.class).isEmpty(), 10000));
		ListView pairs = driver.shown(CurrencyPairOrderContentLayout.class).get(0).findViewById(R.id.list_currency_order);
		assertTrue(driver.runUntil(() -> pairs.getChildCount() > 0, 5000));
		driver.tap(driver.intoView(pairs.getChildAt(0)));
		assertTrue(driver.runUntil(() -> !driver.shown(CurrencyPairOrderDetailContentLayout.class).isEmpty(), 10000));
		String pair = driver.shown(CurrencyPairOrderDetailContentLayout.class).get(0).getTitle();

		// Unset: the pair's minimum lot at the stand-in (not a placeholder from before the login).
		String minLot = driver.standIn("orderRuleService/getMarketCondition", new JSONObject())
				.getJSONArray("marketConditionDtos").getJSONObject(0).getString("newOrderMinimumLimit");
		assertEquals(minLot, text(R.id.btn_lotNumber));

		pick(R.id.btn_lotNumber, 5);
		pick(R.id.btn_slippage, 12);
		assertEquals("5", text(R.id.btn_lotNumber));

		driver.openFromMenu(ScreenId.OPEN_ORDER);
		assertTrue(driver.runUntil(() -> !driver.shown(OpenOrderLayout.class).isEmpty()
				&& driver.activity.findViewById(R.id.order_lot_input) != null, 10000));
		assertEquals(pair, driver.shown(OpenOrderLayout.class).get(0).getCP().symbolText);
		assertEquals("5", ((EditText) driver.activity.findViewById(R.id.order_lot_input)).getText().toString());
		// Streaming (the second execution condition) shows the pair's slippage.
		driver.tapSegment(R.id.seg_order_types, 1);
		driver.run(200);
		assertEquals("12", ((EditText) driver.activity.findViewById(R.id.slippage_price_input)).getText().toString());
	}

	@Test
	public void resetOfAllPairsKeepsAStoredPairTheMarketNoLongerHas() throws Exception {
		driver.openFromMenu(ScreenId.ORDER_SETTING_FOR_CUR_PAIR);
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> !driver.shown(CurrencyPairOrderContentLayout.class).isEmpty(), 10000));
		List<OrderSettings> settings = driver.activity.getFXManager().getAppSettings().getCurrencyPairSettings();
		settings.add(OrderSettings.fromJson(new JSONObject().put("symbol_code", 9999).put("order_qty", 3)));

		driver.steps("tap:button_reset_all,tap:btn_confirm_ok");
		assertNotNull(driver.dialogWith("設定を初期値に戻しました。", 5000));
		settings = driver.activity.getFXManager().getAppSettings().getCurrencyPairSettings();
		assertEquals(9999, settings.get(settings.size() - 1).symbolCode);
	}

	private String text(int id) {
		return ((Button) driver.activity.findViewById(id)).getText().toString();
	}

	/**
	 * Taps the button and drags the number picker's digit wheels to value, each by as many of its
	 * five rows as the digit is away, then taps OK. The wheels stand side by side.
	 */
	private void pick(int buttonId, int value) {
		View button = driver.activity.findViewById(buttonId);
		assertTrue(driver.runUntil(() -> button.getHeight() > 0, 2000));
		driver.tap(button);
		assertTrue(driver.runUntil(() -> ShadowDialog.getLatestDialog() instanceof NumberPickerDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 2000));
		NumberPickerDialog dialog = (NumberPickerDialog) ShadowDialog.getLatestDialog();
		List<PickerItemView> wheels = dialog.pickerLayout.getPickerItemsLayout();
		String digits = String.format("%0" + wheels.size() + "d", value);
		for (int i = 0; i < wheels.size(); i++) {
			CustomWheelView wheel = wheels.get(i).getWheel();
			assertEquals(top(wheels.get(0).getWheel()), top(wheel));
			assertTrue(i == 0 || wheels.get(i - 1).getRight() <= wheels.get(i).getLeft());
			int rows = digits.charAt(i) - '0' - wheel.getCurrentItem();
			if (rows != 0) {
				driver.steps("drag:spinner_item@" + i + "=0," + (-rows * wheel.getHeight() / 5));
			}
		}
		driver.steps("tap:ok_btn");
		assertTrue(driver.runUntil(() -> !dialog.isShowing(), 2000));
	}

	private static int top(View view) {
		int[] xy = new int[2];
		view.getLocationInWindow(xy);
		return xy[1];
	}
}
