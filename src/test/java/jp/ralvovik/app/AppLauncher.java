package jp.ralvovik.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Checkable;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Starts the app (MainActivity, through MainApplication as the manifest names it) under
 * Robolectric, prints the screen as a view tree, and can act as a user does. Not part of the
 * normal test run (the pom's surefire config excludes it); run it as
 *
 * <pre>
 * mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false [-Dsteps=...] [-Dscreenshot=/tmp/screen.png]
 * </pre>
 *
 * <p>Settings (Java system properties, given as -D on the mvn command line):
 * <ul>
 * <li>{@code fx.server.url} — the base URL of a running stand-in server (e.g.
 * {@code http://127.0.0.1:18080}); MainApplication reads it in place of the server of
 * assets/app_config.json. When it is not given, the launcher starts the stand-in
 * (stubserver.TradingStubServer) in this JVM on a free loopback port and sets it.</li>
 * <li>{@code account} — {@code loginId:password} of an account the launcher opens on the stand-in it
 * started (default {@code demo:demo}), so that the steps can log in with it.</li>
 * <li>{@code steps} — what the user does after the start, in order, separated by commas, as a
 * finger does it (AppDriver.step runs each):
 *   <ul>
 *   <li>{@code tap:VIEW} — a touch down and up at the middle of the view, sent through its window,
 *   after swiping the view wholly into sight where it lies in a scrolling list or view; it fails
 *   when the view's middle is not visible in the window or lies under another view. VIEW is
 *   {@code ID} (a view of that id, the resource entry name, or of that class as printed, for one
 *   with no id or text, e.g. a shortcut button: {@code ImageButton@2}), {@code ID~TEXT} (one of them whose
 *   text or a text inside it contains TEXT) or {@code ~TEXT} (a view whose own text contains TEXT,
 *   whatever its id), each also with {@code @N} for the N-th (from 0); the first such view on
 *   screen, from the frontmost window, is taken. When none is on screen, the scrolling lists and
 *   views are swiped a page at a time until one is.</li>
 *   <li>{@code type:VIEW=TEXT} — swipes the text field into sight, focuses it and puts TEXT into it.</li>
 *   <li>{@code drag:VIEW=DX,DY} — puts a finger on the middle of the view, moves it by DX, DY
 *   pixels, holds still and lifts it.</li>
 *   <li>{@code back} — presses the back key (on the topmost dialog if one is shown).</li>
 *   <li>{@code restart} — ends the activity and starts it again in this process (the app's
 *   settings kept), then waits for its first screen.</li>
 *   <li>{@code wait:MS} — lets MS milliseconds pass.</li>
 *   <li>{@code print} — prints the screen now.</li>
 *   </ul>
 *   After each step 500 ms pass, so that what the step started can run, and the screen draws a frame. TEXT may not contain a
 *   comma. After the steps, the activities the app started (a browser: action and data) and the
 *   toasts it showed are listed.</li>
 * <li>{@code screenshot} — a path: the screen after the steps is also written there as PNG, after
 * 500 ms more whose frames come as the clock passes (so a price's flash is seen midway).</li>
 * </ul>
 *
 * <p>Before the steps, the launcher waits until the splash is gone and the first screen is open
 * (the one the {@code launch_view} setting picks; at most 30 s), then 3 s more for rates to
 * arrive. The screen is printed after the steps: one block per window (the activity, then any
 * dialog or popup in front), one line per shown view (the side menu only while it is open) —
 * class, {@code #id}, the text in quotes, {@code [checked]}, {@code [disabled]}.
 *
 * <p>Robolectric's main looper is paused: while waiting, the launcher lets real time pass (for
 * the network threads) and advances the main looper by the same time.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
	private static final long START_TIMEOUT_MS = 30000;
	private static final long SETTLE_MS = 3000;
	private static final long STEP_MS = 500;

	private AppDriver driver;

	@Test
	public void launch() throws Exception {
		String serverUrl = System.getProperty("fx.server.url");
		if (serverUrl == null || serverUrl.isEmpty()) {
			driver = new AppDriver();
			String[] account = System.getProperty("account", "demo:demo").split(":", 2);
			driver.server.openAccount(account[0], account.length > 1 ? account[1] : "", 3000000L);
			System.out.println("stand-in server started at " + driver.server.baseUrl + " (account " + account[0] + ")");
		} else {
			driver = new AppDriver(serverUrl);
			System.out.println("using the server at " + serverUrl);
		}
		try {
			// The application is made here (lazily), after fx.server.url is set.
			driver.start();
			// Until the splash has been replaced by the first screen (or a dialog is shown).
			if (!driver.runUntil(() -> driver.activity.mContentGroupLayout != null || driver.windowRoots().size() > 1, START_TIMEOUT_MS)) {
				System.out.println("== the first screen did not open within " + START_TIMEOUT_MS + " ms");
			}
			driver.run(SETTLE_MS);

			for (String step : AppDriver.splitSteps(System.getProperty("steps", ""))) {
				System.out.println("== step " + step);
				if (step.equals("print")) {
					printScreen();
				} else {
					driver.step(step);
				}
				driver.run(STEP_MS);
				// The screen draws a frame, as a device's does (the chart places its order line as it draws).
				drawScreen();
			}

			for (String line : driver.leftTheApp()) {
				System.out.println("== " + line);
			}
			printScreen();
			String screenshot = System.getProperty("screenshot", "");
			if (!screenshot.isEmpty()) {
				// A last step's time, frame by frame: the screenshot shows what is then midway (a price's flash).
				driver.runFrameByFrame(STEP_MS);
				writeScreenshot(screenshot);
				System.out.println("screenshot written to " + screenshot);
			}
		} catch (Throwable t) {
			if (driver.activity != null) {
				System.out.println("== failed: " + t);
				printScreen();
			}
			throw t;
		} finally {
			// The app closes its connections as it does when it leaves the screen.
			driver.close();
		}
	}

	// ---- the screen ----

	private void printScreen() {
		List<View> roots = driver.windowRoots();
		for (View root : roots) {
			String title = root == driver.activity.getWindow().getDecorView() ? "activity " + driver.activity.getClass().getSimpleName() : "window " + windowTitle(root);
			System.out.println("== " + title + " (" + root.getWidth() + "x" + root.getHeight() + ")");
			for (View view : AppDriver.shownIn(root, View.class)) {
				if (driver.onScreen(view)) {
					print(view);
				}
			}
		}
		System.out.flush();
	}

	private static String windowTitle(View root) {
		ViewGroup.LayoutParams params = root.getLayoutParams();
		if (params instanceof WindowManager.LayoutParams) {
			CharSequence title = ((WindowManager.LayoutParams) params).getTitle();
			if (title != null && title.length() > 0) {
				return title.toString();
			}
		}
		return root.getClass().getSimpleName();
	}

	private void print(View view) {
		StringBuilder line = new StringBuilder();
		for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
			line.append("  ");
		}
		line.append(view.getClass().getSimpleName());
		String id = AppDriver.idName(view);
		if (id != null) {
			line.append(" #").append(id);
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			line.append(" \"").append(String.valueOf(text.getText()).replace("\n", "\\n")).append('"');
			if (text.getText().length() == 0 && text.getHint() != null) {
				line.append(" (hint \"").append(text.getHint()).append("\")");
			}
		}
		if (view instanceof Checkable && ((Checkable) view).isChecked()) {
			line.append(" [checked]");
		}
		if (!view.isEnabled()) {
			line.append(" [disabled]");
		}
		System.out.println(line);
	}

	/** Writes the screen as drawn into a PNG. */
	private void writeScreenshot(String path) throws IOException {
		try (OutputStream out = new FileOutputStream(path)) {
			drawScreen().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Draws the windows back to front (a dialog centred on the dimmed activity), as a frame of the screen. */
	private Bitmap drawScreen() {
		List<View> roots = driver.windowRoots();
		View decor = roots.get(0);
		int width = Math.max(1, decor.getWidth());
		int height = Math.max(1, decor.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		decor.draw(canvas);
		for (View root : roots.subList(1, roots.size())) {
			ViewGroup.LayoutParams params = root.getLayoutParams();
			if (params instanceof WindowManager.LayoutParams
					&& (((WindowManager.LayoutParams) params).flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				int alpha = (int) (255 * ((WindowManager.LayoutParams) params).dimAmount);
				canvas.drawColor(Color.argb(alpha, 0, 0, 0));
			}
			int[] xy = new int[2];
			root.getLocationOnScreen(xy);
			if (xy[0] == 0 && xy[1] == 0 && (root.getWidth() < width || root.getHeight() < height)) {
				xy[0] = (width - root.getWidth()) / 2;
				xy[1] = (height - root.getHeight()) / 2;
			}
			canvas.save();
			canvas.translate(xy[0], xy[1]);
			root.draw(canvas);
			canvas.restore();
		}
		return bitmap;
	}
}
