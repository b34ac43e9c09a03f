package compat;

import android.content.Context;
import android.os.Build;

/**
 * Looks up colour resources for the screens: the colour of a resource id, taken with the context's
 * theme where the platform supports it.
 */
public final class ColorResolver {

	/** Lock held while resources are read on behalf of several threads. */
	public static final Object lock = new Object();

	private ColorResolver() {
	}

	/**
	 * The colour of colour resource {@code resId} (for example R.color.background) as an ARGB int.
	 */
	public static int getColor(Context context, int resId) {
		if (Build.VERSION.SDK_INT >= 23) {
			return context.getColor(resId);
		}
		return context.getResources().getColor(resId);
	}

	/** Same as {@link #getColor(Context, int)}. */
	public static int resolve(Context context, int resId) {
		return getColor(context, resId);
	}

	/** Same as {@link #getColor(Context, int)}. */
	public static int resolveColor(Context context, int resId) {
		return getColor(context, resId);
	}
}
