/*
 * Implements TextSegment as a text with start and end offsets and an attached EventList, all
 * stored exactly as the constructor receives them.
 */
package app.calendar;

import text.TextSegment;

public final class ItemData implements TextSegment {
  public final CharSequence text;
  public final int start;
  public final int end;
  public final EventList style;

  public ItemData(String text, int start, int end, EventList style) {
    this.text = text;
    this.start = start;
    this.end = end;
    this.style = style;
  }
}
