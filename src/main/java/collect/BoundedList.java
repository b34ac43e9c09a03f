package collect;

import java.util.ArrayList;

/**
 * A list that keeps at most capacity entries: adding to a full list drops the oldest entry first.
 */
public final class BoundedList extends ArrayList {
    public final int capacity;

    public BoundedList(int capacity) {
        super(capacity);
        this.capacity = capacity;
    }

    @Override
    public boolean add(Object entry) {
        if (size() >= this.capacity) {
            remove(0);
        }
        return super.add(entry);
    }
}
