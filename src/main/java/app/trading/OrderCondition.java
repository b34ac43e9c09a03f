/*
 * Maps each condition code from 0 to 4 to a short label, which is half-width where one exists, and
 * to an ExecutionType. The constructor's full-width long label is not kept in any field.
 */
package app.trading;

public enum OrderCondition {
   NARI(0, "成行", "成行", ExecutionType.NARI),
   /**
    * STREAM shares ExecutionType.SASI with SASI, so orderType alone cannot tell them apart.
    */
   STREAM(1, "ストリーミング", "ｽﾄﾘｰﾐﾝｸﾞ", ExecutionType.SASI),
   SASI(2, "指値", "指値", ExecutionType.SASI),
   CSASI(3, "逆指値", "逆指", ExecutionType.CSASI),
   TRAIL(4, "トレール", "ﾄﾚｰﾙ", ExecutionType.TRAIL);

   public final int code;
   public final String label;
   public final ExecutionType orderType;

   private OrderCondition(int code, String longLabel, String label, ExecutionType orderType) {
      this.code = code;
      this.label = label;
      this.orderType = orderType;
   }
}
