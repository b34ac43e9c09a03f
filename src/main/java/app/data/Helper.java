package app.data;

/**
 * A helper object told apart by its kind; CommonUtils keeps the one of kind 3.
 */
public final class Helper {
    public final int kind;

    public Helper(int kind) {
        this.kind = kind;
    }
}
