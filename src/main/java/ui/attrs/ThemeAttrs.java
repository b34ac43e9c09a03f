/*
 * Holds a fixed table of eight attribute resource ids in a public static array.
 */
package ui.attrs;

public abstract class ThemeAttrs {
	// attribute resource ids
	public static final int[] attrs = {
		2130968924,
		2130968925,
		2130968926,
		2130968927,
		2130968928,
		2130968929,
		2130968930,
		2130968931
	};
}
