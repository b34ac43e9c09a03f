/*
 * Defines the theme color keys as public string constants, and each value is spelled exactly like
 * its own field name, so a key's text and the field that holds it always match. Java does not
 * allow two fields with the same name, so no two keys share a value. The fields are compile-time
 * constants, so code that reads them gets the literal copied in when it is compiled. Changing a
 * value therefore means recompiling that code too.
 */
package jp.ralvovik.v2.theme;

public class ThemeColorDef {
	// テーマカラー定義
	public static final String BASE_TEXT_COLOR = "BASE_TEXT_COLOR";
	public static final String BASE_TEXT_DISABLED_COLOR = "BASE_TEXT_DISABLED_COLOR";
	public static final String BASE_LIST_ROW_COLOR_EVEN = "BASE_LIST_ROW_COLOR_EVEN";
	public static final String BASE_LIST_ROW_COLOR_ODD = "BASE_LIST_ROW_COLOR_ODD";
	public static final String BASE_LIST_ROW_COLOR_MORE = "BASE_LIST_ROW_COLOR_MORE";
	/**
	 * Popover keys cover its title and title shadow, its base, and a button title and tint.
	 */
	public static final String POPOVER_TITLE_SHADOW_COLOR = "POPOVER_TITLE_SHADOW_COLOR";
	public static final String POPOVER_TITLE_COLOR = "POPOVER_TITLE_COLOR";
	public static final String POPOVER_BASE_COLOR = "POPOVER_BASE_COLOR";
	public static final String POPOVER_BUTTON_TITLE_COLOR = "POPOVER_BUTTON_TITLE_COLOR";
	public static final String POPOVER_BUTTON_TINT_COLOR = "POPOVER_BUTTON_TINT_COLOR";
	/**
	 * Navigation has a single key, a tint.
	 */
	public static final String NAVIGATION_TINT_COLOR = "NAVIGATION_TINT_COLOR";
	/**
	 * Login button keys use the title shadow, title, tint and disabled roles. Unlike the generic,
	 * buy and sell buttons, it has no disabled-title key.
	 */
	public static final String LOGIN_BUTTON_TITLE_SHADOW_COLOR = "LOGIN_BUTTON_TITLE_SHADOW_COLOR";
	public static final String LOGIN_BUTTON_TITLE_COLOR = "LOGIN_BUTTON_TITLE_COLOR";
	public static final String LOGIN_BUTTON_TINT_COLOR = "LOGIN_BUTTON_TINT_COLOR";
	public static final String LOGIN_BUTTON_DISABLED_COLOR = "LOGIN_BUTTON_DISABLED_COLOR";
	/**
	 * Execute button keys use the same four roles in another order, plus a SHADOW key for the
	 * button itself. No other button group has that key.
	 */
	public static final String EXECUTE_BUTTON_DISABLED_COLOR = "EXECUTE_BUTTON_DISABLED_COLOR";
	public static final String EXECUTE_BUTTON_TINT_COLOR = "EXECUTE_BUTTON_TINT_COLOR";
	public static final String EXECUTE_BUTTON_TITLE_SHADOW_COLOR = "EXECUTE_BUTTON_TITLE_SHADOW_COLOR";
	public static final String EXECUTE_BUTTON_TITLE_COLOR = "EXECUTE_BUTTON_TITLE_COLOR";
	public static final String EXECUTE_BUTTON_SHADOW_COLOR = "EXECUTE_BUTTON_SHADOW_COLOR";
	/**
	 * The upper toolbar has only a tint, and the separator keys after it form a light side and
	 * dark side pair.
	 */
	public static final String UPPER_TOOLBAR_TINT_COLOR = "UPPER_TOOLBAR_TINT_COLOR";
	public static final String SEPARATOR_LIGHT_SIDE_COLOR = "SEPARATOR_LIGHT_SIDE_COLOR";
	public static final String SEPARATOR_DARK_SIDE_COLOR = "SEPARATOR_DARK_SIDE_COLOR";
	/**
	 * Create-account keys match the login set one for one: title shadow, title, tint and disabled.
	 */
	public static final String CREATEACCOUNT_BUTTON_TITLE_SHADOW_COLOR = "CREATEACCOUNT_BUTTON_TITLE_SHADOW_COLOR";
	public static final String CREATEACCOUNT_BUTTON_TITLE_COLOR = "CREATEACCOUNT_BUTTON_TITLE_COLOR";
	public static final String CREATEACCOUNT_BUTTON_TINT_COLOR = "CREATEACCOUNT_BUTTON_TINT_COLOR";
	public static final String CREATEACCOUNT_BUTTON_DISABLED_COLOR = "CREATEACCOUNT_BUTTON_DISABLED_COLOR";
	/**
	 * The generic button set has five keys: title shadow, disabled title, title, tint and
	 * disabled. The buy and sell groups below use the same five suffixes, so prefixing a generic
	 * key name gives theirs, e.g. BUTTON_TINT_COLOR becomes BUY_BUTTON_TINT_COLOR or
	 * SELL_BUTTON_TINT_COLOR.
	 */
	public static final String BUTTON_TITLE_SHADOW_COLOR = "BUTTON_TITLE_SHADOW_COLOR";
	public static final String BUTTON_TITLE_DISABLED_COLOR = "BUTTON_TITLE_DISABLED_COLOR";
	public static final String BUTTON_TITLE_COLOR = "BUTTON_TITLE_COLOR";
	public static final String BUTTON_TINT_COLOR = "BUTTON_TINT_COLOR";
	public static final String BUTTON_DISABLED_COLOR = "BUTTON_DISABLED_COLOR";
	public static final String BUY_BUTTON_TITLE_SHADOW_COLOR = "BUY_BUTTON_TITLE_SHADOW_COLOR";
	public static final String BUY_BUTTON_TITLE_DISABLED_COLOR = "BUY_BUTTON_TITLE_DISABLED_COLOR";
	public static final String BUY_BUTTON_TITLE_COLOR = "BUY_BUTTON_TITLE_COLOR";
	public static final String BUY_BUTTON_TINT_COLOR = "BUY_BUTTON_TINT_COLOR";
	public static final String BUY_BUTTON_DISABLED_COLOR = "BUY_BUTTON_DISABLED_COLOR";
	public static final String SELL_BUTTON_TITLE_SHADOW_COLOR = "SELL_BUTTON_TITLE_SHADOW_COLOR";
	public static final String SELL_BUTTON_TITLE_DISABLED_COLOR = "SELL_BUTTON_TITLE_DISABLED_COLOR";
	public static final String SELL_BUTTON_TITLE_COLOR = "SELL_BUTTON_TITLE_COLOR";
	public static final String SELL_BUTTON_TINT_COLOR = "SELL_BUTTON_TINT_COLOR";
	public static final String SELL_BUTTON_DISABLED_COLOR = "SELL_BUTTON_DISABLED_COLOR";
	/**
	 * Segmented control title colors are split into normal, selected and disabled states. The
	 * control also has a selected tint, a disabled color, a border and a background.
	 */
	public static final String SEGMENTEDCONTROL_TITLE_SHADOW_COLOR = "SEGMENTEDCONTROL_TITLE_SHADOW_COLOR";
	public static final String SEGMENTEDCONTROL_TITLE_SELECTED_COLOR = "SEGMENTEDCONTROL_TITLE_SELECTED_COLOR";
	public static final String SEGMENTEDCONTROL_TITLE_DISABLED_COLOR = "SEGMENTEDCONTROL_TITLE_DISABLED_COLOR";
	public static final String SEGMENTEDCONTROL_TITLE_COLOR = "SEGMENTEDCONTROL_TITLE_COLOR";
	public static final String SEGMENTEDCONTROL_SELECTED_TINT_COLOR = "SEGMENTEDCONTROL_SELECTED_TINT_COLOR";
	public static final String SEGMENTEDCONTROL_DISABLED_COLOR = "SEGMENTEDCONTROL_DISABLED_COLOR";
	public static final String SEGMENTEDCONTROL_BORDER_COLOR = "SEGMENTEDCONTROL_BORDER_COLOR";
	public static final String SEGMENTEDCONTROL_BACKGROUND_COLOR = "SEGMENTEDCONTROL_BACKGROUND_COLOR";
	/**
	 * The order header has text, background and shadow keys.
	 */
	public static final String ORDER_HEADER_TEXT_COLOR = "ORDER_HEADER_TEXT_COLOR";
	public static final String ORDER_HEADER_BACKGROUND_COLOR = "ORDER_HEADER_BACKGROUND_COLOR";
	public static final String ORDER_HEADER_SHADOW_COLOR = "ORDER_HEADER_SHADOW_COLOR";
	/**
	 * The switch has only an on-state tint. The table view keys that follow cover its separator
	 * and header text.
	 */
	public static final String SWITCH_ON_TINT_COLOR = "SWITCH_ON_TINT_COLOR";
	public static final String TABLEVIEW_SEPARATOR_COLOR = "TABLEVIEW_SEPARATOR_COLOR";
	public static final String TABLEVIEW_HEADER_TEXT_COLOR = "TABLEVIEW_HEADER_TEXT_COLOR";
	/**
	 * NEW_DESIGN_ keys cover a menu (background, section text and background, item text, icon and
	 * disabled text) and a shortcut (text, icon, background). The item key spells DISABLE, not
	 * DISABLED as everywhere else, so a name built from the usual pattern would not match it.
	 */
	public static final String NEW_DESIGN_MENU_BACKGROUND_COLOR = "NEW_DESIGN_MENU_BACKGROUND_COLOR";
	public static final String NEW_DESIGN_MENU_SECTION_TEXT_COLOR = "NEW_DESIGN_MENU_SECTION_TEXT_COLOR";
	public static final String NEW_DESIGN_MENU_SECTION_BACKGROUND_COLOR = "NEW_DESIGN_MENU_SECTION_BACKGROUND_COLOR";
	public static final String NEW_DESIGN_MENU_ITEM_TEXT_COLOR = "NEW_DESIGN_MENU_ITEM_TEXT_COLOR";
	public static final String NEW_DESIGN_MENU_ITEM_ICON_COLOR = "NEW_DESIGN_MENU_ITEM_ICON_COLOR";
	public static final String NEW_DESIGN_MENU_ITEM_DISABLE_TEXT_COLOR = "NEW_DESIGN_MENU_ITEM_DISABLE_TEXT_COLOR";
	public static final String NEW_DESIGN_SHORTCUT_TEXT_COLOR = "NEW_DESIGN_SHORTCUT_TEXT_COLOR";
	public static final String NEW_DESIGN_SHORTCUT_ICON_COLOR = "NEW_DESIGN_SHORTCUT_ICON_COLOR";
	public static final String NEW_DESIGN_SHORTCUT_BACKGROUND_COLOR = "NEW_DESIGN_SHORTCUT_BACKGROUND_COLOR";
	/**
	 * The unprefixed MENU_ keys form a separate set. MENU_BACKGROUND_COLOR and
	 * NEW_DESIGN_MENU_BACKGROUND_COLOR both exist and hold different values.
	 */
	public static final String MENU_BACKGROUND_COLOR = "MENU_BACKGROUND_COLOR";
	public static final String MENU_CELL_TEXT_COLOR = "MENU_CELL_TEXT_COLOR";
	public static final String MENU_CELL_TEXT_DISABLED_COLOR = "MENU_CELL_TEXT_DISABLED_COLOR";
	public static final String MENU_CELL_HIGHLIGHTED_COLOR = "MENU_CELL_HIGHLIGHTED_COLOR";
	public static final String MENU_SEPARATOR_COLOR = "MENU_SEPARATOR_COLOR";
	public static final String MENU_HEADER_TEXT_COLOR = "MENU_HEADER_TEXT_COLOR";
	public static final String MENU_HEADER_BACKGROUND_COLOR = "MENU_HEADER_BACKGROUND_COLOR";
	/**
	 * RECT_BACKGROUND_COLOR has no related keys.
	 */
	public static final String RECT_BACKGROUND_COLOR = "RECT_BACKGROUND_COLOR";
}
