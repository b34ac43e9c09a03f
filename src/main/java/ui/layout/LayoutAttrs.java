/*
 * Holds a fixed table of ten layout attribute resource ids in a public static array.
 */
package ui.layout;

public abstract class LayoutAttrs {
	// attribute resource ids
	public static final int[] attrs = {
		2130968827,
		2130968884,
		2130968887,
		2130968888,
		2130968889,
		2130968890,
		2130968891,
		2130968892,
		2130968893,
		2130968898
	};
}
