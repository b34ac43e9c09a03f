package jp.ralvovik.v2.ui.economic_calendar;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.AppDriver;
import jp.ralvovik.ui.CountryView;
import jp.ralvovik.v2.base.ScreenId;

/** The economic calendar after login, against the stand-in server's events. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EconomicCalendarTest {
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		assertTrue(driver.startAtRateList(20000));
	}

	@After
	public void tearDown() {
		driver.close();
	}

	/**
	 * The calendar opens on today's events as the stand-in announces them. Switching off a
	 * currency (USD, touched on its cell) and an importance (高) on the condition screen narrows
	 * the list; the previous-day button and a day picked in the date dialog show that day's events
	 * under the same condition (with their results), and the sort chooser's importance order puts
	 * 中 before 低.
	 */
	@Test
	public void eventsOfTheDayNarrowedByTheCondition() throws Exception {
		driver.openFromMenu(ScreenId.ECONOMIC_CALENDAR);
		assertTrue(driver.login("demo", "demo1234"));
		Calendar day = Calendar.getInstance();
		List<List<String>> today = rows(events(day.getTime()), e -> true);
		assertTrue(driver.runUntil(() -> shownRows().equals(today), 10000));

		driver.tap(R.id.layout_condition);
		assertTrue(driver.runUntil(() -> !driver.shown(CountryView.class).isEmpty(), 5000));
		// A finger on the USD cell, where its check box is: the cell takes the touch.
		for (CountryView country : driver.shown(CountryView.class)) {
			if (has(country, "USD")) {
				driver.tap(country.checkBox);
			}
		}
		driver.tap(R.id.importance_high_switchBtn);
		driver.tap(R.id.btn_left);
		Predicate<JSONObject> narrowed = e -> !e.optString("giCurrencyCode").equals("USD") && !e.optString("importance").equals("2");
		List<List<String>> todayNarrowed = rows(events(day.getTime()), narrowed);
		assertTrue(driver.runUntil(() -> shownRows().equals(todayNarrowed), 10000));

		driver.tap(R.id.btn_previos);
		day.add(Calendar.DAY_OF_MONTH, -1);
		List<List<String>> before = rows(events(day.getTime()), narrowed);
		assertTrue(before.stream().allMatch(r -> !r.get(9).equals("---")));
		assertTrue(driver.runUntil(() -> shownRows().equals(before), 10000));

		// A day picked in the date dialog: two days back.
		day.add(Calendar.DAY_OF_MONTH, -1);
		for (Button button : driver.shown(Button.class)) {
			if (button.getText().toString().startsWith("日付")) {
				driver.tap(driver.intoView(button));
			}
		}
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		driver.tap(driver.intoView(picker.getButton(DialogInterface.BUTTON_POSITIVE)));
		List<List<String>> picked = rows(events(day.getTime()), narrowed);
		assertTrue(driver.runUntil(() -> shownRows().equals(picked), 10000));

		driver.tap(R.id.layout_order);
		driver.tap(driver.row(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 3));
		List<List<String>> byImportance = new ArrayList<>(picked);
		byImportance.sort(Comparator.comparing((List<String> r) -> r.get(2).equals("【中】") ? 0 : 1));
		assertTrue(driver.runUntil(() -> shownRows().equals(byImportance), 10000));
	}

	// ---- the stand-in's events and what the screen shows ----

	/** The stand-in's events of the day, asked with the app's session. */
	private JSONArray events(Date day) throws Exception {
		JSONObject condition = new JSONObject().put("announceDate", new SimpleDateFormat("yyyy.MM.dd").format(day));
		return driver.post("/condor-server-ws/services/economicCalendarService/getEconomicCalendar", new JSONObject()
				.put("sessionId", driver.activity.raptor.settings.sessionId).put("economicCalendarConditionDto", condition))
				.getJSONArray("economicCalendarDtos");
	}

	/** The rows the screen shows for the events that pass, each value after its word: an empty value shows as "---". */
	private static List<List<String>> rows(JSONArray events, Predicate<JSONObject> passes) {
		List<List<String>> rows = new ArrayList<>();
		for (int i = 0; i < events.length(); i++) {
			JSONObject e = events.optJSONObject(i);
			if (passes.test(e)) {
				rows.add(List.of(e.optString("giCurrencyCode"), e.optString("announceTime"), "【" + e.optString("importanceName") + "】",
						e.optString("indicatorName"), "予想", dashed(e.optString("estimateValue")), "前回", dashed(e.optString("lastValue")),
						"結果", dashed(e.optString("resultValue"))));
			}
		}
		return rows;
	}

	private static String dashed(String value) {
		return value.isEmpty() ? "---" : value;
	}

	private List<List<String>> shownRows() {
		ListView list = driver.activity.findViewById(R.id.list_economic_calendar);
		List<List<String>> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(AppDriver.texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	private static boolean has(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (has(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
