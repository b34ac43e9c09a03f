/*
 * Pairs a list of strings with a boolean flag as final fields of an Element; the list is kept as
 * passed, not copied.
 */
package app.calendar;

import java.util.List;

import model.Element;

public final class EventList extends Element {
  public final List<String> items;
  public final boolean hasMore;

  public EventList(List<String> list, boolean flag) {
    this.items = list;
    this.hasMore = flag;
  }
}
