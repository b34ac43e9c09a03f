package app.graphics;

/**
 * Colour arithmetic for views that paint themselves.
 */
public final class ColorHelper {

	private ColorHelper() {
	}

	/**
	 * The colour with its alpha replaced by {@code alpha} (0..255), e.g. withAlpha(0xFFDEE8FA, 128)
	 * is 0x80DEE8FA.
	 */
	public static int withAlpha(int color, int alpha) {
		return (color & 0x00FFFFFF) | (alpha << 24);
	}
}
