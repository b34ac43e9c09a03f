/*
 * Enumerates news sources, each pairing a numeric code with a display label; fromCode looks a
 * source up by its code.
 */
package app.trading;

public enum NewsSource {
  KLUG(1, "Klug"),
  GI24(6, "FXi24"),
  FXWAVE(7, "fxwave"),
  DOW_JONES(8, "ダウ・ジョーンズ"),
  REUTERS(2, "ロイター");

  public final int code;
  public final String label;

  NewsSource(int code, String label) {
    this.code = code;
    this.label = label;
  }

  public static NewsSource fromCode(int code) {
    for (NewsSource src : values()) {
      if (src.code == code) return src;
    }
    // Unknown codes give null.
    return null;
  }
}
