package jp.ralvovik.v2.ui.download_report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDownloadManager;

import app.trading.DateTime;
import app.trading.SimpleDate;
import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.AppDriver;
import jp.ralvovik.v2.base.ScreenId;

/**
 * The trade report download: the calendar marks the days the stand-in has reports for (the day
 * of the account's first deposit); picking one and downloading hands the stand-in's one-time
 * report URL for that day to the system's download manager, and the finished download is opened
 * as a PDF.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadReportTest {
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

	@Test
	// A phone's screen, as the start command has it: on Robolectric's default 320x470 dp screen the
	// calendar's lower week rows lie below the window, out of a finger's reach.
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void tradeReportOfAReportDayIsDownloadedAndOpened() throws Exception {
		driver.openFromMenu(ScreenId.DOWNLOAD_REPORT);
		assertTrue(driver.login("demo", "demo1234"));
		driver.tap(R.id.row_trade_report);
		// Just after a month began, the first deposit's trading day can still be in the month before.
		DateTime now = driver.activity.raptor.getServerCalendar();
		if (driver.standIn("businessReportService/getBusinessReportDay", new JSONObject().put("reportDate", String.format("%04d.%02d", now.year, now.month)))
				.getJSONArray("reportDays").length() == 0) {
			driver.tap(R.id.text_navigation_prev_month);
		}
		assertTrue(driver.runUntil(() -> reportDay().isPresent(), 10000));
		TextView day = reportDay().get();
		SimpleDate date = (SimpleDate) day.getTag();
		driver.tap(driver.intoView(day));
		driver.tap(R.id.btn_download);

		DownloadManager manager = (DownloadManager) driver.activity.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager downloads = shadowOf(manager);
		assertTrue(driver.runUntil(() -> downloads.getRequestCount() == 1, 10000));
		DownloadManager.Request request = downloads.getRequest(0);
		String url = shadowOf(request).getUri().toString();
		assertTrue(url, url.startsWith(driver.server.baseUrl + "/onetime/"));
		String text = String.format("%04d.%02d.%02d", date.year, date.month, date.day);
		String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(page, page.contains("<h1>TradeReport</h1>") && page.contains("\"date\":\"" + text + "\""));
		assertEquals("business_report_" + text.replace(".", "") + ".pdf", shadowOf(request).getTitle().toString());

		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		driver.activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		Intent viewer = driver.startedActivity(5000);
		assertNotNull(viewer);
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
	}

	/** A day cell of the shown month that the calendar marked as having a report. */
	private Optional<TextView> reportDay() {
		return driver.shown(TextView.class).stream().filter(v -> v.getTag() instanceof SimpleDate && v.hasOnClickListeners()).findFirst();
	}
}
