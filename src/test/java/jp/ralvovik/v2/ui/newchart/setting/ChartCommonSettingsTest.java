/*
 * Checks that ChartCommonSettings keeps its values through its save map and that AppSettings picks
 * up the legacy chart background. The round-trip test fills a settings object built from an empty
 * map, saves it, builds a second object from the saved map and compares fields and maps. Both
 * upgrade tests first call legacyChartFiles, which writes a file and a preference that must exist
 * before AppSettings is constructed.
 */
package jp.ralvovik.v2.ui.newchart.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.AppSettings;

/**
 * The chart's common settings: a save followed by a reload keeps every value, and an upgrade
 * from a version with the legacy chart files takes their values.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartCommonSettingsTest {

	@Test
	public void savedSettingsComeBackUnchanged() {
		ChartCommonSettings s = new ChartCommonSettings(new HashMap<String, Object>());
		s.is_show_chart_order_button = true;
		s.is_show_quick_order_button = false;
		s.is_available_chart_order = true;
		s.is_available_quick_order = true;
		s.autosettlement = false;
		s.ashi_matagi_type = ChartEnums.AshiMatagiType.SHORT_ONLY.code;
		s.quick_panel_position = ChartEnums.SwitchPosition.RIGHT_TOP;
		s.max_ashi_count = 1200;
		// Theme 4 is expected to supply the colours checked after the reload: white background,
		// grey rule line, red positive frame and so on.
		s.setChartColor(4);
		// Set after setChartColor, so the reload below expects this custom value rather than one
		// from the theme.
		s.cl_tenkan_ten_tani = 0xFF123456;

		Map<String, Object> saved = s.getSaveParam();
		// The save map uses its own key names rather than the field names, and RIGHT_TOP is stored
		// as the integer 3.
		assertEquals(true, saved.get("chart_order_setting"));
		assertEquals(3, saved.get("quick_panel_position"));

		ChartCommonSettings r = new ChartCommonSettings(saved);
		assertTrue(r.is_show_chart_order_button);
		assertFalse(r.is_show_quick_order_button);
		assertTrue(r.is_available_chart_order);
		assertTrue(r.is_available_quick_order);
		assertFalse(r.autosettlement);
		assertEquals(ChartEnums.AshiMatagiType.SHORT_ONLY.code, r.ashi_matagi_type);
		assertEquals(ChartEnums.SwitchPosition.RIGHT_TOP, r.quick_panel_position);
		assertEquals(1200, r.max_ashi_count);
		assertEquals(Color.rgb(255, 255, 255), r.cl_background);
		assertEquals(Color.rgb(180, 180, 180), r.cl_rule_line);
		assertEquals(Color.rgb(255, 0, 0), r.cl_positive_frame);
		assertEquals(Color.rgb(0, 35, 170), r.cl_negative_fill);
		assertEquals(Color.rgb(250, 175, 40), r.cl_concurrent_line);
		assertEquals(0xFF123456, r.cl_tenkan_ten_tani);
		// Saving the rebuilt object gives an equal map, so a second save and load adds or drops
		// nothing.
		assertEquals(saved, r.getSaveParam());
	}

	@Test
	public void upgradeTakesTheLegacyChartColours() throws Exception {
		Context context = legacyChartFiles();
		// The settings JSON here names only a latestversion of 3.30.0, and the legacy files still
		// set the background.
		AppSettings settings = new AppSettings(context, new JSONObject("{\"latestversion\": \"3.30.0\"}"), null, null, false);
		assertEquals(Color.WHITE, settings.getChartCommonSettings().cl_background);
	}

	@Test
	public void upgradeWithNoSettingsFileTakesTheLegacyChartColours() throws Exception {
		Context context = legacyChartFiles();
		// With no settings JSON at all, construction must end without an initError and still take
		// the legacy colour.
		AppSettings settings = new AppSettings(context, null, null, null, true);
		assertNull(settings.initError);
		assertEquals(Color.WHITE, settings.getChartCommonSettings().cl_background);
	}

	/** The chart files an older version left: a white background. */
	private static Context legacyChartFiles() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Drops the first "/files" from the files path to reach its parent folder, so
		// ".../app/files" becomes ".../app".
		File dir = new File(context.getFilesDir().getPath().replaceFirst("/files", ""));
		// An empty JSON object is enough for the file; the background itself comes from the
		// preference.
		Files.write(new File(dir, "chartsettings.json").toPath(), "{}".getBytes("UTF-8"));
		// commit writes at once, so the colour is stored before AppSettings reads it.
		context.getSharedPreferences("Chart_Settings_prfs", Context.MODE_PRIVATE).edit()
				.putInt("BackGroundColor", Color.WHITE).commit();
		return context;
	}
}
