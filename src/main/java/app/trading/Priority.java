/*
 * Three priority levels whose level equals their ordinal; getImportance looks up display text in
 * the "importance" map from AppConfig.
 */
package app.trading;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public enum Priority {
    LOW(0),
    MIDDLE(1),
    HIGH(2);

    public final int level;

    Priority(int level) {
        this.level = level;
    }

    public final String getImportance() {
        // The key is the level as text, so HIGH looks up "2"; the config entry must be a HashMap
        // with String values.
        return (String) ((HashMap) AppConfig.get("importance")).get(String.valueOf(level));
    }

    public static ArrayList<Priority> descendingValues() {
        ArrayList<Priority> arrayList = new ArrayList<>();
        for (Priority o : values()) {
            arrayList.add(o);
        }

        // Reverse natural order of an enum is reverse declaration order, giving HIGH, MIDDLE, LOW.
        Collections.sort(arrayList, Collections.reverseOrder());
        return arrayList;
    }
}
