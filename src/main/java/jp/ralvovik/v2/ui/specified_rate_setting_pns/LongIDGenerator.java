/*
 * Gives each distinct string a stable long id in first-seen order: "a" gets 1, "b" gets 2, then
 * "a" gets 1 again.
 */
package jp.ralvovik.v2.ui.specified_rate_setting_pns;

import java.util.HashMap;

class LongIDGenerator {
  long lastId = 0;
  HashMap<String, Long> genMap = new HashMap<>();

  public LongIDGenerator() {}

  public long convert(String str) {

    Long id = genMap.get(str);

    if (id == null) {
      id = ++lastId;
      genMap.put(str, id);
    }

    return id;
  }
}
