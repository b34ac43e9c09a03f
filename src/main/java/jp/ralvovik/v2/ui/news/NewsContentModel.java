/*
 * Holds the ordered news ids for the detail screen, each mapped to its loaded content or null
 * until fetched, plus a cursor over that order. The cursor keeps the selected id and its index,
 * moves one step at a time clamped to both ends, and fires onChangeTarget only when
 * CommonUtils.stringsMatch says the old and new ids differ.
 */
package jp.ralvovik.v2.ui.news;

import app.check.CommonUtils;
import app.logging.Event;
import app.logging.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class NewsContentModel {
  /**
   * The LinkedHashMap's insertion order is the paging order; a duplicate id in the constructor
   * list keeps its first position.
   */
  private final Map<String, NewsDetailContentLayout.NewsContent> cache = new LinkedHashMap<>();

  public final Cursor cursor = new Cursor();

  public class Cursor {
    private String selectId;
    private int backUpIndex;
    public EventBus onChangeTarget = new EventBus();

    public void backward() {
      var oldId = selectId;
      // The index is clamped at 0, so backward on the head reselects the same id and fires
      // nothing; if the selected id was not in the list, backUpIndex is -1 and this lands on index
      // 0.
      backUpIndex = indexOf(selectId = getAt(Math.max(0, backUpIndex - 1)));
      if (!CommonUtils.stringsMatch(oldId, selectId)) onChangeTarget.dispatch(new Event(this, selectId, "onChangeTarget"));
    }

    public void forward() {
      var oldId = selectId;
      backUpIndex = indexOf(selectId = getAt(Math.min(cache.size() - 1, backUpIndex + 1)));
      if (!CommonUtils.stringsMatch(oldId, selectId)) onChangeTarget.dispatch(new Event(this, selectId, "onChangeTarget"));
    }

    public String getSelectedId() {
      return selectId;
    }

    public boolean hasNext() {
      return isDefinedAt(indexOf(selectId) + 1);
    }

    public void initSelectedId(String newsId) {
      selectId = newsId;
      backUpIndex = indexOf(selectId);
    }

    public boolean isHead() {
      return !isDefinedAt(indexOf(selectId) - 1);
    }
  }

  public NewsContentModel(List<String> idList) {
    for (var i : idList) addKey(this, i);
  }

  public int indexOf(final String id) {
    if (cache.isEmpty()) return -1;
    int i = 0;
    for (var j : cache.keySet()) {
      if (isSameKey(id, j)) return i;
      i++;
    }
    return -1;
  }

  private static void addKey(NewsContentModel model, final String id) {
    model.cache.put(id, null);
  }

  private static boolean isSameKey(final String id, String key) {
    return key.equals(id);
  }

  public String getAt(int index) {
    // The keys are copied on each call to reach a position, so this is linear in the list size.
    return isDefinedAt(index) ? new ArrayList<String>(cache.keySet()).get(index) : null;
  }

  public NewsDetailContentLayout.NewsContent getCache() {
    return cache.get(cursor.getSelectedId());
  }

  public boolean isDefinedAt(int index) {
    if (cache.isEmpty()) return false;
    if (index < 0) return false;
    return cache.size() > index;
  }

  public boolean isEmpty() {
    return cache.isEmpty();
  }

  public void setCache(String key, NewsDetailContentLayout.NewsContent value) {
    cache.put(key, value);
  }
}
