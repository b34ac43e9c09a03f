package jp.ralvovik.v2.util;

/**
 * Checks whether an input text is a number before it is parsed.
 */
public final class NumberUtil {

	private NumberUtil() {
	}

	/** Whether the text parses as a float (e.g. "110.25"). */
	public static boolean tryParseFloat(String text) {
		try {
			Float.parseFloat(text);
			return true;
		} catch (NumberFormatException | NullPointerException e) {
			return false;
		}
	}

	/** Whether the text parses as an int (e.g. "10"). */
	public static boolean tryParseInt(String text) {
		try {
			Integer.parseInt(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
