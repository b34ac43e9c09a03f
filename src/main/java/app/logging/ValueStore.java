/*
 * Holds a mutable HashMap of untyped values, which starts empty for each instance.
 */
package app.logging;

import java.util.HashMap;

public final class ValueStore {
    public final HashMap values = new HashMap();
}
