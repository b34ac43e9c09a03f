/*
 * Lists the six orders in which positions can be closed, each with a Japanese shortName and a
 * sortOrder from 1 to 6. The constructor's first string is not kept in any field.
 */
package app.trading;

public enum CloseSequence {
   FIFO("FIFO（古い約定順に決済）", "FIFO", 1),
   LIFO("LIFO（新しい約定順に決済）", "LIFO", 2),
   PLLH("損益が少ない順に決済", "損益少ない順", 3),
   PLHL("損益が多い順に決済", "損益多い順", 4),
   PILH("pip損益が少ない順に決済", "pip損益少ない順", 5),
   PIHL("pip損益が多い順に決済", "pip損益多い順", 6);

   public final int sortOrder;
   public final String shortName;

   private CloseSequence(String longName, String shortName, int sortOrder) {
      this.sortOrder = sortOrder;
      this.shortName = shortName;
   }
}
