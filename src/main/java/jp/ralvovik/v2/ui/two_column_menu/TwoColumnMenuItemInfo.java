package jp.ralvovik.v2.ui.two_column_menu;

import java.util.EnumSet;

import jp.ralvovik.v2.menu.MenuItemInfo;

/**
 * One cell of the two-column menu: a section header (the section of its menu item) or a menu
 * item, with the separator lines drawn on its right and bottom edges.
 */
public final class TwoColumnMenuItemInfo {

    public enum SeparatorPosition {
        RIGHT,
        BOTTOM
    }

    private final boolean section;
    private final MenuItemInfo menu;
    private final EnumSet<SeparatorPosition> separators;

    public TwoColumnMenuItemInfo(boolean section, MenuItemInfo menu, EnumSet<SeparatorPosition> separators) {
        this.section = section;
        this.menu = menu;
        this.separators = separators;
    }

    /**
     * True for a section header, which spans both columns.
     */
    public boolean isSection() {
        return this.section;
    }

    public MenuItemInfo getMenu() {
        return this.menu;
    }

    public EnumSet<SeparatorPosition> getSeparators() {
        return this.separators;
    }
}
