package app.collection;

/**
 * Objects keyed by int, kept as two parallel arrays sorted by key. A removed entry leaves the
 * DELETED marker in its slot and sets hasGarbage; compact squeezes the marked slots out, and
 * size and valueAt compact first, so indexes only count live entries.
 */
public final class SparseObjectArray {
    public static final Object DELETED = new Object();

    public int[] keys = new int[10];
    public Object[] values = new Object[10];
    public int count = 0;
    public boolean hasGarbage = false;

    public final void compact() {
        int live = 0;
        for (int i = 0; i < this.count; i++) {
            Object value = this.values[i];
            if (value != DELETED) {
                if (i != live) {
                    this.keys[live] = this.keys[i];
                    this.values[live] = value;
                    this.values[i] = null;
                }
                live++;
            }
        }
        this.hasGarbage = false;
        this.count = live;
    }

    public final int size() {
        if (this.hasGarbage) {
            compact();
        }
        return this.count;
    }

    public final Object valueAt(int index) {
        if (this.hasGarbage) {
            compact();
        }
        return this.values[index];
    }
}
