package app.trading;

public enum OrderCondition {
   NARI(0, "成行", "成行", OrderType3.NARI),
   /**
    * STREAM shares OrderType3.SASI with SASI, so orderType alone cannot tell them apart.
    */
   STREAM(1, "ストリーミング", "ｽﾄﾘｰﾐﾝｸﾞ", OrderType3.SASI),
   SASI(2, "指値", "指値", OrderType3.SASI),
   CSASI(3, "逆指値", "逆指", OrderType3.CSASI),
   TRAIL(4, "トレール", "ﾄﾚｰﾙ", OrderType3.TRAIL);

   public final int code;
   public final String label;
   public final OrderType3 orderType;

   private OrderCondition(int code, String longLabel, String label, OrderType3 orderType) {
      this.code = code;
      this.label = label;
      this.orderType = orderType;
   }
}
