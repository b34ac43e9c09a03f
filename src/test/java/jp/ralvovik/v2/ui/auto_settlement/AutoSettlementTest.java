package jp.ralvovik.v2.ui.auto_settlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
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

/**
 * Amount-based auto settlement (ScreenId AUTO_SETTLEMENT_SETTING): the setting made on the screen
 * and sent from its confirmation screen is kept by the stand-in server, which settles every
 * position once the effective margin reaches the upper amount, moving the account's cash by their
 * profit/loss; the screen opened again shows the setting.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoSettlementTest {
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
	public void upperAmountOfEffectiveMarginIsSetAndSettlesAllPositions() throws Exception {
		// A position of 2 lots, bought through the stand-in in a session of its own.
		driver.standInOrder("1", 2);
		long cashBefore = driver.standInCash();

		driver.openFromMenu(ScreenId.AUTO_SETTLEMENT_SETTING);
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> !driver.shown(AutoSettlementContentLayout.class).isEmpty()
				&& driver.activity.findViewById(R.id.update_button).isEnabled(), 10000));

		// Criterion: effective margin; upper amount 1,000,000 yen (below the account's margin), lower
		// amount 300,000 yen and the timed settlement, each switched on by a touch.
		driver.steps("tap:criterion,tap:~有効証拠金,tap:use_upper_amount_switch,type:upper_base_amount=1000000,"
				+ "tap:use_lower_amount_switch,type:lower_base_amount=300000,tap:time_auto_settlement_switch,tap:update_button");
		assertTrue(driver.runUntil(() -> !driver.shown(AutoSettlementConfirmContentLayout.class).isEmpty(), 5000));
		assertTrue(driver.shownTexts().containsAll(List.of("1,000,000 円", "300,000 円")));
		driver.steps("tap:~条件指定全決済設定を送信");
		Dialog done = driver.dialogWith("条件指定全決済の登録を完了しました。", 10000);
		assertNotNull(done);
		done.dismiss();

		// The stand-in kept the setting and, the margin being above the amount, settled the position.
		JSONObject setting = driver.standIn("autoSettlementService/getSetting", new JSONObject())
				.getJSONObject("autoSettlementSettingSearchDto");
		assertEquals("2", setting.getString("autoSettlementCriterion"));
		assertEquals("1000000", setting.getString("upperBaseAmount"));
		assertEquals("300000", setting.getString("lowerBaseAmount"));
		assertEquals("1", setting.getString("timeAutoSettlementFlg"));
		assertTrue(driver.runUntil(() -> positions().length() == 0, 10000));
		JSONArray settled = driver.standIn("contractSearchService/getContractInfomationByCondition",
				new JSONObject().put("contractSearchConditionDto", new JSONObject().put("settleType", "2")))
				.getJSONArray("contractSearchDtos");
		assertEquals(1, settled.length());
		assertEquals("2", settled.getJSONObject(0).getString("execQty"));
		assertEquals(cashBefore + Long.parseLong(settled.getJSONObject(0).getString("totalProfitLoss")), driver.standInCash());

		// Opened again, the screen shows the setting it reads back.
		driver.openFromMenu(ScreenId.QUICK_ORDER);
		driver.openFromMenu(ScreenId.AUTO_SETTLEMENT_SETTING);
		assertTrue(driver.runUntil(() -> !driver.shown(AutoSettlementContentLayout.class).isEmpty() && driver.shownTexts()
				.containsAll(List.of("有効証拠金が指定した金額に達したとき、全ポジションを決済します。", "1,000,000 円", "300,000 円")), 10000));
	}

	@Test
	public void amountSettingIsSentThoughTheSwitchedOffTimedSettlementKeepsAnEarlyRepeatEnd() throws Exception {
		// Stored: timed settlement off, yet a daily repeat whose end date is the specified date.
		String today = driver.activity.raptor.getServerCalendar().toLocalDate().toDotString();
		driver.standIn("autoSettlementService/update", new JSONObject().put("autoSettlementSettingSearchDto", new JSONObject()
				.put("timeAutoSettlementFlg", "2").put("specifiedSettlementDate", today).put("specifiedSettlementTime", "15.00")
				.put("timeOrderRepeatInterval", "1").put("timeOrderRepeatEndDate", today)));

		driver.openFromMenu(ScreenId.AUTO_SETTLEMENT_SETTING);
		assertTrue(driver.login("demo", "demo1234"));
		assertTrue(driver.runUntil(() -> !driver.shown(AutoSettlementContentLayout.class).isEmpty()
				&& driver.activity.findViewById(R.id.update_button).isEnabled(), 10000));
		driver.steps("tap:use_upper_amount_switch,type:upper_base_amount=1000000,tap:update_button");
		assertTrue(driver.runUntil(() -> !driver.shown(AutoSettlementConfirmContentLayout.class).isEmpty(), 5000));
	}

	private JSONArray positions() {
		try {
			return driver.standIn("positionSearchService/getPositionInfomationByCondition", new JSONObject())
					.getJSONArray("positiontSearchDtos");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
