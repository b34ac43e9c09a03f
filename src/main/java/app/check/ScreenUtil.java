package app.check;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowInsets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;

/**
 * Screen metrics (sizes in pixels, screen classes, cutout, navigation mode) and the small value and
 * list helpers that the chart and the settings use beside them.
 */
public final class ScreenUtil {

	private ScreenUtil() {
	}

	/** Width of the screen in pixels, in the current orientation. */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** Height of the screen in pixels, in the current orientation. */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** Width in pixels of the area of the activity's display that apps may use. */
	public static int getDisplayWidth(Activity activity) {
		return displayMetrics(activity).widthPixels;
	}

	/** Height in pixels of the area of the activity's display that apps may use. */
	public static int getDisplayHeight(Activity activity) {
		return displayMetrics(activity).heightPixels;
	}

	private static DisplayMetrics displayMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/** True when the activity's window reports a display cutout (API 28 and later). */
	public static boolean hasCutout(Activity activity) {
		if (Build.VERSION.SDK_INT < 28) {
			return false;
		}
		View decor = activity.getWindow().getDecorView();
		WindowInsets insets = decor.getRootWindowInsets();
		return insets != null && insets.getDisplayCutout() != null;
	}

	/** Screen width in pixels when held upright: the shorter side of the screen. */
	public static int getPortraitSize(Context context) {
		DisplayMetrics m = context.getResources().getDisplayMetrics();
		return Math.min(m.widthPixels, m.heightPixels);
	}

	/** Screen width in pixels when held sideways: the longer side of the screen. */
	public static int getLandscapeSize(Context context) {
		DisplayMetrics m = context.getResources().getDisplayMetrics();
		return Math.max(m.widthPixels, m.heightPixels);
	}

	/** True for a screen of the small size class. */
	public static boolean isSmallScreen(Context context) {
		return screenSize(context) == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}

	/** True for a screen of the large or xlarge size class (tablets). */
	public static boolean isLargeScreen(Context context) {
		return screenSize(context) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	private static int screenSize(Context context) {
		return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	/** True when the system navigates by gestures instead of a button bar (navigation mode 2). */
	public static boolean isGestureNavigation(Context context) {
		Resources res = context.getResources();
		int id = res.getIdentifier("config_navBarInteractionMode", "integer", "android");
		return id > 0 && res.getInteger(id) == 2;
	}

	/** value held within min..max, e.g. clamp(120, 0, 100) is 100. */
	public static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(value, max));
	}

	/** True for NaN or an infinite value: one that cannot be drawn. */
	public static boolean isInvalid(double value) {
		return Double.isNaN(value) || Double.isInfinite(value);
	}

	public static boolean isValid(double value) {
		return !isInvalid(value);
	}

	public static boolean isFiniteValue(double value) {
		return !Double.isNaN(value) && !Double.isInfinite(value);
	}

	/** The smaller value; a NaN side is left out, so min(NaN, 3) is 3 (NaN only when both are). */
	public static double min(double a, double b) {
		if (Double.isNaN(a)) {
			return b;
		}
		if (Double.isNaN(b)) {
			return a;
		}
		return Math.min(a, b);
	}

	/** The larger value; a NaN side is left out, so max(NaN, 3) is 3 (NaN only when both are). */
	public static double max(double a, double b) {
		if (Double.isNaN(a)) {
			return b;
		}
		if (Double.isNaN(b)) {
			return a;
		}
		return Math.max(a, b);
	}

	public static double minIgnoringNaN(double a, double b) {
		return min(a, b);
	}

	public static double maxIgnoringNaN(double a, double b) {
		return max(a, b);
	}

	/** The items as a fixed-size list, in order. */
	@SafeVarargs
	public static <T> List<T> toList(T... items) {
		return Arrays.asList(items);
	}

	/** The items as a fixed-size list, in order. */
	@SafeVarargs
	public static <T> List<T> listOf(T... items) {
		return Arrays.asList(items);
	}

	/**
	 * The elements of a JSON array as a list; a nested array becomes a nested list, other values
	 * (strings, numbers, objects, JSONObject.NULL) stay as they are.
	 */
	public static List<Object> toList(JSONArray array) {
		List<Object> list = new ArrayList<>(array.length());
		for (int i = 0; i < array.length(); i++) {
			Object value = array.opt(i);
			list.add(value instanceof JSONArray ? toList((JSONArray) value) : value);
		}
		return list;
	}

	/** The collection as a JSON array; nested collections and maps become nested JSON values. */
	public static JSONArray toJsonArray(Collection<?> items) {
		return new JSONArray(items);
	}
}
