/*
 * Mutable state for one wheel: its choices, starting index, label and chosen value.
 */
package app.picker;

public final class WheelItemData {
    public String[] values = null;
    public int selectedIndex = 0;
    public String label = "";
    public String selectedValue = "";
}
