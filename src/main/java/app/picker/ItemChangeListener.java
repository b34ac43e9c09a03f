package app.picker;

/**
 * Registered as a wheel's changing listener and holds its item view.
 */
public final class ItemChangeListener {
    public final PickerItemView item;

    public ItemChangeListener(PickerItemView item) {
        this.item = item;
    }
}
