package jp.ralvovik.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.okasan_online.activefx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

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
 * <li>{@code steps} — what the user does after the start, in order, separated by commas:
 *   <ul>
 *   <li>{@code tap:ID} — taps the first shown view whose id (resource entry name) is ID;
 *   {@code tap:ID@N} the N-th of them (from 0, in the order the tree is printed);
 *   {@code tap:ID~TEXT} the first of them whose text (or a text inside it) contains TEXT.
 *   A view with a click listener (or a check box) is clicked; a view inside a list is clicked as
 *   that list's item; any other view gets a touch down and up at its middle.</li>
 *   <li>{@code type:ID=TEXT} — focuses the text field ID (the same forms ID@N, ID~TEXT may be used
 *   for ID) and puts TEXT into it.</li>
 *   <li>{@code back} — presses the back key (on the topmost dialog if one is shown).</li>
 *   <li>{@code wait:MS} — lets MS milliseconds pass.</li>
 *   <li>{@code print} — prints the screen now.</li>
 *   </ul>
 *   After each step 500 ms pass, so that what the step started can run. TEXT may not contain a
 *   comma.</li>
 * <li>{@code screenshot} — a path: the screen after the steps is also written there as PNG.</li>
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
	private MainActivity activity;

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
			activity = driver.start();
			// Until the splash has been replaced by the first screen (or a dialog is shown).
			if (!driver.runUntil(() -> activity.mContentGroupLayout != null || windowRoots().size() > 1, START_TIMEOUT_MS)) {
				System.out.println("== the first screen did not open within " + START_TIMEOUT_MS + " ms");
			}
			driver.run(SETTLE_MS);

			String steps = System.getProperty("steps", "");
			for (String step : steps.split(",")) {
				step = step.trim();
				if (step.isEmpty()) {
					continue;
				}
				System.out.println("== step " + step);
				runStep(step);
				driver.run(STEP_MS);
			}

			printScreen();
			String screenshot = System.getProperty("screenshot", "");
			if (!screenshot.isEmpty()) {
				writeScreenshot(screenshot);
				System.out.println("screenshot written to " + screenshot);
			}
		} catch (Throwable t) {
			if (activity != null) {
				System.out.println("== failed: " + t);
				printScreen();
			}
			throw t;
		} finally {
			// The app closes its connections as it does when it leaves the screen.
			driver.close();
		}
	}

	// ---- steps ----

	private void runStep(String step) {
		int colon = step.indexOf(':');
		String verb = colon < 0 ? step : step.substring(0, colon);
		String arg = colon < 0 ? "" : step.substring(colon + 1);
		switch (verb) {
		case "tap":
			tap(find(arg));
			break;
		case "type": {
			int eq = arg.indexOf('=');
			if (eq < 0) {
				throw new IllegalArgumentException("type needs ID=TEXT: " + step);
			}
			View view = find(arg.substring(0, eq));
			if (!(view instanceof TextView)) {
				throw new IllegalArgumentException(arg.substring(0, eq) + " is not a text field: " + view);
			}
			view.requestFocus();
			((TextView) view).setText(arg.substring(eq + 1));
			break;
		}
		case "back":
			pressBack();
			break;
		case "wait":
			driver.run(Long.parseLong(arg.trim()));
			break;
		case "print":
			printScreen();
			break;
		default:
			throw new IllegalArgumentException("unknown step: " + step);
		}
	}

	/** ID, ID@N or ID~TEXT: a shown view of that id, searched from the frontmost window. */
	private View find(String spec) {
		String id = spec;
		int index = 0;
		String text = null;
		int at = spec.lastIndexOf('@');
		int tilde = spec.indexOf('~');
		if (tilde >= 0) {
			id = spec.substring(0, tilde);
			text = spec.substring(tilde + 1);
		} else if (at >= 0) {
			id = spec.substring(0, at);
			index = Integer.parseInt(spec.substring(at + 1));
		}
		List<View> roots = windowRoots();
		List<View> found = new ArrayList<>();
		for (int i = roots.size() - 1; i >= 0; i--) {
			for (View view : AppDriver.shownIn(roots.get(i), View.class)) {
				if (id.equals(idName(view)) && isShown(view) && (text == null
						|| AppDriver.texts(view).stream().anyMatch(t -> t.contains(spec.substring(tilde + 1))))) {
					found.add(view);
				}
			}
		}
		if (found.size() <= index) {
			throw new IllegalArgumentException("no shown view " + spec + " (" + found.size() + " found)");
		}
		return found.get(index);
	}

	private void tap(View view) {
		// A checkable row of a list (a choice dialog's item) is a list item below.
		if (view.hasOnClickListeners() || view instanceof Checkable && !(view.getParent() instanceof AdapterView)) {
			view.performClick();
			return;
		}
		// A view inside a list: the list's item click, as a tap on the row does.
		View child = view;
		while (child.getParent() instanceof View) {
			View parent = (View) child.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(child);
				if (position != AdapterView.INVALID_POSITION) {
					list.performItemClick(child, position, list.getItemIdAtPosition(position));
					return;
				}
				break;
			}
			child = parent;
		}
		int[] xy = new int[2];
		view.getLocationInWindow(xy);
		float x = xy[0] + view.getWidth() / 2f;
		float y = xy[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View root = view.getRootView();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		root.dispatchTouchEvent(down);
		down.recycle();
		driver.run(50);
		MotionEvent up = MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
		root.dispatchTouchEvent(up);
		up.recycle();
	}

	private void pressBack() {
		List<View> roots = windowRoots();
		View front = roots.get(roots.size() - 1);
		if (front == activity.getWindow().getDecorView()) {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else {
			front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
	}

	// ---- the screen ----

	/** The root views of the windows on screen, back to front (the activity first). */
	@SuppressWarnings("unchecked")
	private List<View> windowRoots() {
		List<View> roots = new ArrayList<>();
		try {
			Object global = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
			for (View root : new ArrayList<>((List<View>) ReflectionHelpers.getField(global, "mViews"))) {
				if (root.getVisibility() == View.VISIBLE) {
					roots.add(root);
				}
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		View decor = activity.getWindow().getDecorView();
		roots.remove(decor);
		roots.add(0, decor);
		return roots;
	}

	/** Whether a view of AppDriver's shown ones is on screen (not in the closed side menu, not outside the window). */
	private boolean isShown(View view) {
		// The side menu lies under the content while it is closed.
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getId() == R.id.md__menu && !activity.mMenuDrawer.menuVisible) {
				return false;
			}
		}
		// Views laid out wholly outside the window (e.g. the closed side menu) are not on screen.
		View root = view.getRootView();
		if (root.getWidth() > 0 && view.getWidth() > 0 && view.getHeight() > 0) {
			return view.getGlobalVisibleRect(new android.graphics.Rect());
		}
		return true;
	}

	private void printScreen() {
		List<View> roots = windowRoots();
		for (View root : roots) {
			String title = root == activity.getWindow().getDecorView() ? "activity " + activity.getClass().getSimpleName() : "window " + windowTitle(root);
			System.out.println("== " + title + " (" + root.getWidth() + "x" + root.getHeight() + ")");
			for (View view : AppDriver.shownIn(root, View.class)) {
				if (isShown(view)) {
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
		String id = idName(view);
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

	private String idName(View view) {
		int id = view.getId();
		if (id == View.NO_ID || (id >>> 24) == 0) {
			return null;
		}
		try {
			return view.getResources().getResourceEntryName(id);
		} catch (android.content.res.Resources.NotFoundException e) {
			return null;
		}
	}

	/** Draws the windows back to front (a dialog centred on the dimmed activity) into a PNG. */
	private void writeScreenshot(String path) throws IOException {
		List<View> roots = windowRoots();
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
		try (OutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
