/*
 * A plain ArrayList of Object with only a no-argument constructor.
 */
package app.settings;

import java.util.ArrayList;

public final class ObjectList extends ArrayList<Object> {
    public ObjectList() {
    }
}
