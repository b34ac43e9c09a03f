package persistence;

/**
 * One name/value entry of a stored event's metadata.
 */
public final class DroppedEventEntry {
    public final String name;
    public final String value;

    public DroppedEventEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
