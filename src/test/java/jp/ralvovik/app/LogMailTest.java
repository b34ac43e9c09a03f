/*
 * Brings the app to the rate list, writes a one-off marker line through AppLogger and waits until
 * the log files hold it before opening the version menu. The log dialog's ListView is polled until
 * its adapter lists the marker, then the mail button is tapped twice: first with nothing to take a
 * send intent, expecting a toast, then after a compose activity with an ACTION_SEND filter for
 * message/rfc822 is added through Robolectric's package manager shadow. The started intent's
 * stream is read back as a zip whose entry names must match AppLogger.listLogFiles and whose
 * content holds the marker.
 */
package jp.ralvovik.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import app.logging.AppLogger;
import app.trading.AppConfig;
import jp.ralvovik.v2.base.ScreenId;

/**
 * Sending the app's log: the version menu's log button shows the lines the app logged, and its
 * mail button hands a mail app the log files, zipped, addressed to the mailAddressForSendLog
 * setting; with no mail app the user is told so.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogMailTest {
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		// The test cannot start unless the rate list is reached within 30 s.
		assertTrue(driver.startAtRateList(30000));
	}

	@After
	public void tearDown() {
		driver.close();
	}

	@Test
	public void logIsShownAndMailedAsAZipOfTheLogFiles() throws Exception {
		// System.nanoTime makes the marker match only the line this test writes.
		String marker = "log-mail-" + System.nanoTime();
		AppLogger.info("LogMailTest", marker);
		// Waits up to 10 s for the line to be readable through logged(), so that the log list
		// opened next can show it.
		assertTrue(driver.runUntil(() -> logged().contains(marker), 10000));

		driver.openFromMenu(ScreenId.VERSION);
		Dialog menu = driver.dialogWith("バージョン", 5000);
		assertNotNull(menu);
		driver.tap(driver.intoView(button(menu, "ログ")));
		Dialog log = driver.dialogWith("メールで送る", 5000);
		assertNotNull(log);
		ListView lines = find(log.getWindow().getDecorView(), ListView.class);
		// The adapter is checked first because shownLines reads it without a null check.
		assertTrue(driver.runUntil(() -> lines.getAdapter() != null && shownLines(lines).stream().anyMatch(l -> l.contains(marker)), 10000));

		// No mail app: the user is told.
		driver.tap(driver.intoView(button(log, "メールで送る")));
		// The tap's work runs for 200 ms so that the toast exists before getLatestToast reads it.
		driver.run(200);
		Toast toast = ShadowToast.getLatestToast();
		assertNotNull(toast);
		assertTrue(AppDriver.texts(toast.getView()).contains("メールアカウントが設定されていません。"));

		// A mail app: it gets the zip, addressed to the setting's address.
		ComponentName mailer = new ComponentName("test.mail", "test.mail.Compose");
		// With the component and the filter added, the package manager resolves ACTION_SEND of
		// type message/rfc822 to it, so the next tap finds a mail app; CATEGORY_DEFAULT is needed
		// for an implicit intent to match.
		shadowOf(driver.activity.getPackageManager()).addActivityIfNotPresent(mailer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("message/rfc822");
		shadowOf(driver.activity.getPackageManager()).addIntentFilterForActivity(mailer, filter);
		driver.tap(driver.intoView(button(log, "メールで送る")));
		Intent sent = driver.startedActivity(5000);
		assertNotNull(sent);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// Exactly one address, the setting's, is expected.
		assertArrayEquals(new String[] {AppConfig.getString("mailAddressForSendLog")}, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
		Uri zip = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		TreeSet<String> entries = new TreeSet<>();
		StringBuilder content = new StringBuilder();
		try (InputStream in = driver.activity.getContentResolver().openInputStream(zip);
				ZipInputStream z = new ZipInputStream(in)) {
			// getNextEntry gives null after the last entry; readAllBytes reads only to the end of
			// the current entry.
			for (ZipEntry e; (e = z.getNextEntry()) != null;) {
				entries.add(e.getName());
				content.append(new String(z.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		TreeSet<String> files = new TreeSet<>();
		for (File f : AppLogger.listLogFiles()) {
			files.add(f.getName());
		}
		// Set comparison ignores order, so the zip may list files in any order.
		assertEquals(files, entries);
		assertTrue(content.toString().contains(marker));
	}

	/** Everything written to the log files so far. */
	private static String logged() {
		// Any read failure returns an empty string, so a polling caller simply tries again.
		StringBuilder all = new StringBuilder();
		try {
			for (File f : AppLogger.listLogFiles()) {
				all.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			return "";
		}
		return all.toString();
	}

	private static List<String> shownLines(ListView list) {
		List<String> lines = new ArrayList<>();
		// Items come from the adapter's toString, not from drawn rows, so lines scrolled out of
		// sight still count.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			lines.add(list.getAdapter().getItem(i).toString());
		}
		return lines;
	}

	private static Button button(Dialog dialog, String text) {
		for (Button b : findAll(dialog.getWindow().getDecorView(), Button.class)) {
			// Labels are trimmed before comparing; the first match in tree order wins, and no
			// match fails the test instead of returning null.
			if (b.getText().toString().trim().equals(text)) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private static <T extends View> T find(View root, Class<T> type) {
		// Depth-first order, so the root itself is returned when it is of the type.
		List<T> all = findAll(root, type);
		return all.isEmpty() ? null : all.get(0);
	}

	private static <T extends View> List<T> findAll(View v, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(v)) {
			// Pre-order: a view is added before its children, which are searched even when the
			// view itself matches.
			found.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				found.addAll(findAll(((ViewGroup) v).getChildAt(i), type));
			}
		}
		return found;
	}
}
